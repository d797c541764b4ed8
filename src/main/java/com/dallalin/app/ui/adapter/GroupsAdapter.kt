/*
 * Binds community group entries to recycler rows. Each row shows the member count, the name, an
 * optional description, a creation date with a day suffix, and a profile and cover image loaded by
 * Glide. Tapping the member count opens the members screen with the group id. Tapping the row
 * stores that id in preferences and opens the detail screen with the whole entry as JSON. All rows
 * share one date field, so each bind overwrites it.
 */
package com.dallalin.app.ui.adapter

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.CommunityResponseModel
import com.dallalin.app.ui.activity.GroupDetailActivity
import com.dallalin.app.ui.activity.GroupMembersActivity
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.ImageUtils
import com.dallalin.app.utils.commons.Navigator
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class GroupsAdapter(var context: Context, var groupList: ArrayList<CommunityResponseModel.DataBean>)
    : RecyclerView.Adapter<GroupsAdapter.GroupHolder>()
{
    /**
     * Shared by every bind. If parsing fails, the row shows the value left by an earlier bind, or
     * an empty string before any bind has succeeded.
     */
    private var formattedDueDate: String = ""

    /**
     * Inflates with the adapter's context. attachToRoot defaults to false because RecyclerView
     * attaches the row view itself.
     */
    fun ViewGroup.inflate(layoutRes: Int, attachToRoot:
    Boolean = false): View
    {
        return LayoutInflater.from(context).inflate(layoutRes, this,
            attachToRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupsAdapter.GroupHolder
    {
        val v = parent.inflate(R.layout.row_groups, false)
        return GroupHolder(v)
    }


    override fun onBindViewHolder(holder: GroupsAdapter.GroupHolder, position: Int) {
        val item = groupList[position]

        holder.tvMembers.text = "${item.memberCount} Member(s)"
        holder.tvGroupName.text = item.name

        if(item.description.isNotEmpty()){
            holder.tvDesc.visibility = View.VISIBLE
            holder.tvDesc.text = item.description
        }else{
            holder.tvDesc.visibility = View.GONE
        }

        //---Format date
        var outputFormat: DateFormat = SimpleDateFormat("MMM dd yy", Locale.ENGLISH)
        // The input pattern has no zone, so it parses in the device's default zone and locale.
        // Example: "2024-03-05T10:00:00" gives "Mar 05 24", and the suffix step turns that into
        // "Mar 05th 24".
        var inputFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        try {
            // parse reads from the start of the text and may ignore trailing characters. Text that
            // does not match throws, and the catch below handles it.
            formattedDueDate = inputFormat.parse(item.createdAt).let { it1 -> outputFormat.format(it1) }
            Log.d("formattedDate: ",formattedDueDate.toString())
            //Add date suffix
            formattedDueDate= getDayOfMonthSuffix(formattedDueDate)

        }catch (e:Exception){
            e.printStackTrace()
        }

        holder.tvCreatedAt.text = "Created "+formattedDueDate

        if(item.profilePhotoURL.isNotEmpty()){
            Glide.with(context)
                .asBitmap()
                .centerCrop()
                .load(item.profilePhotoURL)
                .into(ImageUtils.getRoundedImageTarget(context,holder.ivProfile,110f))
        }else{
            holder.ivProfile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_grey_round))

        }

        if(item.coverPhotoURL.isNotEmpty()){
            Glide.with(context)
                .asBitmap()
                .centerCrop()
                .load(item.coverPhotoURL)
                .into(ImageUtils.getRoundedImageTarget(context,holder.ivCoverPic,10f))
        }else{
            holder.ivCoverPic.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_coverphoto))
        }

        //Go to all members
        holder.tvMembers.setOnClickListener {
            val bundle = Bundle()
            // Only the id travels to the members screen.
            bundle.putString("communityId", item.id)
            Navigator.startNewActivity(context, GroupMembersActivity(), bundle, isFinished = false,isClearHistory = false)
        }

        holder.itemView.setOnClickListener {
            // Saves the id in preferences, then serializes the full entry with Gson so the detail
            // screen gets every field in one bundle string.
            Pref.setValue(context, "particular_community_id", item.id)

            val bundle = Bundle()
            val gson = Gson()
            val json: String = gson.toJson(item)
            bundle.putString("community_details", json)
            Navigator.startNewActivity(context, GroupDetailActivity(), bundle, isFinished = false,isClearHistory = false)

        }

    }

    //Date is 3 => 3rd, 4 => 4th,  0 => 0th, 37 => 37th, 40 => 40th etc
    fun getDayOfMonthSuffix(formattedDueDate: String): String {
        // Expects exactly three space-separated tokens in the "MMM dd yy" shape. Any other shape
        // throws an index or number-format exception, which the caller's catch absorbs.
        var array = formattedDueDate.split(" ")
        // Keeps the zero-padded token as written, so 5 shows as "05th".
        var dueDate = array[1]
        val n = dueDate.toInt()
        val stringDay:String?

        if (n in 11..13) {
            stringDay = array[1]+"th"
        }else{
            stringDay = when (n % 10) {
                1 -> array[1]+"st"
                2 -> array[1]+"nd"
                3 -> array[1]+"rd"
                else -> array[1]+"th"
            }
        }

        return array[0]+" "+stringDay+" "+array[2]
    }


    override fun getItemCount(): Int
    {
        return groupList.size

    }

    /**
     * Looks up each child view once when the holder is created, so later binds reuse the
     * references instead of searching the layout again.
     */
    class GroupHolder(v: View) : RecyclerView.ViewHolder(v) {

        var view: View = v
        var tvGroupName: TextView = view.findViewById(R.id.txt_group_name)
        var tvDesc: TextView = view.findViewById(R.id.txt_desc)
        var tvMembers: TextView = view.findViewById(R.id.txt_members)
        var ivProfile: ImageView = view.findViewById(R.id.ivProfile)
        var ivCoverPic: ImageView = view.findViewById(R.id.ivCoverPic)
        var tvCreatedAt: TextView = view.findViewById(R.id.txt_createdAt)


    }



}
