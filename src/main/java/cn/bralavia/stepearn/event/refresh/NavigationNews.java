package cn.bralavia.stepearn.event.refresh;

/**
 * Asks the main screen to switch to the news page.
 */
public class NavigationNews {
}
