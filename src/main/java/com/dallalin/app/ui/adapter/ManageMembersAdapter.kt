/*
 * Shows each member from membersList in a row_invitation row, with name, email, account type, an
 * Active or Inactive label and a rounded profile picture. Checkbox changes and popup menu choices
 * go back to the constructor's MemberActions, always as the bound row position. Checkbox state is
 * also written into the member entry, so it survives recycling. Each bind recreates the two shared
 * rotation fields, which the expand icon's click handler uses to spin the icon as it shows or
 * hides llMain. The stored preferences account_type, user_id and enterprise_id decide which
 * controls and menu items a row shows.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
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

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.ManageMembersResponseModel
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.ImageUtils

import java.util.ArrayList

class ManageMembersAdapter(
    var context: Context,
    var memberActions: MemberActions,
    var membersList: ArrayList<ManageMembersResponseModel.DataBean.UsersBean>
) : RecyclerView.Adapter<ManageMembersAdapter.MembersHolder>() {
    /**
     * Shared by every row and rebuilt on each bind, so onBindViewHolder must run before any expand
     * click can start them.
     */
    private lateinit var rotateClockwise: RotateAnimation
    private lateinit var rotateAntiClockwise: RotateAnimation

    /**
     * Inflates with the adapter's context and uses the receiver as parent, so the row gets that
     * parent's layout params.
     */
    fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersHolder {
        // Not attached here, because RecyclerView adds the row to the list itself.
        val view: View = parent.inflate(R.layout.row_invitation, false)
        return MembersHolder(view)
    }

    /**
     * Holders are reused, so every visibility and text this row depends on is set again on each
     * bind rather than left from an earlier member.
     */
    override fun onBindViewHolder(holder: MembersHolder, position: Int) {
        holder.tvStatus.visibility = View.VISIBLE
        holder.ll1.visibility = View.GONE
        holder.ll2.visibility = View.GONE
        holder.ll3.visibility = View.VISIBLE
        holder.ll4.visibility = View.VISIBLE

        // Turns the icon from 20 to 90 degrees about its centre in 100 ms. fillAfter keeps the end
        // angle, since a view animation otherwise snaps back when it finishes.
        rotateClockwise = RotateAnimation(20f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateClockwise.duration = 100
        rotateClockwise.fillAfter = true
        rotateClockwise.interpolator = LinearInterpolator()

        // Turns from 90 back to 0 degrees with the same timing, the reverse of the expand turn.
        rotateAntiClockwise = RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAntiClockwise.duration = 100
        rotateAntiClockwise.fillAfter = true
        rotateAntiClockwise.interpolator = LinearInterpolator()

        // When profile_pic is empty, any pending load is cleared and the placeholder shown so a
        // recycled holder does not keep the previous row's bitmap.
        if (membersList[position].profile_pic != "") {
            Glide.with(context).asBitmap().centerCrop()
                .load(membersList[position].profile_pic)
                .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 60f))
        } else {
            Glide.with(context).clear(holder.ivProfile)
            holder.ivProfile.setImageResource(R.drawable.place_holder)
        }
        // The checkbox listener from an earlier bind is detached first, so setting isChecked
        // cannot fire it with that bind's position before the new listener replaces it.
        holder.chkUser.setOnCheckedChangeListener(null)
        holder.chkUser.isChecked = membersList[position].isChecked

        // The position is captured at bind time, so the menu reports the index this row had when
        // it was last bound.
        holder.imgMenu.setOnClickListener { createMenu(holder.imgMenu, context, position) }
        holder.tvUserName.text = membersList[position].full_name
        holder.tvAccountType.text = membersList[position].account_type

        // If no account_type is stored, the empty default never matches the owner string, so the
        // else branch runs. Both branches hide the menu and checkbox only for ws_owner rows.
        if (Pref.getValue(
                context,
                "account_type",
                ""
            ) == context.getString(R.string.owner)
        ) {
            if (membersList[position].account_type == context.getString(R.string.ws_owner)) {
                holder.imgMenu.visibility = View.INVISIBLE
                holder.chkUser.visibility = View.GONE
            } else {
                holder.imgMenu.visibility = View.VISIBLE
                holder.chkUser.visibility = View.VISIBLE
            }
        } else {
            if (membersList[position].account_type == context.getString(R.string.ws_owner)) {
                holder.imgMenu.visibility = View.INVISIBLE
                holder.chkUser.visibility = View.GONE
            } else {
                holder.imgMenu.visibility = View.VISIBLE
                holder.chkUser.visibility = View.VISIBLE
            }
        }

        // Runs after the account type rule and overrides it, so the signed-in user's own row never
        // offers a menu or checkbox. INVISIBLE keeps the menu icon's space, while GONE removes the
        // checkbox's.
        if (membersList[position].user_id == Pref.getValue(
                context,
                "user_id",
                ""
            )) {
            holder.imgMenu.visibility = View.INVISIBLE
            holder.chkUser.visibility = View.GONE
        }

        holder.tvEmail.text = membersList[position].email
        // Only the exact value user_active shows Active. Any other status, null included, shows
        // Inactive.
        if (membersList[position].status == "user_active") {
            holder.tvStatus.text = "Active"
        } else {
            holder.tvStatus.text = "Inactive"
        }

        holder.tvEmail.text = membersList[position].email
        if (membersList[position].status == "user_active") {
            holder.tvStatus.text = "Active"
        } else {
            holder.tvStatus.text = "Inactive"
        }

        // Expansion is not stored per member, so every bind shows the row collapsed.
        // clearAnimation drops a rotation held by fillAfter from an earlier bind.
        holder.llMain.visibility = View.GONE
        holder.imgExpand.clearAnimation()
        holder.imgExpand.setOnClickListener {
            // Reads the current visibility instead of a flag, so the toggle stays in step after
            // the reset above.
            if (holder.llMain.visibility == View.GONE) {
                holder.llMain.visibility = View.VISIBLE
                holder.imgExpand.startAnimation(rotateClockwise)
            } else {
                holder.llMain.visibility = View.GONE
                holder.imgExpand.startAnimation(rotateAntiClockwise)
            }
        }

        // Attached only after isChecked is set, so restoring the stored tick does not call
        // onChecked or onUnchecked.
        holder.chkUser.setOnCheckedChangeListener { buttonView, isChecked ->
            // The tick is kept on the member, so a recycled row shows it again for this member.
            membersList[position].isChecked = isChecked
            if (isChecked) {
                memberActions.onChecked(position)
            } else {
                memberActions.onUnchecked(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return membersList.size
    }

    /**
     * Each view is found once when the holder is created, so binds only reuse the held references.
     */
    class MembersHolder(v: View) : RecyclerView.ViewHolder(v) {
        var view: View = v
        var imgExpand: ImageView = view.findViewById(R.id.ivExpand)
        var imgMenu: ImageView = view.findViewById(R.id.ivMenu)
        var llMain: LinearLayout = view.findViewById(R.id.ll_main)
        var tvStatus: TextView = view.findViewById(R.id.txt_status)
        var tvUserName: TextView = view.findViewById(R.id.txt_user_name)
        var tvEmail: TextView = view.findViewById(R.id.tv_email)
        var tvAccountType: TextView = view.findViewById(R.id.tv_account_type)
        var ll1: LinearLayout = view.findViewById(R.id.ll_1)
        var ll2: LinearLayout = view.findViewById(R.id.ll_2)
        var ll3: LinearLayout = view.findViewById(R.id.ll_3)
        var ll4: LinearLayout = view.findViewById(R.id.ll_4)
        var chkUser: CheckBox = view.findViewById(R.id.chk_user)
        var ivProfile: ImageView = view.findViewById(R.id.ivProfile)
    }

    /**
     * Builds a new popup on each tap. The activate item's title follows the member's current
     * status, so one item covers both directions, and activateAccount always gets just the
     * position.
     */
    fun createMenu(ivMenu: ImageView?, context: Context, position: Int) {
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.popup)
        val popup = PopupMenu(contextThemeWrapper, ivMenu)
        popup.menuInflater.inflate(R.menu.popup_menu_manage, popup.menu)
        val item: MenuItem = popup.menu.findItem(R.id.menu_activate)

        if (membersList[position].status == "user_active")
            item.title = context.getString(R.string.deactivate)
        else
            item.title = context.getString(R.string.activate)

        // Index 2 is a place in the menu resource's order. It is made visible only when a
        // non-empty enterprise_id is stored; otherwise it keeps whatever visibility the resource
        // gives it.
        if (Pref.getValue(context, "enterprise_id", "") != "") {
            popup.menu.getItem(2).isVisible = true
        }

        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_report -> {

                }
                R.id.menu_activate -> {
                    memberActions.activateAccount(position)
                }
                R.id.menu_edit -> {
                    memberActions.editInfo(position)
                }
                R.id.menu_change_type -> {
                    memberActions.changeAccountType(position)
                }
            }
            // Returning true marks every click as handled, whichever item was picked.
            true
        }
        popup.show()
    }

    /**
     * Every method takes the adapter position of the row that raised it. The checkbox calls come
     * after the member's isChecked has already been updated.
     */
    interface MemberActions {
        fun onChecked(position: Int)
        fun onUnchecked(position: Int)
        fun editInfo(position: Int)
        fun report(position: Int)
        fun activateAccount(position: Int)
        fun changeAccountType(position: Int)
    }
}
