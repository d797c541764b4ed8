/*
 * Shows the enterprise screen: a header with notification, workspace and profile icons above a tab
 * strip tied to a paged set of child fragments. Every onResume runs initView, which wires the
 * icons to onClick and draws the stored workspace image or a tinted placeholder. It then calls
 * setupTabs to build a fresh adapter and join the TabLayout to the pager. The page listener and
 * setupWithViewPager keep the selected tab and page in step, so initView must find both views
 * before setupTabs runs.
 */
package com.dallalin.app.ui.fragments

import android.app.Activity
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.dallalin.app.R
import com.dallalin.app.ui.activity.NotificationsScreenActivity
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity
import com.dallalin.app.ui.adapter.CustomViewPager
import com.dallalin.app.ui.adapter.EnterpriseTabsViewPagerAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.ImageUtils
import com.dallalin.app.utils.commons.Navigator

class EnterpriseFragment : BaseFragment(), View.OnClickListener {
    lateinit var tabEnterprise: TabLayout
    lateinit var customViewPager: CustomViewPager
    /**
     * setupTabs creates a new one on every resume with childFragmentManager, so its pages are
     * owned by this fragment rather than by the activity.
     */
    lateinit var viewPagerAdapter: EnterpriseTabsViewPagerAdapter
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enterprise, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Building the view here rather than in onCreateView refreshes the stored workspace image
        // and the tab adapter each time the fragment returns to the foreground.
        initView(requireView())
    }

    private fun initView(view: View) {
        getView()?.findViewById<ImageView>(R.id.img_notifications)?.setOnClickListener(this)
        getView()?.findViewById<ImageView>(R.id.img_workspace_logo)?.setOnClickListener(this)
        getView()?.findViewById<ImageView>(R.id.img_profile)?.setOnClickListener(this)
        // An empty stored value takes the placeholder branch below instead of a Glide load.
        var image = Pref.getValue(context, "workSpaceImage", "")
        if (!TextUtils.isEmpty(image)) {
            // Loads the image as a centre-cropped bitmap into the target from
            // ImageUtils.getRoundedImageTarget, with corner value 10f, on the same ImageView that
            // acts as the workspace button.
            Glide.with(context).asBitmap().centerCrop().load(image)
                .into(
                    ImageUtils.getRoundedImageTarget(
                        context, getView()?.findViewById<ImageView>(R.id.img_workspace_logo),
                        10f
                    )
                )
        } else {
            // The placeholder is a bordered rounded drawable; the next step tints it with SRC_IN,
            // which keeps the drawable's shape and replaces its colour with colorTextThin.
            getView()?.findViewById<ImageView>(R.id.img_workspace_logo)
                ?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.bg_rounded_corner_color_divider_with_border
                    )
                )
            getView()?.findViewById<ImageView>(R.id.img_workspace_logo)
                ?.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorTextThin),
                    PorterDuff.Mode.SRC_IN
                )
        }
        /**
         * Enterprise Tabs
         */
        tabEnterprise = view.findViewById(R.id.tab_enterprise_tabs)
        customViewPager = view.findViewById(R.id.cvp_enterprise_pager)
        customViewPager.offscreenPageLimit = 0
        // With saving disabled, the pager neither stores nor restores its own state, so the page
        // shown comes from the newly built adapter rather than from a saved position.
        customViewPager.isSaveEnabled = false
        customViewPager.setOnPageChangeListener(object : CustomViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Moves the tab strip to the page the user swiped to; the !! throws if there is no
                // tab at this position, so the tab count must cover every page.
                tabEnterprise.getTabAt(position)!!.select()
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        setupTabs()
    }

    fun setupTabs() {
        tabEnterprise.setSelectedTabIndicatorColor(
            ResourcesCompat.getColor(
                resources, R.color.colorPrimary,
                context.theme
            )
        )
        viewPagerAdapter = EnterpriseTabsViewPagerAdapter(childFragmentManager, 1, context)
        customViewPager.adapter = viewPagerAdapter
        // setupWithViewPager builds the tabs from the adapter's pages, so it must come after the
        // adapter is assigned.
        tabEnterprise.setupWithViewPager(customViewPager)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_notifications -> {
                Navigator.startNewActivity(
                    context, NotificationsScreenActivity() as Activity, null, false,
                    false
                )
            }
            R.id.img_profile -> {
                val userId = Pref.getValue(context, "user_id", "")
                // toInt() throws NumberFormatException when the stored user_id is empty or not a
                // whole number, such as the default ""; a stored "42" opens YouFragment for user
                // 42 with the flags true and false.
                loadFragment(YouFragment.newInstance(true, false, userId.toInt()))
            }
            R.id.img_workspace_logo -> {
                Navigator.startNewActivity(
                    context, WorkSpaceMenuScreenActivity() as Activity, null, false,
                    false
                )
            }
        }
    }
}
