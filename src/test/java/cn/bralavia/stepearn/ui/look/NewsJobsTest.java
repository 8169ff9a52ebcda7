/*
 * Robolectric tests of the news tab opened from MainActivity against BackendServer. They cover
 * channel tabs, paged rows per channel, the failure view and retry, the end of paging, the rules
 * for row type, and the article screen's reading ring and reward. The helpers find the channel
 * page currently shown through LookFragment's child fragments, so each check reads the page in
 * view. A TestScheduler set as the RxJava computation scheduler in setUp, and removed in tearDown,
 * moves the ring's quiet-time debounce. The main looper's clock separately drives the ring's
 * ticks, so the two can be advanced independently.
 */
package cn.bralavia.stepearn.ui.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.adapter.look.NewsMultipleAdapter;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.model.look.NewsBean;
import cn.bralavia.stepearn.model.look.NewsMultipleItem;
import cn.bralavia.stepearn.ui.look.new_details.NewDetailsActivity;
import cn.bralavia.stepearn.ui.main.MainActivity;
import cn.bralavia.stepearn.widget.CircleProgressView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The news tab's jobs, run from MainActivity against the backend stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    /** Plays the computation scheduler, so the reading ring's six-second debounce runs on demand. */
    final TestScheduler clock = new TestScheduler();
    BackendServer server;
    MainActivity main;

    @Before
    public void setUp() {
        server = Host.server();
        // Every request for the computation scheduler returns this one clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        // Passing null restores the default handler, so later tests get the real computation
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    void showNewsTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        main.findViewById(R.id.tvTabNews).performClick();
    }

    /** The shown channel's list page. */
    View page() {
        LookFragment look = (LookFragment) main.getSupportFragmentManager().findFragmentByTag("page2");
        // Returns the first child page that is not hidden. It returns null before any page exists,
        // which waitRows allows for.
        for (Fragment f : look.getChildFragmentManager().getFragments()) if (!f.isHidden()) return f.requireView();
        return null;
    }

    RecyclerView rows() {
        return page().findViewById(R.id.rvNewsList);
    }

    SmartRefreshLayout refresh() {
        return page().findViewById(R.id.srlNewsList);
    }

    NewsMultipleAdapter adapter() {
        return (NewsMultipleAdapter) rows().getAdapter();
    }

    void waitRows(int count) {
        // Waits for an exact count. For example, after a load-more from 10 rows it waits until the
        // adapter holds 20.
        Host.waitFor(() -> page() != null && adapter().getItemCount() == count);
    }

    NewsBean.ElementsBean item(int position) {
        return adapter().getData().get(position).getDataBean();
    }

    static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        // isShown also requires every ancestor to be visible, so a page under a hidden parent
        // counts as not shown.
        return view != null && view.isShown();
    }

    List<String> tabs() {
        ViewGroup tabs = main.findViewById(R.id.llNewsTab);
        List<String> names = new ArrayList<>();
        // Every child of the tab strip is read as a TextView.
        for (int i = 0; i < tabs.getChildCount(); i++) names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        return names;
    }

    @Test
    public void newsTabShowsChannelsAndPagedRowsByType() {
        showNewsTab();
        waitRows(10);
        assertEquals(List.of("推荐", "健康", "运动", "科技", "娱乐"), tabs());
        assertEquals(List.of(NewsMultipleItem.NEWS_NO_IMAGE, NewsMultipleItem.NEWS_RIGHT_ONE_IMAGE, NewsMultipleItem.NEWS_THREE_IMAGE),
                List.of(adapter().getItemViewType(0), adapter().getItemViewType(1), adapter().getItemViewType(2)));
        assertTrue(Host.shownTexts(main).contains("推荐｜每天走一万步，身体会发生哪些变化"));

        // A load-more appends the second page, going from 10 to 20 rows. Row 10, the first row of
        // that page, points at article 10.
        refresh().autoLoadMore();
        waitRows(20);
        assertEquals(server.baseUrl() + "news/recommend/10.html", item(10).getUrl());
        // A refresh drops back to the first page of 10 rows.
        refresh().autoRefresh();
        waitRows(10);

        ((ViewGroup) main.findViewById(R.id.llNewsTab)).getChildAt(1).performClick();
        waitRows(10);
        assertEquals("健康｜饭后散步多久最合适", item(0).getTitle());
    }

    @Test
    public void failedFirstLoadsShowTheFailureViewAndRetry() {
        // Each failNext fails the next matching request. Here both the tab list and the first news
        // page fail.
        server.failNext("GET api/public/news/tab");
        server.failNext("GET api/public/news");
        showNewsTab();
        View look = main.getSupportFragmentManager().findFragmentByTag("page2").requireView();
        // Before any channel page exists, the failure view sits on LookFragment's own root.
        Host.waitFor(() -> shown(look, R.id.base_retry));
        look.findViewById(R.id.base_retry).performClick();
        // The retry loads the tabs, but the channel's first news request uses up the queued
        // failure. The page therefore shows its own failure view with no rows.
        Host.waitFor(() -> page() != null && shown(page(), R.id.base_retry));
        assertEquals(5, tabs().size());
        assertEquals(0, adapter().getItemCount());

        page().findViewById(R.id.base_retry).performClick();
        waitRows(10);
        assertFalse(shown(page(), R.id.base_retry));
    }

    @Test
    public void pagingEndsOnAnEmptyPageAndKeepsRowsWhenAPageFails() {
        showNewsTab();
        waitRows(10);
        // A failed load-more keeps the 10 rows and shows no failure view.
        server.failNext("GET api/public/news");
        refresh().autoLoadMore();
        Host.settle();
        assertEquals(10, adapter().getItemCount());
        assertFalse(shown(page(), R.id.base_retry));

        // The retried load-more fetches the second page again, so row 10 is still article 10 and
        // no page is skipped.
        refresh().autoLoadMore();
        waitRows(20);
        assertEquals(server.baseUrl() + "news/recommend/10.html", item(10).getUrl());
        refresh().autoLoadMore();
        waitRows(30);
        // The fourth page is empty, so the count stays at 30.
        refresh().autoLoadMore();
        Host.settle();
        assertEquals(30, adapter().getItemCount());
        // The channel has ended: pulling up no longer starts loading.
        refresh().autoLoadMore();
        // Once the channel has ended, the loading indicator stays hidden.
        assertFalse(indicator().isShown());

        // A refresh resets paging, so load-more works again and brings back the second page.
        refresh().autoRefresh();
        waitRows(10);
        refresh().autoLoadMore();
        waitRows(20);
        assertEquals(server.baseUrl() + "news/recommend/10.html", item(10).getUrl());
    }

    /** The refresh layout's loading indicator. */
    View indicator() {
        // Returns the refresh layout's first ProgressBar child, and fails the test if there is
        // none.
        for (int i = 0; i < refresh().getChildCount(); i++) if (refresh().getChildAt(i) instanceof ProgressBar) return refresh().getChildAt(i);
        throw new AssertionError("no indicator");
    }

    @Test
    public void rowTypeFollowsThePictures() {
        // In the cases tested: havePic false gives no image whatever the pictures; four image URLs
        // give three images even with an empty img; a non-empty img, or two URLs, gives one right
        // image; and an empty img with no URLs gives no image.
        assertEquals(NewsMultipleItem.NEWS_NO_IMAGE, type("{havePic:false,img:'a',imageurls:['a','b','c']}"));
        assertEquals(NewsMultipleItem.NEWS_THREE_IMAGE, type("{havePic:true,img:'',imageurls:['a','b','c','d']}"));
        assertEquals(NewsMultipleItem.NEWS_RIGHT_ONE_IMAGE, type("{havePic:true,img:'a',imageurls:[]}"));
        assertEquals(NewsMultipleItem.NEWS_RIGHT_ONE_IMAGE, type("{havePic:true,img:'',imageurls:['a','b']}"));
        assertEquals(NewsMultipleItem.NEWS_NO_IMAGE, type("{havePic:true,img:''}"));
    }

    static int type(String json) {
        // Gson's fromJson reads leniently, so the single quotes and unquoted names in these
        // strings parse.
        return new NewsMultipleItem(new Gson().fromJson(json,
                NewsBean.ElementsBean.class)).getItemType();
    }

    NewDetailsActivity openArticle(int position) {
        // The row must already be laid out for its view holder to exist. The activity is then
        // built from the captured intent.
        rows().findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewDetailsActivity.class, intent).setup().get();
    }

    static void read(Duration time) {
        // Idling the main looper advances its clock, which runs the ring's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static void touch(View view) {
        // A single ACTION_DOWN at (10,10) is enough to count as reader activity.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    static long gold() {
        // Reads the gold from the server with a blocking call, so the reward has to be stored by
        // the server rather than only shown.
        return Long.parseLong(RetrofitHelper.getInstance().getServer().getAccountGold().blockingFirst().getData().getCurrentGold());
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void readingAnArticleFillsTheRingAndEarnsTheRewardOnce() {
        Host.login("13900004001");
        SPStaticUtils.put("sign_time", System.currentTimeMillis());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        main.findViewById(R.id.tvTabEarn).performClick();
        main.findViewById(R.id.tvTabMine).performClick();
        // Both gold labels must show 1,000 before reading starts, so that the later 1,020 shows
        // the reward reaching them.
        Host.waitFor(() -> text(main.findViewById(R.id.tvCurrentGold)).equals("1,000") && text(main.findViewById(R.id.tvMineGold)).equals("1,000"));
        main.findViewById(R.id.tvTabNews).performClick();
        waitRows(10);

        NewDetailsActivity details = openArticle(1);
        WebView web = details.findViewById(R.id.webNewsDetails);
        assertEquals(server.baseUrl() + "news/recommend/1.html", shadowOf(web).getLastLoadedUrl());
        CircleProgressView ring = details.findViewById(R.id.circleProgress);
        read(Duration.ofSeconds(3));
        // At one tick per 150 ms, 3000 ms gives 20 ticks.
        assertEquals(20, ring.getProgress());
        read(Duration.ofSeconds(13));
        // After 16 seconds in all the ring would reach 106, but it stops at 100. A full ring takes
        // 15 seconds.
        assertEquals(100, ring.getProgress());
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("恭喜获得20金币", text(toast.findViewById(R.id.tv_title)));
        // 1020 gold is shown as 1.02, which is 1000 gold per unit.
        assertEquals("我的金币：<img>1020≈1.02元", text(toast.findViewById(R.id.tv_content)));
        assertEquals(1020, gold());

        touch(web);
        read(Duration.ofSeconds(15));
        Host.settle();
        // A touch and 15 more seconds after a full ring earn nothing more: the gold stays 1020.
        assertEquals(1020, gold());

        main.findViewById(R.id.tvTabEarn).performClick();
        Host.waitFor(() -> text(main.findViewById(R.id.tvCurrentGold)).equals("1,020"));
        main.findViewById(R.id.tvTabMine).performClick();
        Host.waitFor(() -> text(main.findViewById(R.id.tvMineGold)).equals("1,020"));
    }

    @Test
    public void ringPausesAfterSixQuietSecondsAndResumesOnTouchOrScroll() {
        showNewsTab();
        waitRows(10);
        NewDetailsActivity details = openArticle(0);
        WebView web = details.findViewById(R.id.webNewsDetails);
        CircleProgressView ring = details.findViewById(R.id.circleProgress);
        read(Duration.ofSeconds(3));
        // Five computation-clock seconds is short of the six-second quiet time, so the ring keeps
        // running.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        touch(web);
        // Five seconds after the touch, the quiet time has still not run out.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        int before = ring.getProgress();
        read(Duration.ofMillis(1500));
        // The touch restarted the six-second wait, so the ring still runs ten seconds in (one tick per 150 ms).
        int paused = ring.getProgress();
        // 1500 ms is 10 ticks at 150 ms. The check allows 9.
        assertTrue(paused >= before + 9);

        // This second makes six quiet seconds since the touch, so the ring pauses and three
        // seconds of looper time add nothing.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        read(Duration.ofSeconds(3));
        assertEquals(paused, ring.getProgress());

        // Scrolling counts as activity and restarts the ring.
        web.scrollTo(0, 200);
        read(Duration.ofMillis(1500));
        int resumed = ring.getProgress();
        assertTrue(resumed >= paused + 9);
        // Another six quiet seconds pause it again.
        clock.advanceTimeBy(6, TimeUnit.SECONDS);
        read(Duration.ofSeconds(3));
        assertEquals(resumed, ring.getProgress());
    }
}
