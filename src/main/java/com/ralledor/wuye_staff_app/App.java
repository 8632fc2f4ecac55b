/*
 * Application class that prepares the process for Flutter and embedded uni mini-programs.
 * attachBaseContext installs MultiDex before anything else runs. onCreate then stores the static
 * instance and initialises the mini-program SDK with a capsule and a custom menu. It also
 * registers TestModule, so mini-program pages can call it by the name "TestModule".
 */
package com.ralledor.wuye_staff_app;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.ralledor.filemodel.TestModule;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.MenuActionSheetItem;
import io.dcloud.feature.uniapp.common.UniException;
import io.flutter.app.FlutterApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class App extends FlutterApplication {

    /**
     * Assigned in onCreate. getCacheDirectory reads it, so it must not be called before that.
     */
    private static App instance;

    /**
     * 初始化
     * */
    private void initUniMP(){


        // The second argument of each item is the action string delivered to MainActivity's
        // default menu callback, which reacts only to "gy".
        MenuActionSheetItem item1 = new MenuActionSheetItem("关于", "gy");

        MenuActionSheetItem item2 = new MenuActionSheetItem("获取当前页面url", "hqdqym");

        MenuActionSheetItem item3 = new MenuActionSheetItem("跳转到宿主原生测试页面", "gotoTestPage");

        List<MenuActionSheetItem> sheetItems = new ArrayList<>();
        sheetItems.add(item1);
        sheetItems.add(item2);
        sheetItems.add(item3);

        Log.i("unimp", "onCreate----");
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(true)
                .setMenuDefFontSize("16px")
                .setMenuDefFontColor("#ff00ff")
                .setMenuDefFontWeight("normal")
                .setEnableBackground(false)
                .setMenuActionSheetItems(sheetItems)
                .build();
        // Initialisation completes asynchronously, and the callback only logs whether it
        // succeeded.
        DCUniMPSDK.getInstance().initialize(this, config, new IDCUniMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean isSuccess) {
                Log.i("unimp", "onInitFinished----" + isSuccess);
            }
        });
    }

    public static File getCacheDirectory() {
        return instance.getCacheDir();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initUniMP();
        try {
            WXSDKEngine.registerModule("TestModule",TestModule.class);
        } catch (UniException e) {
            e.printStackTrace();
        }
    }
}
