/*
 * Drives the home tab inside MainActivity: step counting from Host's sensor, the walk time,
 * distance and calories derived from it, the debounced upload, the reward and lucky coins, the
 * banner, and links to other screens. The tests share state through fields. clock stands in for
 * RxJava's computation scheduler, so the debounce advances only when a test moves it. controller
 * holds the launched activity for the view helpers and for tearDown. api reads and writes server
 * state directly. setUp logs out and empties the steps table, since both outlive a single test,
 * and tearDown restores the scheduler handler.
 */
package cn.bralavia.stepearn.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.ApiService;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.common.Contacts;
import cn.bralavia.stepearn.event.account.UserInfoEvent;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.account.UserInfo;
import cn.bralavia.stepearn.model.mine.StepRecord;
import cn.bralavia.stepearn.stepcount.Database;
import cn.bralavia.stepearn.stepcount.util.Util;
import cn.bralavia.stepearn.ui.account.ChooseLoginActivity;
import cn.bralavia.stepearn.ui.earn.EarnTipsActivity;
import cn.bralavia.stepearn.ui.invite.InviteFriendActivity;
import cn.bralavia.stepearn.ui.main.MainActivity;
import cn.bralavia.stepearn.widget.meter_view.MeterView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The home tab's jobs, run from MainActivity against the backend stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Plays the computation scheduler, so the upload's 5-second debounce runs on demand. */
    final TestScheduler clock = new TestScheduler();
    /**
     * This field is set by launch(). A test that destroys the activity itself sets it to null so
     * tearDown does not destroy it again.
     */
    ActivityController<MainActivity> controller;
    ApiService api;

    @Before
    public void setUp() {
        Host.server();
        // Every computation-scheduler request gets the test clock, so nothing scheduled there runs
        // until advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        api = RetrofitHelper.getInstance().getServer();
        AccountHelper.getInstance().logout();
        // The step database outlives a test in this JVM.
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());
        // The rows are deleted and the database closed before any launch, so the next launch
        // starts from an empty table.
        db.getWritableDatabase().delete("steps", null, null);
        db.close();
    }

    @After
    public void tearDown() {
        // tearDown skips the destroy when a test already cleared the controller.
        if (controller != null) controller.pause().stop().destroy();
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        return controller.get();
    }

    String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    View view(int id) {
        return controller.get().findViewById(id);
    }

    void refreshed() {
        // The invite reward text marks that the home data has loaded, and tests wait for it before
        // stepping.
        Host.waitFor(() -> text(R.id.tvInviteRewardGlod).equals("500金币"));
    }

    /** The screen the home tab opened last. */
    String started() {
        // Each call consumes the next started intent, so successive calls see successive starts.
        return shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName();
    }

    static float meter(MeterView meter) throws Exception {
        // MeterView's progress field is private, so reflection reads it as a float.
        java.lang.reflect.Field progress = MeterView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getFloat(meter);
    }

    int gold() {
        return Integer.parseInt(api.getAccountGold().blockingFirst().getData().getCurrentGold());
    }

    void upload(int steps) {
        Map<String, Object> map = new HashMap<>();
        map.put("calorie", "0.0");
        // All four values are sent as strings. Calorie, walk time and distance are sent as zero.
        map.put("step", "" + steps);
        map.put("walkTime", "0");
        map.put("distance", "0.00");
        api.uploadStep(map).blockingFirst();
    }

    StepRecord.RecordsBean today() {
        // The record at index 0 is taken as today's.
        return api.getStepRecord().blockingFirst().getData().getRecords().get(0);
    }

    /** The push toast's title and content. */
    static String[] toast() {
        // The reward toast uses a custom view; its title and content are read from two TextViews.
        View view = ShadowToast.getLatestToast().getView();
        return new String[] {((TextView) view.findViewById(R.id.tv_title)).getText().toString(),
                ((TextView) view.findViewById(R.id.tv_content)).getText().toString()};
    }

    @Test
    public void stepCountingFollowsTheSensorAcrossTabsAndRestartAndUploads() throws Exception {
        Host.login("13900002001");
        AccountHelper.getInstance().setTargetStep(1000);
        Host.addStepCounter();
        launch();
        refreshed();
        // The first reading, 5000, becomes the baseline, so 5230 shows 230 steps. At 0.5 s, 0.7 m
        // and 0.04 kcal a step, that is 115 s cut to 00时01分, 161 m shown as 0.16公里, and 9.2千卡.
        Host.step(5000);
        assertEquals("0", text(R.id.step_count));
        Host.step(5230);
        assertEquals("230", text(R.id.step_count));
        assertEquals("0.16公里", text(R.id.tv_step_walk));
        assertEquals("00时01分", text(R.id.tv_step_time));
        assertEquals("9.2千卡", text(R.id.tv_step_calorie));
        // After 2 s of main-looper time, the meter reads 230 of the 1000 target, which is 0.23.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0.23f, meter(controller.get().findViewById(R.id.custom_step_meterivew)), 0.001f);

        // Five seconds on the test clock let the debounced upload send the 230 steps.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(230, today().getStep());

        // Steps counted while the earn tab is shown still appear on return: 5300 − 5000 = 300.
        view(R.id.tvTabEarn).performClick();
        Host.step(5300);
        view(R.id.tvTabHome).performClick();
        Host.idle();
        assertEquals("300", text(R.id.step_count));

        // After a destroy and relaunch the same reading still shows 300, so the day's baseline
        // survives the restart.
        controller.pause().stop().destroy();
        launch();
        Host.step(5300);
        assertEquals("300", text(R.id.step_count));
    }

    @Test
    public void withoutAStepCounterTheNoSensorDialogShows() {
        MainActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> "没有计步传感器".equals(String.valueOf(shadowOf(d).getTitle())))
                .findFirst().get();
        // Without addStepCounter the no-sensor dialog appears, and its neutral button finishes the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutShowsPlaceholderCoinsThatOpenTheLogin() {
        Host.addStepCounter();
        launch();
        // Logged out, the coins show placeholder values. Every coin and the receive button open
        // the login chooser.
        assertEquals("12", text(R.id.gold_coin_1));
        assertEquals("10", text(R.id.gold_coin_6));
        assertEquals("满1步领10金币", text(R.id.tv_reward_notice));
        assertEquals("去登录", text(R.id.tv_step_receive));
        for (int id : new int[] {R.id.gold_coin_1, R.id.gold_coin_2, R.id.gold_coin_3, R.id.gold_coin_4,
                R.id.gold_coin_5, R.id.gold_coin_6, R.id.tv_step_receive}) {
            view(id).performClick();
            assertEquals(ChooseLoginActivity.class.getName(), started());
        }
    }

    @Test
    public void stepRewardIsClaimedWhenDue() {
        Host.login("13900002003");
        // Uploading 1500 steps and claiming one target reward through the API leaves the
        // 1000-step, 20-gold reward due on screen.
        upload(1500);
        api.receiveTargetReward().blockingFirst();
        Host.addStepCounter();
        launch();
        Host.waitFor(() -> text(R.id.tv_step_receive).equals("领取金币"));
        assertEquals("满1000步领20金币", text(R.id.tv_reward_notice));
        int before = gold();
        view(R.id.tv_step_receive).performClick();
        // After the claim the button reads 继续努力 and is disabled. The toast title names the 20
        // gold, and its content the new balance.
        Host.waitFor(() -> text(R.id.tv_step_receive).equals("继续努力"));
        assertFalse(view(R.id.tv_step_receive).isEnabled());
        assertEquals(before + 20, gold());
        assertEquals("恭喜获得20金币", toast()[0]);
        assertTrue(toast()[1].contains("" + (before + 20)));
    }

    @Test
    public void luckyGoldIsClaimedFromItsCoin() {
        Host.login("13900002004");
        Host.addStepCounter();
        launch();
        List<String> luck = api.getLuckGold().blockingFirst().getData();
        // The coins show the server's lucky values in order, with coin 1 first and coin 5 fifth.
        // Coin 6 stays invisible here, where no steps were uploaded.
        Host.waitFor(() -> text(R.id.gold_coin_1).equals(luck.get(0)));
        assertEquals(luck.get(4), text(R.id.gold_coin_5));
        assertEquals(View.INVISIBLE, view(R.id.gold_coin_6).getVisibility());
        int before = gold();
        view(R.id.gold_coin_1).performClick();
        Host.waitFor(() -> view(R.id.gold_coin_1).getVisibility() == View.INVISIBLE);
        assertEquals("恭喜获得" + luck.get(0) + "金币", toast()[0]);
        assertEquals(before + Integer.parseInt(luck.get(0)), gold());
    }

    @Test
    public void stepExchangeTurnsUploadedStepsIntoGold() {
        Host.login("13900002005");
        upload(1234);
        Host.addStepCounter();
        launch();
        refreshed();
        View coin = view(R.id.gold_coin_6);
        assertEquals(View.VISIBLE, coin.getVisibility());
        assertEquals(R.mipmap.ic_gold_coin_unknown, shadowOf(coin.getBackground()).getCreatedFromResId());
        int before = gold();
        // Coin 6 exchanges the 1234 uploaded steps at one gold per ten steps with the remainder
        // cut: 1234 / 10 = 123.
        coin.performClick();
        Host.waitFor(() -> coin.getVisibility() == View.INVISIBLE);
        assertEquals("恭喜获得123金币", toast()[0]);
        assertEquals(before + 123, gold());
    }

    @Test
    public void adBannerShowsTheServersAdsAndOpensTheNews() {
        Host.addStepCounter();
        MainActivity activity = launch();
        ViewGroup banner = activity.findViewById(R.id.banner);
        ImageView image = (ImageView) banner.getChildAt(0);
        // The banner's first child is the ad image and its second the caption; the wait covers the
        // image arriving after launch.
        Host.waitFor(() -> image.getDrawable() != null);
        assertTrue(((TextView) banner.getChildAt(1)).getText().toString().startsWith("走路也能赚金币"));
        // Clicking the ad switches MainActivity to page2 and hides page0 rather than starting a
        // screen.
        image.performClick();
        Host.idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("page2").isHidden());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("page0").isHidden());
    }

    @Test
    public void earnTipsAndInviteOpenTheirScreens() {
        Host.addStepCounter();
        MainActivity activity = launch();
        view(R.id.ll_step_money).performClick();
        Intent tips = shadowOf(activity).getNextStartedActivity();
        ViewGroup web = Robolectric.buildActivity(EarnTipsActivity.class, tips).setup().get()
                .findViewById(R.id.llWebContainer);
        // The WebView is the container's last child and loads the ZHUAN_QIAN_URL constant.
        WebView webView = (WebView) web.getChildAt(web.getChildCount() - 1);
        assertEquals(Contacts.ZHUAN_QIAN_URL, shadowOf(webView).getLastLoadedUrl());

        // Invite needs a login. Logged out, it opens the login chooser; logged in, it opens
        // InviteFriendActivity showing the user's invite code.
        view(R.id.llInvite).performClick();
        assertEquals(ChooseLoginActivity.class.getName(), started());
        UserInfo user = Host.login("13900002007");
        view(R.id.llInvite).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), invite.getComponent().getClassName());
        InviteFriendActivity screen = Robolectric.buildActivity(InviteFriendActivity.class, invite).setup().get();
        assertEquals(user.getInviteCode(), ((TextView) screen.findViewById(R.id.tvInviteCode)).getText().toString());
    }

    @Test
    public void dayBaselineAndPauseComeFromTheStepDatabase() {
        long today = Util.getToday(), yesterday = today - TimeUnit.DAYS.toMillis(1);
        Context app = RuntimeEnvironment.getApplication();
        Database db = Database.getInstance(app);
        // Before launch, the database is seeded with day baselines of 1000 yesterday and 4000
        // today and current steps of 4800. A pause count of 4500 is stored in the step_earn
        // preferences.
        db.insertNewDay(yesterday, 1000);
        db.insertNewDay(today, 4000);
        db.saveCurrentSteps(4800);
        db.close();
        app.getSharedPreferences("step_earn", Context.MODE_PRIVATE).edit().putInt("pauseCount", 4500).commit();
        Host.addStepCounter();
        launch();
        EventBus.getDefault().post(new UserInfoEvent(Host.login("13900002011")));
        Host.idle();
        // today's baseline 4000, counted up to the pause at 4500
        assertEquals("500", text(R.id.step_count));
        // A reading of 0 changes nothing; 4250 then counts from the 4000 baseline.
        Host.step(0);
        assertEquals("500", text(R.id.step_count));
        Host.step(4250);
        assertEquals("250", text(R.id.step_count));

        controller.pause().stop().destroy();
        controller = null;
        db = Database.getInstance(app);
        // After the destroy, the database holds the last reading 4250 and today's row as −4000.
        // Yesterday's row holds 3000, the gap between the two baselines, which is also the total
        // without today over 2 days.
        assertEquals(4250, db.getCurrentSteps());
        assertEquals(-4000, db.getSteps(today));
        assertEquals(3000, db.getSteps(yesterday));
        assertEquals(3000, db.getTotalWithoutToday());
        assertEquals(2, db.getDays());
        db.close();
    }

    @Test
    public void walkTimeDistanceAndCalorieFollowRunUtils() {
        Host.login("13900002012");
        Host.addStepCounter();
        launch();
        Host.step(1000);
        // 7198 steps at 0.5 s, 0.7 m and 0.04 kcal each give 3599 s, 5038.6 m shown as 5.04公里, and
        // 287.92 shown as 287.9千卡.
        Host.step(1000 + 7198);
        // 3599 s: minutes are cut, not rounded
        assertEquals("00时59分", text(R.id.tv_step_time));
        assertEquals("5.04公里", text(R.id.tv_step_walk));
        assertEquals("287.9千卡", text(R.id.tv_step_calorie));
        Host.step(1000 + 7450);
        // 7450 steps are 3725 s, or 62 minutes, so 01时02分. 720000 steps are 360000 s, and hours go
        // past two digits to give 100时00分.
        assertEquals("01时02分", text(R.id.tv_step_time));
        Host.step(1000 + 720000);
        assertEquals("100时00分", text(R.id.tv_step_time));
    }

    @Test
    public void stepsUploadOnlyAfterFiveQuietSeconds() {
        Host.login("13900002013");
        Host.addStepCounter();
        launch();
        refreshed();
        // Readings at 0, 2 and 4 s each restart the five-second wait. So 4.9 s after the last one
        // nothing is sent, and 0.1 s more sends 300 steps.
        Host.step(1000);
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        Host.step(1100);
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        Host.step(1300);
        clock.advanceTimeBy(4900, TimeUnit.MILLISECONDS);
        assertEquals(0, today().getStep());
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        StepRecord.RecordsBean day = today();
        // 300 steps give a walk of 150 at 0.5 each and a calorie figure of 12.0 at 0.04 each.
        assertEquals(300, day.getStep());
        assertEquals(150, day.getWalk());
        assertEquals("12.0", day.getCalorie());

        // a failed upload is dropped; the next steps still go up
        Host.server().failNext("PUT api/app/step");
        Host.step(1400);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(300, today().getStep());
        Host.step(1500);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(500, today().getStep());
    }
}
