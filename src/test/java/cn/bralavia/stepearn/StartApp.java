package cn.bralavia.stepearn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.stepearn.ui.main.MainActivity;

/**
 * Starts the app in its host as a device would (README: "Start"); not one of the tests.
 * Runs the backend stand-in, gives the device a step counter, launches MainActivity and
 * prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("backend stand-in at " + Host.server().baseUrl());
        Host.addStepCounter();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        Host.step(1200);
        Host.step(1500);
        int[] tabs = {R.id.tvTabHome, R.id.tvTabEarn, R.id.tvTabNews, R.id.tvTabMine};
        for (int tab : tabs) {
            activity.findViewById(tab).performClick();
            Host.settle();
            System.out.println("== " + ((android.widget.TextView) activity.findViewById(tab)).getText() + " ==");
            for (String text : Host.shownTexts(activity)) System.out.println("  " + text);
        }
    }
}
