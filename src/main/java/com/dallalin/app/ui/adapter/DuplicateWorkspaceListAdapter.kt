/*
 * Shows workspaces as a single-choice list in which each row has a logo or placeholder, a name and
 * a radio icon. Tapping a row stores its position in selectedPosition and passes the workspace id
 * to DuplicateWorkspaceInterface. It then redraws every row so that only the tapped row shows the
 * active icon. The selection is kept only in this adapter, so a new adapter starts with no row
 * chosen.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.JoinedWorkSpacesAPIResponseModel
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.ImageUtils

import java.util.ArrayList

class DuplicateWorkspaceListAdapter(
    var context: Context,
    var workSpaceInvitationModelList: ArrayList<JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity>,
    var duplicateWorkspaceInterface: DuplicateWorkspaceInterface
) : RecyclerView.Adapter<DuplicateWorkspaceListAdapter.WorkspaceHolder>() {

    /**
     * Position of the chosen row. The value -1 means no row is chosen, so every row shows the
     * inactive radio icon.
     */
    var selectedPosition = -1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkspaceHolder {
        val view = parent.inflate(R.layout.row_duplicate_lm, false)
        return WorkspaceHolder(view)
    }

    override fun onBindViewHolder(holder: WorkspaceHolder, position: Int) {
        val workSpace = workSpaceInvitationModelList[holder.adapterPosition]
        Pref.getValue(context, "workSpaceId", "")

        // A null or empty logo goes to the placeholder branch. Otherwise Glide loads the logo as a
        // centre-cropped bitmap into a rounded target with a radius of 150f.
        if (workSpace.workspace_logo != "" && workSpace.workspace_logo != null) {
            holder.ivWorkspaceLogo.clearColorFilter()
            Glide.with(context)
                .asBitmap()
                .centerCrop()
                .load(workSpace.workspace_logo)
                .into(ImageUtils.getRoundedImageTarget(context, holder.ivWorkspaceLogo, 150f))
        } else {
            holder.ivWorkspaceLogo.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_rounded_corner_color_divider_with_border
                )
            )
            // The tint is applied only in the placeholder branch and is cleared when a
            // recycled row later loads a logo.
            holder.ivWorkspaceLogo.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorTextThin
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
        }
        holder.tvWorkspaceName.text = workSpace.name

        // Only the row whose position equals selectedPosition gets the active icon.
        holder.ivSelection.setImageDrawable(ContextCompat.getDrawable(context,if(position ==selectedPosition)R.drawable.ic_rb_active else R.drawable.ic_rb_inactive))

        holder.constWorkspaceSelection.setOnClickListener(
            {
                // Uses the position captured when this row was bound.
                selectedPosition=position
                duplicateWorkspaceInterface.onWorkspaceSelection(workSpace.id)
                // A full refresh rebinds every row, so the row chosen before switches back to the
                // inactive icon. Refreshing only the tapped row would leave two rows showing the
                // active icon.
                notifyDataSetChanged()
            }
        )
    }

    override fun getItemCount(): Int {
        return workSpaceInvitationModelList.size
    }

    fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }


    class WorkspaceHolder(v: View) : RecyclerView.ViewHolder(v) {
        var view: View = v
        var constWorkspaceSelection = itemView.findViewById<View>(R.id.const_work_space_selection_row)
        var ivWorkspaceLogo = itemView.findViewById<ImageView>(R.id.img_work_space_selection_work_space_logo)
        var tvWorkspaceName = itemView.findViewById<TextView>(R.id.txt_work_space_selection_work_space_name)
        var ivSelection = itemView.findViewById<ImageView>(R.id.iv_selection)

    }
    /**
     * Receives the id of the tapped workspace on every tap, including repeat taps on the row
     * already chosen.
     */
    interface DuplicateWorkspaceInterface
    {
        fun onWorkspaceSelection(id:String)
    }
}
