/*
 * Drives PersonalDataActivity for a logged-in user through avatar upload, nickname editing, WeChat
 * binding, the level link and phone binding. Each test logs a user in, builds the screen, acts on
 * it, then checks both the server's copy of the user, read through Screens.serverUser, and
 * AccountHelper's local copy. Screens.next and Screens.back move into and out of a child screen so
 * the parent's refreshed fields can be read. phoneIsBound installs a TestScheduler and an RxJava
 * error handler, and tearDown resets all RxJava hooks so none leak into later tests.
 */
package cn.bralavia.stepearn.ui.account.persion_data;

import static cn.bralavia.stepearn.ui.mine.Screens.started;
import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static cn.bralavia.stepearn.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import org.greenrobot.eventbus.EventBus;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.common.Contacts;
import cn.bralavia.stepearn.event.account.BindWxEvent;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.ui.account.EditUserInfoActivity;
import cn.bralavia.stepearn.ui.earn.bind_phone.BindPhoneActivity;
import cn.bralavia.stepearn.ui.mine.Screens;
import cn.bralavia.stepearn.ui.vip.VipRuleActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

    @Before
    public void setUp() {
        Host.server();
    }

    @After
    public void tearDown() {
        // Removes the scheduler and error handlers phoneIsBound installs.
        RxJavaPlugins.reset();
    }

    /**
     * Builds a new activity each call, run to resumed.
     */
    private static PersonalDataActivity open() {
        return Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
    }

    @Test
    public void avatarIsUploadedAndSaved() throws Exception {
        Host.login("13900005006");
        String nickname = AccountHelper.getInstance().getUserInfo().getNickname();
        PersonalDataActivity data = open();
        data.findViewById(R.id.ivAvatar).performClick();
        // The avatar tap starts a content picker instead of choosing an image itself.
        Intent picker = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // the user picks a photo
        File photo = new File(data.getCacheDir(), "photo.png");
        // Writes a real 64 by 64 PNG so the activity gets a decodable image file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker with the file URI, as if the user had picked the photo.
        shadowOf(data).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The loading dialog shows during the upload and is hidden once the success toast appears.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        Host.waitFor(() -> "修改成功".equals(toast()));
        assertFalse(hud.isShowing());
        String iconUrl = Screens.serverUser().getIconUrl();
        // The server stores the upload under the dev base URL's upload path.
        assertTrue(iconUrl, iconUrl.startsWith(Contacts.DEV_BASE_URL + "upload/"));
        // Only the icon changes; the nickname the server holds is untouched.
        assertEquals(nickname, Screens.serverUser().getNickname());
        assertEquals(iconUrl, AccountHelper.getInstance().getUserInfo().getIconUrl());
    }

    @Test
    public void nicknameIsEdited() {
        Host.login("13900005007");
        PersonalDataActivity data = open();
        data.findViewById(R.id.tvNickName).performClick();
        EditUserInfoActivity edit = Screens.<EditUserInfoActivity>next(data).get();
        EditText name = edit.findViewById(R.id.etNickName);
        // The edit screen opens filled with the nickname shown on the data screen.
        assertEquals(text(data, R.id.tvNickName), name.getText().toString());
        name.setText("");
        edit.findViewById(R.id.tvSave).performClick();
        assertEquals("请输入昵称", toast());
        // A 13-character name is refused as too long; the 4-character one below is accepted.
        name.setText("一二三四五六七八九十一二三");
        edit.findViewById(R.id.tvSave).performClick();
        assertEquals("昵称过长", toast());
        name.setText("走路达人");
        edit.findViewById(R.id.tvSave).performClick();
        Host.waitFor(edit::isFinishing);
        assertEquals("走路达人", Screens.serverUser().getNickname());
        // Returning to the data screen shows the new name without reopening it.
        Screens.back(data, edit);
        assertEquals("走路达人", text(data, R.id.tvNickName));
    }

    @Test
    public void wechatIsBoundAndLevelOpensVip() {
        Host.login("13900005008");
        PersonalDataActivity data = open();
        assertEquals("未绑定", text(data, R.id.tvBindWechat));
        data.findViewById(R.id.tvBindWechat).performClick();
        // Before WeChat answers, the tap records its mode in Contacts.wx_mode.
        assertEquals(3, Contacts.wx_mode);
        // WeChat answers through WXEntryActivity
        EventBus.getDefault().post(new BindWxEvent("wx-13900005008"));
        Host.waitFor(() -> "已绑定".equals(text(data, R.id.tvBindWechat)));
        // The bind is stored on the server and in the local user alike.
        assertTrue(Screens.serverUser().isHasBindWX());
        assertTrue(AccountHelper.getInstance().getUserInfo().isHasBindWX());

        // The level row shows the user's level, and tapping it starts VipRuleActivity.
        assertEquals("LV0", text(data, R.id.tvCurrentLevel));
        data.findViewById(R.id.tvCurrentLevel).performClick();
        assertEquals(VipRuleActivity.class.getName(), started(data));
    }

    /** An account made with WeChat has no phone; the bind screen checks as the login screen does. */
    @Test
    public void phoneIsBound() {
        // Logs in through WeChat, so the account starts with no phone number.
        Screens.loginWx("wx-13900005009");
        PersonalDataActivity data = open();
        assertEquals("未绑定", text(data, R.id.tvBindPhoneNumber));
        data.findViewById(R.id.tvBindPhoneNumber).performClick();
        BindPhoneActivity bind = Screens.<BindPhoneActivity>next(data).get();
        EditText phone = bind.findViewById(R.id.etPhone), code = bind.findViewById(R.id.etCode);
        bind.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入手机号", toast());
        phone.setText("12900005009");
        bind.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入正确的手机号", toast());
        phone.setText("13900005009");
        bind.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入验证码", toast());
        // The first send is refused; the button stays enabled, so it can be tapped again.
        Host.server().refuseNext("GET api/public/web/sms", "发送过于频繁");
        bind.findViewById(R.id.btnGetCode).performClick();
        Host.waitFor(() -> "发送过于频繁".equals(toast()));
        assertTrue(bind.findViewById(R.id.btnGetCode).isEnabled());
        // tapped twice before the reply: two countdowns run and end together, without a crash
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        // Two taps before the reply start two countdowns on the same button.
        bind.findViewById(R.id.btnGetCode).performClick();
        bind.findViewById(R.id.btnGetCode).performClick();
        Host.waitFor(() -> "发送成功".equals(toast()));
        Host.settle();
        // Sixty seconds end both countdowns; the label is back and no error was collected.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        Host.idle();
        assertEquals("发送验证码", text(bind, R.id.btnGetCode));
        assertEquals(List.of(), crashes);
        code.setText(Host.server().smsCode("13900005009"));
        bind.findViewById(R.id.btnLogin).performClick();
        Host.waitFor(() -> "绑定成功".equals(toast()));
        // A successful bind sets RESULT_OK for the data screen.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900005009", AccountHelper.getInstance().getUserInfo().getPhoneNumber());
        assertEquals("13900005009", Screens.serverUser().getPhoneNumber());
        Screens.back(data, bind);
        // The data screen then shows the phone in parentheses before the bound label.
        assertEquals("(13900005009)已绑定", text(data, R.id.tvBindPhoneNumber));
    }
}
