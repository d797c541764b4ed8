/*
 * Shows invited users as RecyclerView rows and sends each row action back to the host through the
 * InvitationActions callbacks, keyed by the position the row was bound at. Each bind fills in the
 * email, the inviter's name and the date, restores the checkbox from the item's isChecked flag and
 * collapses the detail section. Tapping the expand icon toggles that section and rotates the icon.
 * Tapping the menu icon builds a popup whose remove entry depends on stored preferences.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.util.Log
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

import androidx.recyclerview.widget.RecyclerView

import com.dallalin.app.R
import com.dallalin.app.network.responseModel.InvitedUsersResponseModel
import com.dallalin.app.utils.Pref

class WorkspaceInvitationsAdapter(
    var context: Context,
    var invitationActions: InvitationActions,
    private var invitedUsersList: ArrayList<InvitedUsersResponseModel.DataBean.InvitedUsersBean>
) : RecyclerView.Adapter<WorkspaceInvitationsAdapter.InviteHolder>() {


    /**
     * Both are rebuilt on every bind and read when a click happens, so a click uses the pair
     * created most recently.
     */
    private lateinit var rotateClockwise: RotateAnimation
    private lateinit var rotateAntiClockwise: RotateAnimation


    /**
     * Each callback gets the adapter position captured at bind time. The adapter only reads
     * invitedUsersList, so any change to the list is up to the implementer.
     */
    interface InvitationActions {
        fun resendInvite(position: Int)
        fun removeUser(position: Int)
        fun onChecked(position: Int)
        fun onUnchecked(position: Int)
    }

    /**
     * Looks up every row view once, when the holder is created, so each bind reuses these
     * references.
     */
    class InviteHolder(v: View) : RecyclerView.ViewHolder(v) {
        var view: View
        var imgExpand: ImageView
        var imgMenu: ImageView
        var ivProfile: ImageView
        var llMain: LinearLayout
        var tvUserEmail: TextView
        var tvInvitedBy: TextView
        var tvDate: TextView
        var chkUser:CheckBox

        init {
            view = v
            imgExpand = v.findViewById(R.id.ivExpand)
            imgMenu = v.findViewById(R.id.ivMenu)
            ivProfile = v.findViewById(R.id.ivProfile)
            llMain = v.findViewById(R.id.ll_main)
            tvUserEmail = v.findViewById(R.id.txt_user_name)
            tvInvitedBy = v.findViewById(R.id.tvInvitedBy)
            tvDate = v.findViewById(R.id.tvDate)
            chkUser = v.findViewById(R.id.chk_user)


        }
    }

    /**
     * Inflates with the adapter's context. With attachToRoot false, the parent only supplies
     * layout params and RecyclerView attaches the row itself.
     */
    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteHolder {
        return InviteHolder(parent.inflate(R.layout.row_invitation, false))
    }

    override fun onBindViewHolder(holder: InviteHolder, position: Int) {
        Log.d("invitedUsersList11: ", "------" + invitedUsersList.size)
        holder.ivProfile.visibility = View.GONE


        // Turns the icon from 20 to 90 degrees about its centre over 100 ms. fillAfter keeps it at
        // 90 after the animation ends.
        rotateClockwise = RotateAnimation(
            20f, 90f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 100
            fillAfter = true
            interpolator = LinearInterpolator()
        }


        // Turns the icon from 90 back to 0, so a collapsed icon rests at 0 rather than 20.
        rotateAntiClockwise = RotateAnimation(
            90f, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 100
            fillAfter = true
            interpolator = LinearInterpolator()
        }


        holder.tvUserEmail.text = invitedUsersList.get(position).email
        holder.tvInvitedBy.text = invitedUsersList.get(position).invited_by_name
        holder.tvDate.text = invitedUsersList.get(position).invited_at

        // Drop the recycled row's listener so restoring the state does not report it for the old position
        holder.chkUser.setOnCheckedChangeListener(null)
        // The model's flag decides the tick. Without this, a recycled row would show the previous
        // item's state.
        holder.chkUser.isChecked = invitedUsersList.get(position).isChecked

        holder.imgMenu.setOnClickListener {
            createMenu(holder.imgMenu, context, position)
        }

        holder.llMain.visibility = View.GONE
        // Clears any fillAfter rotation left on a recycled row, so the icon matches the collapsed
        // state set just above.
        holder.imgExpand.clearAnimation()
        holder.imgExpand.setOnClickListener {
            // Expansion state is read from the view's own visibility, which each bind resets to
            // collapsed.
            if (holder.llMain.visibility == View.GONE) {
                holder.llMain.visibility = View.VISIBLE
                holder.imgExpand.startAnimation(rotateClockwise)
            } else {
                holder.llMain.visibility = View.GONE
                holder.imgExpand.startAnimation(rotateAntiClockwise)


            }
        }

        // Set after the state is restored, so only taps by the user reach the host. For example,
        // ticking the row bound at position 3 calls onChecked(3).
        holder.chkUser.setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked){
                invitationActions.onChecked(position)
            }else{
                invitationActions.onUnchecked(position)
            }
        }


    }

    /**
     * The count follows the list size directly, so the host must notify the adapter after changing
     * the list.
     */
    override fun getItemCount(): Int {
        return invitedUsersList.size
    }

    fun createMenu(ivMenu: ImageView?, context: Context, position: Int) {
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.popup)
        val popupMenu = PopupMenu(contextThemeWrapper, ivMenu)
        popupMenu.menuInflater.inflate(R.menu.popup_menu_invitation, popupMenu.menu)
        val menu = popupMenu.getMenu();

        // Applies only to member accounts: remove is hidden when can_invite equals "everyone" and
        // shown otherwise. Other account types keep the menu resource's default visibility.
        if (Pref.getValue(context, "account_type", "") == context.getString(R.string.member)) {
            val removePost = menu.findItem(R.id.post_menu_remove)
            if (Pref.getValue(context, "can_invite", "") == "everyone") {
                removePost.setVisible(false)
            } else {
                removePost.setVisible(true)
            }
        }



        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.post_menu_resend -> {
                    invitationActions.resendInvite(position)
                }
                R.id.post_menu_remove -> {
                    invitationActions.removeUser(position)
                }

                else -> {


                }
            }
            // Returning true marks every click as handled, including items that match neither id.
            true
        }
        popupMenu.show()
    }

}
