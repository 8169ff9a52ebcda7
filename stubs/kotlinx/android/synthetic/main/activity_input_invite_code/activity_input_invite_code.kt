// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_input_invite_code (used by InviteCodeActivity).
package kotlinx.android.synthetic.main.activity_input_invite_code

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.bralavia.stepearn.R

val Activity.ivDelete: ImageView get() = findViewById<ImageView>(R.id.ivDelete)!!
val Activity.etInviteCode: EditText get() = findViewById<EditText>(R.id.etInviteCode)!!
val Activity.btnSubmit: View get() = findViewById<View>(R.id.btnSubmit)!!
