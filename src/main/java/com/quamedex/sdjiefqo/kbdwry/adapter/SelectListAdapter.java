/*
 * Shows chosen media in rows of item_select_file_list: every row gets a Glide thumbnail from the
 * item's path, and items of type 3 also show a panel with their name and duration, which stays
 * hidden for other types.
 */
package com.quamedex.sdjiefqo.kbdwry.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;

import jzfd.sdjiefqo.kbdwry.R;

public class SelectListAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public SelectListAdapter() {
        super(R.layout.item_select_file_list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        ImageView ivItemShowImage = helper.getView(R.id.iv_item_show_image);
        Glide.with(ivItemShowImage.getContext()).load(item.getPath()).into(ivItemShowImage);
        // Visibility is set in both branches, so a row recycled from a type-3 item does not keep
        // its panel.
        LinearLayout infoPanel = helper.getView(R.id.id_layout_xx);
        if (item.getType() == 3){
            infoPanel.setVisibility(View.VISIBLE);
            helper.setText(R.id.iv_name, item.getName());
            helper.setText(R.id.iv_size, item.getDurationTransform());
        }else {
            infoPanel.setVisibility(View.GONE);
        }
    }
}
