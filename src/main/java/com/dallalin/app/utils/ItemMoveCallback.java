/*
 * Binds RowMoveCallback to the steps list's view holder. The class argument lets the base check
 * and cast holders at runtime. The nested interface gives the steps adapter a contract already
 * fixed to that holder type.
 */
package com.dallalin.app.utils;

import com.dallalin.app.ui.adapter.StepsAdapter;

/**
 * Drag-to-reorder for the steps list. Rows move up and down only, and a drag is started by the
 * row's handle (through StartDragListener), not by a long press. Swiping is off.
 */
public class ItemMoveCallback extends RowMoveCallback<StepsAdapter.StepsListViewHolder> {

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        super(adapter, StepsAdapter.StepsListViewHolder.class);
    }

    /**
     * Implemented by the adapter whose rows are reordered.
     */
    public interface ItemTouchHelperContract extends RowMoveCallback.Contract<StepsAdapter.StepsListViewHolder> {
    }
}
