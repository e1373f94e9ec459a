/*
 * Game-side hooks; type is the AdType value, e.g. 1 for AD.
 */
package com.group.gp.lt.ad.callback;

public interface AdCallback {
    void onShowFailed(int type);

    void onLimitReached(int type);
}
