/*
 * Adapter that shows each TempChoiceBean in tempChoicesList as an editable answer row with a
 * letter label, a checkbox for the correct answer and a delete icon. Text typed into a focused
 * field is written straight back into the shared list. Checking a box clears isIsCorrect on every
 * entry, sets it on that one and redraws all rows. Deleting removes the entry here and then
 * reports the position through answerActions.deleteOption; this adapter issues no notify call for
 * the removal. Callers read the edited list back through tempItem.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallalin.app.R
import com.dallalin.app.network.model.TempChoiceBean
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel
import com.dallalin.app.utils.commons.AlertUtils

class QuizOptionsAdapter(
    var context: Context,
    private val choicesList: ArrayList<QuizQuestionsResponseModel.QuestionBean.QuestionListBean.ChoicesBean>,
    private val tempChoicesList: ArrayList<TempChoiceBean>,
    private val answerActions: AnswerActions
) : RecyclerView.Adapter<QuizOptionsAdapter.OptionsHolder>() {

    /**
     * Holds -1 when no row is marked; each bind overwrites it with the bound position whenever
     * that entry's isIsCorrect is true.
     */
    var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionsHolder {
        return OptionsHolder(parent.inflate(R.layout.row_answer, false))
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun onBindViewHolder(holder: OptionsHolder, position: Int) {
        with(holder) {

            // This runs before the check below so that a row marked correct in the data draws as
            // checked; if several entries are marked, the last one bound wins.
            if (tempChoicesList[position].isIsCorrect) {
                selectedPosition = position
            }

            if (position == selectedPosition) {
                ivSelect.isChecked = true
                holder.itemView.setBackgroundResource(R.color.sea_green)
            } else {
                ivSelect.isChecked = false
                holder.itemView.setBackgroundResource(R.drawable.btn_bg_transparent_rounded_rect)

            }

            // The label is the character at this index in R.string.alphabets, upper-cased, so
            // position 2 shows the third character; a position past that string's length throws.
            tvAlphabet.text = context.getString(R.string.alphabets)[position].toUpperCase().toString()
            edOption.setText(tempChoicesList[position].option)

            // The previous watcher is removed and a new one added on every bind, and the captured
            // position is the one this bind received.
            watcher?.let { edOption.removeTextChangedListener(it) }
            val textWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // setText above runs before the old watcher is detached, so that watcher,
                    // still holding an earlier position, fires during bind; the focus check keeps
                    // it from copying the new text into that other entry.
                    if (edOption.hasFocus()) {
                        tempChoicesList[position].option = s.toString()
                        if (!tempChoicesList[position].isIsCorrect)
                            tempChoicesList[position].isIsCorrect = false
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }
            }
            edOption.addTextChangedListener(textWatcher)
            watcher = textWatcher

            // The checkbox has already toggled when this runs, so isChecked is the state the user
            // just chose.
            ivSelect.setOnClickListener {
                val option = tempChoicesList[position].option

                // An empty option cannot be marked: the tick is undone and an alert is shown
                // instead.
                if (option.isNotEmpty()) {
                    if (ivSelect.isChecked) {
                        selectedPosition = position
                        // Clearing every entry first keeps exactly one choice marked correct.
                        for (i in 0..tempChoicesList.size - 1) {
                            tempChoicesList[i].isIsCorrect = false
                        }
                        tempChoicesList[position].isIsCorrect = true
                        holder.itemView.setBackgroundResource(R.color.sea_green)
                    } else {
                        selectedPosition = -1
                        tempChoicesList[position].isIsCorrect = false
                        holder.itemView.setBackgroundResource(R.color.colorWhite)
                    }
                    // A full redraw is needed so the previously selected row loses its tick and
                    // background.
                    notifyDataSetChanged()
                } else {
                    ivSelect.isChecked = false
                    AlertUtils.showSimpleAlert(context, "", context.getString(R.string.err_enter_option))
                }
            }

            ivDelete.setOnClickListener {
                // At least one option must remain, so the last one cannot be deleted.
                if (tempChoicesList.size != 1) {
                    tempChoicesList.removeAt(position)
                    answerActions.deleteOption(position)
                } else {
                    AlertUtils.showSimpleAlert(context, "", context.getString(R.string.err_delete_option))
                }

            }

        }//End of with

    }

    override fun getItemCount(): Int = tempChoicesList.size

    class OptionsHolder(v: View) : RecyclerView.ViewHolder(v) {
        var edOption: EditText = v.findViewById(R.id.edOption)
        var ivSelect: CheckBox = v.findViewById(R.id.ivSelect)
        var ivDelete: ImageView = v.findViewById(R.id.ivDelete)
        var tvAlphabet: TextView = v.findViewById(R.id.tvAlphabet)
        /**
         * Keeps the listener attached by the last bind so the next bind can detach it from this
         * recycled EditText.
         */
        var watcher: TextWatcher? = null
    }

    interface AnswerActions {
        fun deleteOption(position: Int)
    }

    /**
     * Returns the same list instance the adapter edits, not a copy.
     */
    val tempItem: ArrayList<TempChoiceBean>
        get() = tempChoicesList

    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }
}//End of class
