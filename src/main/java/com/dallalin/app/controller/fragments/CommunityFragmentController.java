/*
 * Declares a fragment with no members, so everything it does comes from BaseFragment.
 */
package com.dallalin.app.controller.fragments;

import com.dallalin.app.ui.fragments.BaseFragment;

public class CommunityFragmentController extends BaseFragment {
}
