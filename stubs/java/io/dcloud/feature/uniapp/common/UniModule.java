// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
