package com.talritra.got.en.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131558400;

        private xml() {
        }
    }
}
