/*
 * Shows a screen for one collection that opens either a member picker or a group picker, then
 * sends the combined picks back when the user leaves. The launching bundle is read once, at the
 * end of onCreate, into collectionId, profileDetailList and usersDetailList. Each picker gets the
 * collectionId and the current lists, and its RESULT_OK reply is appended to usersDetailList or
 * selectedGroupList. onBackPressed then packs collectionId, usersDetailList and selectedGroupList
 * into the result bundle.
 */
package com.dallalin.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.CommunityResponseModel
import com.dallalin.app.network.responseModel.ProfileResponseModel
import com.dallalin.app.network.responseModel.UsersDetailResponseModel
import com.dallalin.app.utils.commons.Navigator

class AssignOptionsActivity : BaseActivity() {
    /**
     * Replaced whole by the launching bundle.
     */
    private var profileDetailList: ArrayList<UsersDetailResponseModel> = ArrayList()
    /**
     * Holds the members chosen so far. It is seeded from the launching bundle's
     * "profilesDataList", grows with each member-picker reply, and is what back returns under
     * "userDataList".
     */
    var usersDetailList: ArrayList<ProfileResponseModel> = ArrayList()
    /**
     * Stays empty until getBundleData finds "collectionId" in the launching bundle; both pickers
     * and the result receive it.
     */
    var collectionId = ""
    var collectionName = ""
    /**
     * Starts empty on every launch and is filled from the group screen's results.
     */
    var selectedGroupList: ArrayList<CommunityResponseModel.DataBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_assign_options)
        init()
    }

    private fun init() {
        findViewById<RelativeLayout>(R.id.rl_groups).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("collectionId", collectionId)
            bundle.putParcelableArrayList("groupList", selectedGroupList)
            // Request code 211 makes onActivityResult append the reply to selectedGroupList.
            Navigator.startNewActivity(context, AssignGroupActivity(), bundle, 211)
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }

        findViewById<RelativeLayout>(R.id.rl_members).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("collectionId", collectionId)
            bundle.putParcelableArrayList("userDataList", profileDetailList)
            bundle.putParcelableArrayList("profilesDataList", usersDetailList)
            // Both lists go to the member picker under separate keys; request code 201 makes
            // onActivityResult append the reply to usersDetailList.
            Navigator.startNewActivity(context, AssignChecklistActivity(), bundle,  201)
        }
        // Runs after the listeners are set, which works because the listeners read the fields only
        // when clicked.
        getBundleData()
    }

    fun getBundleData() {
        if (intent != null) {
            val bundleExtra = intent.getBundleExtra("bundle_data")
            if (bundleExtra != null) {
                // Only "collectionId" is checked. If it is present but any of the other three keys
                // is missing, a !! below throws and onCreate fails.
                if (bundleExtra.containsKey("collectionId")) {
                    collectionId = bundleExtra.getString("collectionId")!!
                    collectionName = bundleExtra.getString("collectionName")!!
                    profileDetailList = bundleExtra.getParcelableArrayList("userDataList")!!
                    usersDetailList = bundleExtra.getParcelableArrayList("profilesDataList")!!


                }
            }
        }
    }

    /**
     * Back, either way, returns the members and groups picked here.
     */
    override fun onBackPressed() {
        val bundle = Bundle()
        bundle.putString("collectionId", collectionId)
        // Under "userDataList" this sends usersDetailList, whereas the launcher used that same key
        // for the list stored in profileDetailList.
        bundle.putParcelableArrayList("userDataList", usersDetailList)
        bundle.putParcelableArrayList("groupList", selectedGroupList)
        Navigator.setIntentResult(context, bundle)
    }

    /**
     * The pickers return only the new picks (earlier ones show ticked and locked), which are
     * added to the selection. Request code 201 returns from AssignChecklistActivity and 211 from AssignGroupActivity; a
     * result without RESULT_OK leaves the current selections unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                201 -> {
                    if (data != null) {
                        if (data.extras != null) {
                            val bundle = data.extras
                            if (bundle != null && bundle.containsKey("userDataList")) {
                                // addAll appends without checking for duplicates, so a current
                                // list of 2 plus a reply of 3 gives 5 entries. A present key
                                // holding a null list throws at !!.
                                usersDetailList.addAll(bundle.getParcelableArrayList<ProfileResponseModel>("userDataList")!!)
                            }
                        }
                    }
                }

                211 -> {
                    if (data != null) {
                        if (data.extras != null) {
                            val bundle = data.extras
                            if (bundle != null) {
                                if (bundle.containsKey("groupList")) {
                                    // Groups follow the same append rule as members: the reply's
                                    // groups go after those picked earlier during this visit to
                                    // the screen.
                                    selectedGroupList.addAll(bundle.getParcelableArrayList<CommunityResponseModel.DataBean>("groupList")!!)
                                }
                            }
                        }
                    }
                }
            }

        }

    }
}
