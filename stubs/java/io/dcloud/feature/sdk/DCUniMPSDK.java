// Stand-in for the uni-app mini-program SDK (not served by a registry): no JS engine runs. It keeps the
// config, the mini-programs opened and the app's callbacks, releases wgt packages (zips) into each
// mini-program's run folder, and its host side lets a run play a mini-program.
package io.dcloud.feature.sdk;

import android.content.Context;

import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.sdk.Interface.ReleaseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class DCUniMPSDK {

    private static final DCUniMPSDK instance = new DCUniMPSDK();

    private Context context;
    private DCSDKInitConfig config;
    private IUniMPOnCloseCallBack closeCallBack;
    private IDCUniMPOnCapsuleCloseButtontCallBack capsuleCloseCallBack;
    private IMenuButtonClickCallBack menuCallBack;
    private IOnUniMPEventCallBack eventCallBack;

    public static DCUniMPSDK getInstance() {
        return instance;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.context = context;
        this.config = config;
        // Always reports success at once in this stub; the real SDK reports through isSuccess
        // whether its initialization worked.
        callback.onInitFinished(true);
    }

    public DCSDKInitConfig getConfig() {
        return config;
    }

    public IUniMP openUniMP(Context context, String appId) throws Exception {
        return openUniMP(context, appId, (String) null);
    }

    public IUniMP openUniMP(Context context, String appId, JSONObject extraData) throws Exception {
        return open(appId, extraData, null);
    }

    public IUniMP openUniMP(Context context, String appId, String path) throws Exception {
        return open(appId, null, path);
    }

    private IUniMP open(String appId, JSONObject extraData, String path) throws Exception {
        if (config == null) {
            throw new Exception("SDK not initialized");
        }
        if (appId == null || appId.isEmpty()) {
            throw new Exception("appId is empty");
        }
        // Only records what the mini-program was opened with; the real SDK starts the
        // mini-program's own screen.
        return new UniMP(appId, extraData, path);
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    public void setCapsuleCloseButtonClickCallBack(IDCUniMPOnCapsuleCloseButtontCallBack callBack) {
        capsuleCloseCallBack = callBack;
    }

    public void setDefMenuButtonClickCallBack(IMenuButtonClickCallBack callBack) {
        menuCallBack = callBack;
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    private File runPath(String appId) {
        return new File(context.getFilesDir(), "apps/" + appId + "/www");
    }

    /** {"name", "code"} of the released mini-program's manifest.json, null when none is released. */
    public JSONObject getAppVersionInfo(String appId) {
        File manifest = new File(runPath(appId), "manifest.json");
        if (!manifest.exists()) {
            return null;
        }
        try {
            JSONObject version = new JSONObject(new String(Files.readAllBytes(manifest.toPath()), "UTF-8"))
                    .getJSONObject("version");
            return new JSONObject().put("name", version.getString("name")).put("code", version.getInt("code"));
        } catch (Exception e) {
            return null;
        }
    }

    public void releaseWgtToRunPathFromPath(String appId, String wgtPath, ReleaseCallBack callBack) {
        File runPath = runPath(appId);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(wgtPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(runPath, entry.getName());
                file.getParentFile().mkdirs();
                if (!entry.isDirectory()) {
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (Exception e) {
            callBack.onCallBack(-1, e.toString());
            return;
        }
        callBack.onCallBack(1, runPath.getAbsolutePath());
    }

    // Host side: what a mini-program does, played by a run.
    public void pressCapsuleCloseButton(String appId) {
        capsuleCloseCallBack.closeButtonClicked(appId);
    }

    /** Picks a menu item; false when the config handed in no item with that id. */
    public boolean pickMenuItem(String appId, String action) {
        for (MenuActionSheetItem item : config.menuActionSheetItems) {
            if (item.id.equals(action)) {
                menuCallBack.onClick(appId, action);
                return true;
            }
        }
        return false;
    }

    /** Sends an event to the app; answers what the app invoked the callback with. */
    public Object sendEventToApp(String appId, String event, Object data) {
        DCUniMPJSCallback callback = new DCUniMPJSCallback();
        eventCallBack.onUniMPEventReceive(appId, event, data, callback);
        return callback.answer;
    }

    /** A mini-program opened by openUniMP, with what it was opened with. */
    public class UniMP implements IUniMP {
        public final String appId;
        public final JSONObject extraData;
        public final String path;
        /** The events the app sent it, with their data. */
        public final Map<String, Object> events = new LinkedHashMap<>();
        private boolean running = true;

        UniMP(String appId, JSONObject extraData, String path) {
            this.appId = appId;
            this.extraData = extraData;
            this.path = path;
        }

        @Override
        public String getAppid() {
            return appId;
        }

        @Override
        public boolean isRuning() {
            return running;
        }

        @Override
        public void closeUniMP() {
            // Only clears the flag and calls the close callback; unlike the real SDK, there is no
            // screen to close.
            running = false;
            if (closeCallBack != null) {
                closeCallBack.onClose(appId);
            }
        }

        @Override
        public boolean sendUniMPEvent(String event, Object data) {
            events.put(event, data);
            return running;
        }
    }
}
