/*
 * Starts activities and returns results through explicit intents. Both startNewActivity overloads
 * build their intent with newIntent, which takes the class of the passed activity and nests the
 * optional bundle under one extra. The plain form adds task flags and may finish the caller; the
 * result form goes through startActivityForResult. setIntentResult is the counterpart on the
 * started screen: it puts the bundle's keys straight into the result intent rather than under the
 * nested extra.
 */
package com.dallalin.app.utils.commons

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Opens screens. The screen to open is passed as an instance and only its class is used; the
 * bundle travels in the "bundle_data" extra, which every screen reads with
 * getIntent().getBundleExtra("bundle_data").
 */
object Navigator {

    private const val BUNDLE_DATA = "bundle_data"

    /**
     * Starts target. isFinished closes the calling activity; isClearHistory starts target as the
     * only screen of a new task, so Back leaves the app. A null context (a detached fragment)
     * starts nothing.
     */
    @JvmStatic
    fun startNewActivity(
        ctx: Context?,
        target: Activity,
        bundle: Bundle?,
        isFinished: Boolean,
        isClearHistory: Boolean
    ) {
        val context = ctx ?: return
        val intent = newIntent(context, target, bundle)
        if (isClearHistory) {
            // NEW_TASK together with CLEAR_TASK removes every activity of the task before target
            // starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        } else if (context !is Activity) {
            // Starting an activity from a non-activity context, such as the application, needs
            // NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        // finish runs only after startActivity, so the caller closes once the next screen has been
        // requested; a non-activity context has nothing to finish.
        if (isFinished && context is Activity) {
            context.finish()
        }
    }

    /**
     * Starts target for a result; the result comes back to ctx's onActivityResult with
     * requestCode.
     */
    @JvmStatic
    fun startNewActivity(ctx: Activity?, target: Activity, bundle: Bundle?, requestCode: Int) {
        val activity = ctx ?: return
        activity.startActivityForResult(newIntent(activity, target, bundle), requestCode)
    }

    /**
     * Returns bundle to the screen that started ctx for a result (as the result intent's extras,
     * with RESULT_OK) and closes ctx.
     */
    @JvmStatic
    fun setIntentResult(ctx: Activity?, bundle: Bundle?) {
        val activity = ctx ?: return
        val intent = Intent()
        // A null bundle still returns RESULT_OK, with an empty result intent.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    private fun newIntent(context: Context, target: Activity, bundle: Bundle?): Intent {
        // Only the runtime class of target is used, so none of target's own state is carried over.
        val intent = Intent(context, target.javaClass)
        if (bundle != null) {
            intent.putExtra(BUNDLE_DATA, bundle)
        }
        return intent
    }
}
