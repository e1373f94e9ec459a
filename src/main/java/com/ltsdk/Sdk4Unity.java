package com.ltsdk;

import com.group.ad.AdManager;

// the SDK's Unity-facing state that the ads read; times in seconds, time stamps in milliseconds
public class Sdk4Unity {
    public static int first_start_time;
    public static int next_show_time;
    public static int video_next_show_time;
    public static int evaluate_Delays;
    // set by the game's login; 0: unknown
    public static long firstLoginTime;
    /**
     * Set when this class is first loaded.
     */
    public static long game_startTimeStamp = System.currentTimeMillis();
    /**
     * Set by AdListener.onShown; 0 until the first show of that kind.
     */
    public static long adStartTime;
    public static long videoStartTime;
    public static boolean isVip;

    public static void toast(final String s) {
        AdManager.toast(s);
    }
}
