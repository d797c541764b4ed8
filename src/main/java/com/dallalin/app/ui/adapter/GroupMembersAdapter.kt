/*
 * Shows group members as RecyclerView rows, each with name, email, role, avatar and a collapsible
 * detail section. onBindViewHolder works out per row whether the overflow menu and the status
 * label appear, from the member's admin flag, role and account status and the adapter's
 * isMandatoryCommunity flag. The menu's remove item reports the bound position through
 * GroupMemberActions.deleteMember. Changing membersList is left to the implementer.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.GroupMembersResponseModel
import com.dallalin.app.utils.commons.ImageUtils

class GroupMembersAdapter(var context: Context, var membersList: ArrayList<GroupMembersResponseModel.DataBean>
                          , var isAdmin: Boolean, var isMandatoryCommunity: Boolean,
                          var groupMemberActions: GroupMemberActions) : RecyclerView.Adapter<GroupMembersAdapter.MemberHolder>() {


    /**
     * Shared by all rows and rebuilt on every bind, so a click starts whichever instance the
     * latest bind created.
     */
    private lateinit var rotateClockwise: RotateAnimation
    private lateinit var rotateAntiClockwise: RotateAnimation

    /**
     * Passes the parent so the row's layout params resolve, but does not attach, since
     * RecyclerView attaches the view itself.
     */
    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder {
        return MemberHolder(parent.inflate(R.layout.row_invitation))
    }

    override fun onBindViewHolder(holder: MemberHolder, position: Int) {
        val bean = membersList[position]
        holder.tvMemberName.text = bean.userInfo.name
        holder.tvInvitedBy.text = bean.userInfo.email
        holder.tvLbl1.text      = "Email"
        holder.tvLbl2.text      = "Group Role"

        // Roles matching the two string resources get fixed display labels; any other role text is
        // shown as received.
        if (bean.role == context.getString(R.string.group_member)) {
            holder.tvDate.text = "Group Member"
        } else if (bean.role == context.getString(R.string.group_admin)) {
            holder.tvDate.text = "Group Admin"
        } else {
            holder.tvDate.text = bean.role
        }


        // A null or empty avatar falls back to the placeholder. Otherwise Glide loads a
        // centre-cropped bitmap into a rounded target.
        if (bean.userInfo.avatar != null && bean.userInfo.avatar.length > 0) {

            Glide.with(context).asBitmap().centerCrop().load(bean.userInfo.avatar)
                .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 70f))
        } else {
            holder.ivProfile.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.place_holder
                )
            )
        }

        holder.chkUser.visibility = View.GONE

        // For admin-flagged members: role "admin" hides the menu but keeps its space, any status
        // other than "user_active" swaps the menu for the status label, and active members get the
        // menu. Members without the admin flag never get the menu.
        if (bean.admin) {
            if (bean.role == context.getString(R.string.admin)) {
                holder.ivMenu.visibility = View.INVISIBLE
                holder.tvStatus.visibility = View.GONE
            }else if (bean.userInfo.status != "user_active") {
                holder.ivMenu.visibility = View.GONE
                holder.tvStatus.visibility = View.VISIBLE
            } else {
                holder.ivMenu.visibility = View.VISIBLE
                holder.tvStatus.visibility = View.GONE
            }
        } else {
            holder.ivMenu.visibility = View.INVISIBLE
            holder.tvStatus.visibility = View.GONE
        }

        // Applied after the rules above and overrides them: the menu is hidden for every row,
        // while the status label follows the same role and status checks.
        if(isMandatoryCommunity){
            holder.ivMenu.visibility = View.INVISIBLE
            if (bean.role == context.getString(R.string.admin)) {
                holder.tvStatus.visibility = View.GONE
            }else if (bean.userInfo.status != "user_active") {
                holder.tvStatus.visibility = View.VISIBLE
            }else{
                holder.tvStatus.visibility = View.GONE
            }
        }

        holder.ivMenu.setOnClickListener {
            // Passes the position captured when this row was bound.
            createMenu(holder.ivMenu, context, position)
        }

        // Turns 20 to 90 degrees about the icon's centre in 100 ms, and fillAfter holds the end
        // angle. The reverse turns 90 to 0 degrees.
        rotateClockwise = RotateAnimation(20f,90f,
            Animation.RELATIVE_TO_SELF,0.5f,
            Animation.RELATIVE_TO_SELF,0.5f)
        rotateClockwise.duration = 100
        rotateClockwise.fillAfter = true
        rotateClockwise.interpolator = LinearInterpolator()

        rotateAntiClockwise = RotateAnimation(90f,0f,
            Animation.RELATIVE_TO_SELF,0.5f,
            Animation.RELATIVE_TO_SELF,0.5f)
        rotateAntiClockwise.duration = 100
        rotateAntiClockwise.fillAfter = true
        rotateAntiClockwise.interpolator = LinearInterpolator()

        // Holders are recycled, so each bind collapses the section and clears the icon's held
        // rotation. Otherwise a reused row would show the previous member's state.
        holder.llMain.visibility = View.GONE
        holder.imgExpand.clearAnimation()
        holder.imgExpand.setOnClickListener {
            // Expansion state lives only in the view's visibility, which each bind resets to
            // collapsed.
            if (holder.llMain.visibility == View.GONE){
                holder.llMain.visibility = View.VISIBLE
                holder.imgExpand.startAnimation(rotateClockwise)

            }else{
                holder.llMain.visibility = View.GONE
                holder.imgExpand.startAnimation(rotateAntiClockwise)
            }
        }

    }


    fun createMenu(ivMenu: ImageView?, context: Context, position: Int) {

        // The themed wrapper applies R.style.popup to the popup's appearance.
        val wrapper = ContextThemeWrapper(context, R.style.popup)
        val menu = PopupMenu(wrapper, ivMenu)
        menu.menuInflater.inflate(R.menu.popup_menu_invitation, menu.menu)

        // Hides the menu resource's first item, so that item is never offered in this list.
        menu.menu.getItem(0).isVisible = false
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {


                R.id.post_menu_remove -> {
                    //Delete Member
                    groupMemberActions.deleteMember(position)


                }
            }
            // Marks every click as handled, including items with no branch above.
            true
        }
        menu.show()
    }

    override fun getItemCount(): Int {
        return membersList.size
    }

    /**
     * Implemented by the host, which performs the deletion and updates the list.
     */
    interface GroupMemberActions{
        fun deleteMember(position: Int)
    }

    /**
     * Looks up each child view once, when the holder is created.
     */
    class MemberHolder(v: View) : RecyclerView.ViewHolder(v) {
        var view: View = v
        var tvMemberName: TextView = view.findViewById(R.id.txt_user_name)
        var ivProfile: ImageView = view.findViewById(R.id.ivProfile)
        var ivMenu: ImageView = view.findViewById(R.id.ivMenu)
        var imgExpand: ImageView = view.findViewById(R.id.ivExpand)
        var llMain: LinearLayout = view.findViewById(R.id.ll_main)

        //        GROUP MEMBER ROW
        var tvInvitedBy: TextView = view.findViewById(R.id.tvInvitedBy)
        var tvDate: TextView = view.findViewById(R.id.tvDate)
        var tvLbl1: TextView = view.findViewById(R.id.tvLbl1)
        var tvLbl2: TextView = view.findViewById(R.id.tvLbl2)
        var tvStatus: TextView = view.findViewById(R.id.tvStatus)
        /**
         * onBindViewHolder hides this checkbox for every row.
         */
        var chkUser: CheckBox = view.findViewById(R.id.chk_user)
    }
}
