/*
 * Shows enterprise members in a RecyclerView. onCreateViewHolder inflates a row and DetailHolder
 * looks up its views once, then onBindViewHolder fills them from the member at that position. The
 * expand arrow toggles a detail section and rotates using two animations, which each bind rebuilds
 * into adapter-wide fields. Edit taps go back through EnterpriseWSInterface with the row's
 * position.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.ManageMembersResponseModel
import com.dallalin.app.utils.commons.ImageUtils

/**
 * Binds each member from membersList to a collapsible row. Rows hold no expanded state of their
 * own; each bind starts a row collapsed.
 */
class EnterpriseMemberDetailAdapter(
    var context: Context,
    var membersList: java.util.ArrayList<ManageMembersResponseModel.DataBean.UsersBean>,
    var enterpriseActions: EnterpriseWSInterface
) :
    RecyclerView.Adapter<EnterpriseMemberDetailAdapter.DetailHolder>() {

    /**
     * Inflates with the adapter's context, not the parent's. attachToRoot defaults to false
     * because RecyclerView attaches rows itself.
     */
    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    /**
     * Every row shares these, and each bind replaces them. A listener reads the field at tap time,
     * so it plays the instance made by the latest bind.
     */
    private lateinit var rotateClockwise: RotateAnimation
    private lateinit var rotateAntiClockwise: RotateAnimation


    /**
     * The owning screen implements this to react when a row's edit icon is tapped.
     */
    interface EnterpriseWSInterface {
        fun editData(position: Int)
    }


    class DetailHolder(v: View) : RecyclerView.ViewHolder(v) {
        var view: View = v
        var ivEdit: ImageView = itemView.findViewById(R.id.ivEdit)
        var ivLaunch: ImageView = itemView.findViewById(R.id.ivLaunch)
        var imgExpand: ImageView = itemView.findViewById(R.id.ivExpand)
        var tvUserName: TextView = itemView.findViewById(R.id.txt_user_name)
        var llMain: LinearLayout = itemView.findViewById(R.id.ll_main)
        var llWSMain: LinearLayout = itemView.findViewById(R.id.ll_main_1)
        var ivProfile: ImageView = itemView.findViewById(R.id.ivProfile)
        var tvEmail: TextView = itemView.findViewById(R.id.tvOwnerEmail)
        var tvUserCount: TextView = itemView.findViewById(R.id.tvUserCount)
        var tvRole: TextView = itemView.findViewById(R.id.tvDate)
        var tv_member_email: TextView = itemView.findViewById(R.id.tvInvitedBy)
        var tvWSCount: TextView = itemView.findViewById(R.id.tvWSCount)
        var tvLbl3: TextView = itemView.findViewById(R.id.tvLbl3)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailHolder {
        return DetailHolder(parent.inflate(R.layout.row_enterprise_members, false))
    }

    override fun onBindViewHolder(holder: DetailHolder, position: Int) {

        // Opening turns the arrow about its centre from 20 to 90 degrees, and closing turns it
        // from 90 back to 0. fillAfter holds the end angle after each 100 ms run.
        rotateClockwise = RotateAnimation(
            20f,
            90f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateClockwise.duration = 100
        rotateClockwise.fillAfter = true
        rotateClockwise.interpolator = LinearInterpolator()

        rotateAntiClockwise = RotateAnimation(
            90f,
            0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateAntiClockwise.duration = 100
        rotateAntiClockwise.fillAfter = true
        rotateAntiClockwise.interpolator = LinearInterpolator()
        // A recycled holder may still have an open section and an arrow held rotated by fillAfter,
        // so both are reset.
        holder.llMain.visibility = View.GONE
        holder.imgExpand.clearAnimation()
        holder.imgExpand.setOnClickListener {
            // Visibility is the toggle state. GONE means closed, so a tap opens the section and
            // turns the arrow to 90, and the next tap closes it and turns it to 0.
            if(holder.llMain.visibility == View.GONE){
                holder.llMain.visibility = View.VISIBLE
                holder.imgExpand.startAnimation(rotateClockwise)
            }else{
                holder.llMain.visibility = View.GONE
                holder.imgExpand.startAnimation(rotateAntiClockwise)
            }
        }
        // Every bind hides these three views, and nothing in this adapter shows them again.
        holder.ivLaunch.visibility = View.GONE
        holder.tvLbl3.visibility = View.GONE
        holder.tvWSCount.visibility = View.GONE
        val ws = membersList[position]



        holder.tvUserName.text = ws.full_name
        holder.tv_member_email.text = ws.email
        // The view ids differ from these field names: tvRole is tvDate and tv_member_email is
        // tvInvitedBy.
        holder.tvRole.text = ws.account_type

        // With no picture, any pending load is cleared and the placeholder is shown.
        if (!TextUtils.isEmpty(ws.profile_pic)) {
            // Loads the picture as a centre-cropped bitmap into a rounded target built by
            // ImageUtils.
            Glide.with(context)
                .asBitmap()
                .centerCrop()
                .load(ws.profile_pic)
                .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 70f))
        } else {
            Glide.with(context).clear(holder.ivProfile)
            holder.ivProfile.setImageResource(R.drawable.place_holder)
        }

        holder.ivEdit.setOnClickListener {
            // Passes the position captured at bind time, not the member object.
            enterpriseActions.editData(position)
        }

    }

    override fun getItemCount(): Int {
        // An empty membersList shows no rows.
        return membersList.size
    }
}
