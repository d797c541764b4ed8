/*
 * Shows quiz questions as read-only numbered rows that the user reorders by dragging a handle, and
 * it changes the given question list in place. A touch on a row's sort icon asks the
 * StartDragListener to start a drag. The touch-helper contract then calls onRowMoved for each step
 * of the move, onRowSelected when a row is picked up and onRowClear when it is dropped. Only on
 * drop is the reordered list passed to ChangeOrderAction.sortRow, so the receiver gets one final
 * order per drag.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallalin.app.R
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel
import com.dallalin.app.utils.QuizItemMoveCallback
import com.dallalin.app.utils.StartDragListener

import java.util.Collections

class ChangeOrderAdapter(
    var context: Context,
    var changeOrderAction: ChangeOrderAction,
    private val mStartDragListener: StartDragListener,
    private val questionList: List<QuizQuestionsResponseModel.QuestionBean.QuestionListBean>,

    ) : RecyclerView.Adapter<ChangeOrderAdapter.QuestionViewHolder>(), QuizItemMoveCallback.ItemTouchHelperContract {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val view = parent.inflate(R.layout.row_steps, false)
        return QuestionViewHolder(view)
    }

    /**
     * The row layout holds an editable step, so the binding hides the next arrow and divider and
     * turns off focus and clicks on the text field to make it display-only. The number shown is
     * 1-based, so position 0 shows "1".
     */
    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        holder.ivNext.visibility = View.GONE
        holder.dividerView.visibility = View.INVISIBLE
        holder.edName.isClickable = false
        holder.edName.isFocusable = false
        holder.rlMain.background = context.resources.getDrawable(R.drawable.btn_bg_transparent_rounded_rect)
        holder.rlMain.setPadding(20, 20, 20, 20)
        holder.edName.setText(questionList[position].question)
        holder.tvNumber.text = (position + 1).toString()

        // The drag starts as soon as a finger goes down on the handle, with no long press needed.
        // Returning false leaves the touch event unconsumed.
        holder.img_sort.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                mStartDragListener.requestDrag(holder)
            }
            false
        }

    }

    override fun getItemCount(): Int = questionList.size

    /**
     * Moves the item by swapping neighbours one step at a time, so each item in between shifts by
     * one place instead of two items trading places. For example, moving from 0 to 2 in [A, B, C]
     * gives [B, A, C] and then [B, C, A].
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(questionList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(questionList, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        for (i in 0 until questionList.size) {
            Log.d(
                "stepItemList onMoved: ",
                questionList[i].index.toString() + " -- " + questionList[i].id
            )
        }
    }

    /**
     * The grey background marks the row being dragged, and onRowClear sets it back to white.
     */
    override fun onRowSelected(myViewHolder: QuestionViewHolder?) {
        myViewHolder!!.itemView.setBackgroundColor(Color.LTGRAY)
    }

    override fun onRowClear(myViewHolder: QuestionViewHolder?) {
        myViewHolder!!.itemView.setBackgroundColor(Color.WHITE)
        for (i in 0 until questionList.size) {
            Log.d(
                "stepItemList: ",
                questionList[i].index.toString() + " -- " + questionList[i].id
            )
        }
        // The list given to sortRow is the same list this adapter displays, already in its new
        // order.
        changeOrderAction.sortRow(questionList = questionList)
    }

    /**
     * Passes the parent so the layout params resolve, but by default does not attach the row,
     * because RecyclerView attaches it itself.
     */
    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    /**
     * Receives the final question order after each drag ends.
     */
    interface ChangeOrderAction {
        fun sortRow(questionList: List<QuizQuestionsResponseModel.QuestionBean.QuestionListBean>)
    }

    class QuestionViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var view: View = v
        var edName: EditText =  view.findViewById(R.id.edt_name)
        var ivNext: ImageView =  view.findViewById(R.id.img_next)

        var tvNumber: TextView =   view.findViewById(R.id.tv_number)

        var rlMain: RelativeLayout =   view.findViewById(R.id.rl_main)

        var dividerView: View =   view.findViewById(R.id.dividerView)

        var img_sort: ImageView =   view.findViewById(R.id.img_sort)


    }
}
