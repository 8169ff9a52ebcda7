/*
 * Shows the user's invite code with a copy-to-clipboard button and builds a shareable image on
 * demand. Pressing share asks the presenter for invite data. setInviteInfo then fills the share
 * layout, draws a QR code, renders the layout to a JPEG in the cache, registers it with the media
 * store and opens a chooser. isShare, confirmShare and is_back carry state across onPause,
 * onResume and onStop to decide whether the share counted. A counted share makes finish return
 * RESULT_OK.
 */
package cn.bralavia.stepearn.ui.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.common.Contacts
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.model.mine.ShareInviteBean
import cn.bralavia.stepearn.utils.QRCodeUtil

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils

import kotlinx.android.synthetic.main.activity_invite_friend.*

import java.io.FileNotFoundException

class InviteFriendActivity : BaseMVPActivity<InviteSharePresenter>(), InviteContract.ShareView {
    private var isShare = false;
    private var confirmShare = false;
    private var is_back = false
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_invite_friend
    }

    override fun initPresenter(): InviteSharePresenter {
        return InviteSharePresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("邀请好友")

        tvInviteCode.text = AccountHelper.getInstance().userInfo.inviteCode

        tvShareInviteCode.text = AccountHelper.getInstance().userInfo.inviteCode
        btnCopy.setOnClickListener {
            //获取剪贴板管理器：
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val clipData = ClipData.newPlainText("Label", tvInviteCode.text)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(clipData)
            ToastUtils.showShort("复制成功")
        }
        btnShare.setOnClickListener {
            mPresenter.getInviteInfo()
        }
    }

    /**
     * The QR code encodes SHARE_URL with calorie, walkTime and distance as query parameters, at
     * 65dp converted to pixels. rlShareView is captured after its texts and QR image are set.
     */
    override fun setInviteInfo(data: ShareInviteBean) {
        val imagePath = cacheDir.absolutePath + "/share.jpg";
        tvSteps.text = data.steps
        tvDays.text = data.days
        tvShareInviteCode.text = data.inviteCode
        ivCode.setImageBitmap(
            (QRCodeUtil.createQRCode(
                Contacts.SHARE_URL + "?calorie=" + data.calorie + "&walkTime=" + data.walkTime + "&distance=" + data.distance,
                ConvertUtils.dp2px(65f)
            ))
        )
        val bitmap = ImageUtils.view2Bitmap(rlShareView)
        if (ImageUtils.save(bitmap, imagePath, Bitmap.CompressFormat.JPEG)) {
            val imageUri = insertImageToSystem(imagePath)
            val shareIntent = Intent(Intent.ACTION_SEND)
            // The intent is limited to a single app package, and the image is sent as an
            // EXTRA_STREAM uri.
            shareIntent.setPackage("com.tencent.mm")
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri))
            startActivity(Intent.createChooser(shareIntent, "分享"))
            // Set after startActivity returns; the chooser's lifecycle callbacks arrive later, so
            // onPause and onStop see it as true.
            isShare = true
        } else {
            runOnUiThread { ToastUtils.showShort("生成分享内容失败，请重试") }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back on screen without having stopped (the chooser was cancelled): no share to report.
        isShare = false
    }

    override fun onPause() {
        super.onPause()
        // Any pause sets confirmShare, and it stays set until a counted share clears it in onStop.
        confirmShare = true
    }

    override fun onStop() {
        super.onStop()
        // A share counts only when the chooser was launched and the activity went through onPause
        // and then onStop without resuming in between. The presenter is told once, and is_back
        // makes the later finish report RESULT_OK.
        if (isShare && confirmShare) {
            isShare = false;
            confirmShare = false
            mPresenter.shareSuccess()
            is_back = true
        }
    }

    /**
     * Returns the media store uri string, or an empty string when insertImage returns null or the
     * file cannot be found.
     */
    private fun insertImageToSystem(imagePath: String): String {
        return try {
            MediaStore.Images.Media.insertImage(
                contentResolver,
                imagePath, "share.jpg", "每日优步分享"
            ) ?: ""
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    override fun finish() {
        if (is_back)
            setResult(RESULT_OK)
        super.finish()
    }

}
