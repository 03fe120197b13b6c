/*
 * Base adapter for lists where one row at a time is marked by index. Subclasses read
 * selectedPosition when binding, and setSelectedPosition moves the mark and redraws only the old
 * and new rows.
 */
package com.quamedex.sdjiefqo.kbdwry.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    /**
     * Starts at 0, so the first row counts as selected until changed.
     */
    protected int selectedPosition;


    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }


    /**
     * Returns null when the index is negative or past the data items, e.g. position 5 in a 3-item
     * list.
     */
    public T getSelectedItem() {
        if (selectedPosition >= 0 && selectedPosition < getDefItemCount()) {
            return getItem(selectedPosition);
        } else {
            return null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition) return false;
        // Positions past the last item are refused, but negative values such as -1 are accepted,
        // after which getSelectedItem returns null.
        if (selectedPosition > getItemCount() - 1) return false;
        int oldSelectPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(oldSelectPosition);
        notifyItemChanged(this.selectedPosition);
        return true;
    }
}
