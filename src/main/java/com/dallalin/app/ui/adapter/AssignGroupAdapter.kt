package com.dallalin.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.CommunityResponseModel
import com.dallalin.app.utils.commons.ImageUtils

import java.util.ArrayList

/**
 * Lists groupList rows; a row whose id is in selectedGroupList, or whose isAllAssigned is true, is
 * checked and disabled.
 */
class AssignGroupAdapter(
    var context: Context,
    var groupList: ArrayList<CommunityResponseModel.DataBean>,
    var selectedGroupList: ArrayList<CommunityResponseModel.DataBean>,
    var assignGroupActions: AssignGroupActions
) : RecyclerView.Adapter<AssignGroupAdapter.MemberHolder>() {

    /** Ids of the groups ticked on this screen. */
    private val picked = HashSet<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder {
        return MemberHolder(parent.inflate(R.layout.row_assign_checklist))
    }

    override fun onBindViewHolder(holder: MemberHolder, position: Int) {
        val model = groupList[position]
        holder.tvMemberName.text = model.name

        // The previous row's listener is dropped first, so setting the tick does not report it.
        holder.chkAssign.setOnCheckedChangeListener(null)
        //mark all checklist assigned, or picked on this screen
        holder.chkAssign.isChecked = model.isAllAssigned || picked.contains(model.id)
        // Enabled is reset on every bind, so a recycled holder does not stay locked.
        holder.chkAssign.isEnabled = !model.isAllAssigned

        // groups already selected stay checked and locked
        when {
            selectedGroupList.size != 0 -> {
                for (i in 0 until selectedGroupList.size) {
                    // Matching uses id, not object identity, so separately fetched copies of a
                    // group still count as selected.
                    if (selectedGroupList[i].id == groupList[position].id) {
                        holder.chkAssign.isChecked = true
                        holder.chkAssign.isEnabled = false
                    }
                }
            }
        }

        // With an empty URL any pending load is cleared and the placeholder is shown, so a
        // recycled row does not show the photo of an earlier group.
        if (model.profilePhotoURL.isNotEmpty()) {
            Glide.with(context).asBitmap().centerCrop()
                .load(model.profilePhotoURL)
                .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 70f))
        } else {
            Glide.with(context).clear(holder.ivProfile)
            holder.ivProfile.setImageResource(R.drawable.place_holder)
        }

        holder.chkAssign.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    picked.add(model.id)
                    assignGroupActions.onChecked(position)
                } else {
                    picked.remove(model.id)
                    assignGroupActions.onUnChecked(position)
                }
        }
    }

    override fun getItemCount(): Int {
        return groupList.size
    }

    class MemberHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var tvMemberName: TextView = view.findViewById(R.id.txt_user_name)
        var chkAssign: CheckBox = view.findViewById(R.id.chkAssign)
        var ivProfile: ImageView = view.findViewById(R.id.ivProfile)
    }

    interface AssignGroupActions {
        fun onChecked(position: Int)
        fun onUnChecked(position: Int)
    }

    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }
}
