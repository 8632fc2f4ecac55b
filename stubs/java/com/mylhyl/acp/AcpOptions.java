// Part of the acp stand-in (see Acp): the options of a permission request; the dialog texts are not kept.
package com.mylhyl.acp;

public class AcpOptions {

    String[] permissions = {};

    public static class Builder {
        private final AcpOptions options = new AcpOptions();

        public Builder setPermissions(String... permissions) {
            options.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String message) { return this; }
        public Builder setDeniedCloseBtn(String text) { return this; }
        public Builder setDeniedSettingBtn(String text) { return this; }
        public Builder setRationalMessage(String message) { return this; }
        public Builder setRationalBtn(String text) { return this; }

        public AcpOptions build() {
            return options;
        }
    }
}
