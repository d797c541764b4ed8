package com.dallalin.app.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.ui.adapter.ChangeOrderAdapter;

/**
 * Drag-to-reorder for the questions of a quiz. Rows move up and down only, and a drag is started
 * by the row's handle (through StartDragListener), not by a long press. Swiping is off.
 */
public class QuizItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public QuizItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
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
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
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
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof ChangeOrderAdapter.QuestionViewHolder) {
            mAdapter.onRowSelected((ChangeOrderAdapter.QuestionViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Tells the adapter when a row is dropped, once the drag has ended.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ChangeOrderAdapter.QuestionViewHolder) {
            mAdapter.onRowClear((ChangeOrderAdapter.QuestionViewHolder) viewHolder);
        }
    }

    /**
     * Implemented by the adapter whose rows are reordered.
     */
    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(ChangeOrderAdapter.QuestionViewHolder myViewHolder);

        void onRowClear(ChangeOrderAdapter.QuestionViewHolder myViewHolder);
    }
}
