/*
 * Shows the signed-in user's profile (avatar, nickname, VIP level, invite code, phone and WeChat
 * binding) and lets the user change the avatar or nickname or bind an account. A new avatar goes
 * from the gallery picker result to a multipart upload, whose progress is relayed through a
 * Handler to a progress HUD. Once the server returns an image URL, an edit request sends the
 * nickname with that URL. Successful edits and refreshes are merged into the shared AccountHelper
 * user info, keeping the cached gold data, and broadcast as a UserInfoEvent over EventBus. WeChat
 * binding sets a shared mode flag, starts WeChat auth and waits for a BindWxEvent carrying the
 * code, which the presenter turns into bindSuccess.
 */
package cn.bralavia.stepearn.ui.account.persion_data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.api.UploadProgressBody;
import cn.bralavia.stepearn.api.UploadRequestListener;
import cn.bralavia.stepearn.api.model.BaseResult;
import cn.bralavia.stepearn.base.activity.BaseMVPActivity;
import cn.bralavia.stepearn.common.Contacts;
import cn.bralavia.stepearn.event.account.BindWxEvent;
import cn.bralavia.stepearn.event.account.UserInfoEvent;
import cn.bralavia.stepearn.log.TourCooLogUtil;
import cn.bralavia.stepearn.manager.GlideManager;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.account.UserInfo;
import cn.bralavia.stepearn.ui.account.EditUserInfoActivity;
import cn.bralavia.stepearn.ui.earn.bind_phone.BindPhoneActivity;
import cn.bralavia.stepearn.ui.vip.VipRuleActivity;
import cn.bralavia.stepearn.utils.KeyboardHelper;
import cn.bralavia.stepearn.utils.StringUtil;
import cn.bralavia.stepearn.utils.ToastUtil;
import cn.bralavia.stepearn.widget.dialog.InputDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//个人资料
@Route(path = "/account/persion_data/PersonalDataActivity")
public class PersonalDataActivity extends BaseMVPActivity<PersionPresenter> implements View.OnClickListener, PersionContract.View {

    public static final String TAG = "PersonalDataActivity";
    private ImageView ivAvatar;//头像

    private TextView tvNickName;//昵称
    /**
     * Checked only in the input dialog's confirm handler; a nickname of 13 or more characters
     * shows a toast and sends nothing.
     */
    public static final int MAX_LENGTH_NICK_NAME = 12;
    private static final int REQUEST_CODE_EDIT_USER_NAME = 1006;
    public static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";
    private TextView tvCurrentLevel;

    private TextView tvInviteCode;
    private TextView tvBindPhoneNumber;
    private TextView tvBindWechat;

    /**
     * Passed back to the picker as the preselected media and replaced by each picker result.
     */
    private List<LocalMedia> selectFileList = new ArrayList<>();
    /**
     * Compressed file paths of the selected media; cleared once the upload returns a URL, so the
     * next doEditUserInfo goes straight to the edit request.
     */
    private List<String> imageDiskPathList = new ArrayList<>();
    private KProgressHUD hud;
    /**
     * Local path of a newly picked avatar not yet uploaded; while it is non-empty, doEditUserInfo
     * uploads before editing.
     */
    private String avatarPath;
    /**
     * Sent as iconUrl in every edit request; seeded from the stored icon URL so a nickname-only
     * edit keeps the current avatar.
     */
    private String avatarUrl = "";
    /**
     * Reused for each progress message posted from the upload listener.
     */
    private Message message;
    /**
     * Kept so onDestroy can cancel an upload still in flight.
     */
    private Call<BaseResult<List<String>>> uploadCall;
    private static final int REQUEST_CODE_REFRESH_USER_INO = 1007;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setTitle("个人资料");
        // EventBus rejects a second registration of the same subscriber, so this guard lets
        // initView run again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ivAvatar = findViewById(R.id.ivAvatar);
        tvNickName = findViewById(R.id.tvNickName);
        tvCurrentLevel = findViewById(R.id.tvCurrentLevel);
        tvCurrentLevel.setOnClickListener(this);
        tvInviteCode = findViewById(R.id.tvInviteCode);
        tvBindPhoneNumber = findViewById(R.id.tvBindPhoneNumber);
        tvBindWechat = findViewById(R.id.tvBindWechat);

        ivAvatar.setOnClickListener(this);
        tvNickName.setOnClickListener(this);
        // Must be set before any edit, or the first request would send an empty iconUrl.
        avatarUrl = AccountHelper.getInstance().getUserInfo().getIconUrl();
        showUserInfo(AccountHelper.getInstance().getUserInfo());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivAvatar:
                selectPic();
                break;

            case R.id.tvNickName:

                Intent updateIntent = new Intent();
                updateIntent.setClass(mContext, EditUserInfoActivity.class);
                // The current text goes to the editor, but on an OK result the nickname is reread
                // from AccountHelper, not from the returned intent.
                updateIntent.putExtra(EXTRA_USER_NAME, getTextValue(tvNickName));
                startActivityForResult(updateIntent, REQUEST_CODE_EDIT_USER_NAME);
                break;

            case R.id.tvCurrentLevel:

                Intent vipIntent = new Intent();
                vipIntent.setClass(mContext, VipRuleActivity.class);
                // Opened for a result so that coming back with RESULT_OK reloads the user info
                // from the server.
                startActivityForResult(vipIntent, REQUEST_CODE_REFRESH_USER_INO);
                break;

            default:
                break;

        }
    }


    @Override
    public void bindSuccess() {
        // Updates the cached user info in place so the flag holds without a refetch; removing the
        // listener stops a second auth for a bound account.
        AccountHelper.getInstance().getUserInfo().setHasBindWX(true);
        tvBindWechat.setText("已绑定");
        tvBindWechat.setOnClickListener(null);
    }

    //更新进度显示
    private void updateProgress(int progress) {

        LogUtils.i(TAG, "进度：" + progress);
        if (hud != null) {
            hud.setProgress(progress);
        }

    }

    /**
     * Clears the field even when nothing is showing, so the next showHudProgressDialog builds a
     * fresh HUD.
     */
    private void closeHudProgressDialog() {

        if (hud != null && hud.isShowing()) {

            hud.setProgress(0);
            hud.dismiss();
        }
        hud = null;

    }


    /**
     * 头像修改
     */
    private void selectPic() {
        // One image, cropped and compressed; the result comes back in onActivityResult under
        // CHOOSE_REQUEST, and the compressed path is what gets uploaded.
        PictureSelector.create(mContext)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .selectionMedia(selectFileList)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including a cancelled picker, so the avatar
        // and fields stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case PictureConfig.CHOOSE_REQUEST:
                //头像
                selectFileList = PictureSelector.obtainMultipleResult(data);
                handlePictureSelectCallback();
                break;
            // The edited nickname is read from the shared user info, not from the result data.
            case REQUEST_CODE_EDIT_USER_NAME:
                //昵称
                setValue(tvNickName, AccountHelper.getInstance().getUserInfo().getNickname());
                break;

            case REQUEST_CODE_REFRESH_USER_INO:
                refreshUserInfo();
                break;

            // Request code used when BindPhoneActivity is opened from showUserInfo; the label then
            // shows the phone number now held in the cached user info.
            case 88:
                setValue(tvBindPhoneNumber, "(" + AccountHelper.getInstance().getUserInfo().getPhoneNumber() + ")已绑定");
                tvBindPhoneNumber.setOnClickListener(null);

            default:
                break;

        }

    }


    /**
     * 相册选择回调
     */
    private void handlePictureSelectCallback() {

        // With single selection the list holds one path, so parsePath returns that path unchanged.
        imageDiskPathList.clear();
        for (LocalMedia selectFile : selectFileList) {

            imageDiskPathList.add(selectFile.getCompressPath());
        }
        avatarPath = parsePath(imageDiskPathList);
        LogUtils.i(TAG, "头像路径:" + avatarPath);
        // The local file is shown as a preview before the upload finishes.
        GlideManager.INSTANCE.loadCircleImg(avatarPath, ivAvatar);
        doEditUserInfo();


    }


    /**
     * Null or empty gives ""; one entry gives its null-safe value; several are comma-joined, e.g.
     * ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
     */
    private String parsePath(List<String> pathList) {
        String pathResult = "";
        if (pathList == null || pathList.isEmpty()) {
            return pathResult;
        }
        if (pathList.size() == 1) {

            pathResult = StringUtil.getNotNullValue(pathList.get(0));
        } else {
            pathResult = StringUtils.join(pathList, ",");
        }
        return pathResult;
    }


    /**
     * 显示用户信息
     *
     * @param userInfo 用户信息
     */
    private void showUserInfo(UserInfo userInfo) {

        if (userInfo == null) {
            return;
        }
        tvNickName.setText(userInfo.getNickname());

        // A VIP level of "3" shows as "LV3"; a null or empty level shows as "LV0".
        String level = TextUtils.isEmpty(userInfo.getVipLevel()) ? "LV0" : ("LV" + userInfo.getVipLevel());
        tvCurrentLevel.setText(level);

        tvInviteCode.setText(userInfo.getInviteCode());

        // The icon URL goes through StringUtil.getUrl, with the default avatar drawable as the
        // fallback resource.
        GlideManager.INSTANCE.loadCircleImg(StringUtil.getUrl(userInfo.getIconUrl()), ivAvatar, R.mipmap.ic_avatar_default);
        if (userInfo.isHasBindWX()) {
            tvBindWechat.setText("已绑定");
        }
        else {
            tvBindWechat.setText("未绑定");
            // Mode 3 marks the pending WeChat auth as a bind, so onWxBindEvent acts on the
            // returned code.
            tvBindWechat.setOnClickListener(view -> {

                Contacts.wx_mode = 3;
                startWxLogin();
            });
        }
        if (userInfo.isHasBindPhone()) {
            tvBindPhoneNumber.setText("(" + userInfo.getPhoneNumber() + ") 已绑定");
        }
        else {

            tvBindPhoneNumber.setText("未绑定");
            // Request code 88 is matched in onActivityResult to show the newly bound number.
            tvBindPhoneNumber.setOnClickListener(view -> startActivityForResult(new Intent(this, BindPhoneActivity.class), 88));

        }
    }

    /**
     * 启动微信认证
     */
    private void startWxLogin() {

        IWXAPI mApiWx = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Without WeChat installed only a toast is shown and no request is sent.
        if (!mApiWx.isWXAppInstalled()) {
            ToastUtils.showShort("您还未安装微信");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Asks for user-info authorization; the reply comes back asynchronously, and its code
            // is handled in onWxBindEvent.
            req.scope = "snsapi_userinfo";
            req.state = "sxmedia_wxlogin";
            //第三方向微信终端发送一个SendAuth.Req消息结构
            mApiWx.sendReq(req);

        }
    }


    /**
     * Delivered on the main thread; events arriving while wx_mode is not 3 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxBindEvent(BindWxEvent event) {


        //微信绑定
        if (Contacts.wx_mode == 3) {

            mPresenter.bindWx( event.getCode());

        }

    }

    /**
     * The text is shown before the length check, so with more than 12 characters the name stays
     * displayed but only a toast follows and no request is sent.
     */
    private void showInputDialogAndEdit(String title) {

        InputDialog dialog = new InputDialog(mContext, "输入昵称", title);
        dialog.setConfirmListener(v -> {

            setValue(tvNickName, dialog.getContent());
            KeyboardHelper.closeKeyboard(dialog.getInstanstace());
            dialog.dismiss();
            if (dialog.getContent().length() > MAX_LENGTH_NICK_NAME) {
                ToastUtil.showNormal("昵称过长");
                return;
            }

            doEditUserInfo();

        });
        dialog.setCancelListener(v -> {

            KeyboardHelper.closeKeyboard(dialog.getInstanstace());
            dialog.dismiss();
        });
        dialog.show();

    }


    /**
     * 执行编辑用户信息
     * 1 上传图片
     * 2 关联图片到 用户头像
     */
    @SuppressLint("CheckResult")
    private void doEditUserInfo() {

        // Avatar and nickname go in one request, so even an avatar-only change stops here when the
        // nickname is blank.
        if (TextUtils.isEmpty(getTextValue(tvNickName))) {
            ToastUtil.showNormal("请输入昵称");
            return;
        }


        // After a successful upload avatarPath is cleared, so the call repeated from onResponse
        // lands here with avatarUrl already holding the uploaded URL.
        if (TextUtils.isEmpty(avatarPath)) {

            //没有图片路径，则直接请求修改
            requestEditUserInfo();
        } else {

            //上传图片
            loadImagePath();

            // The paths are rebuilt from selectFileList first, because a finished upload clears
            // imageDiskPathList.
            uploadImage(imageDiskPathList);//此方法会进行编辑用户信息
        }


    }


    @SuppressLint("CheckResult")
    private void requestEditUserInfo() {

        // The loading view is closed on both the success and the error path below.
        showLoading();
        RetrofitHelper.getInstance()
                .getServer()
                .requestEditUserInfo(getEditUserInfoParams())
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent())
                .subscribe(
                        response -> {
                            closeLoading();
                            // On status 200 the response data is the updated user info, merged
                            // through syncAndNotitfyRefreshUserInfo; any other status only shows
                            // the server message.
                            if (response.getStatus() == 200) {
                                ToastUtil.showSuccess("修改成功");
                                syncAndNotitfyRefreshUserInfo(response.getData());
                            } else {
                                ToastUtil.showNormal(response.getErrorMsg());
                            }
                        }, throwable -> {
                            closeLoading();
                            ToastUtil.showFailed(throwable.getMessage());
                        }
                );

    }


    private Map<String, Object> getEditUserInfoParams() {

        // Capacity 2 matches the two keys; the values are read when the request is built, not when
        // it is sent.
        Map<String, Object> paramsMap = new HashMap<>(2);
        paramsMap.put("nickname", getTextValue(tvNickName));
        paramsMap.put("iconUrl", avatarUrl);
        TourCooLogUtil.i("提交的参数", paramsMap);
        return paramsMap;
    }


    private void uploadImage(List<String> imagePaths) {
        // With no paths a toast is shown and no request is made.
        if (imagePaths == null || imagePaths.isEmpty()) {
            ToastUtil.showNormal("您还没选择图片");
            return;
        }


        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String imagePath : imagePaths) {

            File file = new File(imagePath);
            // Each file becomes its own form part under the shared field name "files", named after
            // the file.
            RequestBody iconBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("files", file.getName(), iconBody);
        }


        MultipartBody multipartBody = builder.build();
        // Wrapped so progress callbacks fire while the body is written; they post to mHandler
        // instead of touching the HUD directly.
        UploadProgressBody body = new UploadProgressBody(multipartBody, new UploadRequestListener() {
            @Override
            public void onProgress(float progress, long current, long total) {


                message = mHandler.obtainMessage();
                message.what = 1;
                // The fraction is scaled to a percent to match the HUD's max of 100, e.g. 0.42
                // becomes 42.
                message.arg1 = (int) (progress * 100);
                mHandler.sendMessage(message);

            }

            @Override
            public void onFail(Throwable e) {

                TourCooLogUtil.e("异常：" + e.toString());
                closeHudProgressDialog();


            }
        });
        showHudProgressDialog();
        uploadCall = RetrofitHelper.getInstance().getServer().uploadFiles(body);
        // Asynchronous; the edit request only starts from onResponse after a URL comes back.
        uploadCall.enqueue(new Callback<BaseResult<List<String>>>() {
            @Override
            public void onResponse(Call<BaseResult<List<String>>> call, Response<BaseResult<List<String>>> result) {

                closeHudProgressDialog();
                // Retrofit gives a null body for non-2xx replies, in which case only the HUD is
                // closed.
                BaseResult<List<String>> uploadResult = result.body();
                if (uploadResult != null) {

                    if (uploadResult.getStatus() == 200 && uploadResult.getData() != null) {
                        List<String> urlList = new ArrayList<>(uploadResult.getData());
                        if (urlList.isEmpty()) {
                            ToastUtil.showNormal("未获取到图片链接");
                            return;
                        }
                        //临时保存
                        avatarUrl = urlList.get(0);
                        // Clearing the list and path makes the following doEditUserInfo send the
                        // edit request instead of uploading again.
                        imageDiskPathList.clear();
                        avatarPath = "";
                        //链接修改用户信息
                        doEditUserInfo();


                    } else {
                        ToastUtil.showFailed(uploadResult.getErrorMsg());
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResult<List<String>>> call, Throwable t) {
                // avatarPath is kept, so the next edit attempt uploads the same file again.
                closeHudProgressDialog();
                ToastUtil.showNormal("图片上传失败 请稍后再试");
            }
        });

    }

    /**
     * Rebuilds the upload paths from the current picker result, as handlePictureSelectCallback
     * does.
     */
    private void loadImagePath() {
        imageDiskPathList.clear();
        for (LocalMedia selectFile : selectFileList) {

            imageDiskPathList.add(selectFile.getCompressPath());
        }
    }

    private void showHudProgressDialog() {

        // A reused HUD is reset to 0 so it doesn't start from the last upload's progress.
        if (hud != null) {
            hud.setProgress(0);
        } else {

            initProgressDialog();
        }

        hud.show();
    }


    private void initProgressDialog() {
        // Pie style with a max of 100 takes the percent values from updateProgress; the HUD cannot
        // be cancelled or dismiss itself, so only closeHudProgressDialog removes it.
        hud = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setCancellable(false)
                .setAutoDismiss(false)
                .setMaxProgress(100);
    }

    @Override
    protected PersionPresenter initPresenter() {
        return new PersionPresenter();
    }

    @Override
    protected int getActivityLayoutID() {
        return R.layout.activity_personal_data;
    }


    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there.
     */
    private MyHandler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {

        /**
         * Weak, so queued progress messages don't keep the activity alive; onDestroy also removes
         * pending ones.
         */
        WeakReference<PersonalDataActivity> personalDataActivity;

        MyHandler(PersonalDataActivity activity) {
            personalDataActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    personalDataActivity.get().updateProgress(msg.arg1);
                    break;

                default:
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued progress messages so none reaches the activity after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // An upload still running is cancelled and its HUD closed, so no edit request starts after
        // the screen is gone.
        if (uploadCall != null) uploadCall.cancel();
        closeHudProgressDialog();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 同步用户信息
     *
     * @param userInfo
     */
    private void syncAndNotitfyRefreshUserInfo(UserInfo userInfo) {

        // Null data is ignored; so is the case with no cached user or no cached gold data, leaving
        // both the view and the cache unchanged.
        if (userInfo == null) return;
        UserInfo oldUserInfo = AccountHelper.getInstance().getUserInfo();
        if (oldUserInfo == null || oldUserInfo.getUserGoldVO() == null) {
            TourCooLogUtil.e("用户信息", "拦截了用户信息");
            return;
        }
        showUserInfo(userInfo);
        // The response's gold data is replaced with the cached copy before storing, so edits and
        // refreshes don't change it.
        userInfo.setUserGoldVO(oldUserInfo.getUserGoldVO());
        AccountHelper.getInstance().setUserInfo(userInfo);//存储信息
        TourCooLogUtil.i("用户信息", userInfo);
        EventBus.getDefault().post(new UserInfoEvent(userInfo));


    }

    @SuppressLint("CheckResult")
    private void refreshUserInfo() {

        RetrofitHelper.getInstance()
                .getServer()
                .requestUserInfo()
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent())
                .subscribe(
                        response -> {
                            // Non-200 responses and errors are dropped without feedback; the
                            // screen keeps its current values.
                            closeLoading();
                            if (response.getStatus() == 200) {
                                syncAndNotitfyRefreshUserInfo(response.getData());
                                showUserInfo(response.getData());
                            }
                        },
                        throwable -> {

                        }
                );


    }


}
