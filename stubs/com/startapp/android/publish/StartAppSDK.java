// Stand-in for the StartApp SDK's set-up, which no registry here serves: it contacts no server.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    /**
     * Both IDs are ignored, though StartApp uses them to identify the app.
     */
    public static void init(Context context, String developerId, String appId) {
    }
}
