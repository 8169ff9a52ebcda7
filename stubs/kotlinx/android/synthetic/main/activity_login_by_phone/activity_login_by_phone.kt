// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_login_by_phone (used by PhoneLoginActivity).
package kotlinx.android.synthetic.main.activity_login_by_phone

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import cn.bralavia.stepearn.R

val Activity.etPhone: EditText get() = findViewById<EditText>(R.id.etPhone)!!
val Activity.etCode: EditText get() = findViewById<EditText>(R.id.etCode)!!
val Activity.btnGetCode: TextView get() = findViewById<TextView>(R.id.btnGetCode)!!
val Activity.btnLogin: TextView get() = findViewById<TextView>(R.id.btnLogin)!!
