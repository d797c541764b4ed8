/*
 * Displays activity records in a RecyclerView, one row per entry, showing percentage, completed
 * over total tasks, a status label, and either up to three assignee avatars or one profile image.
 * onCreateViewHolder inflates the row and the holder caches its views. onBindViewHolder then fills
 * them from activityInfo at the given position. collectionType picks the row style: "course" shows
 * the record's own user, and anything else shows the checklist name and assignees. Two rotation
 * animations live in adapter fields, are rebuilt on every bind, and are started by a row's arrow
 * to show or hide its detail section.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.LMActivitiesResponseModel
import com.dallalin.app.utils.commons.ImageUtils

import java.util.ArrayList

/**
 * activityInfo is indexed directly by the position RecyclerView passes, so getItemCount must
 * report the size the view was last told about.
 */
class DallaLinActivitiesAdapter(
    var context: Context,
    var activityInfo: ArrayList<LMActivitiesResponseModel.ActivityInfoBean>,
    var collectionType:String
) :
    RecyclerView.Adapter<DallaLinActivitiesAdapter.ActivityHolder>() {

    /**
     * Uses the adapter's context and, by default, does not attach, because RecyclerView adds the
     * returned view itself; passing the parent still lets the row's layout params resolve against
     * it.
     */
    fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    /**
     * Looks up each child once per inflated row so binds reuse the references; every id must exist
     * in the row layout, or the non-null property fails when the holder is constructed.
     */
    class ActivityHolder(v: View) : RecyclerView.ViewHolder(v) {
        var view: View = v
        var imgExpand: ImageView = view.findViewById(R.id.ivExpand)
        var llMain: LinearLayout = view.findViewById(R.id.ll_main)
        var tvProgress: TextView = view.findViewById(R.id.tvProgress)
        var tvStatus: TextView = view.findViewById(R.id.tvStatus)
        var tvUserName: TextView = view.findViewById(R.id.txt_user_name)
        var ivProfile: ImageView = view.findViewById(R.id.ivProfile)
        var progressBar: ProgressBar = view.findViewById(R.id.progress_upload)
        var tvSteps: TextView = view.findViewById(R.id.tvSteps)
        var tvAssignee: TextView = view.findViewById(R.id.tvAssignee)
        var rlAssignee: RelativeLayout = view.findViewById(R.id.rl_assignees)
        var ivAssignee1: ImageView = view.findViewById(R.id.ivAssignee1)
        var ivAssignee2: ImageView = view.findViewById(R.id.ivAssignee2)
        var ivAssignee3: ImageView = view.findViewById(R.id.ivAssignee3)
        var tvMore: TextView = view.findViewById(R.id.tv_more)
        var tvDot: TextView = view.findViewById(R.id.tvDot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityHolder {
        val v = parent.inflate(R.layout.row_dallalin_activities, false)
        return ActivityHolder(v)
    }

    override fun onBindViewHolder(holder: ActivityHolder, position: Int) {
        // Both animations are assigned before the listener below can fire, so the lateinit fields
        // are set whenever a click reads them; the listener reads the fields at click time, not
        // these instances.
        rotateClockwise = RotateAnimation(
            20f,
            90f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        // Turns the arrow from 20 to 90 degrees about its centre in 100 ms; fillAfter holds the
        // end angle after it stops.
        rotateClockwise.duration = 100
        rotateClockwise.fillAfter = true
        rotateClockwise.interpolator = LinearInterpolator()
        rotateAntiClockwise = RotateAnimation(
            90f,
            0f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        // The reverse turn ends at 0 degrees, not the 20 the expand turn starts from.
        rotateAntiClockwise.duration = 100
        rotateAntiClockwise.fillAfter = true
        rotateAntiClockwise.interpolator = LinearInterpolator()
        // Clearing the animation drops any held rotation so a recycled arrow matches the collapsed
        // state set here.
        holder.llMain.visibility = View.GONE
        holder.imgExpand.clearAnimation()
        holder.imgExpand.setOnClickListener {
            // The expanded state lives only in the recycled view's visibility, which each bind
            // resets to collapsed.
            if (holder.llMain.visibility == View.GONE) {
                holder.llMain.visibility = View.VISIBLE
                holder.imgExpand.startAnimation(rotateClockwise)
            } else {
                holder.llMain.visibility = View.GONE
                holder.imgExpand.startAnimation(rotateAntiClockwise)
            }
        }

        // Label is percentage's toString with "%" appended; the bar below uses the same value
        // through toInt().
        holder.tvProgress.text =
            activityInfo[position].percentage.toString() + "%"

        // For example, completeTask 3 and totalTask 5 give "3/5".
        holder.tvSteps.text = activityInfo[position].completeTask.toString() + "/" +
                activityInfo[position].totalTask.toString()
        // Any collectionType other than exactly "course" takes the checklist branch.
        if (collectionType !="course"){
            holder.tvUserName.text=activityInfo[position].checkListInfo.name
            holder.tvAssignee.visibility=View.VISIBLE
            holder.rlAssignee.visibility=View.VISIBLE
            holder.ivProfile.visibility=View.GONE
            // Avatars and the "more" label are hidden first and made visible only for the users
            // this row has.
            holder.ivAssignee1.visibility=View.GONE
            holder.ivAssignee2.visibility=View.GONE
            holder.ivAssignee3.visibility=View.GONE
            holder.tvMore.visibility=View.GONE
            if (activityInfo[position].userList.size != 0) {
                // counts assignees beyond the first three avatars
                var j : Int = 0
                // Trace: with five users, indices 0 to 2 fill the avatars and indices 3 and 4
                // raise j to 1 then 2, so the label ends as "+ 2 more"; with three or fewer it
                // stays hidden.
                for (i in 0..activityInfo[position].userList.size - 1) {
                    when (i) {
                        0 -> {
                            holder.ivAssignee1.visibility=View.VISIBLE
                            Glide.with(context).asBitmap().centerCrop()
                                .load(activityInfo!![position].userList.get(i).avatar)
                                .into(ImageUtils.getRoundedImageTarget(context, holder.ivAssignee1, 60f))
                        }
                        1 -> {
                            holder.ivAssignee2.visibility=View.VISIBLE
                            Glide.with(context).asBitmap().centerCrop()
                                .load(activityInfo!![position].userList.get(i).avatar)
                                .into(ImageUtils.getRoundedImageTarget(context, holder.ivAssignee2, 60f))
                        }
                        2 -> {
                            holder.ivAssignee3.visibility=View.VISIBLE
                            Glide.with(context).asBitmap().centerCrop()
                                .load(activityInfo!![position].userList.get(i).avatar)
                                .into(ImageUtils.getRoundedImageTarget(context, holder.ivAssignee3, 60f))
                        }
                        else -> {
                         j++
                            holder.tvMore.visibility=View.VISIBLE
                         holder.tvMore.text ="+ $j more"
                        }
                    }

                }
            }
        }else{
            // The profile image is loaded only when avatar differs from the empty string.
            holder.tvUserName.text=activityInfo[position].userInfo.username
            if (activityInfo[position].userInfo.avatar !=""){
                Glide.with(context).asBitmap().centerCrop()
                    .load(activityInfo!![position].userInfo.avatar).into(
                        ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 60f))
            }

        }

        holder.progressBar.setProgress(
            activityInfo[position].percentage.toInt()
        )
        // Status is matched by exact string; each known value gives the bar tint, status text and
        // dot one shared colour, and an unmatched status changes none of them, leaving what the
        // recycled row last showed.
        when {
            activityInfo[position].status.equals("In Progress") -> {
                holder.progressBar.progressTintList = ColorStateList.valueOf(Color.parseColor("#FFC216"))
                holder.tvStatus.text = activityInfo[position].status
                holder.tvStatus.setTextColor(Color.parseColor("#FFC216"))
                holder.tvDot.setTextColor(Color.parseColor("#FFC216"))
            }
            activityInfo[position].status.equals("Not Started") -> {
                holder.progressBar.progressTintList = ColorStateList.valueOf(Color.parseColor("#9A9A9A"))
                holder.tvStatus.text = activityInfo[position].status

                holder.tvStatus.setTextColor(Color.parseColor("#9A9A9A"))
                holder.tvDot.setTextColor(Color.parseColor("#9A9A9A"))
            }
            activityInfo[position].status.equals("Completed") -> {
                holder.progressBar.progressTintList = ColorStateList.valueOf(Color.parseColor("#43DB48"))
                holder.tvStatus.text = activityInfo[position].status
                holder.tvStatus.setTextColor(Color.parseColor("#43DB48"))
                holder.tvDot.setTextColor(Color.parseColor("#43DB48"))
            }
        }

    }


    /**
     * Read on each layout pass, so changes to activityInfo reach the list only through the
     * adapter's notify calls.
     */
    override fun getItemCount(): Int {
        return activityInfo!!.size
    }
    /**
     * Shared by all rows; each bind builds identical animations, so whichever instance a click
     * starts behaves the same.
     */
    lateinit var rotateClockwise: RotateAnimation
    lateinit var rotateAntiClockwise: RotateAnimation

}
