// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): what the vivo push service on the device offers; there is none here.
package com.vivo.push.restructure;

import android.app.Activity;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();
    private final Features features = new Features();
    private final Dialogs dialogs = new Dialogs();

    public static a_2 a() {
        return INSTANCE;
    }

    public Dialogs f() {
        return dialogs;
    }

    public Features g() {
        return features;
    }

    public static final class Features {
        /** Whether the push service supports a feature: with no service, none. */
        public boolean a(int feature) {
            return false;
        }
    }

    public static final class Dialogs {
        /** Whether the service already shows a dialog over this activity: with no service, never. */
        public boolean b(Activity activity) {
            return false;
        }
    }
}
