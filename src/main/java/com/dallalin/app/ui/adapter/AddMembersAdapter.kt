/*
 * Shows profiles as rows of row_invitation with a name, a photo and a checkbox, and hides the menu
 * and expand icons. A profile whose firebase_uid is already in userIdList is drawn ticked and
 * disabled. Any other row takes its tick from the model's isChecked flag. A click on the box
 * writes the new state into that model and reports the row position through GroupMemberActions.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.ProfileResponseModel
import com.dallalin.app.utils.commons.ImageUtils

import java.util.ArrayList

class AddMembersAdapter(
    var context: Context,
    var profileList: ArrayList<ProfileResponseModel>,
    var userIdList: ArrayList<String>,
    var groupMemberActions: GroupMemberActions
) : RecyclerView.Adapter<AddMembersAdapter.MemberHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder {
        return MemberHolder(parent.inflate(R.layout.row_invitation))
    }

    override fun onBindViewHolder(holder: MemberHolder, position: Int) {
        val model = profileList[position]
        holder.tvMemberName.text = model.full_name
        holder.ivMenu.visibility = View.GONE
        holder.imgExpand.visibility = View.GONE

        var disIsCheck = false
        if (userIdList.contains(model.firebase_uid)) {
            disIsCheck = true
        }

        // users already in the list stay checked and locked
        if (disIsCheck) {
            holder.chkUser.isChecked = true
            holder.chkUser.isEnabled = false
        } else {
            // Enabling is set in both branches because holders are recycled, and a row that once
            // showed a locked member would otherwise stay disabled.
            holder.chkUser.isEnabled = true
        }
        // The net result is that the box is ticked when the uid is in userIdList or isChecked is
        // true; for example, an absent uid with isChecked false gives an empty box.
        if (!model.isChecked) {
            if (userIdList.contains(model.firebase_uid)) {
                holder.chkUser.isChecked = true
            } else
                holder.chkUser.isChecked = model.isChecked
        }else
            holder.chkUser.isChecked = model.isChecked

        if (model.profile_pic.isNotEmpty()) {
            Glide.with(context).asBitmap().centerCrop()
                .load(model.profile_pic)
                .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 70f))
        } else {
            holder.ivProfile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder))
        }

        // A click listener is used, so the isChecked assignments above report nothing. Disabled,
        // locked boxes take no clicks, and the position reported is the one captured at bind time.
        holder.chkUser.setOnClickListener {
            val checkBox = it as CheckBox
            if (checkBox.isChecked) {
                model.isChecked = true
                groupMemberActions.onChecked(position)
            } else {
                model.isChecked = false
                groupMemberActions.onUnchecked(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return profileList.size
    }

    class MemberHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var tvMemberName: TextView = view.findViewById(R.id.txt_user_name)
        var ivMenu: ImageView = view.findViewById(R.id.ivMenu)
        var imgExpand: ImageView = view.findViewById(R.id.ivExpand)
        var chkUser: CheckBox = view.findViewById(R.id.chk_user)
        var ivProfile: ImageView = view.findViewById(R.id.ivProfile)
    }

    interface GroupMemberActions {
        fun onChecked(position: Int)
        fun onUnchecked(position: Int)
    }

    /**
     * Inside this extension, context is the parent's. The row is inflated against the parent for
     * its layout params but not attached, since RecyclerView attaches it.
     */
    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }
}
