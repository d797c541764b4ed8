/*
 * A row hands its own view holder to the screen, which is what ItemTouchHelper.startDrag needs.
 * RowMoveCallback turns long-press drags off, so this is the only way a drag starts.
 */
package com.dallalin.app.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a list row ask its screen to start dragging it (the screen forwards the request to its
 * ItemTouchHelper), for example when the row's sort handle is touched.
 */
public interface StartDragListener {

    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
