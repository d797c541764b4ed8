/*
 * Shared base for the app's fragments. onCreate captures the context and builds the bottom-sheet
 * and progress helpers that subclasses use. The other helpers read stored preferences to log out,
 * build a bearer auth header, push a fragment onto the home container and hide the soft keyboard.
 */
package com.dallalin.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.dallalin.app.R;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.BottomSheets;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.ProgressUtils;

public class BaseFragment extends Fragment {

    public BottomSheets bottomSheets;

    protected Context context;

    public ProgressUtils progressUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is captured once here, so subclasses can use it from onResume onward; the
        // field stays null if it is read before onCreate.
        context = getContext();
        bottomSheets = new BottomSheets();
        progressUtils = new ProgressUtils(context);
    }

    public void logOut() {
        // Clearing first wipes every stored value, and isIntroShown is written back afterwards so
        // it survives. Swapping these two calls would lose the flag.
        Pref.setClear(context);
        Pref.setValueboolean(context,"isIntroShown",true);
        Navigator.startNewActivity(context, new SignInScreenActivity(), null, true, true);
    }

    public void loadFragment(Fragment fragment) {
        // This adds the fragment on top rather than replacing, so the current fragment stays
        // underneath and Back pops the new one.
        if (fragment != null)
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_home_screen_holder, fragment).addToBackStack(fragment.getTag())
                    .commit();
    }

    public String getAuthToken(Context context) {
        String authToken = Pref.getValue(context, "auth_token", "");
        return "Bearer " + authToken;
    }

    public String getAuthTokenFirebase(Context context) {
        String authToken = Pref.getValue(context, "auth_token", "");
        return "Bearer " + authToken;
    }

    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

}
