// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_invite_friend (used by InviteFriendActivity).
package kotlinx.android.synthetic.main.activity_invite_friend

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.bralavia.stepearn.R

/**
 * Each read calls findViewById anew; the plugin's synthetic properties cache found views per
 * activity.
 */
val Activity.tvInviteCode: TextView get() = findViewById<TextView>(R.id.tvInviteCode)!!
val Activity.tvShareInviteCode: TextView get() = findViewById<TextView>(R.id.tvShareInviteCode)!!
val Activity.btnCopy: View get() = findViewById<View>(R.id.btnCopy)!!
val Activity.btnShare: View get() = findViewById<View>(R.id.btnShare)!!
val Activity.tvSteps: TextView get() = findViewById<TextView>(R.id.tvSteps)!!
val Activity.tvDays: TextView get() = findViewById<TextView>(R.id.tvDays)!!
val Activity.ivCode: ImageView get() = findViewById<ImageView>(R.id.ivCode)!!
val Activity.rlShareView: View get() = findViewById<View>(R.id.rlShareView)!!
