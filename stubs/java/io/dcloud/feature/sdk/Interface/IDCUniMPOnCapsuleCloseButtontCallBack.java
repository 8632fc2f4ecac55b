// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPOnCapsuleCloseButtontCallBack {
    void closeButtonClicked(String appId);
}
