/*
 * Binds APK file paths to rows of item_select_apk, showing each file's name, icon, modification
 * date, APK details and size, and tracks which paths the user has ticked. Selection lives in
 * selectedPaths: toggleSelection flips one position's path in or out and redraws that row, and
 * convert reads the same list to pick the checked or unchecked image.
 */
package com.quamedex.sdjiefqo.kbdwry.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils;
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils;
import com.quamedex.sdjiefqo.kbdwry.entity.ApkModel;

import java.io.File;
import java.util.ArrayList;

import jzfd.sdjiefqo.kbdwry.R;

public class ApksAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Ticked paths in tap order; getSelectedPaths returns this same list object, so callers see
     * later toggles.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    public ApksAdapter() {
        super(R.layout.item_select_apk);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        ImageView ivItemShowImage = helper.getView(R.id.iv_item_show_image);
        ImageView itemImgChecked = helper.getView(R.id.item_img_checked);
        File file = new File(item);
        helper.setText(R.id.item_tv_name,file.getName());
        if (selectedPaths.contains(item)) {
            itemImgChecked.setImageResource(R.mipmap.item_status_checked);
        } else {
            itemImgChecked.setImageResource(R.mipmap.login_checkbox_nor);
        }
        // The APK is parsed on every bind, and the parsed model supplies both the info text and
        // the icon.
        ApkModel apkModel =  ApkFileUtils.parseApk(item,getContext());
        long fileSize = FileUtils.getFileSize(file);
        // Date, APK info and formatted size are concatenated directly, with no separator added
        // here.
        helper.setText(R.id.item_tv_info, ApkFileUtils.formatDate(file.lastModified())+apkModel.getApkInfo()+FileUtils.formatSize(fileSize));

        ivItemShowImage.setImageDrawable(apkModel.getAppDrawable());

    }

    public void setCheckAll(boolean isCheckAll) {
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Matching is by string equality, so duplicate paths in the data share one selection state;
     * only the tapped row is refreshed.
     */
    public void toggleSelection(int position) {
        String item = getData().get(position);

        if (selectedPaths.contains(item)) {
            selectedPaths.remove(item);
        } else {
            selectedPaths.add(item);
        }
        notifyItemChanged(position);
    }


}
