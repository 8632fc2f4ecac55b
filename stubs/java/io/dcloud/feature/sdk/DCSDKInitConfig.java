// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package io.dcloud.feature.sdk;

import java.util.ArrayList;
import java.util.List;

public class DCSDKInitConfig {
    public boolean capsule;
    public List<MenuActionSheetItem> menuActionSheetItems = new ArrayList<>();

    /** The menu's font and the background mode only style what the SDK draws; the stand-in draws nothing. */
    public static class Builder {
        private final DCSDKInitConfig config = new DCSDKInitConfig();

        public Builder setCapsule(boolean capsule) {
            config.capsule = capsule;
            return this;
        }

        public Builder setMenuDefFontSize(String size) { return this; }
        public Builder setMenuDefFontColor(String color) { return this; }
        public Builder setMenuDefFontWeight(String weight) { return this; }
        public Builder setEnableBackground(boolean enable) { return this; }

        public Builder setMenuActionSheetItems(List<MenuActionSheetItem> items) {
            config.menuActionSheetItems = items;
            return this;
        }

        public DCSDKInitConfig build() {
            return config;
        }
    }
}
