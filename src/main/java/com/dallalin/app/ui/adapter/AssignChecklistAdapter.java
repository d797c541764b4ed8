/*
 * Lists workspace profiles under a single header row so the user can tick who to assign. Row 0 is
 * the header for the current workspace and holds a select-all checkbox. Rows 1 to n map to
 * profilesList at index position minus one. Tick state is stored on each profile through
 * setChecked and reported through the checkBoxActions callbacks. Users whose Firebase uid is in
 * userIdList always show ticked and disabled. The header reads the current workspace as JSON saved
 * in Pref under "workSpaceDetails".
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.CreateWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.ProfileResponseModel;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class AssignChecklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater layoutInflater;
    List<ProfileResponseModel> profilesList;
    Context context;
    /**
     * Receives every tick change. Single rows report a profilesList index; the header reports its
     * own row position.
     */
    checkBoxActions checkBoxActions;
    /**
     * The two view types. getItemViewType returns them and onCreateViewHolder switches on them.
     */
    private static int TYPE_HEADER = 0;
    private static int TYPE_ITEM = 1;
    /**
     * Firebase uids of users already assigned. These are matched against each profile's
     * getFirebase_uid to lock their rows.
     */
    ArrayList<String> userIdList;

    public AssignChecklistAdapter(Context context, List<ProfileResponseModel> profilesList, checkBoxActions checkBoxActions, ArrayList<String> userIdList) {
        this.context = context;
        this.profilesList = profilesList;
        this.checkBoxActions = checkBoxActions;
        this.userIdList = userIdList;
        layoutInflater = LayoutInflater.from(context);


    }

    public interface checkBoxActions {
        void onChecked(int pos);

        void onUnChecked(int pos);

        void onMultiChecked(int pos);

        void onMultiUnChecked(int pos);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // This would stay null only for an unknown view type, but getItemViewType returns just the
        // two known values.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_HEADER) {

            View view = layoutInflater.inflate(R.layout.checklist_header, parent, false);
            viewHolder = new CheckListHeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {

            View view = layoutInflater.inflate(R.layout.row_assign_checklist, parent, false);
            viewHolder = new AssignCheckListViewHolder(view);
        }

        return viewHolder;


    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header. For 3 profiles there are 4 rows: the header, then
        // items 1 to 3.
        if (position == 0) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == TYPE_ITEM) {

            // the first row is the header, so items are shifted by one
            final ProfileResponseModel model = profilesList.get(holder.getAdapterPosition() - 1);
            AssignCheckListViewHolder assignCheckListViewHolder = (AssignCheckListViewHolder) holder;
            // Rows for workspace managers hide the checkbox, keeping its space. The role is
            // dereferenced here, so a profile with a null role would throw.
            if (model.getWorkspace_role().equals(context.getString(R.string.workspace_manager))) {
                assignCheckListViewHolder.chkAssign.setVisibility(View.INVISIBLE);
            } else {
                assignCheckListViewHolder.chkAssign.setVisibility(View.VISIBLE);
            }
            // The previous row's listener is dropped first, so setting the tick does not report it.
            // Users assigned before stay ticked and locked; the others show this screen's pick.
            assignCheckListViewHolder.chkAssign.setOnCheckedChangeListener(null);
            if (userIdList.contains(model.getFirebase_uid())) {
                assignCheckListViewHolder.chkAssign.setChecked(true);
                assignCheckListViewHolder.chkAssign.setEnabled(false);
            } else {
                assignCheckListViewHolder.chkAssign.setChecked(model.isChecked());
                assignCheckListViewHolder.chkAssign.setEnabled(true);
            }
            assignCheckListViewHolder.txt_user_name.setText(model.getFull_name());
            if (!TextUtils.isEmpty(model.getProfile_pic()))
                Glide.with(context)
                        .asBitmap()
                        .load(model.getProfile_pic())
                        .centerCrop()
                        .into(ImageUtils.getRoundedImageTarget(context, assignCheckListViewHolder.ivProfile, 150f));
            else {
                assignCheckListViewHolder.ivProfile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
            }

            assignCheckListViewHolder.chkAssign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        model.setChecked(true);
                        // Reports the list index, taken from the bind-time position. For example,
                        // the item at row 3 reports index 2.
                        checkBoxActions.onChecked(position-1);
                    } else {
                        model.setChecked(false);
                        checkBoxActions.onUnChecked(position-1);
                    }
                }
            });
        } else if (holder.getItemViewType() == TYPE_HEADER) {

            CheckListHeaderViewHolder checkListHeaderViewHolder = (CheckListHeaderViewHolder) holder;

            // The header depends on a workspace previously saved as JSON under this key. It is
            // parsed into an attributes model for its name and logo.
            String workSpaceDetails = Pref.getValue(context, "workSpaceDetails", "");

            CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity currentWorkSpaceDetail = new Gson().fromJson(workSpaceDetails, CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity.class);

            // Hides every child of ll_main in the header layout, leaving only the views outside it
            // visible.
            for (int i = 0; i < checkListHeaderViewHolder.ll_main.getChildCount(); i++) {
                View view = checkListHeaderViewHolder.ll_main.getChildAt(i);
                view.setVisibility(View.GONE);
            }

            // For a workspace named Sales with 4 profiles, this reads "Everyone In Sales" followed
            // by "4 Users" on the next line. The count includes managers and users already
            // assigned.
            checkListHeaderViewHolder.tvAll.setText("Everyone In " + currentWorkSpaceDetail.getName() + "\n" + profilesList.size() + " Users");

            Glide.with(context)
                    .asBitmap()
                    .load(currentWorkSpaceDetail.getWorkspace_logo())
                    .into(ImageUtils.getRoundedImageTarget(context, checkListHeaderViewHolder.ivProfileH, 150f));
            // A click listener, unlike a checked-change listener, fires only on user taps.
            // Redrawing the header therefore never re-triggers select-all.
            checkListHeaderViewHolder.chkHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the flag on every profile, including those in userIdList. Those rows
                    // still show ticked and disabled because bind checks userIdList before the
                    // flag.
                    if (((CheckBox) view).isChecked()) {
                        for (int i = 0; i < profilesList.size(); i++) {
                            profilesList.get(i).setChecked(true);
                        }
                        // Passes the header's row position, which is 0, not a list index.
                        checkBoxActions.onMultiChecked(position);
                    } else {
                        for (int i = 0; i < profilesList.size(); i++) {
                            profilesList.get(i).setChecked(false);
                        }
                        checkBoxActions.onMultiUnChecked(position);
                    }
                    // Redraws every row so item checkboxes follow the new flags. Bind detaches
                    // each row listener before calling setChecked, so this refresh fires no
                    // per-row callbacks.
                    notifyDataSetChanged();
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the header. profilesList must not be null here.
        return profilesList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the row position, so an id follows the row, not the profile shown in it.
        return position;
    }

    /**
     * Holds the name, picture and checkbox views of one profile row.
     */
    public class AssignCheckListViewHolder extends RecyclerView.ViewHolder {
        TextView txt_user_name;
        ImageView ivProfile;
        CheckBox chkAssign;

        public AssignCheckListViewHolder(View itemView) {
            super(itemView);

            txt_user_name = itemView.findViewById(R.id.txt_user_name);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            chkAssign = itemView.findViewById(R.id.chkAssign);

        }
    }

    /**
     * Holds the header views. ll_main is the container whose children are hidden on bind.
     */
    public class CheckListHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvAll;
        ImageView ivProfileH;
        CheckBox chkHeader;
        LinearLayout ll_main;


        public CheckListHeaderViewHolder(View itemView) {
            super(itemView);

            tvAll = itemView.findViewById(R.id.tvAll);
            ivProfileH = itemView.findViewById(R.id.ivProfileH);
            chkHeader = itemView.findViewById(R.id.chkHeader);
            ll_main = itemView.findViewById(R.id.ll_main);
        }
    }

}
