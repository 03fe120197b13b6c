/*
 * Binds media to grid cells of item_select_file and keeps a selection list that callers can read,
 * replace or cap. mediaType chooses the cell's look: 2 shows a thumbnail with duration and size, 1
 * a thumbnail only, and any other value a fixed audio icon. Tapping a thumbnail changes
 * selectedMedia according to singleChoice and maxSelectCount, refreshes the affected cells and
 * passes the whole list to the listener. Each selected cell shows its 1-based rank, so the order
 * of selection is kept.
 */
package com.quamedex.sdjiefqo.kbdwry.adapter;

import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils;

import java.io.File;
import java.util.ArrayList;

import jzfd.sdjiefqo.kbdwry.R;

public class MediaListAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * Defaults to 1; any value other than 1 or 2 shows the audio icon.
     */
    private int mediaType = 1;
    private ArrayList<MediaModel> selectedMedia = new ArrayList<>();
    /**
     * Checked only when a tap adds an item, so lowering it below the current selection size
     * removes nothing.
     */
    private int maxSelectCount = -1; // -1表示无限制
    private OnSelectionChangedListener selectionListener;
    /**
     * When false, a tap replaces the whole selection with the tapped item; when true, taps toggle
     * items and respect maxSelectCount.
     */
    private boolean singleChoice = false;

    public MediaListAdapter() {
        super(R.layout.item_select_file);
    }

    /**
     * 仅保留首项：若已有多选，则只保留第一个选中项，其余移除。
     */
    public void trimToFirstSelected() {
        if (selectedMedia.size() > 1) {
            // The list is cleared and refilled in place, so holders of getSelectedMedia see the
            // change; no cells are redrawn here.
            MediaModel first = selectedMedia.get(0);
            selectedMedia.clear();
            selectedMedia.add(first);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        ImageView ivItemShowImage = helper.getView(R.id.iv_item_show_image);
        ImageView ivSelectMark = helper.getView(R.id.iv_select_mark);
        // With singleChoice off and a cap of 1, the check-mark view is shown and the numeric index
        // hidden; in other cases the layout's own visibility stands.
        if (!singleChoice && maxSelectCount == 1){
            helper.setVisible(R.id.iv_select_mark, true);
            helper.setGone(R.id.item_tv_index, true);
        }
        // Size is read from disk on every bind; it appears in item_video_info for videos and in
        // item_tv_time for other types.
        long fileSize = FileUtils.getFileSize(new File(item.getPath()));
        if (mediaType == 2) {
            Glide.with(ivItemShowImage.getContext()).load(Uri.fromFile(new File(item.getPath()))).into(ivItemShowImage);
            helper.setText(R.id.item_video_info, item.getDurationTransform()+" " + FileUtils.formatSize(fileSize));
        } else if (mediaType == 1){
            Glide.with(ivItemShowImage.getContext()).load(Uri.fromFile(new File(item.getPath()))).into(ivItemShowImage);
        }else {
            ivItemShowImage.setImageResource(R.drawable.media_picker_audio);
        }
        // The bottom bar shows only for videos, and item_tv_time is hidden for them because their
        // size is already on the video info line.
        helper.setGone(R.id.item_clt_bottom, mediaType != 2);
        helper.setGone(R.id.item_tv_time, mediaType == 2);

        TextView itemTvIndex = helper.getView(R.id.item_tv_index);
        if (selectedMedia.contains(item)) {
            itemTvIndex.setBackgroundResource(R.drawable.bg_index_checked);
            // indexOf plus 1 gives the rank, e.g. the third selected item shows 3; the string is
            // appended only after the addition.
            itemTvIndex.setText(selectedMedia.indexOf(item) + 1 + "");
            ivSelectMark.setImageResource(R.mipmap.item_status_checked);
        } else {
            itemTvIndex.setBackgroundResource(R.drawable.bg_index_default);
            itemTvIndex.setText("");
            ivSelectMark.setImageResource(R.mipmap.item_status_unchecked);
        }
        helper.setText(R.id.item_tv_time, FileUtils.formatSize(fileSize));
        // The click listener is set again on every bind and captures this row's item, so it acts
        // on the data currently bound.
        ivItemShowImage.setOnClickListener(view -> {
                Log.i("aaa", "str : " + item);
                if (!singleChoice) {
                    selectedMedia.clear();
                    selectedMedia.add(item);
                    // A full refresh is needed because the previously selected cell, wherever it
                    // is, must lose its mark.
                    notifyDataSetChanged();
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedMedia);
                    }
                }else if (selectedMedia.contains(item)) {
                    // A full refresh is needed because removing one item shifts the rank of every
                    // item chosen after it.
                    selectedMedia.remove(item);
                    notifyDataSetChanged();
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedMedia);
                    }
                } else {
                    // With a cap of 9 and 9 already chosen, a tenth tap only shows a toast naming
                    // images for type 1 and videos for other types.
                    if (maxSelectCount != -1 && selectedMedia.size() >= maxSelectCount) {
                        Toast.makeText(ivItemShowImage.getContext(), (item.getType() == 1 ? "图片":"视频") + "最多选择数为" + maxSelectCount, Toast.LENGTH_SHORT).show();
                    } else {
                        selectedMedia.add(item);
                        // Only the new cell is redrawn, since appending does not change earlier
                        // ranks.
                        notifyItemChanged(getItemPosition(item));
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(selectedMedia);
                        }
                    }
                }
        });

    }

    public ArrayList<MediaModel> getSelectedMedia() {
        return selectedMedia;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * Replaces the list reference without redrawing, so later taps change the caller's list
     * directly.
     */
    public void setSelectedMedia(ArrayList<MediaModel> selectedMedia) {
        this.selectedMedia = selectedMedia;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList<MediaModel> selectedItems);
    }
}
