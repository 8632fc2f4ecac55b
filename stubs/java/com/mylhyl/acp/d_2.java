// Part of the acp stand-in (see a): the options of a permission request and their builder.
package com.mylhyl.acp;

public class d_2 {

    String[] permissions = {};

    /** The texts (k, j, l, o, n) are those of the helper's dialogs, which the stand-in does not show. */
    public static class b {
        private final d_2 options = new d_2();

        public b m(String... permissions) {
            options.permissions = permissions;
            return this;
        }

        public b k(String message) {
            return this;
        }

        public b j(String text) {
            return this;
        }

        public b l(String text) {
            return this;
        }

        public b o(String message) {
            return this;
        }

        public b n(String text) {
            return this;
        }

        public d_2 i() {
            return options;
        }
    }
}
