// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.uniapp.common;

public class UniException extends Exception {
    public UniException(String message) {
        super(message);
    }
}
