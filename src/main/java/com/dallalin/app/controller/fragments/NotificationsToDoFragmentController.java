/*
 * Declares no members of its own; everything comes from BaseFragment.
 */
package com.dallalin.app.controller.fragments;

import com.dallalin.app.ui.fragments.BaseFragment;

public class NotificationsToDoFragmentController extends BaseFragment {
}
