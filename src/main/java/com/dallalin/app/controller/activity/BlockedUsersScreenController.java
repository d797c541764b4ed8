/*
 * Drives a paged list of blocked profiles and the unblocking of one of them.
 * setBlockedProfilesAPIData builds a request from the stored workspace id and currentPage, and
 * callGetBlockedProfilesAPI sends it. setGetProfilesAPIResponseData then merges the returned users
 * into profilesList, updates the paging fields, and switches between the list and the empty-state
 * text. The scroll listener loads later pages by raising currentPage and reusing the same request
 * path. Unblocking goes through setUnBlockProfileAPIData and its response handler, which shows the
 * server's message in a dialog whose button removes the row at the given position.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.BlockUnblockProfileResponseModel;
import com.dallalin.app.network.responseModel.BlockedProfilesResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.BlockUsersListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.PaginationScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class BlockedUsersScreenController extends BaseActivity {

    public RecyclerView rvBlockedUsers;
    /**
     * Backing list shared with the adapter, which is redrawn with notifyDataSetChanged after each
     * change. Rows are appended for later pages and removed by index after an unblock.
     */
    public List<BlockedProfilesResponseModel.DataDTO.UsersDTO> profilesList = new ArrayList<>();
    public BlockUsersListAdapter blockedProfilesListAdapter;
    /**
     * Created in a field initialiser that comes before the scroll listener below, which takes it
     * in its constructor, so the two declarations must keep this order.
     */
    public LinearLayoutManager blockedProfilesLayoutManager = new LinearLayoutManager(context);
    /**
     * Page counter starting at 1. It is replaced by the server's current page after each
     * successful list response.
     */
    public int currentPage = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    public int totalPages = 1;
    /**
     * Set once a later page is requested. While it is false, a successful response clears
     * profilesList before adding, so a first load replaces the list rather than appending to it.
     */
    public boolean isPagination = false;
    /**
     * Kept so the dialog's own button listener can dismiss it. It is assigned when the unblock
     * success alert is shown.
     */
    private Dialog unBlockSuccessDialog;
    public TextView tvNoBlockedUsers, tvTitle;
    public ImageView ivBack;

    /**
     * The scroll listener reads isLoading and isLastPage to decide whether to ask for more;
     * loadMoreItems sets isLoading and the list response handler clears it once a response
     * arrives, so further pages can be requested.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(blockedProfilesLayoutManager)
    {
        @Override
        protected void loadMoreItems()
        {
            isPagination = true;
            isLoading = true;
            // Advances the page counter, which setBlockedProfilesAPIData sends as the page.
            currentPage += 1;

            setBlockedProfilesAPIData();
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

    /**
     * Builds the button listener for the unblock success dialog. The position is captured when the
     * unblock request is made, so it must still index the same row when tapped. An index outside
     * the list makes remove throw IndexOutOfBoundsException.
     */
    private View.OnClickListener unBlockDialogClickListener(int position)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Dismisses the dialog first, then removes the row and redraws the whole list,
                // since the removal shifts every later index.
                unBlockSuccessDialog.dismiss();
                profilesList.remove(position);
                blockedProfilesListAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Sends the workspace id from preferences, defaulting to an empty string when none is stored,
     * and the page to load.
     */
    public void setBlockedProfilesAPIData()
    {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context,"workSpaceId",""));
        hashMap.put("page", String.valueOf(currentPage));

        callGetBlockedProfilesAPI(hashMap);
    }

    /**
     * Sends the workspace id (an empty string if none is stored) and the profile's user id. The
     * position is carried through only so the success dialog can remove the matching row.
     */
    public void setUnBlockProfileAPIData(String userId, int position)
    {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context,"workSpaceId",""));
        hashMap.put("user_id", userId);

        callGetUnBlockProfileAPI(hashMap, position);
    }

    public void callGetBlockedProfilesAPI(HashMap<String, String> hashMap)
    {
        APICalls apiCalls = new APICalls(context);
        // The callback receives an untyped object and casts it, so the cast must match the model
        // this call produces or the handler raises ClassCastException.
        apiCalls.callBlockedProfilesAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setGetProfilesAPIResponseData((Response<BlockedProfilesResponseModel>) object);
            }
        });
    }

    public void callGetUnBlockProfileAPI(HashMap<String, String> hashMap, int position)
    {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callBlockUnblockProfilesAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setGetUnBlockProfileAPIResponseData((Response<BlockUnblockProfileResponseModel>) object, position);
            }
        });
    }

    private void setGetProfilesAPIResponseData(Response<BlockedProfilesResponseModel> response)
    {
        // Cleared on every response, successful or not, so the scroll listener can ask for more
        // again.
        isLoading = false;
        if (response.body() != null)
        {
            // A non-null body only means the HTTP call succeeded. The model's own status field
            // must also be 200 before its users are used.
            if (response.body().getStatus() == 200)
            {
                if(!isPagination)
                {
                    profilesList.clear();
                }
                profilesList.addAll(response.body().getData().getUsers());

                // Example: a response reporting page 3 of 3 sets currentPage to 3 and isLastPage
                // to true, so the scroll listener stops asking. Page 2 of 3 leaves isLastPage
                // false.
                this.totalPages = response.body().getData().getTotalPages();
                this.currentPage = response.body().getData().getCurrentPage();
                isLastPage  = this.currentPage >= this.totalPages ;

                // The size check covers the whole accumulated list, not just this page, so an
                // empty later page still keeps the list visible.
                if(profilesList.size() > 0)
                {
                    blockedProfilesListAdapter.notifyDataSetChanged();

                    tvNoBlockedUsers.setVisibility(View.GONE);
                    rvBlockedUsers.setVisibility(View.VISIBLE);

                }
                else
                {
                    tvNoBlockedUsers.setVisibility(View.VISIBLE);
                    rvBlockedUsers.setVisibility(View.GONE);
                }
            }
            else
            {
                // Shows the "message" field from a JSON error body. An unreadable body, or a
                // missing key (JSONObject.get throws JSONException), falls back to the generic
                // response_error text.
                if (response.errorBody() != null)
                {
                    try {

                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorResponse = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    }
                    catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
                else
                {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
        else
        {
            // A null body means an unsuccessful HTTP status. For 400 the server's message is shown
            // if the error body parses. Every branch here hides the list and shows the empty-state
            // text.
            if (response.code() == 400)
            {
                if (response.errorBody() != null)
                {
                    try {

                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorResponse = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);

                        tvNoBlockedUsers.setVisibility(View.VISIBLE);
                        rvBlockedUsers.setVisibility(View.GONE);
                    }
                    catch (IOException | JSONException e) {
                        tvNoBlockedUsers.setVisibility(View.VISIBLE);
                        rvBlockedUsers.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
                else
                {
                    tvNoBlockedUsers.setVisibility(View.VISIBLE);
                    rvBlockedUsers.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
            else
            {
                tvNoBlockedUsers.setVisibility(View.VISIBLE);
                rvBlockedUsers.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Handles the unblock reply with the same status and error-body checks as the list handler. On
     * success it shows the server's message in a dialog whose button, built by
     * unBlockDialogClickListener, removes the row.
     */
    private void setGetUnBlockProfileAPIResponseData(Response<BlockUnblockProfileResponseModel> response, int position)
    {
        if (response.body() != null)
        {
            if (response.body().getStatus() == 200)
            {
                // The returned dialog is stored in the field so the button listener can dismiss
                // it.
                unBlockSuccessDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), unBlockDialogClickListener(position));
            }
            else
            {
                if (response.errorBody() != null)
                {
                    try {

                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorResponse = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    }
                    catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
                else
                {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
        else
        {

            if (response.code() == 400)
            {
                if (response.errorBody() != null)
                {
                    try {

                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorResponse = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);

                        tvNoBlockedUsers.setVisibility(View.VISIBLE);
                        rvBlockedUsers.setVisibility(View.GONE);
                    }
                    catch (IOException | JSONException e) {
                        tvNoBlockedUsers.setVisibility(View.VISIBLE);
                        rvBlockedUsers.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
                else
                {
                    tvNoBlockedUsers.setVisibility(View.VISIBLE);
                    rvBlockedUsers.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
            else
            {
                tvNoBlockedUsers.setVisibility(View.VISIBLE);
                rvBlockedUsers.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }
}
