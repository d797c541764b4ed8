/*
 * Binds RowMoveCallback to the quiz question row holder. The class argument lets the base check
 * and cast holders at runtime. The nested interface fixes ChangeOrderAdapter's contract to that
 * holder type.
 */
package com.dallalin.app.utils;

import com.dallalin.app.ui.adapter.ChangeOrderAdapter;

/**
 * Drag-to-reorder for the questions of a quiz. Rows move up and down only, and a drag is started
 * by the row's handle (through StartDragListener), not by a long press. Swiping is off.
 */
public class QuizItemMoveCallback extends RowMoveCallback<ChangeOrderAdapter.QuestionViewHolder> {

    public QuizItemMoveCallback(ItemTouchHelperContract adapter) {
        super(adapter, ChangeOrderAdapter.QuestionViewHolder.class);
    }

    /**
     * Implemented by the adapter whose rows are reordered.
     */
    public interface ItemTouchHelperContract extends RowMoveCallback.Contract<ChangeOrderAdapter.QuestionViewHolder> {
    }
}
