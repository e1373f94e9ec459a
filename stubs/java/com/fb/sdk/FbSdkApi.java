// Stand-in for the SDK's Facebook event logging: logs the event.
package com.fb.sdk;

import com.group.gp.lt.DebugLog;

public class FbSdkApi {
    public static void clickVideoButton(final String position) {
        DebugLog.info("FbSdkApi event: clickVideoButton " + position);
    }
}
