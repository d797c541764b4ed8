/*
 * Turns ItemTouchHelper drag events into three adapter calls. A pick-up in onSelectedChanged
 * becomes onRowSelected, each step past another row in onMove becomes onRowMoved, and the drop in
 * clearView becomes onRowClear. Holders of other types are ignored for pick-up and drop, which is
 * checked through the stored class because VH is erased at runtime.
 */
package com.dallalin.app.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list whose rows share one view holder type. Rows move up and down only,
 * and a drag is started by the row's handle (through StartDragListener), not by a long press.
 * Swiping is off.
 *
 * @param <VH> the view holder of the list's rows
 */
public class RowMoveCallback<VH extends RecyclerView.ViewHolder> extends ItemTouchHelper.Callback {

    private final Contract<VH> mAdapter;
    /**
     * Needed because VH is erased at runtime; isInstance and cast let the callbacks hand the
     * adapter a typed holder.
     */
    private final Class<VH> mHolderClass;

    public RowMoveCallback(Contract<VH> adapter, Class<VH> holderClass) {
        mAdapter = adapter;
        mHolderClass = holderClass;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // No swipe flags are set, so only vertical drag gestures are recognised.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // onMove fires once per row passed. For example, dragging row 2 down past row 3 calls
        // onRowMoved(2, 3), and carrying on past row 4 calls onRowMoved(3, 4).
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened, so the adapter's onRowMoved has
        // to move its data and notify the list to match.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled.
    }

    /**
     * Tells the adapter when a row is picked up, so it can mark it.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A drop also calls this, with ACTION_STATE_IDLE and a null holder; the state check keeps
        // that from counting as a pick-up.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && mHolderClass.isInstance(viewHolder)) {
            mAdapter.onRowSelected(mHolderClass.cast(viewHolder));
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Tells the adapter when a row is dropped, once the drag has ended.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The base call resets the row's translation and elevation before the adapter restores the
        // row's look.
        super.clearView(recyclerView, viewHolder);
        if (mHolderClass.isInstance(viewHolder)) {
            mAdapter.onRowClear(mHolderClass.cast(viewHolder));
        }
    }

    /**
     * Implemented by the adapter whose rows are reordered.
     *
     * @param <VH> the view holder of the list's rows
     */
    public interface Contract<VH> {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(VH myViewHolder);

        void onRowClear(VH myViewHolder);
    }
}
