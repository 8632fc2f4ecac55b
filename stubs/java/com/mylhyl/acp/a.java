// Stand-in for the acp permission helper (not served by a registry): shows no dialog; it checks each
// asked permission with the context and tells the listener which are granted.
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class a {

    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    public static a b(Context context) {
        return new a(context);
    }

    /** Calls listener.a() when every asked permission is granted, else listener.b(the missing ones). */
    public void c(d_2 options, b listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : options.permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.a();
        } else {
            listener.b(missing);
        }
    }
}
