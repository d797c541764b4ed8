/*
 * Loads three paged lists of collection items for one workspace (the main feed, favorites and
 * archived) into one list shown by a RecyclerView, and handles taps on those items: opening the
 * detail, assignment or checklist screens and changing the favorite state. Each loader builds a
 * request model carrying either the search text or the next cursor, sends it through APICalls, and
 * hands the Retrofit response to a handler that replaces or extends the list, stores the cursor
 * and shows either the list or the empty view. The feed, checklist and favorite request methods
 * first store themselves in pendingCall, so a 401 leads to refreshToken, which saves new tokens
 * and reruns that request. A TextWatcher debounces search input on a Handler and reloads the
 * selected tab's first page.
 */
package com.dallalin.app.controller.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.DallaLinListResponseModel;
import com.dallalin.app.network.responseModel.DallalinDataModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.setLMFavoriteResponseModel;
import com.dallalin.app.ui.activity.AssignCourseActivity;
import com.dallalin.app.ui.activity.EndlessRecyclerViewScrollListener;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.DallaLinDetailActivity;
import com.dallalin.app.ui.adapter.DallalinListAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Fragment controller behind the dallalin, favorite and archived feeds. All three share the single
 * data list, the Next cursor and the isPagination flag, so only one feed's items are ever held at
 * a time. The adapter and tvNoData/rc_dallalin must be assigned before any response arrives,
 * because every success path touches them.
 */
public class DallalinFragmentController extends BaseFragment implements DallalinListAdapter.DallaLinFeedActions {
    /**
     * tvNoData and rc_dallalin are shown in turn: a successful feed page makes exactly one of them
     * VISIBLE, and a feed 400 shows tvNoData and hides the list.
     */
    public TextView tvNoData, tvNotificationCount, tvClear;
    public RecyclerView rc_dallalin;
    public SwipeRefreshLayout swl_dallalin;
    /**
     * notifyDataSetChanged is the only refresh used on it here, so every change to data rebinds
     * the whole list.
     */
    public DallalinListAdapter dallalinListAdapter;
    /**
     * Holds the items of whichever feed answered last. Positions passed to runDallaLin,
     * getChecklist and setFavorite index this list, so they point at the right item only while the
     * list is unchanged.
     */
    public List<DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel> data = new ArrayList<>();
    public LinearLayoutManager dallaLinListLayoutManager = new LinearLayoutManager(context);
    /**
     * Cursor from the last successful page. An empty string means no further page: it is set when
     * the server sends a null or empty next value, and also when a page comes back with no items.
     */
    public String Next = "";
    /**
     * True makes a successful page append to data, and false makes it replace data. The search
     * runnable always sets it to false before loading.
     */
    public boolean isPagination = false;
    /**
     * Sent with every request built by setDallaLinAPIData. It starts as true.
     */
    public boolean isPublished = true;
    public int currentPage = 1;
    public int totalPages = 1;
    /**
     * Each of the three feed handlers clears it on a successful page, and only there.
     */
    private boolean isLoading = false;  // Tracks whether data is being fetched
    private boolean isLastPage = false;  // Indicates whether we've reached the last page
    public EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Chooses the loader the search runnable calls: 1 is favorites, 2 is archived and any other
     * value is the main feed. A value of 1 also makes a favorite change remove the item instead of
     * flipping it. The archived handler writes 2 on every successful page.
     */
    public int selectedTab;
    public String flag = "";
    public Spinner spTypes;
    /**
     * Written by getChecklist and setFavorite from the tapped item, and read by callChecklistAPI
     * and callSetFavoriteAPI. It must therefore be set before either request is sent.
     */
    String collectionId;

    /**
     * The request sent last, sent again once a 401 has refreshed the token.
     */
    Runnable pendingCall;

    /**
     * The method reference stored in pendingCall reads collectionId again when a retry runs, so
     * the retry uses the id held at that moment and not the id at the first call.
     */
    public void callChecklistAPI() {
        pendingCall = this::callChecklistAPI;
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                // APICalls delivers the Retrofit response as a plain Object. The cast depends on
                // callGetChecklistAPI passing a Response for this model.
                setChecklistResponseData((Response<ChecklistResponseModel>) object);
            }
        });
    }


    /**
     * A 200 opens the checklist screen with collectionId in the bundle. Other codes except 401
     * show the "message" field of the JSON error body, or the generic response_error text. The
     * progress dialog stays up on 401 so that it covers the retried request.
     */
    private void setChecklistResponseData(Response<ChecklistResponseModel> googleLoginResponse) {
        // On 401 this refreshes the token, and setTokenResponseData then retries the checklist
        // request.
        if (googleLoginResponse.code() == 200) {
            progressUtils.dismissProgressDialog();

            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
        } else if (googleLoginResponse.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (googleLoginResponse.errorBody() != null) {
                try {
                    // A Retrofit error body can be read only once, so string() is called a single
                    // time. A body that is not JSON, or JSON with no "message" key, throws
                    // JSONException and falls through to the generic alert.
                    JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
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

    }

    public EditText etSearchText;
    public ImageView ivProfile, ivWorkSpaceLogo, ivEnterprise, ivUserImage, ivCreateLM, ivNotificationsButton, ivSearchButton, ivClose;
    public LinearLayout ll_lm_post_type, llSearchBox;

    /**
     * Search and cursor never travel together. For example, ("", "p2") sends next "p2" with no
     * search, and ("shoe", "p2") sends search "shoe" with no cursor, so a search always gets the
     * first page. searchText must not be null, because equalsIgnoreCase is called on it.
     */
    public void setDallaLinAPIData(String searchText, String next) {
        DallalinDataModel dallalinDataModel = new DallalinDataModel();
        if (!searchText.equalsIgnoreCase("")) {
            dallalinDataModel.setSearch(searchText);
        }
        if (searchText.equalsIgnoreCase("")) {
            dallalinDataModel.setNext(next );
        }

        // Only the dallalin feed sends the published flag. The favorite and archived feeds leave
        // it unset.
        dallalinDataModel.setPublished(isPublished);
        callDallaLinFeedAPI(dallalinDataModel);
    }

    /**
     * The lambda captures this exact model, so a retry after a token refresh resends the same
     * search text, cursor and published flag. The workspace id comes from Pref and is an empty
     * string when none is stored.
     */
    public void callDallaLinFeedAPI(DallalinDataModel dallalinDataModel) {
        pendingCall = () -> callDallaLinFeedAPI(dallalinDataModel);
        APICalls apiCalls = new APICalls(context);
        String workspaceId = Pref.getValue(context, "workSpaceId", "");
        apiCalls.callGetDallaLinListAPI(context, workspaceId, dallalinDataModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setLearnmapsAPIResponseData((Response<DallaLinListResponseModel>) object);
            }
        });
    }

    /**
     * Retrofit fills body() only for 2xx responses, so the 400, 401 and 410 branches are reached
     * through the null-body path. The inner else covers any other 2xx code, and there the generic
     * alert usually shows, because such a response has no error body.
     */
    private void setLearnmapsAPIResponseData(Response<DallaLinListResponseModel> googleLoginResponse) {
        if (googleLoginResponse.body() != null) {
            if (googleLoginResponse.code() == 200) {
                progressUtils.dismissProgressDialog();

                isLoading = false;
                // For example, with 20 items held and a 10-item page, isPagination false leaves 10
                // items and true leaves 30.
                if (!isPagination) {
                    data.clear();
                }
                data.addAll(googleLoginResponse.body().getData().getCollections());
                // A page with next "p2" sets Next to "p2". The same page with a null or empty next
                // sets Next to an empty string, which marks the end.
                if (googleLoginResponse.body().getData().getNext() != null && !googleLoginResponse.body().getData().getNext().isEmpty()) {
                    Next = googleLoginResponse.body().getData().getNext();
                } else {
                    Next = "";
                }

                Log.d("Next: ", Next + " " + data.size());
                // An empty page ends paging even if the server still sends a cursor: next "p3"
                // with zero items leaves Next as an empty string.
                if (googleLoginResponse.body().getData().getCollections().size() == 0) {
                    Next = "";
                }

                // When data is empty the list is hidden, and the adapter is not notified. A stale
                // adapter is harmless only while rc_dallalin stays GONE.
                if (data.size() != 0) {
                    tvNoData.setVisibility(View.GONE);
                    rc_dallalin.setVisibility(View.VISIBLE);
                    dallalinListAdapter.notifyDataSetChanged();
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_dallalin.setVisibility(View.GONE);
                }
            } else {
                if (googleLoginResponse.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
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

        } else if (googleLoginResponse.code() == 400) {
            if (googleLoginResponse.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_dallalin.setVisibility(View.GONE);
                } catch (IOException | JSONException e) {
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_dallalin.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                rc_dallalin.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
            progressUtils.dismissProgressDialog();
        } else if (googleLoginResponse.code() == 401) {
            if (googleLoginResponse.errorBody() != null) {
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (googleLoginResponse.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (googleLoginResponse.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logOut();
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
            // Any other code with no body, for example 500, dismisses the dialog and shows the
            // generic alert.
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Same search-versus-cursor rule as setDallaLinAPIData, without the published flag.
     */
    public void setFavoriteListAPIData(String searchText, String next) {
        // Built fresh on every call, so no search text or cursor carries over from an earlier
        // request.
        DallalinDataModel dallalinDataModel = new DallalinDataModel();


        if (!searchText.equalsIgnoreCase("")) {
            dallalinDataModel.setSearch(searchText);
        }

        if (searchText.equalsIgnoreCase("")) {
            dallalinDataModel.setNext(next );
        }

        // No published flag is set on this model.
        callFavoriteFeedAPI(dallalinDataModel);
    }

    /**
     * The model is captured the same way as in callDallaLinFeedAPI, so a retry resends the same
     * favorites request.
     */
    public void callFavoriteFeedAPI(DallalinDataModel dallalinDataModel) {
        pendingCall = () -> callFavoriteFeedAPI(dallalinDataModel);
        APICalls apiCalls = new APICalls(context);
        String workspaceId = Pref.getValue(context, "workSpaceId", "");
        apiCalls.callGetFavoriteListAPI(context, workspaceId, dallalinDataModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setFavoriteAPIResponseData((Response<DallaLinListResponseModel>) object);
            }
        });
    }

    /**
     * Follows the same replace-or-append, cursor and visibility steps as the main feed handler, so
     * whatever favorites page arrives overwrites the shared list and cursor.
     */
    private void setFavoriteAPIResponseData(Response<DallaLinListResponseModel> googleLoginResponse) {
        if (googleLoginResponse.body() != null) {
            if (googleLoginResponse.code() == 200) {
                progressUtils.dismissProgressDialog();

                isLoading = false;
                if (!isPagination) {
                    data.clear();
                }
                data.addAll(googleLoginResponse.body().getData().getCollections());
                if (googleLoginResponse.body().getData().getNext() != null && !googleLoginResponse.body().getData().getNext().isEmpty()) {
                    Next = googleLoginResponse.body().getData().getNext();
                } else {
                    Next = "";
                }

                Log.d("Next: ", Next + " " + data.size());
                if (googleLoginResponse.body().getData().getCollections().size() == 0) {
                    Next = "";
                }

                if (data.size() != 0) {
                    tvNoData.setVisibility(View.GONE);
                    rc_dallalin.setVisibility(View.VISIBLE);
                    dallalinListAdapter.notifyDataSetChanged();
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_dallalin.setVisibility(View.GONE);
                }
            } else {
                if (googleLoginResponse.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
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

        } else if (googleLoginResponse.code() == 400) {
            // In this handler the 400 branch dismisses the progress dialog before it alerts.
            progressUtils.dismissProgressDialog();
            if (googleLoginResponse.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_dallalin.setVisibility(View.GONE);
                } catch (IOException | JSONException e) {
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_dallalin.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                rc_dallalin.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (googleLoginResponse.code() == 401) {
            if (googleLoginResponse.errorBody() != null) {
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (googleLoginResponse.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (googleLoginResponse.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logOut();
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
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Same search-versus-cursor rule as setDallaLinAPIData, without the published flag.
     */
    public void setArchivedListAPIData(String searchText, String next) {
        DallalinDataModel dallalinDataModel = new DallalinDataModel();

        if (!searchText.equalsIgnoreCase("")) {
            dallalinDataModel.setSearch(searchText);
        }
        // An empty search sends the cursor. With a non-empty search, the next argument is ignored.
        if (searchText.equalsIgnoreCase("")) {
            dallalinDataModel.setNext(next );
        }
        callArchivedFeedAPI(dallalinDataModel);
    }

    /**
     * The lambda captures the model the same way, so a retry after a 401 repeats the archived
     * request unchanged.
     */
    public void callArchivedFeedAPI(DallalinDataModel dallalinDataModel) {
        pendingCall = () -> callArchivedFeedAPI(dallalinDataModel);
        APICalls apiCalls = new APICalls(context);
        String workspaceId = Pref.getValue(context, "workSpaceId", "");
        apiCalls.callGetArchivedListAPI(context, workspaceId, dallalinDataModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setArchiveAPIResponseData((Response<DallaLinListResponseModel>) object);
            }
        });
    }

    /**
     * Applies the same list, cursor and visibility steps as the other two feed handlers, and also
     * switches the shared tab state to archived.
     */
    private void setArchiveAPIResponseData(Response<DallaLinListResponseModel> googleLoginResponse) {
        if (googleLoginResponse.body() != null) {
            if (googleLoginResponse.code() == 200) {
                progressUtils.dismissProgressDialog();

                isLoading = false;
                if (!isPagination) {
                    data.clear();
                }
                data.addAll(googleLoginResponse.body().getData().getCollections());
                if (googleLoginResponse.body().getData().getNext() != null && !googleLoginResponse.body().getData().getNext().isEmpty()) {
                    Next = googleLoginResponse.body().getData().getNext();
                } else {
                    Next = "";
                }

                Log.d("Next: ", Next + " " + data.size());
                if (googleLoginResponse.body().getData().getCollections().size() == 0) {
                    Next = "";
                }

                // Written only on success. After an archived page loads, a later search reloads
                // the archived list, and a favorite change flips the item's flag instead of
                // removing it.
                selectedTab = 2;

                if (data.size() != 0) {
                    tvNoData.setVisibility(View.GONE);
                    rc_dallalin.setVisibility(View.VISIBLE);
                    dallalinListAdapter.notifyDataSetChanged();
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_dallalin.setVisibility(View.GONE);
                }
            } else {
                if (googleLoginResponse.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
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

        } else if (googleLoginResponse.code() == 400) {
            progressUtils.dismissProgressDialog();
            if (googleLoginResponse.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_dallalin.setVisibility(View.GONE);
                } catch (IOException | JSONException e) {
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_dallalin.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                rc_dallalin.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (googleLoginResponse.code() == 401) {
            if (googleLoginResponse.errorBody() != null) {
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (googleLoginResponse.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (googleLoginResponse.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logOut();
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
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }


    /**
     * Sends the stored refresh token, or an empty string when none is saved. It does not set
     * pendingCall itself, so the request rerun afterwards is the last one that did.
     */
    public void refreshToken() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, parameters, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) object);
            }
        });
    }

    /**
     * Only a 200 stores tokens and retries. Any other code dismisses the dialog and alerts, and
     * the failed request is not sent again.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> googleLoginResponse) {

        if (googleLoginResponse.code() == 200) {
            // The body is read without a null check, so this branch depends on a 200 answer always
            // carrying a body.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel userModel = googleLoginResponse.body().getGoogleLogin();
            // Both tokens are saved before the retry runs, so the resent request is built after
            // the new values are in Pref.
            Pref.setValue(context, "auth_token", userModel.getJwtToken());
            Pref.setValue(context, "refresh_token", userModel.getRefreshToken());

            // The request that got the 401 is sent again as it was. Because isPagination is
            // unchanged, a feed result replaces data or appends to it according to its last value.
            pendingCall.run();

        } else {
            progressUtils.dismissProgressDialog();
            // For a non-200 code, body() is set only for other 2xx codes. There its message is
            // shown, and errors such as 400 fall to the error-body branches.
            if (googleLoginResponse.body() != null) {
                AlertUtils.showSimpleAlert(context, "", googleLoginResponse.body().getMessage());
            }else if (googleLoginResponse.code() == 400) {
                if (googleLoginResponse.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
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
    public void runDallaLin(int position, int type) {
        Bundle bundle = new Bundle();
        if (type != 0) {
            bundle.putString("collectionId", data.get(position).getId());
            Navigator.startNewActivity(context, new DallaLinDetailActivity(), bundle, false, false);
        } else {
            bundle.putString("collectionId", data.get(position).getId());
            Navigator.startNewActivity(context, new AssignCourseActivity(), bundle, false, false);
        }

    }

    /**
     * The position that the favorite response handler changes. It must still index the same item
     * when the response arrives.
     */
    public int selectedPos;

    /**
     * Reads collectionId when it runs, and sends the workspace id from Pref as a parameter.
     * Because pendingCall holds a method reference, a retry reads both again.
     */
    public void callSetFavoriteAPI() {
        pendingCall = this::callSetFavoriteAPI;

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("workspaceId", Pref.getValue(context, "workSpaceId", ""));

        APICalls apiCalls = new APICalls(context);
        // The response handler flips the local flag once per successful call, so each call is
        // treated as one change of the favorite state.
        apiCalls.callSetFavoriteLMAPI(context, collectionId, parameters, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setFavoriteResponseData((Response<setLMFavoriteResponseModel>) object);
            }
        });
    }

    /**
     * For example, with selectedTab 0 and the item at selectedPos marked as a favorite, a 200
     * clears the mark. With selectedTab 1, the item is removed and every later position moves down
     * by one.
     */
    private void setFavoriteResponseData(Response<setLMFavoriteResponseModel> googleLoginResponse) {
        if (googleLoginResponse.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (selectedTab != 1) {
                boolean flag = data.get(selectedPos).isIsFavorite();
                data.get(selectedPos).setIsFavorite(!flag);
            } else {
                // A position past the end of data, for example after a reload shortened the list,
                // throws IndexOutOfBoundsException here.
                data.remove(selectedPos);
            }
            dallalinListAdapter.notifyDataSetChanged();
        } else if (googleLoginResponse.code() == 401) {
            // After a refresh the favorite change is sent again.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (googleLoginResponse.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(googleLoginResponse.errorBody().string());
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
    }

    @Override
    public void getChecklist(int position) {
        collectionId = data.get(position).getId();
        Bundle bundle = new Bundle();
        bundle.putString("collectionId", collectionId);
        Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
    }

    @Override
    public void setFavorite(int position) {
        selectedPos = position;
        collectionId = data.get(position).getId();
        callSetFavoriteAPI();
    }


    /**
     * A Handler made with no Looper argument posts to the thread that created it, so the search
     * runnable runs on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Read by the runnable when it runs, not when it is posted, so a delayed search always uses
     * the latest text.
     */
    protected String searchText = "";
    /**
     * A search always replaces the list instead of appending to it, and runs through the loader of
     * the selected tab. An empty search text reloads the feed from its first page.
     */
    Runnable runnable = () -> {
        isPagination = false;
        if (selectedTab == 1) {
            setFavoriteListAPIData(searchText, "");
        } else if (selectedTab == 2) {
            setArchivedListAPIData(searchText, "");
        } else {
            setDallaLinAPIData(searchText, "");
        }
    };

    /**
     * Only afterTextChanged acts. The other two callbacks are required by TextWatcher and do
     * nothing.
     */
    public TextWatcher searchTextListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stored before the runnable is rescheduled, so the delayed search picks up this text.
            searchText = s.toString();
            // Debounce: every keystroke cancels the pending search and schedules it again 1500 ms
            // later. For example, typing "abc" within one second sends a single request for "abc",
            // 1.5 s after the "c". Clearing the box reloads the unfiltered feed from its first
            // page.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1500);
        }
    };

}
