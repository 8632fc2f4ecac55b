// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();

    boolean isRuning();

    void closeUniMP();

    boolean sendUniMPEvent(String event, Object data);
}
