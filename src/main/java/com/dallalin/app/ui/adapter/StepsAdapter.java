/*
 * Shows a numbered, reorderable list of step names, each of which can be edited in place, and
 * reports every change to the host through the stepActions callbacks. Binding highlights the row
 * at row_index, and both a row click and an edit move that highlight. Dragging starts from the
 * sort handle through StartDragListener, and the adapter then receives onRowSelected, onRowMoved
 * and onRowClear from the ItemMoveCallback contract. Name edits are debounced by a Handler. The
 * shared fields selectedPos and name carry the latest edit to the delayed runnable, so only one
 * name update is ever pending.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.utils.ItemMoveCallback;
import com.dallalin.app.utils.StartDragListener;

import java.util.ArrayList;
import java.util.Collections;

public class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepsListViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
    /**
     * Index of the highlighted row, compared against each position at bind time; it starts as the
     * value passed by the host.
     */
    int row_index;
    /**
     * Created on the constructing thread, which is the UI thread for an adapter, so the delayed
     * name update runs there too.
     */
    final Handler handler = new Handler();
    Context context;
    ArrayList<ItemsResponseModel> stepItemList;
    StepsAdapter.stepActions stepActions;
    /**
     * Written by afterTextChanged and read later by runnable, so if the user switches rows within
     * the delay, the last edited row wins.
     */
    int selectedPos;
    String name;
    boolean isTouch = false;
    // Reports the edited name once typing has paused
    Runnable runnable = () -> stepActions.nameUpdate(selectedPos, name);
    private final StartDragListener mStartDragListener;

    public StepsAdapter(Context context, ArrayList<ItemsResponseModel> list, StepsAdapter.stepActions checklistAction, int row_index, StartDragListener dragStartListener) {
        mStartDragListener = dragStartListener;
        this.context = context;
        this.stepItemList = list;
        this.stepActions = checklistAction;
        this.row_index = row_index;
    }

    @NonNull
    @Override
    public StepsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_steps, parent, false);
        return new StepsAdapter.StepsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StepsAdapter.StepsListViewHolder holder, final int position) {
        final ItemsResponseModel checklistDetails = stepItemList.get(position);
        // Every bind sets both branches' colours explicitly, so a recycled row never keeps another
        // row's highlight.
        if (row_index == position) {
            holder.itemView.setBackgroundColor(Color.parseColor("#3268D5"));
            holder.edt_name.setTextColor(context.getColor(R.color.colorWhite));
            holder.tv_number.setTextColor(context.getColor(R.color.colorWhite));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.edt_name.setTextColor(context.getColor(R.color.colorDarkBlue));
            holder.tv_number.setTextColor(context.getColor(R.color.colorDarkBlue));
        }

        if (checklistDetails.isIsHeader()) {
            // The font is loaded from assets on every bind; header rows get bold and other rows
            // regular.
            Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
            holder.edt_name.setTypeface(fontBold);
        } else {
            Typeface fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            holder.edt_name.setTypeface(fontMedium);
        }
        holder.edt_name.setText(checklistDetails.getName());
        // Numbers are 1-based, so position 0 shows "1.".
        holder.tv_number.setText(position + 1 + ".");

        holder.img_sort.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts as soon as the handle is pressed, with no long-press needed.
                // Returning false leaves the touch event unconsumed.
                if (event.getAction() ==
                        MotionEvent.ACTION_DOWN) {
                    mStartDragListener.requestDrag(holder);
                }

                return false;
            }

        });
        holder.edt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only changes made while the field has focus count, so text set without focus
                // during binding is not reported back to the host.
                if (holder.edt_name.hasFocus()) {
                    selectedPos = holder.getAdapterPosition();
                    name = editable.toString();
                    // Each keystroke cancels the pending report and schedules a new one. For
                    // example, typing at 0 ms and at 1000 ms sends a single update at 2500 ms.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1500);
                    // The highlight index moves to the edited row without a rebind, so the colours
                    // change only on the next bind.
                    row_index = selectedPos;
                }
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                // A holder that is being removed or is not yet laid out has no adapter position,
                // so the click is ignored.
                if (pos == RecyclerView.NO_POSITION) return;
                stepActions.stepClick(pos);
                row_index = pos;
                // A full rebind is needed because both the old and the new highlighted rows must
                // change colour.
                notifyDataSetChanged();
            }
        });

        holder.img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                stepActions.stepNext(pos);
            }
        });

    }

    @Override
    public int getItemCount() {
        return stepItemList.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {

        // Adjacent swaps shift the in-between items by one. For example, moving 1 to 3 in
        // [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(stepItemList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(stepItemList, i, i - 1);

            }
        }

        // Only one move is announced, which matches the list because the swaps slid every other
        // item by one place.
        notifyItemMoved(fromPosition, toPosition);

        for (int i = 0; i < stepItemList.size(); i++) {
            Log.d("stepItemList onMoved: ", stepItemList.get(i).getIndex() + " -- " + stepItemList.get(i).getId());
        }
    }

    @Override
    public void onRowSelected(StepsAdapter.StepsListViewHolder myViewHolder) {
        myViewHolder.itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(StepsAdapter.StepsListViewHolder myViewHolder) {
        // On drop the row is reset to the unhighlighted colours, whatever row_index is.
        myViewHolder.itemView.setBackgroundColor(Color.WHITE);
        myViewHolder.edt_name.setTextColor(context.getColor(R.color.colorDarkBlue));
        myViewHolder.tv_number.setTextColor(context.getColor(R.color.colorDarkBlue));
        for (int i = 0; i < stepItemList.size(); i++) {
            Log.d("stepItemList: ", stepItemList.get(i).getIndex() + " -- " + stepItemList.get(i).getId());
        }
        // Hands the host the adapter's own list, now in its new order, once the drag has ended.
        stepActions.sortRow(stepItemList);
    }

    /**
     * Callbacks to the screen hosting the list; every position passed is the row's current adapter
     * position.
     */
    public interface stepActions {
        void nameUpdate(int pos, String name);

        void stepNext(int position);

        void sortRow(ArrayList<ItemsResponseModel> stepItemList);

        void stepClick(int position);
    }

    public class StepsListViewHolder extends RecyclerView.ViewHolder {
        ImageView img_delete, img_sort, img_next;
        TextView tv_number;
        EditText edt_name;
        RelativeLayout rl_main;

        public StepsListViewHolder(View view) {
            super(view);

            edt_name = view.findViewById(R.id.edt_name);
            tv_number = view.findViewById(R.id.tv_number);
            img_next = view.findViewById(R.id.img_next);
            img_delete = view.findViewById(R.id.img_delete);
            img_sort = view.findViewById(R.id.img_sort);
            rl_main = view.findViewById(R.id.rl_main);
        }
    }
}
