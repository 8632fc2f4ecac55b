// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.unimp;

/** Hands the app's answer to an event back to the mini-program that sent it. */
public class DCUniMPJSCallback {
    public Object answer;

    public void invoke(Object data) {
        answer = data;
    }
}
