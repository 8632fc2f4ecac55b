/*
 * Opens the system dialler with phoneNum filled in, using an ACTION_DIAL intent and a tel: URI;
 * the user still has to place the call.
 */
package com.ralledor.wuye_staff_app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {

    /**
     * 打开拨号界面
     * */
    public static void callPhone(Context context, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        context.startActivity(intent);
    }
}
