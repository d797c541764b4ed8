package com.dallalin.app.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dallalin.app.R

/**
 * Shows the share screen for one dallalin; copying puts the share URL built from its ID on the
 * clipboard.
 */
class ShareDallalinActivity : BaseActivity(), View.OnClickListener {
    lateinit var ivBack: ImageView
    lateinit var tvCopy: TextView
    /**
     * Set only when the bundle has "DallalinID"; otherwise the tvCopy click throws because this
     * lateinit was never initialised.
     */
    lateinit var DallalinID: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_share_lm)
        init()
    }

    private fun init() {
        tvCopy = findViewById<TextView>(R.id.tvCopy)
        ivBack = findViewById<ImageView>(R.id.img_back)
        tvCopy.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        bundleData();
    }

    private fun bundleData() {
        if (intent != null) {
            val mbundle = intent.getBundleExtra("bundle_data")
            if (mbundle != null) {
                if (mbundle.containsKey("DallalinID")!!) {
                    // A key that is present but holds a null value throws here.
                    DallalinID = mbundle.getString("DallalinID")!!
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.img_back -> finish()
            R.id.tvCopy -> (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText(
                    "copy url:", "https://share-api.example//maps/" +
                            DallalinID
                )
            )
        }

    }
}
