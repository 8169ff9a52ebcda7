package cn.bralavia.stepearn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import backend.BackendServer;
import cn.bralavia.stepearn.api.ApiService;
import cn.bralavia.stepearn.api.NetHelper;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.common.Contacts;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.account.TokenInfo;
import cn.bralavia.stepearn.model.account.UserInfo;

/** Plays the device and the network for the launcher and the tests: backend stand-in, step sensor, main looper. */
public final class Host {
    private static BackendServer server;

    private Host() {
    }

    /** Starts the backend stand-in once per class loader and points the app's URL settings at it. */
    public static BackendServer server() {
        if (server == null) {
            server = new BackendServer().start();
            String url = server.baseUrl();
            Contacts.DEV_BASE_URL = url;
            Contacts.DEV_BASE_URL_NO_LINE = url.substring(0, url.length() - 1);
            Contacts.SHARE_URL = url + BackendServer.SHARE_PATH;
            Contacts.ZHUAN_QIAN_URL = url + BackendServer.EARN_GUIDE_PATH;
        }
        return server;
    }

    /**
     * Logs a user in over the app's own ApiService, as PhoneLoginActivity does: SMS code from the
     * stand-in, tokens and user info stored through AccountHelper. For tests whose job is not the login.
     */
    public static UserInfo login(String phone) {
        ApiService api = RetrofitHelper.getInstance().getServer();
        Map<String, Object> sms = new HashMap<>();
        sms.put("phoneNumber", phone);
        api.getSms(sms).blockingFirst();
        return store(api.loginSmsNew(NetHelper.INSTANCE.getHttpParams(new String[] {"phoneNumber", "smsCode"},
                new Object[] {phone, server().smsCode(phone)})).blockingFirst().getData());
    }

    /** Stores the tokens of a login and then the user they belong to, as the login screens do. */
    public static UserInfo store(TokenInfo token) {
        AccountHelper.getInstance().setAccessToken(token.getAccess_token());
        AccountHelper.getInstance().setRefreshToken(token.getRefresh_token());
        UserInfo user = RetrofitHelper.getInstance().getServer().requestUserInfo().blockingFirst().getData();
        AccountHelper.getInstance().setUserInfo(user);
        return user;
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gives the device a step counter, as a phone with one has. */
    public static void addStepCounter() {
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    /** The step counter reports its running total since boot. */
    public static void step(int totalSinceBoot) {
        SensorManager manager = sensorManager();
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[] {totalSinceBoot}).build();
        shadowOf(manager).sendSensorEventToListeners(event);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's pending requests finish: the main looper settles for a short while. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The latest toast's text: ToastUtils shows it in a view of its own, so the shadow's text stays empty. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of the views a person sees now, in screen order. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
