/*
 * Runs the whole app once, outside the test suite. It starts the local update server and stops it
 * again when the server property is off. It grants storage permissions unless the permissions
 * property is refused. It then launches MainActivity and waits for four update results before
 * shutting the server down.
 */
package com.ralledor.wuye_staff_app;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start (README), not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer server = UpdateTest.serve();
        if ("off".equals(System.getProperty("server"))) {
            server.stop(0);
        }
        if (!"refused".equals(System.getProperty("permissions"))) {
            UpdateTest.grantStorage();
        }
        MainActivityTest.launch();
        UpdateTest.waitForUpdates(4);
        server.stop(0);
    }
}
