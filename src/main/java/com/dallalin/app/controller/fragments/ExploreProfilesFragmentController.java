/*
 * Shows a paged list of workspace profiles, either all of them or only favorites, and acts on the
 * adapter's favorite, unblock and open-profile callbacks. Each request reads the workspace and
 * enterprise ids from Pref, goes out through APICalls and comes back through a ResponseCallBack to
 * a private handler. That handler edits profilesList, notifies the adapter and toggles the
 * empty-state text. The scroll listener and the profiles handler share the paging state: a scroll
 * raises currentPage before sending, and a failed reply lowers it again. A 401 on the profile list
 * calls refreshToken, which saves new tokens and requests the list again.
 */
package com.dallalin.app.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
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
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.WorkSpaceProfilesResponseModel;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.adapter.ExploreProfilesListAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
import com.dallalin.app.ui.fragments.YouFragment;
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

public class ExploreProfilesFragmentController extends BaseFragment implements ExploreProfilesListAdapter.ProfileInterface {

    public static final String ARG_PARAM_IS_FAV = "isFavorite";
    public TextView tvNoProfiles;
    public RecyclerView rvProfiles;
    public ExploreProfilesListAdapter adapter;
    public Spinner spType;
    /**
     * Sent as the request flag; when true, a successful favorite toggle removes the row instead of
     * flipping its flag.
     */
    public boolean isFavorite = false;
    /**
     * Edited in place, and each change is followed by an adapter notification; the favorite and
     * unblock replies find rows here by object, not by a stored index.
     */
    public List<ProfileResponseModel> profilesList = new ArrayList<>();
    /**
     * The same instance is handed to paginationScrollListener below.
     */
    public LinearLayoutManager profilesLayoutManager = new LinearLayoutManager(context);
    /**
     * Pages are 1-based; after each successful reply both values are overwritten from the server's
     * page data.
     */
    public int currentPage = 1, totalPages = 1;
    /**
     * True only between a scroll-triggered request and its reply; it blocks further scroll loads
     * and marks the page to give back on failure.
     */
    private boolean isLoading = false;
    /**
     * Set from the last successful reply as currentPage >= totalPages.
     */
    private boolean isLastPage = false;
    /**
     * When true, the next successful reply is appended; scrolling sets it, and only sending a
     * non-empty search term clears it.
     */
    public boolean isPagination = false;
    /**
     * Kept so the dialog's button listener can dismiss it.
     */
    private Dialog unBlockSuccessDialog;

    // Requests the next page when the list is scrolled to its end
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(profilesLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // All three assignments must come before the request so the reply handler sees append
            // mode and an in-flight page it can give back.
            ExploreProfilesFragmentController.this.isPagination = true;
            ExploreProfilesFragmentController.this.isLoading = true;
            ExploreProfilesFragmentController.this.currentPage++;
            // Every page after the first is requested with no search term.
            setGetProfilesAPIData("");
        }

        @Override
        public int getTotalPageCount() {
            return ExploreProfilesFragmentController.this.totalPages;
        }

        @Override
        public boolean isLastPage() {
            return ExploreProfilesFragmentController.this.isLastPage;
        }

        @Override
        public boolean isLoading() {
            return ExploreProfilesFragmentController.this.isLoading;
        }
    };

    /**
     * Sends whatever page currentPage holds, and this method never resets it. An empty or null
     * term leaves search_cont unset and the paging mode unchanged, while a non-empty term switches
     * to replace mode.
     */
    public void setGetProfilesAPIData(String search_cont) {
        ExploreRequestModel request = new ExploreRequestModel();
        request.workspace_id = Pref.getValue(context, "workSpaceId", "");
        request.enterprise_id = Pref.getValue(context, "enterprise_id", "");
        request.flag = isFavorite;
        request.page = currentPage;
        if (!TextUtils.isEmpty(search_cont)) {
            isPagination = false;
            request.search_cont = search_cont;
        }
        callGetProfilesAPI(request);
    }

    /**
     * Builds the favorite-toggle body from the stored ids and the profile's user id; position is
     * passed on so the row can be located.
     */
    public void setFavoriteProfileAPIData(String user_id, int position) {
        HashMap<String, String> request = new HashMap<>();
        request.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        request.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        request.put("user_id", user_id);
        callFavoriteProfilesAPI(request, position);
    }

    /**
     * Unlike the favorite body, the unblock body carries no enterprise id.
     */
    public void setUnBlockProfileAPIData(String user_id, int position) {
        HashMap<String, String> request = new HashMap<>();
        request.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        request.put("user_id", user_id);
        callGetUnBlockProfileAPI(request, position);
    }

    /**
     * The callback receives a raw Object, which is cast unchecked to the profiles response type.
     */
    public void callGetProfilesAPI(ExploreRequestModel request) {
        APICalls apiCall = new APICalls(context);
        apiCall.callWorkSpaceProfilesAPI(context,request, new ResponseCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Object response) {
                setGetProfilesAPIResponseData((Response<WorkSpaceProfilesResponseModel>) response);
            }
        });
    }

    public void callFavoriteProfilesAPI(HashMap<String, String> request, int position) {
        // position must be a valid index at this point, or get throws; the profile object is kept
        // rather than the index so the row can be found again when the reply arrives.
        ProfileResponseModel profile = profilesList.get(position);
        APICalls apiCall = new APICalls(context);
        apiCall.callFavoriteProfilesAPI(context,request, new ResponseCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Object response) {
                // indexOf runs at reply time, so if the list was cleared or reordered in the
                // meantime it gives the row's new index, or -1 when the row is gone.
                setFavoriteProfilesAPIResponseData((Response<CommonResponse>) response, profilesList.indexOf(profile));
            }
        });
    }

    public void callGetUnBlockProfileAPI(HashMap<String, String> request, int position) {
        // The profile object itself goes to the reply handler, which looks it up only when the
        // success dialog is tapped.
        ProfileResponseModel profile = profilesList.get(position);
        APICalls apiCall = new APICalls(context);
        apiCall.callBlockUnblockProfilesAPI(context,request, new ResponseCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Object response) {
                setGetUnBlockProfileAPIResponseData((Response<BlockUnblockProfileResponseModel>) response, profile);
            }
        });
    }

    /**
     * A null body is ignored unless the reply is a 401, so other non-2xx replies that leave the
     * body null show nothing here.
     */
    private void setGetProfilesAPIResponseData(Response<WorkSpaceProfilesResponseModel> resultResModel) {
        // 401 is excluded because the refresh path requests the same page again with isLoading
        // still set, and gives the page back itself if the refresh fails. Example: scrolling to
        // page 3 gets a 500 with a null body, so currentPage goes back to 2.
        if (isLoading && resultResModel.code() != 401 && (resultResModel.body() == null || resultResModel.body().getStatus() != 200)) {
            // A page that did not load is given back so scrolling can request it again.
            isLoading = false;
            currentPage--;
        }
        // Success is judged by the status field inside the body, not by the HTTP code.
        if (resultResModel.body() != null) {
            if (resultResModel.body().getStatus() == 200) {
                if (!isPagination) {
                    // In replace mode the list starts over, for a search or for a load that did
                    // not come from scrolling.
                    profilesList.clear();
                }
                isLoading = false;
                profilesList.addAll(resultResModel.body().getData().getProfiles());
                totalPages = resultResModel.body().getData().getTotal_pages();
                // The server's page numbers override the local counter; for example, current_page
                // 3 of total_pages 3 sets isLastPage and stops further scroll loads.
                currentPage = resultResModel.body().getData().getCurrent_page();
                isLastPage = currentPage >= totalPages;
                if (profilesList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    tvNoProfiles.setVisibility(View.GONE);
                    rvProfiles.setVisibility(View.VISIBLE);
                } else {
                    tvNoProfiles.setVisibility(View.VISIBLE);
                    rvProfiles.setVisibility(View.GONE);
                }
            } else if (resultResModel.code() == 400) {
                if (resultResModel.errorBody() != null) {
                    try {
                        // The error text is taken from the JSON field message; any read or parse
                        // failure falls back to the generic response_error string.
                        JSONObject jObjError = new JSONObject(resultResModel.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                        tvNoProfiles.setVisibility(View.VISIBLE);
                        rvProfiles.setVisibility(View.GONE);
                    } catch (IOException | JSONException e) {
                        tvNoProfiles.setVisibility(View.VISIBLE);
                        rvProfiles.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    tvNoProfiles.setVisibility(View.VISIBLE);
                    rvProfiles.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (resultResModel.code() == 401) {
                refreshToken();
            } else {
                if (resultResModel.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(resultResModel.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (resultResModel.code() == 401) {
            refreshToken();
        }
    }

    /**
     * Sends the stored refresh token; the reply goes to setTokenResponseData.
     */
    public void refreshToken() {
        HashMap<String, String> request = new HashMap<>();
        request.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCall = new APICalls(context);
        apiCall.callResetTokenAPI(context, request, new ResponseCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> resultResModel) {
        // Here success is judged by the HTTP code, not by a body status.
        if (resultResModel.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel dataModel = resultResModel.body().getGoogleLogin();
            // Both tokens are stored and the list is then requested again for the same currentPage
            // with no search term; a scroll that hit the 401 still has isLoading set, so the
            // repeat request fills that page.
            Pref.setValue(context, "auth_token", dataModel.getJwtToken());
            Pref.setValue(context, "refresh_token", dataModel.getRefreshToken());
            setGetProfilesAPIData("");
        } else {
            // progressUtils comes from BaseFragment; the dialog is closed on every failed refresh.
            progressUtils.dismissProgressDialog();
            if (isLoading) {
                // The repeated page never loaded, so it is given back for the next scroll.
                isLoading = false;
                currentPage--;
            }
            // A message in the body is shown first; without a body, only a 400 with an error body
            // can show a server message.
            if (resultResModel.body() != null) {
                AlertUtils.showSimpleAlert(context, "", resultResModel.body().getMessage());
            } else {
                if (resultResModel.code() == 400) {
                    if (resultResModel.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(resultResModel.errorBody().string());
                            String message = jObjError.get("message").toString();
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
        }
    }

    /**
     * On success the list is edited locally from the current row; a failure only shows an alert
     * and leaves the list untouched.
     */
    private void setFavoriteProfilesAPIResponseData(Response<CommonResponse> favoriteResponseModel, int position) {
        if (favoriteResponseModel.body() != null) {
            if (favoriteResponseModel.body().getStatus() == 200) {
                if (position < 0) {
                    // The tapped row is no longer in the list, so there is nothing to update.
                    return;
                }
                // On the favorites list an unfavorited profile no longer belongs, so its row is
                // removed, and the empty-state text appears when it was the last row.
                if (isFavorite) {
                    // position is the tapped profile's index at the time the reply arrived.
                    profilesList.remove(position);
                    if (profilesList.size() > 0) {
                        tvNoProfiles.setVisibility(View.GONE);
                        rvProfiles.setVisibility(View.VISIBLE);
                    } else {
                        tvNoProfiles.setVisibility(View.VISIBLE);
                        rvProfiles.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Elsewhere the row stays and its local favorite flag is flipped; the new
                    // value is not read from the reply.
                    boolean isFav = profilesList.get(position).isIs_favourite();
                    profilesList.get(position).setIs_favourite(!isFav);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (favoriteResponseModel.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(favoriteResponseModel.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            // With no body, a 400 may still carry a message in its error body; any other code
            // shows the generic error.
            if (favoriteResponseModel.code() == 400) {
                if (favoriteResponseModel.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(favoriteResponseModel.errorBody().string());
                        String message = jObjError.get("message").toString();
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
    }

    /**
     * Success only shows the server's message; the row changes when that dialog's button is
     * tapped.
     */
    private void setGetUnBlockProfileAPIResponseData(Response<BlockUnblockProfileResponseModel> blockUnblockProfileResponseModel, ProfileResponseModel profile) {
        if (blockUnblockProfileResponseModel.body() != null) {
            if (blockUnblockProfileResponseModel.body().getStatus() == 200) {
                unBlockSuccessDialog = AlertUtils.showSimpleAlert(context, "", blockUnblockProfileResponseModel.body().getMessage(), unBlockDialogClickListener(profile));
            } else {
                if (blockUnblockProfileResponseModel.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(blockUnblockProfileResponseModel.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            if (blockUnblockProfileResponseModel.code() == 400) {
                if (blockUnblockProfileResponseModel.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(blockUnblockProfileResponseModel.errorBody().string());
                        String message = jObjError.get("message").toString();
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
    }

    @Override
    public void onFavoriteProfileListener(String userId, int position) {
        // Passes the adapter's user id and row position to the favorite request.
        setFavoriteProfileAPIData(userId, position);
    }

    @Override
    public void onProfileClickListener(String userId) {
        // Integer.parseInt throws NumberFormatException unless userId is a decimal integer string;
        // the first argument compares it, ignoring case, with the user_id stored in Pref.
        YouFragment.newInstance(Pref.getValue(context, "user_id", "").equalsIgnoreCase(userId), false, Integer.parseInt(userId));
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        // The detail screen receives the user id in its bundle under the key user_id.
        Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle, false, false);
    }

    @Override
    public void onBlockProfileClickListener(String userId, int position) {
        // Sends the unblock request for this row.
        setUnBlockProfileAPIData(userId, position);
    }

    /**
     * Builds the button handler for the unblock success dialog of one profile.
     */
    private View.OnClickListener unBlockDialogClickListener(ProfileResponseModel profile){
        return view -> {
            unBlockSuccessDialog.dismiss();
            // The flag is flipped on the object itself, so the change holds even if the row has
            // already left the list.
            boolean isBlocked = profile.isIs_blocked();
            profile.setIs_blocked(!isBlocked);
            // Looked up by object when the button is tapped; -1 means the row is gone and nothing
            // is removed, and notifyItemRemoved updates only that one row.
            int index = profilesList.indexOf(profile);
            if (index >= 0) {
                profilesList.remove(index);
                adapter.notifyItemRemoved(index);
            }
        };
    }
}
