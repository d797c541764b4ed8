/*
 * Lists the followers or followed users of one user, page by page, and lets the user favorite or
 * unblock entries in place. getBundleData fixes the list type and user id, then requests the first
 * page; the scroll listener requests later pages. Each response is appended to profilesList, or
 * replaces it for a fresh load, and the adapter displays that list. Favorite and unblock actions
 * come from the adapter through ProfileInterface, are sent with the current workspace from
 * preferences, and flip the matching flag of the item at the given position once the server
 * confirms. Non-success responses show the server's message, or a generic error when none can be
 * read.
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
import com.dallalin.app.network.responseModel.BlockUnblockProfileResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.FollowersFollowingListResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.adapter.FollowerFollowingUsersListAdapter;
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

public class FollowerFollowingUsersController extends BaseActivity implements FollowerFollowingUsersListAdapter.ProfileInterface {

    public ImageView ivBack;
    public TextView tvTitle;
    public RecyclerView rvFollowersFollowingList;
    public TextView tvNoFollowerFollowing;

    /**
     * Decides the title and hint texts, and which list the API call fetches.
     */
    private boolean isFollowersList = false;
    public String userId = "";

    public List<FollowersFollowingListResponseModel.DataEntity.UsersEntity> profilesList = new ArrayList<>();
    public FollowerFollowingUsersListAdapter adapter;
    /**
     * currentPage holds the page to request next or the last one received, and is overwritten from
     * each response. totalPages is passed to the scroll listener.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    private Dialog unBlockSuccessDialog;
    /**
     * isLoading is set when a further page is requested and cleared when any page response
     * arrives. isLastPage is recomputed from each successful response.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;

    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");

            // Both keys are required. Without them no request is made, and the list, title and
            // hint are left as they were.
            if (bundle != null
                    && bundle.containsKey("isFollowersList")
                    && bundle.containsKey("userId")) {
                isFollowersList = bundle.getBoolean("isFollowersList");
                userId = bundle.getString("userId");

                if (isFollowersList) {
                    tvTitle.setText(getString(R.string.followers_camel_case));
                    tvNoFollowerFollowing.setHint(getString(R.string.no_followers));
                } else {
                    tvTitle.setText(getString(R.string.following_camel_case));
                    tvNoFollowerFollowing.setHint(getString(R.string.no_following));
                }

                // A non-paginated request makes the response handler clear the list before adding,
                // so the first load replaces any earlier content.
                isPagination = false;
                setGetFollowerFollowingUsersAPIData();
            }
        }
    }

    /**
     * Field initializers run in textual order, so this manager must stay above
     * paginationScrollListener, which is built on it.
     */
    public LinearLayoutManager followerFollowingLayoutManager = new LinearLayoutManager(context);
    public boolean isPagination = false;
    // Requests the next page when the list is scrolled to its end
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(followerFollowingLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // Marking the call as paginated makes the response append instead of replace.
            // currentPage is advanced before the parameters are built, so a request for page 1 is
            // followed by one for page 2.
            isPagination = true;
            isLoading = true;
            currentPage++;
            setGetFollowerFollowingUsersAPIData();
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
     * Builds the list request from the stored workspace and enterprise ids, the profile's userId
     * and currentPage. The list type is passed separately to the API call as isFollowersList.
     */
    public void setGetFollowerFollowingUsersAPIData() {
        HashMap<String, String> hmParams = new HashMap<>();
        hmParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hmParams.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        hmParams.put("user_id", userId);
        hmParams.put("page", String.valueOf(currentPage));

        callGetFollowerFollowingUsersAPI(hmParams);
    }

    /**
     * The user id sent is the profile being favorited, not the screen's userId. position is
     * carried through to the response so that the right row is updated.
     */
    public void setFavoriteProfileAPIData(String addFavoriteUserId, int position) {
        HashMap<String, String> hmParams = new HashMap<>();
        hmParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hmParams.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        hmParams.put("user_id", addFavoriteUserId);

        callFavoriteProfilesAPI(hmParams, position);
    }

    /**
     * The parameter userId shadows the field of the same name. Only the workspace id and this id
     * are sent, with no enterprise id.
     */
    public void setUnBlockProfileAPIData(String userId, int position) {
        HashMap<String, String> hmParams = new HashMap<>();
        hmParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hmParams.put("user_id", userId);

        callGetUnBlockProfileAPI(hmParams, position);
    }

    private void callGetFollowerFollowingUsersAPI(HashMap<String, String> hmParams) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetFollowersFollowingAPI(context, hmParams, isFollowersList, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                // The generic callback object is cast to the expected Response type, so a
                // different object type would throw ClassCastException.
                setGetFollowerFollowingUsersAPIResponseData((Response<FollowersFollowingListResponseModel>) object);
            }
        });
    }

    public void callFavoriteProfilesAPI(HashMap<String, String> hmParams, final int position) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callFavoriteProfilesAPI(context, hmParams, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setFavoriteProfilesAPIResponseData((Response<CommonResponse>) object, position);
            }
        });
    }

    public void callGetUnBlockProfileAPI(HashMap<String, String> hmParams, final int position) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callBlockUnblockProfilesAPI(context, hmParams, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setGetUnBlockProfileAPIResponseData((Response<BlockUnblockProfileResponseModel>) object, position);
            }
        });
    }

    /**
     * Runs when the unblock success alert is closed. The row's blocked flag is inverted rather
     * than set to false, and the whole list is redrawn. position must still point at the same item
     * as when the request was made.
     */
    private View.OnClickListener unBlockDialogClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unBlockSuccessDialog.dismiss();

                boolean isBlocked = profilesList.get(position).isIs_blocked();
                profilesList.get(position).setIs_blocked(!isBlocked);
                adapter.notifyDataSetChanged();
            }
        };
    }

    private void setGetFollowerFollowingUsersAPIResponseData(Response<FollowersFollowingListResponseModel> response) {
        // isLoading is cleared before the status is checked, so every outcome, including errors,
        // lets the scroll listener request again.
        isLoading = false;
        if (response.code() == 200) {
            if (response.body() != null) {
                if (!isPagination) {
                    profilesList.clear();
                }

                // The server's page values replace the local counter. With total_pages 3, a
                // response for page 2 leaves isLastPage false, and page 3 sets it true because 3
                // >= 3.
                profilesList.addAll(response.body().getData().getUsers());
                totalPages = response.body().getData().getTotal_pages();
                currentPage = response.body().getData().getCurrent_page();
                isLastPage = currentPage >= totalPages;

                // An empty result shows the hint text in place of the list. The adapter is
                // notified only when there are rows.
                if (profilesList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    tvNoFollowerFollowing.setVisibility(View.GONE);
                    rvFollowersFollowingList.setVisibility(View.VISIBLE);
                } else {
                    tvNoFollowerFollowing.setVisibility(View.VISIBLE);
                    rvFollowersFollowingList.setVisibility(View.GONE);
                }
            } else {
                // A 200 without a body falls back to the error body's "message" field. If that
                // field is missing or the body is not valid JSON, a generic error is shown.
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            // Session is no longer valid: log out after the message is confirmed
            progressUtils.dismissProgressDialog();
            // If the message cannot be read, a generic error is shown and no logout happens.
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logOut(null);
                        }
                    });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            // Any other status shows the server's message without logging out.
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    private void setFavoriteProfilesAPIResponseData(Response<CommonResponse> response, int position) {
        if (response.body() != null) {
            // Success is judged by the status field inside the body, not the HTTP code. A status
            // of 200 flips is_favourite at position, so repeated taps toggle the same row on and
            // off.
            if (response.body().getStatus() == 200) {
                boolean isFavourite = profilesList.get(position).isIs_favourite();
                profilesList.get(position).setIs_favourite(!isFavourite);
                adapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Follows the same pattern as the favorite handler, but the row is not changed until the
     * success alert is dismissed. The alert is stored in unBlockSuccessDialog so its click
     * listener can close it.
     */
    private void setGetUnBlockProfileAPIResponseData(Response<BlockUnblockProfileResponseModel> response, int position) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                unBlockSuccessDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), unBlockDialogClickListener(position));
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    @Override
    public void onFavoriteProfileListener(String addFavoriteUserId, int position) {
        setFavoriteProfileAPIData(addFavoriteUserId, position);
    }

    @Override
    public void onProfileClickListener(String userId) {
        // Opens the detail screen for the tapped user with isFavorited set to false. No workspace
        // id is passed, so the stored workspace is left as it is.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putBoolean("isFavorited", false);
        Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle, false, false);
    }

    @Override
    public void onBlockProfileClickListener(String userId, int position) {
        // Sends the request through setUnBlockProfileAPIData. The row changes only after the
        // server confirms and the success alert is dismissed.
        setUnBlockProfileAPIData(userId, position);
    }
}
