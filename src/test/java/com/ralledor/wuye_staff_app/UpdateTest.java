/*
 * Robolectric tests of the wgt update run that MainActivity starts on launch for each of four
 * mini-programs. serve starts updateserver.Server with wgt files from stubs/wgt and points the
 * JVM's HTTP proxy at it, so requests to the app's fixed base URL reach this local server. Tests
 * grant or withhold storage permissions, launch, and then read each app id's outcome from log
 * lines under tag zhoux, collected by waitForUpdates. A fresh server is started before each test
 * and stopped after it.
 */
package com.ralledor.wuye_staff_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import updateserver.Server;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The ids are listed in sorted order because assertEach compares them index by index with the
     * sorted log lines.
     */
    private static final String[] APP_IDS = {"__UNI__97F3A1F", "__UNI__B079373", "__UNI__BD60A4E", "__UNI__E9126DC"};
    private HttpServer server;

    /** Starts the update server stand-in with a wgt for each app id and points the JVM's proxy at it. */
    static HttpServer serve() throws Exception {
        // Port 0 lets the OS choose a free port, which is then read back from the server's
        // address.
        HttpServer server = Server.start(0, new File("stubs/wgt"));
        // The default ProxySelector reads these properties, so plain HTTP requests to any host go
        // through the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    static void grantStorage() {
        // The Acp stub grants a request only when checkSelfPermission reports every asked
        // permission as granted, so both permissions are needed for the check to start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The sorted log lines that end an app id's update, once there are count of them or 20 s have passed. */
    static List<String> waitForUpdates(int count) throws InterruptedException {
        List<String> ended = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        do {
            // Runs the tasks queued on Robolectric's paused main looper, so results posted there
            // can reach the log.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // The list is rebuilt from the whole log on each pass, so no line is ever counted
            // twice.
            ended.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("zhoux")) {
                // Only lines with an app id followed by a final outcome match; other log lines
                // under the tag are ignored.
                if (item.msg.matches("__UNI__\\w+ (更新成功|无需更新|检查版本失败|下载失败|i=.*)")) {
                    ended.add(item.msg);
                }
            }
        } while (ended.size() < count && System.currentTimeMillis() < end);
        // Each line starts with its app id, so natural ordering sorts the lines by id, matching
        // APP_IDS.
        ended.sort(null);
        return ended;
    }

    private void assertEach(String result) throws InterruptedException {
        // If fewer than four lines arrive within 20 s, ended.get fails with an index error instead
        // of an assertion message.
        List<String> ended = waitForUpdates(4);
        for (int i = 0; i < APP_IDS.length; i++) {
            assertEquals(APP_IDS[i] + " " + result, ended.get(i));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = serve();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void updatesEachAppOnceThenNeedsNone() throws Exception {
        grantStorage();
        MainActivityTest.launch();
        assertEach("更新成功");
        for (int i = 0; i < APP_IDS.length; i++) {
            // The wgt served for the i-th id carries version code 101 + i; the released manifest
            // must now report that code.
            assertEquals(101 + i, DCUniMPSDK.getInstance().getAppVersionInfo(APP_IDS[i]).getInt("code"));
        }
        // Clearing the log keeps the second launch's lines from being mixed with the first
        // launch's lines.
        ShadowLog.clear();
        MainActivityTest.launch();
        assertEach("无需更新");
    }

    @Test
    public void serverDownLogsCheckFailed() throws Exception {
        // The server is stopped before launch, so every version check has nothing to connect to.
        server.stop(0);
        grantStorage();
        MainActivityTest.launch();
        assertEach("检查版本失败");
    }

    @Test
    public void refusedPermissionsMakeNoCheck() throws Exception {
        MainActivityTest.launch();
        // waitForUpdates(0) returns after a single pass, so the sleep is what gives a check time
        // to run and log before the count is taken.
        Thread.sleep(500);
        assertEquals(0, waitForUpdates(0).size());
    }
}
