// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.uniapp.annotation;

public @interface UniJSMethod {
    boolean uiThread() default true;
}
