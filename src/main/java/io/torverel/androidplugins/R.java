package io.torverel.androidplugins;

public final class R {

    public static final class string {
        public static final int app_name = 2131951651;

        private string() {
        }
    }

    private R() {
    }
}
