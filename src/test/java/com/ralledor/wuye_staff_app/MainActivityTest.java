/*
 * Robolectric tests of MainActivity, driven the two ways it is reached at run time. The call
 * helper plays the Dart side of the plugin_uni method channel. The DCUniMPSDK singleton's host
 * methods play a mini-program pressing the capsule button, picking a menu item or sending an
 * event. Each test launches the app through its launcher intent, so App and MainActivity set the
 * SDK up as they do on a device. The tests then check the SDK config, the activity's openApps map
 * from app id to opened mini-program, and the intents the activity starts.
 */
package com.ralledor.wuye_staff_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.ralledor.filemodel.TestModule;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The SDK is a process-wide singleton; each launch's initialize replaces the context and
     * config it holds, so getConfig reflects the latest launch.
     */
    private final DCUniMPSDK sdk = DCUniMPSDK.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Launches the app's launcher activity, as Android does from the manifest. */
    static ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralledor.wuye_staff_app");
        // Fails if the manifest's launcher entry ever points to another activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so onCreate has bound the method channel and set
        // the SDK callbacks before a test sends anything.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Before
    public void setUp() {
        controller = launch();
        activity = controller.get();
    }

    /** Plays the Dart side on channel plugin_uni; the arguments come as key, value pairs. */
    private Object call(String method, String... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments are read in pairs, so an odd count would throw on keysAndValues[i + 1]; every
        // value is sent as a String.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The stub messenger runs the handler synchronously, so any reply is already available
        // when send returns.
        return activity.getFlutterEngine().getDartExecutor().send("plugin_uni", method, arguments);
    }

    private DCUniMPSDK.UniMP open(String appId) {
        call("open_uni_min_app", "appId", appId);
        // openApps keeps the object openUniMP returned, which the SDK stub creates as a UniMP, so
        // the cast gives access to what it was opened with.
        return (DCUniMPSDK.UniMP) activity.openApps.get(appId);
    }

    @Test
    public void appStartInitialisesSdkAndRegistersModule() throws Exception {
        assertTrue(sdk.getConfig().capsule);
        // The launch config must carry exactly three menu items, with gotoTestPage as the third.
        assertEquals(3, sdk.getConfig().menuActionSheetItems.size());
        assertEquals("gotoTestPage", sdk.getConfig().menuActionSheetItems.get(2).id);
        App app = (App) RuntimeEnvironment.getApplication();
        // The module is registered during app start, so creating TestModule by name works without
        // opening any mini-program.
        assertTrue(WXSDKEngine.createModule("TestModule", app) instanceof TestModule);
        assertEquals(app.getCacheDir(), App.getCacheDirectory());
    }

    @Test
    public void getPlatformVersionReplies() {
        assertEquals("傻逼", call("getPlatformVersion"));
    }

    @Test
    public void openTestOpensAndKeepsIt() {
        call("open_uni_min_app_test");
        // This call takes no arguments and opens the fixed app id __UNI__3372E19.
        assertTrue(activity.openApps.get("__UNI__3372E19").isRuning());
    }

    @Test
    public void openPassesValuesAsExtraData() throws Exception {
        assertEquals("打开小程序成功", call("open_uni_min_app", "appId", "__UNI__B079373",
                "base_url", "u", "token", "t", "tenantId", "8", "id", "15", "type", "r"));
        // The expected value is compared as a whole string, so both the key order and the fact
        // that "8" and "15" stay quoted strings are part of the check.
        assertEquals("{\"base_url\":\"u\",\"token\":\"t\",\"tenantId\":\"8\",\"id\":\"15\",\"type\":\"r\"}",
                ((DCUniMPSDK.UniMP) activity.openApps.get("__UNI__B079373")).extraData.toString());
    }

    @Test
    public void openWithoutAppIdRepliesFailure() {
        // The stub's open throws "appId is empty", and the activity appends that message to its
        // failure text.
        assertEquals("打开小程序失败appId is empty", call("open_uni_min_app"));
        // A failed open must leave nothing behind in openApps.
        assertTrue(activity.openApps.isEmpty());
    }

    @Test
    public void openWithPathOpensAtThatPage() {
        assertEquals("打开小程序成功", call("open_uni_min_app_with_path", "appId", "__UNI__BD60A4E", "path", "pages/repair/index"));
        // The path must reach the SDK through openUniMP's path overload and be kept as given.
        assertEquals("pages/repair/index", ((DCUniMPSDK.UniMP) activity.openApps.get("__UNI__BD60A4E")).path);
    }

    @Test
    public void closedMiniProgramLeavesOpenApps() {
        // closeUniMP fires the SDK's close callback, and MainActivity removes the app id from
        // openApps in response.
        open("__UNI__97F3A1F").closeUniMP();
        assertFalse(activity.openApps.containsKey("__UNI__97F3A1F"));
    }

    @Test
    public void capsuleCloseButtonClosesIt() {
        DCUniMPSDK.UniMP uniMP = open("__UNI__97F3A1F");
        // MainActivity's capsule callback must close the mini-program itself, which the test sees
        // through isRuning turning false.
        sdk.pressCapsuleCloseButton("__UNI__97F3A1F");
        assertFalse(uniMP.isRuning());
    }

    @Test
    public void aboutMenuItemSendsEvent() throws Exception {
        DCUniMPSDK.UniMP uniMP = open("__UNI__E9126DC");
        // pickMenuItem returns true only if gy is among the config's menu ids. MainActivity then
        // sends the gy event with its sj text to that mini-program.
        assertTrue(sdk.pickMenuItem("__UNI__E9126DC", "gy"));
        assertEquals("点击了关于", ((JSONObject) uniMP.events.get("gy")).getString("sj"));
    }

    @Test
    public void closeUnimpEventClosesIt() {
        DCUniMPSDK.UniMP uniMP = open("__UNI__E9126DC");
        // The close_unimp event carries no data and must still close the open mini-program.
        sdk.sendEventToApp("__UNI__E9126DC", "close_unimp", null);
        assertFalse(uniMP.isRuning());
    }

    @Test
    public void locationServicesEnabledFollowsGps() {
        // LOCATION_SERVICE is the inherited Context constant, reached through MainActivity.
        LocationManager locationManager = (LocationManager) activity.getSystemService(MainActivity.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The app id a is never opened; the location answer depends only on whether the GPS
        // provider is enabled.
        assertEquals("{\"isOpen\":true}", sdk.sendEventToApp("a", "locationServicesEnabled", null));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("{\"isOpen\":false}", sdk.sendEventToApp("a", "locationServicesEnabled", null));
    }

    @Test
    public void openLocationSourceSettingStartsSettings() {
        assertEquals("打开定位服务设置界面成功", sdk.sendEventToApp("a", "openLocationSourceSetting", null));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void callPhoneOpensDialler() {
        assertEquals("拨打电话成功", sdk.sendEventToApp("a", "callPhone", "10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getDataString());
        // Data that is not a plain phone number string, here an empty JSONObject, gets the failure
        // text.
        assertEquals("拨打电话失败", sdk.sendEventToApp("a", "callPhone", new JSONObject()));
    }

    @Test
    public void destroyClearsOpenAppsAndDisposes() throws Exception {
        open("__UNI__B079373");
        // The activity is moved through the lifecycle in order. Its onDestroy must empty openApps
        // and dispose the subscriptions it holds.
        controller.pause().stop().destroy();
        assertTrue(activity.openApps.isEmpty());
        // disposables is private, so reflection is used to read it; it is checked only as a
        // Disposable.
        Field disposables = MainActivity.class.getDeclaredField("disposables");
        disposables.setAccessible(true);
        assertTrue(((Disposable) disposables.get(activity)).isDisposed());
    }
}
