/*
 * Collects an invite code and submits it through the presenter. On success it flags the account's
 * task list for refresh, returns RESULT_OK and closes the screen.
 */
package cn.bralavia.stepearn.ui.invite

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.model.account.AccountHelper

import com.blankj.utilcode.util.ToastUtils

import kotlinx.android.synthetic.main.activity_input_invite_code.*

class InviteCodeActivity : BaseMVPActivity<InvitePresenter>(), InviteContract.View {
    private var is_back = false
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_input_invite_code
    }

    override fun initPresenter(): InvitePresenter {
        return InvitePresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("填写邀请码")
        is_back = intent.getBooleanExtra("is_back", false);
        ivDelete.setOnClickListener {
            etInviteCode.setText("")
        }
        // Only a code that is empty after trimming is rejected here; any other value goes to the
        // presenter.
        btnSubmit.setOnClickListener {
            val invite_code = etInviteCode.text.toString().trim()
            when {
                TextUtils.isEmpty(invite_code) -> {
                    ToastUtils.showShort("请输入邀请码")
                    return@setOnClickListener
                }
            }
            mPresenter.inputInviteCode(invite_code)
        }
        // Called after the click listener above is set, so the listener installed inside
        // listenInput replaces it; both clear the field.
        listenInput(etInviteCode,ivDelete)
    }

    override fun inputSuccess() {
        AccountHelper.getInstance().isRefreshTaskList = true
        setResult(RESULT_OK)
        finish()
    }

    // Runs on the success path and on ordinary back navigation, so when the is_back extra is true
    // the caller gets RESULT_OK even if no code was submitted.
    override fun finish() {
        if (is_back)
            setResult(RESULT_OK)
        super.finish()
    }

    // Shows the delete icon only while the field has text, so it hides again once the field is
    // cleared.
    private fun listenInput(editText: EditText, imageView: ImageView) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setViewVisible(
                    imageView,
                    !TextUtils.isEmpty(s)
                )
            }
        })
        imageView.setOnClickListener { setValue(editText, "") }
    }
}
