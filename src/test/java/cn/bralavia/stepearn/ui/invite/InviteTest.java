/*
 * Robolectric tests of the invite screens, both reached from the VIP task list. The invite screen
 * shows and copies the logged-in user's code, and shares a picture that carries a QR code built
 * from the walking data. The code-entry screen checks the input, with the server's help, before it
 * finishes with a result. Two shadows replace Bitmap.createBitmap and MediaStore's insertImage so
 * the share path behaves as on a device. The static refusing flag is shared between tests and must
 * be set back to false after use. setUp clears the account's refresh-task-list flag, so later
 * checks of that flag see only what the screen under test set.
 */
package cn.bralavia.stepearn.ui.invite;

import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static cn.bralavia.stepearn.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.common.Contacts;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.ui.mine.Screens;
import cn.bralavia.stepearn.ui.vip.VipRuleActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {InviteTest.DeviceBitmap.class, InviteTest.DeviceMediaStore.class})
public class InviteTest {

    /**
     * As on a device, a whole mutable bitmap (a view's drawing cache) is copied; the host's bitmap hands back the
     * source itself, which the view then recycles.
     */
    @Implements(Bitmap.class)
    public static class DeviceBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix, boolean filter) {
            // Only a full-area crop of a mutable source is copied. For example, a 100×100 mutable
            // source asked for x=0, y=0, 100×100 gets an immutable copy. Any smaller crop, or any
            // immutable source, goes to the legacy shadow.
            if (source.isMutable() && x == 0 && y == 0 && width == source.getWidth() && height == source.getHeight()) {
                // The copy lives on after the view recycles its drawing cache, so the share
                // picture can still be read afterwards.
                return source.copy(source.getConfig(), false);
            }
            return ShadowLegacyBitmap.createBitmap(source, x, y, width, height, matrix, filter);
        }
    }

    /** The host has no media store (nor an ImageDecoder for files): the picture is only listed. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        /** A device whose media store takes no picture: insertImage answers null. */
        static boolean refusing;

        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            if (refusing) return null;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Going through the resolver records an insert statement, which the test later reads
            // back by DISPLAY_NAME. The URI's string is what callers of insertImage receive.
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString();
        }
    }

    @Before
    public void setUp() {
        Host.server();
        AccountHelper.getInstance().setRefreshTaskList(false);
    }

    // Reads the view's bitmap into an ARGB array and decodes it with ZXing. The PURE_BARCODE hint
    // expects an image that holds only the code. The cast fails if the drawable is not a
    // BitmapDrawable.
    private static String qrText(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void inviteFriendsCopyAndShare() throws Exception {
        String code = Host.login("13900005013").getInviteCode();
        // Steps 3000, walk time 1500, calories 120.0, distance 2.1. These later appear in the QR
        // URL as calorie=120.0&walkTime=1500&distance=2.10, so the distance is written with two
        // decimals.
        Screens.walked("3000", "1500", "120.0", "2.1");
        VipRuleActivity vip = Screens.vip();
        Screens.doTask(vip, 4);
        // The controller is kept so the test can drive the invite screen's lifecycle by hand.
        ActivityController<InviteFriendActivity> controller = Screens.next(vip);
        InviteFriendActivity invite = controller.get();
        assertEquals(code, text(invite, R.id.tvInviteCode));

        invite.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());

        // the media store takes no picture and the chooser is cancelled: leaving later reports no share
        DeviceMediaStore.refusing = true;
        invite.findViewById(R.id.btnShare).performClick();
        // Sharing completes asynchronously. The wait ends once the chooser intent is queued, even
        // though the media store refused the picture.
        Host.waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
        // Reset before the second share so that its picture is inserted.
        DeviceMediaStore.refusing = false;
        // Pops the cancelled chooser so the next peek sees only the second share's intent.
        shadowOf(invite).getNextStartedActivity();
        // The resume in between is the return from the cancelled chooser. The final pause and stop
        // are the user leaving, which must not set the refresh flag because nothing was shared.
        controller.pause().resume().pause().stop();
        Host.settle();
        assertFalse(AccountHelper.getInstance().isRefreshTaskList());
        controller.restart().resume();

        invite.findViewById(R.id.btnShare).performClick();
        Host.waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
        assertEquals("3000", text(invite, R.id.tvSteps));
        // The day count reads 1 for the single day of walking.
        assertEquals("1", text(invite, R.id.tvDays));
        assertEquals(Contacts.SHARE_URL + "?calorie=120.0&walkTime=1500&distance=2.10", qrText(invite.findViewById(R.id.ivCode)));
        assertTrue(new File(invite.getCacheDir(), "share.jpg").length() > 0);
        // The refused insert left no statement, so the first recorded insert belongs to the second
        // share.
        assertEquals("share.jpg", shadowOf(invite.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", share.getPackage());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // the chooser covers the screen, then the user comes back
        controller.pause().stop();
        // Stopping after a real share sets the refresh flag, possibly after asynchronous work,
        // hence the wait.
        Host.waitFor(() -> AccountHelper.getInstance().isRefreshTaskList());
        controller.restart().resume();
        // Task 10 stays unclaimable while the invite screen is on top. It becomes claimable only
        // once the VIP screen is back in front.
        assertFalse(Screens.claimable(vip, 10));
        Screens.back(vip, invite);
        Host.waitFor(() -> Screens.claimable(vip, 10));
    }

    @Test
    public void inviteCodeChecks() {
        String friendCode = Host.login("13900005014").getInviteCode();
        // The last login is the current user, so ownCode belongs to the logged-in account and
        // friendCode to another one.
        String ownCode = Host.login("13900005015").getInviteCode();
        VipRuleActivity vip = Screens.vip();
        Screens.doTask(vip, 5);
        InviteCodeActivity input = Screens.<InviteCodeActivity>next(vip).get();
        EditText field = input.findViewById(R.id.etInviteCode);

        input.findViewById(R.id.btnSubmit).performClick();
        // An empty field is rejected at once, without a server round trip, so no wait is needed.
        assertEquals("请输入邀请码", toast());
        field.setText(ownCode);
        input.findViewById(R.id.btnSubmit).performClick();
        // The own-code and unknown-code checks answer asynchronously, so the test waits for each
        // toast.
        Host.waitFor(() -> "不能填写自己的邀请码".equals(toast()));
        field.setText("000000");
        input.findViewById(R.id.btnSubmit).performClick();
        Host.waitFor(() -> "邀请码不存在".equals(toast()));
        // Neither rejection closes the screen.
        assertFalse(input.isFinishing());

        field.setText(friendCode);
        input.findViewById(R.id.btnSubmit).performClick();
        // A valid code finishes the screen with RESULT_OK and sets the refresh flag, which makes
        // task 5 claimable once the VIP screen is back.
        Host.waitFor(input::isFinishing);
        assertEquals("提交完成", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertTrue(AccountHelper.getInstance().isRefreshTaskList());
        Screens.back(vip, input);
        Host.waitFor(() -> Screens.claimable(vip, 5));
    }
}
