/*
 * Binds media items to rows of item_select_big_file, showing file name, modification date and
 * size, a Glide thumbnail and a check mark. Ticked items are kept in selectedFiles:
 * toggleSelection adds or removes the item at a position and redraws that row, and convert reads
 * the list to pick the checked or unchecked image.
 */
package com.quamedex.sdjiefqo.kbdwry.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils;
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils;

import java.io.File;
import java.util.ArrayList;

import jzfd.sdjiefqo.kbdwry.R;

public class BigSizeFileAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * Ticked items in tap order; contains and remove rely on MediaModel equality, and
     * getSelectedFiles hands out this same list.
     */
    private ArrayList<MediaModel> selectedFiles = new ArrayList<>();

    public BigSizeFileAdapter() {
        super(R.layout.item_select_big_file);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        ImageView ivItemShowImage = helper.getView(R.id.iv_item_show_image);
        ImageView itemImgChecked = helper.getView(R.id.item_img_checked);
        // The file is built from the item's path, so name, date and size reflect the file on disk
        // at bind time.
        File file = new File(item.getPath());
        helper.setText(R.id.item_tv_name,file.getName());
        if (selectedFiles.contains(item)) {
            itemImgChecked.setImageResource(R.mipmap.item_status_checked);
        } else {
            itemImgChecked.setImageResource(R.mipmap.login_checkbox_nor);
        }
        long fileSize = FileUtils.getFileSize(file);
        helper.setText(R.id.item_tv_info, ApkFileUtils.formatDate(file.lastModified())+"-"+ FileUtils.formatSize(fileSize));

        // Glide loads asynchronously, and calling into on the same view replaces any earlier
        // request, so a recycled row does not keep a stale image.
        Glide.with(getContext()).load(item.getPath()).into(ivItemShowImage);

    }

    public void setCheckAll(boolean isCheckAll) {
    }

    public ArrayList<MediaModel> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Flips the item at position in or out of selectedFiles and redraws only that row; position
     * must be within the data list.
     */
    public void toggleSelection(int position) {
        MediaModel item = getData().get(position);

        if (selectedFiles.contains(item)) {
            selectedFiles.remove(item);
        } else {
            selectedFiles.add(item);
        }
        notifyItemChanged(position);
    }


}
