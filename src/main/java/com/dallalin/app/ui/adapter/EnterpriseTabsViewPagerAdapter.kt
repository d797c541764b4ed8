/*
 * Supplies the three enterprise tabs to a pager. getItem builds a new fragment for each position,
 * getCount fixes the page count at 3, and getPageTitle reads each tab's title string through
 * context.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dallalin.app.R
import com.dallalin.app.ui.fragments.enterprise.AboutEnterpriseFragment
import com.dallalin.app.ui.fragments.enterprise.EnterpriseMembersFragment
import com.dallalin.app.ui.fragments.enterprise.EnterpriseWorkspacesFragment

class EnterpriseTabsViewPagerAdapter(fm: FragmentManager, behavior: Int, var context: Context) : FragmentStatePagerAdapter(fm, behavior) {

    override fun getItem(position: Int): Fragment {
        var  fragment : Fragment? = null
        when(position){
            0 -> {
                fragment = EnterpriseWorkspacesFragment()
            }

            1 -> {
                fragment = EnterpriseMembersFragment()
            }

            2 -> {
                fragment = AboutEnterpriseFragment()
            }
        }
        // Positions 0 to 2 map to the workspaces, members and about fragments. Any other position
        // leaves fragment null, so the !! throws, and getCount keeps the pager within that range.
        return fragment!!
    }

    override fun getCount(): Int {
        // This count must match the cases in getItem and getPageTitle. Raising it without adding a
        // case makes getItem throw.
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence? {
        when(position){
            0 -> {
                return context.getString(R.string.enterprise_workspaces)
            }

            1 -> {
                return context.getString(R.string.enterprise_members)
            }

            2 -> {
                return context.getString(R.string.about_enterprise)
            }
        }

        // This is reached only for positions outside 0 to 2, which get no title.
        return null
    }

}
