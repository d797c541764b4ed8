/*
 * Lets the user pick one of five step kinds: image, video, editor, web content or quiz. Each row
 * returns a bundle whose "type" is the matching string resource, sent through
 * Navigator.setIntentResult. The header shows the name of the step at selectedPos in the
 * stepItemList passed in "bundle_data".
 */
package com.dallalin.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dallalin.app.R
import com.dallalin.app.network.responseModel.ItemsResponseModel
import com.dallalin.app.utils.commons.Navigator

class StepTypeActivity : BaseActivity() {

    /**
     * Read only to fill the title. It stays null when the bundle has no "stepItemList".
     */
    var stepItemList: ArrayList<ItemsResponseModel>? = null
    var selectedPos = 0
    lateinit var tvTitle: TextView

    @SuppressLint("LogNotTimber")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_step_type)
        // tvTitle must be assigned before getBundleData runs at the end of onCreate, because that
        // method writes to it.
        tvTitle = findViewById<TextView>(R.id.txt_lm_title)

        // Leaves the screen without setting any result.
        findViewById<ImageView>(R.id.img_back).setOnClickListener{
            finish()
        }

        findViewById<RelativeLayout>(R.id.rl_image).setOnClickListener {

            val mbundle = Bundle()
            mbundle.putString("type", getString(R.string.image))
            Navigator.setIntentResult(context, mbundle)
        }
        findViewById<RelativeLayout>(R.id.rl_media).setOnClickListener {

            val mbundle = Bundle()
            mbundle.putString("type", getString(R.string.video))
            Navigator.setIntentResult(context, mbundle)
        }
        findViewById<RelativeLayout>(R.id.rl_editor_content).setOnClickListener {

            val mbundle = Bundle()
            mbundle.putString("type", getString(R.string.editor))
            Navigator.setIntentResult(context, mbundle)
        }
        findViewById<RelativeLayout>(R.id.rl_web_content).setOnClickListener {

            // selectedPos is logged here only. The bundle returned carries just "type".
            Log.d("selectedPos: ",selectedPos.toString())
            val mbundle = Bundle()
            mbundle.putString("type", getString(R.string.web_content))
            Navigator.setIntentResult(context, mbundle)
        }

        findViewById<RelativeLayout>(R.id.rl_quiz).setOnClickListener {
            val mbundle = Bundle()
            mbundle.putString("type", getString(R.string.quiz))
            Navigator.setIntentResult(context, mbundle)
        }
        getBundleData()
    }

    fun getBundleData() {
        if (intent != null) {
            val bundle = intent.getBundleExtra("bundle_data")
            if (bundle != null) {
                // The title is set only when "stepItemList" is present. Otherwise it keeps the
                // layout's text.
                if (bundle.containsKey("stepItemList")!!) {
                    stepItemList =
                        bundle.getParcelableArrayList<ItemsResponseModel>("stepItemList")
                    // getInt gives 0 when "selectedPos" is absent, so the first item's name is
                    // used. Any index must be inside the list: a selectedPos of 2 needs at least
                    // three items, or get throws.
                    selectedPos = bundle.getInt("selectedPos")!!
                    tvTitle.text = stepItemList!!.get(selectedPos).name
                }
            }
        }
    }

}
