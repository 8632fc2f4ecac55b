// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** The mini-program instance a module serves. */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
