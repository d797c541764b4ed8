/*
 * Shows either workspaces or enterprise members in one shared row layout, choosing workspaceList
 * whenever it has items and membersList otherwise, both for the count and for binding. Each bind
 * resets the row's expandable sections to collapsed and wires the arrow to toggle one of them with
 * a short rotation. Taps on edit, name and launch pass the bound position to an
 * EnterpriseWSInterface, which must index the same list the adapter is showing.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.EnterpriseMembersResponseModel
import com.dallalin.app.network.responseModel.WorkspacesBean
import com.dallalin.app.utils.commons.ImageUtils

class EnterpriseWSAdapter(var context: Context, var workspaceList: List<WorkspacesBean>, var membersList: List<EnterpriseMembersResponseModel.DataBean.WorkspacesBean>, var enterpriseWSActions: EnterpriseWSInterface, var isMember: Boolean) : RecyclerView.Adapter<EnterpriseWSAdapter.WSHolder>() {

    /**
     * Inflates through the adapter's context rather than the parent's, and with attachToRoot
     * false, so RecyclerView can attach the row itself.
     */
    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WSHolder {
        return WSHolder(parent.inflate(R.layout.row_enterprise_members, false))
    }

    /**
     * Rebuilt on every bind and shared by all rows, so a click uses whichever instances the latest
     * bind created.
     */
    private lateinit var rotateClockwise: RotateAnimation
    private lateinit var rotateAntiClockwise: RotateAnimation

    override fun onBindViewHolder(holder: WSHolder, position: Int) {
        // Turns from 20 to 90 degrees about the icon's centre over 100 ms, and fillAfter keeps the
        // arrow at 90 after it ends.
        rotateClockwise = RotateAnimation(20f, 90f,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
          0.5f)
        rotateClockwise.duration = 100
        rotateClockwise.fillAfter = true
        rotateClockwise.interpolator = LinearInterpolator()

        // Starts at 90 rather than 20, so collapsing settles the arrow at 0 and not at its resting
        // angle.
        rotateAntiClockwise = RotateAnimation(90f, 0f,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
          0.5f)
        rotateAntiClockwise.duration = 100
        rotateAntiClockwise.fillAfter = true
        rotateAntiClockwise.interpolator = LinearInterpolator()
        // isMember is fixed for the adapter's lifetime, so hiding the launch icon here holds for
        // every row.
        if (isMember){
            holder.ivLaunch.visibility = View.GONE
        }
        // Recycled rows may still be expanded from an earlier item, so both sections are collapsed
        // and a running or filled rotation is cleared.
        holder.llMain.visibility = View.GONE
        holder.llWSMain.visibility = View.GONE
        holder.imgExpand.clearAnimation()
        holder.imgExpand.setOnClickListener {
            // Members expand ll_main and others expand ll_main_1; expanded state lives only in
            // view visibility, which each bind resets to collapsed.
            if(isMember){
                if (holder.llMain.visibility == View.GONE){
                    holder.llMain.visibility = View.VISIBLE
                    holder.imgExpand.startAnimation(rotateClockwise)
                }
                else{
                    holder.llMain.visibility = View.GONE
                    holder.imgExpand.startAnimation(rotateAntiClockwise)
                }
            }else{
                if (holder.llWSMain.visibility == View.GONE){
                    holder.llWSMain.visibility = View.VISIBLE
                    holder.imgExpand.startAnimation(rotateClockwise)
                }
                else{
                    holder.llWSMain.visibility = View.GONE
                    holder.imgExpand.startAnimation(rotateAntiClockwise)
                }
            }
        }
        // Uses the same test as getItemCount, so position is always a valid index into the list
        // chosen here.
        if(workspaceList.isNotEmpty()){
            //Workspace View
            val dataBean = workspaceList[position]
            // An empty or null logo sets the placeholder explicitly so a recycled row never keeps
            // another workspace's image.
            if (!TextUtils.isEmpty(dataBean.workspace_logo)) {
                Glide.with(context).asBitmap()
                  .centerCrop()
                  .load(dataBean.workspace_logo)
                  .into(
                    ImageUtils.getRoundedImageTarget(context,
                      holder.ivProfile,
                      70F))
            } else {
                holder.ivProfile.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.place_holder))
            }
            holder.tvEmail.text = dataBean.admin_email
            holder.tvUserName.text = dataBean.name
            holder.tvUserCount.text = dataBean.joined_users_count.toString()
            // Each listener captures the position at bind time, and editData is called from both
            // branches, so the receiver must know which list is shown.
            holder.ivEdit.setOnClickListener {
                enterpriseWSActions.editData(position)
            }
            holder.tvUserName.setOnClickListener {
                enterpriseWSActions.wsDetail(position)
            }
            holder.ivLaunch.setOnClickListener {
                enterpriseWSActions.launchWS(position)
            }
        } else{
            val dataBean = membersList[position]
            holder.tvUserName.text = dataBean.full_name
            holder.tv_member_email.text = dataBean.email
            holder.tvRole.text = dataBean.enterprise_role_name
            holder.tvWSCount.text = dataBean.joined_workspaces_count.toString()
            // Compares the raw role against a string resource, and the result is applied both ways
            // because rows are recycled. An owner row hides edit, turns light red and shows the
            // status text, while any other role restores all three.
            if(dataBean.enterprise_role == context.getString(R.string.enterprise_owner)){
                holder.ivEdit.visibility = View.GONE
                holder.itemView.setBackgroundColor(context.getColor(R.color.colorRedLight))
                holder.tvStatus.visibility = View.VISIBLE
            } else{
                holder.ivEdit.visibility = View.VISIBLE
                holder.itemView.setBackgroundColor(context.getColor(R.color.colorWhite))
                holder.tvStatus.visibility = View.GONE
            }
            // When profile_pic is empty the row is reset to the placeholder, as in the workspace
            // branch, because rows are recycled.
            if (!TextUtils.isEmpty(dataBean.profile_pic)) {
                Glide.with(context).asBitmap()
                        .centerCrop()
                        .load(dataBean.profile_pic)
                        .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 70F))
            } else {
                holder.ivProfile.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.place_holder))
            }
            holder.ivEdit.setOnClickListener {
                enterpriseWSActions.editData(position)
            }
        }
    }

    /**
     * With 3 workspaces the count is 3 whatever membersList holds, with no workspaces it is the
     * member count, and with both lists empty it is 0.
     */
    override fun getItemCount(): Int {
        return if(workspaceList.isNotEmpty()){
            workspaceList.size
        } else{
            membersList.size
        }
    }

    /**
     * Looks each view up once when the holder is created; tvRole is bound to view tvDate and
     * tv_member_email to tvInvitedBy.
     */
    class WSHolder(v: View) : RecyclerView.ViewHolder(v) {
        var view: View = v
        var ivEdit: ImageView = v.findViewById(R.id.ivEdit)
        var ivLaunch: ImageView = v.findViewById(R.id.ivLaunch)
        var imgExpand: ImageView = v.findViewById(R.id.ivExpand)
        var tvUserName: TextView = v.findViewById(R.id.txt_user_name)
        var llOptions: LinearLayout = v.findViewById(R.id.llOptions)
        var llMain: LinearLayout = v.findViewById(R.id.ll_main)
        var llWSMain: LinearLayout = v.findViewById(R.id.ll_main_1)
        var ivProfile: ImageView = v.findViewById(R.id.ivProfile)
        var tvEmail: TextView = v.findViewById(R.id.tvOwnerEmail)
        var tvUserCount: TextView = v.findViewById(R.id.tvUserCount)
        var tvRole: TextView = v.findViewById(R.id.tvDate)
        var tv_member_email: TextView = v.findViewById(R.id.tvInvitedBy)
        var tvWSCount: TextView = v.findViewById(R.id.tvWSCount)
        var tvStatus: TextView = v.findViewById(R.id.txt_status)
    }

    /**
     * Each callback receives the adapter position of the tapped row.
     */
    interface EnterpriseWSInterface {
        fun editData(position: Int)
        fun wsDetail(position: Int)
        fun launchWS(position: Int)
    }
}
