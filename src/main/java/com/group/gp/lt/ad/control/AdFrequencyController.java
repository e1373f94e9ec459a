/*
 * Counts interstitials shown (AdListener bumps shown) against the limit from settings. With limit
 * 3 the limit is reached after three shows; limit 0 never is.
 */
package com.group.gp.lt.ad.control;

public class AdFrequencyController {
    private static AdFrequencyController instance;

    // interstitials allowed; 0: no limit
    public int limit;
    public int shown;

    public static AdFrequencyController getInstance() {
        if (instance == null) {
            instance = new AdFrequencyController();
        }
        return instance;
    }

    public boolean isLimitReached() {
        return limit > 0 && shown >= limit;
    }
}
