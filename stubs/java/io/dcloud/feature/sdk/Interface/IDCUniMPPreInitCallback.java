// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
