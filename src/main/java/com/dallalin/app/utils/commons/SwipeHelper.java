/*
 * Adds left-swipe action buttons to RecyclerView rows on top of ItemTouchHelper. While a row is
 * dragged, onChildDraw asks the subclass for the row's buttons once and keeps them in
 * buttonsBuffer. It also shrinks the row's movement to the buttons' total width and paints them in
 * the gap. When the swipe completes, onSwiped makes that row the open one and moves its buttons
 * into buttons. The touch listener from attachToRecyclerView then sends taps on the open row to
 * the gesture detector and closes the row on other touches. Rows close by queuing positions in
 * recoverQueue for recoverSwipedItem.
 */
package com.dallalin.app.utils.commons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Swipe a row to the left to reveal buttons under it (for example Delete). A subclass says which
 * buttons a row gets in instantiateUnderlayButton. Tapping a revealed button runs its listener
 * with the row's adapter position; touching another row closes the open one.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Each button is 80 dp wide, converted to pixels once in the constructor: 160 px at density 2.
     */
    private static final int BUTTON_WIDTH_DP = 80;

    private final Context context;

    private final int buttonWidth;

    private final GestureDetector gestureDetector;

    /**
     * Set by attachToRecyclerView, which must run before any touch or swipe; onTouch and
     * recoverSwipedItem read it.
     */
    private RecyclerView recyclerView;

    /** The buttons of the row that is swiped open. */
    private List<UnderlayButton> buttons = new ArrayList<>();

    /** Adapter position of the row that is swiped open, or -1. */
    private int swipedPos = -1;

    /** Buttons made for rows while they are being swiped, by adapter position. */
    private final Map<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();

    /** Rows to close again. */
    private final Queue<Integer> recoverQueue = new LinkedList<>();

    public SwipeHelper(Context context) {
        // No drag directions and left swipes only, so rows can neither be reordered nor swiped
        // right.
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
        buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_WIDTH_DP,
                context.getResources().getDisplayMetrics());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Buttons are tried in list order, and the first whose drawn area holds the tap
                // runs its listener; the tap counts as handled even when no button is hit.
                for (UnderlayButton button : buttons) {
                    if (button.onClick(e.getX(), e.getY())) {
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Adds the buttons for viewHolder's row to underlayButtons, rightmost first.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder,
                                                   List<UnderlayButton> underlayButtons);

    /**
     * Enables the swipe on recyclerView's rows.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                onTouch(e);
                // Returning false only observes the events; the RecyclerView keeps scrolling and
                // ItemTouchHelper keeps receiving them.
                return false;
            }
        });
        // ItemTouchHelper calls back into this object's onSwiped, getSwipeThreshold and
        // onChildDraw.
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /**
     * Touches on the open row go to the buttons; a touch anywhere else closes the row.
     */
    private void onTouch(MotionEvent e) {
        // With no open row, touches pass through untouched.
        if (swipedPos < 0) {
            return;
        }
        RecyclerView.ViewHolder swipedHolder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
        // Only the vertical span is checked here; whether a button was hit is decided by the
        // buttons' own drawn areas.
        if (swipedHolder != null
                && e.getY() >= swipedHolder.itemView.getTop() && e.getY() <= swipedHolder.itemView.getBottom()) {
            gestureDetector.onTouchEvent(e);
        } else if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            recoverQueue.add(swipedPos);
            swipedPos = -1;
            recoverSwipedItem();
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Rows never move; the zero drag directions already keep drags from starting.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        // Swiping a different row queues the previously open one to close; when none was open, the
        // -1 queued here is skipped by recoverSwipedItem.
        if (swipedPos != pos) {
            recoverQueue.add(swipedPos);
        }
        swipedPos = pos;
        // The buttons were built by onChildDraw during this drag; a row with none gets an empty
        // list, so taps on it do nothing.
        List<UnderlayButton> swipedButtons = buttonsBuffer.get(pos);
        buttons = swipedButtons != null ? swipedButtons : new ArrayList<UnderlayButton>();
        // Clearing the buffer makes the next drag of any row call instantiateUnderlayButton again,
        // so its buttons follow the row's current data.
        buttonsBuffer.clear();
        // Runs now to close the earlier row at once; the row just swiped stays open.
        recoverSwipedItem();
    }

    /**
     * A row opens once it is dragged past half the width of its buttons.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        List<UnderlayButton> rowButtons = buttonsBuffer.get(viewHolder.getAdapterPosition());
        // Before the first draw of a drag no buttons are buffered; that case and an empty list
        // both count as one button.
        int count = rowButtons != null && !rowButtons.isEmpty() ? rowButtons.size() : 1;
        int width = viewHolder.itemView.getWidth();
        // The result is a fraction of the row width: two 160 px buttons on a 1080 px row give 0.5
        // × 2 × 160 / 1080 ≈ 0.148, that is a 160 px drag. A zero width, before layout, falls back
        // to half the row.
        return width > 0 ? 0.5f * count * buttonWidth / width : 0.5f;
    }

    /**
     * The row moves only as far as its buttons are wide, and the buttons are drawn in the space it
     * leaves.
     */
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        // A holder without an adapter position, such as a row being removed, resets swipedPos to
        // that value; it is neither moved nor drawn here, since super is skipped.
        if (pos < 0) {
            swipedPos = pos;
            return;
        }
        float translationX = dX;
        View itemView = viewHolder.itemView;
        // Only a leftward swipe on a laid-out row is rescaled; other drags, and the settle back to
        // zero, pass dX unchanged.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && itemView.getWidth() > 0) {
            List<UnderlayButton> rowButtons = buttonsBuffer.get(pos);
            // Buttons are made once per row per drag and reused for every frame until onSwiped
            // clears the buffer.
            if (rowButtons == null) {
                rowButtons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, rowButtons);
                buttonsBuffer.put(pos, rowButtons);
            }
            // dX runs from 0 down to minus the row width, so the row moves at most the buttons'
            // total width. On a 1080 px row with two 160 px buttons, a dX of −540 becomes −160. A
            // row with no buttons gets 0 and stays put.
            translationX = dX * rowButtons.size() * buttonWidth / itemView.getWidth();
            drawButtons(c, itemView, rowButtons, pos, translationX);
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private void drawButtons(Canvas c, View itemView, List<UnderlayButton> rowButtons, int pos, float translationX) {
        if (rowButtons.isEmpty()) {
            return;
        }
        float right = itemView.getRight();
        // The exposed strip is split evenly. With translationX −320, two buttons and a right edge
        // at 1080, the first button spans 920–1080 and the second 760–920.
        float width = -translationX / rowButtons.size();
        for (UnderlayButton button : rowButtons) {
            float left = right - width;
            // A new RectF each frame, which the button keeps as its tap area.
            button.onDraw(context, c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), pos);
            right = left;
        }
    }

    /**
     * Closes the rows in the queue by binding them again.
     */
    private void recoverSwipedItem() {
        while (!recoverQueue.isEmpty()) {
            // Positions of -1, and every position when no adapter is set, are dropped; the queue
            // is always empty on return.
            int pos = recoverQueue.poll();
            if (pos > -1 && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyItemChanged(pos);
            }
        }
    }

    /**
     * A button under a row: its label, an optional icon (0 for none), its background colour and
     * what a tap does.
     */
    public static class UnderlayButton {

        private final String text;
        private final int imageResId;
        private final int color;
        private final UnderlayButtonClickListener clickListener;

        /** Where the button was last drawn, and for which row. */
        private RectF clickRegion;
        /**
         * Updated on each draw, so a tap reports the position the row had at its last draw.
         */
        private int pos;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        /**
         * Runs the listener when (x, y) is inside the button; returns whether it was.
         */
        private boolean onClick(float x, float y) {
            // clickRegion stays null until the first draw, so a button that was never drawn cannot
            // be tapped.
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        /**
         * Draws the background, then the icon (if any) with the label under it, centred in rect.
         */
        private void onDraw(Context context, Canvas c, RectF rect, int pos) {
            // A new Paint is made for each draw; its colour switches from the background colour to
            // white for the text.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            c.drawRect(rect, paint);

            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics());
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);

            // Puts the text's vertical middle on the rect's centre; ascent is negative, so with
            // ascent −30 and descent 8 the baseline sits 11 px below the centre.
            float textY = rect.centerY() - (paint.descent() + paint.ascent()) / 2;
            Drawable icon = imageResId != 0 ? ContextCompat.getDrawable(context, imageResId) : null;
            if (icon != null) {
                // The icon is centred horizontally, with its bottom edge on the rect's centre
                // line, so it sits in the upper half.
                int left = (int) (rect.centerX() - icon.getIntrinsicWidth() / 2f);
                int bottom = (int) rect.centerY();
                icon.setBounds(left, bottom - icon.getIntrinsicHeight(), left + icon.getIntrinsicWidth(), bottom);
                icon.draw(c);
                // With an icon, the label's baseline moves one text size below the centre, under
                // the icon.
                textY = rect.centerY() + textSize;
            }
            if (text != null) {
                c.drawText(text, rect.centerX(), textY, paint);
            }

            // Recorded after drawing, so taps use the area and position of the latest frame.
            clickRegion = rect;
            this.pos = pos;
        }
    }

    /**
     * What a tap on an UnderlayButton does; pos is the adapter position of the row.
     */
    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }
}
