/*
 * Shows the current workspace's people in a paged list and lets the user favorite, unblock, remove
 * or open each profile. Each action takes the same path: an adapter callback or dialog listener
 * builds a request from the workspace and enterprise ids stored in Pref, an APICalls method sends
 * it, and the callback casts the raw result to a Retrofit Response and passes it to the matching
 * handler. The handlers change profilesList and then notify the adapter. Paging state is shared
 * between the scroll listener, which requests the next page, and the people-list handler, which
 * updates that state from every reply.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.ExploreRequestModel;
import com.dallalin.app.network.responseModel.BlockUnblockProfileResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.ProfileResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceProfilesResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceRemoveProfilesResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.adapter.PeopleListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PaginationScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Gets favorite, block and open-profile taps from PeopleListAdapter through ProfileInterface;
 * favorite and block taps carry both the row's user id and its adapter position.
 */
public class WorkspacePeopleScreenController extends BaseActivity implements PeopleListAdapter.ProfileInterface {
    public ImageView ivBack;
    public RecyclerView rvPeopleList;
    public PeopleListAdapter adapter;
    /**
     * OK listeners for the unblock and remove success dialogs dismiss whatever dialog these fields
     * hold, so each field is reassigned to its own dialog just before that listener runs.
     */
    private Dialog unBlockSuccessDialog, removeUserSuccessDialog;
    /**
     * confirmationDialogClickListener dismisses this dialog, so whatever shows the removal
     * confirmation must store it here first.
     */
    public Dialog confirmationDialog;
    public TextView tvNoProfile;
    public List<ProfileResponseModel> profilesList = new ArrayList<>();
    /**
     * currentPage is raised by the scroll listener, replaced by the server's current page on
     * success and lowered again when a paged request fails.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    /**
     * Read by the scroll listener through isLoading() and isLastPage(): isLoading holds off
     * further loads while a page request is in flight, and isLastPage stops them once the server's
     * page reaches its total.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    public LinearLayoutManager workspacePeopleLayoutManager = new LinearLayoutManager(context);
    /**
     * Set only by the scroll listener; while true, the people-list handler appends rows instead of
     * replacing them and rolls currentPage back on failure.
     */
    public boolean isPagination = false;
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(workspacePeopleLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // Flags are set before the request goes out, so the reply is treated as a next page
            // and the listener sees a load in progress until the handler clears isLoading.
            isPagination = true;
            isLoading = true;
            currentPage += 1;
            setGetProfilesAPIData();
        }

        @Override
        public int getTotalPageCount() {
            return totalPages;
        }

        @Override
        public boolean isLastPage() {
            return isLastPage;
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }
    };


    //OnClickListener for Dialog
    private View.OnClickListener unBlockDialogClickListener(int position) {
        // The row at this position is remembered when the dialog is built and is looked up again
        // when the user taps OK, since earlier removals may have moved it.
        ProfileResponseModel profile = profilesList.get(position);
        return view -> {
            unBlockSuccessDialog.dismiss();
            // indexOf looks the captured row up by equals; -1 means it has already left the list,
            // and the dialog is then only dismissed.
            int index = profilesList.indexOf(profile);
            if (index < 0)
                return;
            // Flips the blocked flag on the model and then drops the row, so an unblocked profile
            // leaves this list.
            boolean isBlocked = profilesList.get(index).isIs_blocked();
            profilesList.get(index).setIs_blocked(!isBlocked);
            profilesList.remove(index);
            // The empty-state text appears once the last row is removed.
            if (profilesList.size() == 0)
                tvNoProfile.setVisibility(View.VISIBLE);
            else
                tvNoProfile.setVisibility(View.GONE);
            // The looked-up index is used rather than the original position, because earlier
            // removals may have shifted the row.
            adapter.notifyItemRemoved(index);

        };
    }

    //OnClickListener for Alert dialog
    public View.OnClickListener confirmationDialogClickListener(int position) {
        return view -> {
            confirmationDialog.dismiss();
            // Removal is sent with the position captured when this listener was built, which must
            // still index the same row when the user confirms.
            setWorkspaceRemoveProfileAPIData(position);
        };
    }

    //OnClickListener for Remove person
    private View.OnClickListener removeUserClickListener(int position) {
        // The row is captured when the success reply arrives, so i must still be a valid index
        // then; removal is by object, so a row that has shifted is still found, and if it is
        // already gone List.remove leaves the list unchanged.
        ProfileResponseModel profile = profilesList.get(position);
        return view -> {
            removeUserSuccessDialog.dismiss();
            profilesList.remove(profile);
            adapter.notifyDataSetChanged();
        };
    }


    //Request for get people list
    public void setGetProfilesAPIData() {//get people list
        ExploreRequestModel requestModel = new ExploreRequestModel();
        requestModel.workspace_id = Pref.getValue(context, "workSpaceId", "");
        requestModel.enterprise_id = Pref.getValue(context, "enterprise_id", "");
        requestModel.flag = false;
        // On a scroll load this is the page already raised by loadMoreItems; on any other load it
        // is whatever currentPage holds at the time.
        requestModel.page = currentPage;
        callGetProfilesAPI(requestModel);// API Call
    }

    public void setWorkspaceRemoveProfileAPIData(int position) {//remove people
        HashMap<String, String> requestModel = new HashMap<>();
        requestModel.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        // The user id is read from the list when the request is built, not when the confirmation
        // was shown.
        requestModel.put("user_id", profilesList.get(position).getId());
        callRemoveProfileAPI(requestModel, position);// API Call
    }

    public void setFavoriteProfileAPIData(String user_id, int position) {// favorite/unfavorite people
        HashMap<String, String> requestModel = new HashMap<>();
        requestModel.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        requestModel.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        requestModel.put("user_id", user_id);
        callFavoriteProfilesAPI(requestModel, position);// API Call
    }

    public void setUnBlockProfileAPIData(String user_id, int position) {// block/unblock people
        HashMap<String, String> requestModel = new HashMap<>();
        requestModel.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        requestModel.put("user_id", user_id);
        callGetUnBlockProfileAPI(requestModel, position);// API Call
    }

    //API call for get peoples
    public void callGetProfilesAPI(ExploreRequestModel requestModel) {
        // The callback casts the untyped result, so APICalls must deliver a Response of
        // WorkSpaceProfilesResponseModel or the cast fails at runtime.
        new APICalls(context).callWorkSpaceProfilesAPI(context, requestModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setGetProfilesAPIResponseData((Response<WorkSpaceProfilesResponseModel>) data);
            }
        });
    }

    //API call for remove user
    public void callRemoveProfileAPI(HashMap<String, String> requestModel, int i) {
        new APICalls(context).callWorkSpaceRemoveProfileAPI(context, requestModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setRemoveProfilesAPIResponseData((Response<WorkSpaceRemoveProfilesResponseModel>) data, i);
            }
        });
    }

    //API call for favorite/unfavorite user
    public void callFavoriteProfilesAPI(HashMap<String, String> requestModel, int i) {
        new APICalls(context).callFavoriteProfilesAPI(context, requestModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setFavoriteProfilesAPIResponseData((Response<CommonResponse>) data, i);
            }
        });
    }

    //API call for block/unblock user
    public void callGetUnBlockProfileAPI(HashMap<String, String> requestModel, int i) {
        new APICalls(context).callBlockUnblockProfilesAPI(context, requestModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setGetUnBlockProfileAPIResponseData((Response<BlockUnblockProfileResponseModel>) data, i);
            }
        });
    }

    /* Response Handling */
    //get people list
    private void setGetProfilesAPIResponseData(Response<WorkSpaceProfilesResponseModel> body) {
        // Cleared first on every reply, success or failure, so the scroll listener can try again.
        isLoading = false;
        if (body.body() != null)//check body null or not
            if (body.body().getStatus() == 200) {//check status
                // A first or refresh load replaces the rows; a scroll load appends to them.
                if (!isPagination)//check pagination
                    profilesList.clear();
                profilesList.addAll(body.body().getData().getProfiles());
                // The server's paging stops the scroll listener after the last page.
                totalPages = body.body().getData().getTotal_pages();
                currentPage = body.body().getData().getCurrent_page();
                isLastPage = currentPage >= totalPages;
                // Empty state is decided from the whole list after merging, not from the size of
                // this page.
                if (profilesList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    tvNoProfile.setVisibility(View.GONE);
                    rvPeopleList.setVisibility(View.VISIBLE);
                } else {//no data available
                    tvNoProfile.setVisibility(View.VISIBLE);
                    rvPeopleList.setVisibility(View.GONE);
                }
            } else if (body.errorBody() != null) {
                try {
                    // The error body is read as JSON and its "message" value shown; a missing key
                    // or unreadable body throws and falls back to the generic response_error text.
                    JSONObject jObjError = new JSONObject(body.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        else if (body.code() == 400) {
            if (body.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(body.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                    tvNoProfile.setVisibility(View.VISIBLE);
                    rvPeopleList.setVisibility(View.GONE);
                } catch (IOException | JSONException e) {
                    tvNoProfile.setVisibility(View.VISIBLE);
                    rvPeopleList.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                tvNoProfile.setVisibility(View.VISIBLE);
                rvPeopleList.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            tvNoProfile.setVisibility(View.VISIBLE);
            rvPeopleList.setVisibility(View.GONE);
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
        // A failed scroll load undoes the page bump, so the same page is asked for again:
        // currentPage 2 fails, drops back to 1, and the next scroll requests 2.
        if (isPagination && (body.body() == null || body.body().getStatus() != 200)) {
            currentPage -= 1;
            // The failure branches above hide the list, so it is shown again when earlier pages
            // still hold rows.
            if (profilesList.size() > 0) {
                tvNoProfile.setVisibility(View.GONE);
                rvPeopleList.setVisibility(View.VISIBLE);
            }
        }
    }

    //remove user from list
    private void setRemoveProfilesAPIResponseData(Response<WorkSpaceRemoveProfilesResponseModel> body, int i) {
        if (body.body() != null) { //check body null or not
            if (body.body().getStatus() == 200) { //check api status
                // showSimpleAlert's return value is not available inside the lambda passed to it,
                // so a one-slot array lets the OK handler reach the dialog once the call returns.
                Dialog[] shown = new Dialog[1];
                View.OnClickListener onOk = removeUserClickListener(i);
                shown[0] = AlertUtils.showSimpleAlert(context, "", body.body().getMessage(), view -> {
                    // Reassigned on click because another success dialog may have overwritten the
                    // field since this one was shown.
                    removeUserSuccessDialog = shown[0];
                    onOk.onClick(view);
                });
                // Also stored right away, so the field holds the dialog on screen.
                removeUserSuccessDialog = shown[0];
            } else if (body.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(body.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        } else if (body.code() == 400) {
            if (body.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(body.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                    // On a 400 or any other null-body reply, the list is hidden behind the
                    // no-profile text whatever rows remain.
                    tvNoProfile.setVisibility(View.VISIBLE);
                    rvPeopleList.setVisibility(View.GONE);
                } catch (IOException | JSONException e) {
                    tvNoProfile.setVisibility(View.VISIBLE);
                    rvPeopleList.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                tvNoProfile.setVisibility(View.VISIBLE);
                rvPeopleList.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            tvNoProfile.setVisibility(View.VISIBLE);
            rvPeopleList.setVisibility(View.GONE);
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    //favorite/unfavorite user
    private void setFavoriteProfilesAPIResponseData(Response<CommonResponse> body, int i) {
        if (body.body() != null) {//check body null or not
            if (body.body().getStatus() == 200) {//check status of api
                // The favorite flag is flipped locally rather than read from the reply, using the
                // position captured at tap time.
                boolean is_favourite = profilesList.get(i).isIs_favourite();
                profilesList.get(i).setIs_favourite(!is_favourite);
                adapter.notifyDataSetChanged();
            } else if (body.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(body.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        } else if (body.code() == 400) {
            if (body.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(body.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        } else
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
    }

    //block/unblock user
    private void setGetUnBlockProfileAPIResponseData(Response<BlockUnblockProfileResponseModel> body, int i) {
        if (body.body() != null) {//check body null or not
            if (body.body().getStatus() == 200) {//check status of api
                // Same holder pattern as removal: the array lets the OK handler reassign
                // unBlockSuccessDialog before unBlockDialogClickListener dismisses it.
                Dialog[] shown = new Dialog[1];
                View.OnClickListener onOk = unBlockDialogClickListener(i);
                // The row is removed only when the user taps OK on the server's message, not when
                // the reply arrives.
                shown[0] = AlertUtils.showSimpleAlert(context, "", body.body().getMessage(), view -> {
                    unBlockSuccessDialog = shown[0];
                    onOk.onClick(view);
                });
                unBlockSuccessDialog = shown[0];
            } else if (body.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(body.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        } else if (body.code() == 400) {
            if (body.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(body.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        } else
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
    }

    //item clicks of recycler view
    @Override
    public void onFavoriteProfileListener(String user_id, int position) {//favorite user
        // The position travels with the request so the handler can flip that row's flag.
        setFavoriteProfileAPIData(user_id, position);
    }

    @Override
    public void onProfileClickListener(String user_id) {//open user profile detail screen
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        // Opens the detail screen for the user id; isFavorited is always passed as false from this
        // list.
        bundle.putBoolean("isFavorited", false);
        Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle, false, false);
    }

    @Override
    public void onBlockProfileClickListener(String user_id, int position) {//block/unblock user
        // The position travels with the request so the unblock handler can capture the row and
        // later remove it.
        setUnBlockProfileAPIData(user_id, position);
    }
}
