// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
