/*
 * Nickname editor. It opens with the name passed in the intent and checks the edited text for
 * being empty or too long before any request. It then sends the new nickname with the current
 * avatar URL to the edit endpoint. On a 200 reply it stores the returned user, posts UserInfoEvent
 * so listeners refresh, and returns RESULT_OK. Any other status shows the server message and keeps
 * the screen open.
 */
package cn.bralavia.stepearn.ui.account

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.api.RetrofitHelper
import cn.bralavia.stepearn.api.RxSchedulers
import cn.bralavia.stepearn.base.activity.BaseActivity
import cn.bralavia.stepearn.event.account.UserInfoEvent
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.ui.account.persion_data.PersonalDataActivity
import cn.bralavia.stepearn.utils.ToastUtil

import org.greenrobot.eventbus.EventBus

/**
 * 修改昵称
 */
@SuppressLint("CheckResult")
class EditUserInfoActivity : BaseActivity() {

    private lateinit var etNickName: EditText

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_edit_user_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("修改昵称")
        etNickName = findViewById<EditText>(R.id.etNickName)!!
        setValue(etNickName, intent.getStringExtra(PersonalDataActivity.EXTRA_USER_NAME))
        // The cursor goes to the end of the prefilled name, so typing appends.
        etNickName.setSelection(etNickName.text.length)
        findViewById<View>(R.id.tvSave)!!.setOnClickListener { saveNickName() }
    }

    private fun saveNickName() {
        val nickName = getTextValue(etNickName)
        if (nickName.isEmpty()) {
            ToastUtil.showNormal("请输入昵称")
            return
        }
        // Length counts UTF-16 chars, so a name of exactly MAX_LENGTH_NICK_NAME chars passes.
        if (nickName.length > PersonalDataActivity.MAX_LENGTH_NICK_NAME) {
            ToastUtil.showNormal("昵称过长")
            return
        }
        // The edit body always carries both keys, so the current avatar is sent back unchanged.
        val params: MutableMap<String, Any?> = HashMap(2)
        params["nickname"] = nickName
        // With no stored user, iconUrl is sent as null.
        params["iconUrl"] = AccountHelper.getInstance().userInfo?.iconUrl
        showLoading()
        RetrofitHelper.getInstance().server
            .requestEditUserInfo(params)
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe({ result ->
                closeLoading()
                if (result.status == 200) {
                    // A 200 reply without data still counts as success: nothing is stored or
                    // posted, but the toast, the result and finish still happen.
                    result.data?.let {
                        // The reply replaces the stored user whole, so the cached gold is kept.
                        it.userGoldVO = AccountHelper.getInstance().userInfo?.userGoldVO
                        AccountHelper.getInstance().userInfo = it
                        EventBus.getDefault().post(UserInfoEvent(it))
                    }
                    ToastUtil.showSuccess("修改成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtil.showNormal(result.errorMsg)
                }
            }, {
                // Errors only close the loading view, as on the profile screen.
                closeLoading()
            })
    }
}
