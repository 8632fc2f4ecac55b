// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.sdk.Interface;

/** Answers the release of a wgt: code 1 on success, another code and the reason on failure. */
public interface ReleaseCallBack {
    Object onCallBack(int code, Object data);
}
