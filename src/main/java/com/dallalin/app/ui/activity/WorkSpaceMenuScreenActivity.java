/*
 * Builds the workspace menu screen. On each resume it binds the views, fills a list of active
 * workspaces and sends taps on the menu entries to other screens or web pages. Choosing a
 * workspace in the list applies it through setWorkSpaceData and then calls
 * callMandatoryCommunityAPI. Several entries read the current workspace back from the
 * "workSpaceDetails" preference as JSON, copy its fields into a Bundle and open a detail screen
 * with it. Signing out takes two taps: the confirmation dialog is kept in signOutDialog so its
 * confirm listener can close it, sign out of Google and call the sign-out API.
 */
package com.dallalin.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.WorkSpaceMenuScreenController;
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.ui.adapter.ActiveWorkSpaceListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

/**
 * The views, adapter, list and dialog fields used here are inherited from
 * WorkSpaceMenuScreenController. One onClick serves every menu view it is registered on and picks
 * the action by view id.
 */
public class WorkSpaceMenuScreenActivity extends WorkSpaceMenuScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_space_menu_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // View binding runs here rather than in onCreate, so it repeats each time the screen comes
        // back: views are found again, a new adapter is built and the workspace list is reloaded.
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_work_space_menu_back);
        ivAddWorkspace = findViewById(R.id.img_work_space_menu_add_work_space);
        tvAddWorkspace = findViewById(R.id.txt_work_space_menu_add_work_space);
        tvWorkSpaceName = findViewById(R.id.txt_work_space_menu_work_space_name);
        tvWorkSpaceCreator = findViewById(R.id.txt_work_space_menu_work_space_creator);
        tvSignOutButton = findViewById(R.id.txt_work_space_menu_sign_out);
        tvOthers=findViewById(R.id.tvOthers);
        rvWorkSpaceList = findViewById(R.id.rc_work_space_menu_work_space_list);


        llInvitePeopleButton = findViewById(R.id.ll_work_space_menu_invite_people);
        llHelpButton = findViewById(R.id.ll_work_space_menu_help);
        llPolicieButton = findViewById(R.id.ll_work_space_menu_policies);
        llManageWorkspaceButton = findViewById(R.id.ll_work_space_menu_manage_work_space);
        llPeopleButton = findViewById(R.id.ll_work_space_menu_people);
        llPermissions = findViewById(R.id.ll_work_space_menu_permissions);
        llInvitations = findViewById(R.id.ll_work_space_menu_invitation);
        llManageMembers = findViewById(R.id.ll_work_space_menu_manage_members);

        tvSubtitle = findViewById(R.id.tv_subtitle);
        tvContact = findViewById(R.id.txt_work_space_menu_contact);
        tvPolicies = findViewById(R.id.txt_work_space_menu_policies);
        // The subtitle shows the email saved under "email". The default keeps setText from
        // receiving null when nothing is stored.
        String email = Pref.getValue(context, "email", "");
        tvSubtitle.setText("Logged in as: "+email);

        // The adapter is given the shared workSpaceInvitationModelList object, so it displays
        // whatever the clear and setWorkSpaceList calls below leave in that list.
        adapter = new ActiveWorkSpaceListAdapter(context,
                workSpaceInvitationModelList, new ActiveWorkSpaceListAdapter.WorkSpaceSelectionInterface() {
            @Override
            public void selectWorkSpace(ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity workspacesEntity) {
                // The selection is applied first, so callMandatoryCommunityAPI runs only after
                // setWorkSpaceData has handled the chosen workspace.
                setWorkSpaceData(workspacesEntity);
                Log.d("WorkspaceID: ", workspacesEntity.getId());
                callMandatoryCommunityAPI();
            }
        });

        rvWorkSpaceList.setLayoutManager(new LinearLayoutManager(context));
        rvWorkSpaceList.setAdapter(adapter);

        // Emptied before setWorkSpaceList so entries from an earlier resume do not stay in the
        // list.
        workSpaceInvitationModelList.clear();

        setWorkSpaceList();

        // All of these share the single onClick below, which chooses the action by view id.
        tvPolicies.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llInvitations.setOnClickListener(this);
        llManageMembers.setOnClickListener(this);
        llPeopleButton.setOnClickListener(this);
        llInvitePeopleButton.setOnClickListener(this);
        llHelpButton.setOnClickListener(this);
        llManageWorkspaceButton.setOnClickListener(this);
        tvSignOutButton.setOnClickListener(this);
        ivAddWorkspace.setOnClickListener(this);
        tvAddWorkspace.setOnClickListener(this);
        llPermissions.setOnClickListener(this);
    }

    /**
     * Builds a Google sign-in client with the listed options (id token, Drive appdata scope,
     * server auth code, email) and signs it out. signOut returns a Task that this method does not
     * wait for, so the sign-out completes asynchronously.
     */
    public void socialLogOut(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInSignOut = GoogleSignIn.getClient(this, gso);

        mGoogleSignInSignOut.signOut();
    }

    /**
     * Runs from the logout dialog's confirm button. It dismisses the dialog first, so the sign-out
     * case in onClick must already have set signOutDialog.
     */
    public View.OnClickListener logOutClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

          signOutDialog.dismiss();
          socialLogOut();

          String deviceToken = Pref.getValue(context, "device_token", "");
          Bundle data = new Bundle();
          data.putString("device_token", deviceToken);

          data.putString("device_type", "android");

          callSignOutAPI(null);
      }
    };

    /**
     * Each case reads what it needs from Pref at tap time, so every tap uses the latest stored
     * workspace or account values.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_work_space_menu_invitation:
                // Requires the current workspace to be saved as JSON under "workSpaceDetails". The
                // JSON is parsed into a WorkspacesEntity, and the extras are filled from it.
                String workspaceDetail = Pref.getValue(context, "workSpaceDetails", "");

                Gson gson = new Gson();
                ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity workspaceDetails = gson.fromJson(workspaceDetail, ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity.class);

                Bundle data = new Bundle();

                // The logo extra is added only when it is non-empty, so the next screen finds the
                // key absent rather than holding an empty value.
                if(!TextUtils.isEmpty(workspaceDetails.getWorkspaceLogo())){
                    data.putString("workspace_logo", workspaceDetails.getWorkspaceLogo());
                }

                // can_invite goes only to the invitations screen. The members and invite-people
                // cases send the same fields without it.
                data.putString("can_invite", workspaceDetails.getCan_invite());

                data.putString("name", workspaceDetails.getName());
                data.putString("creator", workspaceDetails.getAdminEmail());

                data.putString("invite_link", workspaceDetails.getInviteLink());
                data.putString("id", workspaceDetails.getId());
                data.putBoolean("isFromCreateWorkSpace", true);
                Navigator.startNewActivity(context, new WorkspaceInvitationsActivity(), data, false, false);
                break;
            case R.id.ll_work_space_menu_manage_members:
                // Same parsing and extras as the invitations case, minus can_invite, sent to the
                // member management screen.
                String workspaceDetailMembers = Pref.getValue(context, "workSpaceDetails", "");

                Gson gson1 = new Gson();
                ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity workspaceDetailsMembers = gson1.fromJson(workspaceDetailMembers, ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity.class);

                Bundle data1 = new Bundle();

                if(!TextUtils.isEmpty(workspaceDetailsMembers.getWorkspaceLogo())){
                    data1.putString("workspace_logo", workspaceDetailsMembers.getWorkspaceLogo());
                }

                data1.putString("name", workspaceDetailsMembers.getName());
                data1.putString("creator", workspaceDetailsMembers.getAdminEmail());

                data1.putString("invite_link", workspaceDetailsMembers.getInviteLink());
                data1.putString("id", workspaceDetailsMembers.getId());
                data1.putBoolean("isFromCreateWorkSpace", true);

                Navigator.startNewActivity(context, new WorkspaceManageMembersActivity(), data1, false, false);

                break;
            case R.id.img_work_space_menu_add_work_space:
                // There are three outcomes. With no stored enterprise id, the invited-workspace
                // list opens. An enterprise owner or admin goes to the home screen. Any other role
                // picks a workspace for the stored email.
                String enterprise_id = Pref.getValue(context, "enterprise_id", "");
                if (enterprise_id.equals("")) {
                    Navigator.startNewActivity(context, new InvitedToWorkspaceListScreenActivity(), null, false, false);
                } else {
                    String role = Pref.getValue(context, "enterprise_role", "");
                    // The stored role is compared with string resources, so it must match those
                    // texts exactly to count as owner or admin.
                    if(role.equals(getString(R.string.enterprise_owner)) || role.equals(getString(R.string.enterprise_admin))){
                        Intent in = new Intent(context, HomeScreenActivity.class);
                        // CLEAR_TOP with NEW_TASK brings an existing home screen forward and drops
                        // the activities above it. SELECTED_TAB is sent as 0.
                        in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.putExtra("SELECTED_TAB", 0);
                        startActivity(in);
                    } else {
                        String email = Pref.getValue(context, "email", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("workSpaceEmail", email);
                        Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), bundle, false, false);
                    }
                }
                break;
            case R.id.ll_work_space_menu_invite_people:
                // Same parsing and extras as the member management case, sent to the invite
                // screen.
                String workspaceDetailInvitePeople = Pref.getValue(context, "workSpaceDetails", "");

                Gson gson2 = new Gson();
                ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity workspaceDetailsInvitePeople = gson2.fromJson(workspaceDetailInvitePeople, ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity.class);

                Bundle data2 = new Bundle();

                if(!TextUtils.isEmpty(workspaceDetailsInvitePeople.getWorkspaceLogo())){
                    data2.putString("workspace_logo", workspaceDetailsInvitePeople.getWorkspaceLogo());
                }

                data2.putString("name", workspaceDetailsInvitePeople.getName());
                data2.putString("creator", workspaceDetailsInvitePeople.getAdminEmail());

                data2.putString("invite_link", workspaceDetailsInvitePeople.getInviteLink());
                data2.putString("id", workspaceDetailsInvitePeople.getId());
                data2.putBoolean("isFromCreateWorkSpace", true);

                Navigator.startNewActivity(context, new NewWorkSpaceInviteScreenActivity(), data2, false, false);
                break;
            case R.id.txt_work_space_menu_sign_out:
                // The dialog is stored in signOutDialog so logOutClickListener can dismiss it when
                // the user confirms.
                signOutDialog = AlertUtils.showLogoutFromAPI(context, "Are you sure you want to logout?",
                        context.getResources().getString(R.string.logout), logOutClickListener);
                break;

            case R.id.ll_work_space_menu_help:
                // Help and Contact open the same support page.
                openWebPage("https://app.example/support-help/");
                break;
            case R.id.ll_work_space_menu_permissions:
                Navigator.startNewActivity(context, new WorkspacePermissionsActivity(), null, false, false);
                break;
            case R.id.txt_work_space_menu_policies:
                openWebPage("https://app.example/privacy-policy/");


                break;
            case R.id.img_work_space_menu_back:
                // Back opens the home screen through Navigator rather than calling finish.
                Navigator.startNewActivity(context, new HomeScreenActivity(), null, false, true);
                break;
            case R.id.ll_work_space_menu_manage_work_space:
                Navigator.startNewActivity(context, new ManageWorkSpaceScreenActivity(), null, false, false);
                break;
            case R.id.ll_work_space_menu_people:
                Navigator.startNewActivity(context, new WorkspacePeopleScreenActivity(), null, false, false);
                break;
            case R.id.txt_work_space_menu_contact:
                openWebPage("https://app.example/support-help/");
                break;
        }
    }
}
