/*
 * Adapter that lists workspace members as single-select rows, highlighting the selected one with a
 * blue background and white name. A row click stores its position, reports it through
 * spinnerInterface.onOwnerSelection and redraws every row so the earlier highlight clears. Each
 * bind hides the row's edit, launch and expand icons and fills name, email and role. The profile
 * picture is loaded with Glide only when its URL is non-empty.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.EnterpriseMembersResponseModel
import com.dallalin.app.utils.commons.ImageUtils

class SpinnerAdapter(var context: Context, var membersList: List<EnterpriseMembersResponseModel.DataBean.WorkspacesBean>, var spinnerInterface: SpinnerInterface)
    : RecyclerView.Adapter<SpinnerAdapter.WSHolder>() {

    /**
     * Holds -1 until the first click, so initially no row is highlighted.
     */
    var selectedPosition = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WSHolder {

        return WSHolder(parent.inflate(R.layout.row_enterprise_members, false))
    }

    override fun onBindViewHolder(holder: WSHolder, position: Int) {

        // Both branches set background and text colour, because a recycled row keeps whatever
        // colours its last bind gave it.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(Color.parseColor("#5284EA"))
            holder.tvUserName.setTextColor(context.getColor(R.color.colorWhite))
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            holder.tvUserName.setTextColor(context.getColor(R.color.colorDarkBlue))
        }

        holder.itemView.setOnClickListener {
            // Uses the position captured at bind time, which is also the value passed to the
            // callback.
            selectedPosition = position
            spinnerInterface.onOwnerSelection(selectedPosition)
            notifyDataSetChanged()
        }

        with(holder) {
            ivLaunch.visibility = View.GONE
            ivEdit.visibility = View.GONE
            imgExpand.visibility = View.GONE
            val bean = membersList[position]
            tvUserName.text = bean.full_name
            // The email goes into the view with id tvInvitedBy, and on the next line the role goes
            // into the one with id tvDate.
            tv_member_email.text = bean.email
            tvRole.text = bean.enterprise_role
            if (!TextUtils.isEmpty(bean.profile_pic))
                // Loads the image as a centre-cropped bitmap into the rounded target from
                // ImageUtils, passing 70.0f to it.
                Glide.with(context).asBitmap().centerCrop()
                    .load(bean.profile_pic)
                    .into(ImageUtils.getRoundedImageTarget(context, ivProfile, 70.0f))
        }

    }

    override fun getItemCount(): Int {
        return membersList.size
    }

    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    class WSHolder(v: View) : RecyclerView.ViewHolder(v) {
        var view = v
        var ivEdit: ImageView = v.findViewById(R.id.ivEdit)
        var ivLaunch: ImageView = view.findViewById(R.id.ivLaunch)
        var imgExpand: ImageView = view.findViewById(R.id.ivExpand)
        var tvUserName: TextView = view.findViewById(R.id.txt_user_name)
        var llMain: LinearLayout = view.findViewById(R.id.ll_main)
        var llWSMain: LinearLayout = view.findViewById(R.id.ll_main_1)
        var ivProfile: ImageView = v.findViewById(R.id.ivProfile)
        var tvEmail: TextView = view.findViewById(R.id.tvOwnerEmail)
        var tvUserCount: TextView = view.findViewById(R.id.tvUserCount)
        var tvRole: TextView = view.findViewById(R.id.tvDate)
        var tv_member_email: TextView = view.findViewById(R.id.tvInvitedBy)

    }

    interface SpinnerInterface {
        /**
         * Receives an index into membersList.
         */
        fun onOwnerSelection(position: Int)
    }
}
