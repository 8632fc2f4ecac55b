/*
 * Flutter host activity that opens uni mini-programs when Dart asks and keeps their packages up to
 * date. onCreate wires the "plugin_uni" method channel, registers SDK callbacks, then requests
 * storage permission. Once permission is granted, each ID in appIds has its local version code
 * checked against the server. A positive answer downloads a .wgt file, writes it under
 * picturesPath on an IO thread and releases it into the SDK's run path. openApps, keyed by app ID,
 * is filled by the channel handlers and read or pruned by the SDK callbacks. Every Rx subscription
 * goes into disposables, which onDestroy disposes.
 */
package com.ralledor.wuye_staff_app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.ralledor.wuye_staff_app.network.ApiService;
import com.ralledor.wuye_staff_app.network.RetrofitHelper;

import com.google.gson.Gson;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.flutter.embedding.android.FlutterActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MainActivity extends FlutterActivity {

    /**
     * The activity itself, assigned in onCreate and passed to the SDK and phone calls.
     */
    Context context;
    /**
     * Open mini-programs keyed by app ID. Opening the same ID again replaces the earlier handle.
     */
    HashMap<String, IUniMP> openApps = new HashMap<>();
    private LocationManager locationManager;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Absolute path of the app-specific Pictures directory, set in onCreate. Downloaded .wgt files
     * are written here.
     */
    private String picturesPath;

    private String[] appIds = {
            "__UNI__B079373",
            "__UNI__BD60A4E",
            "__UNI__97F3A1F",
            "__UNI__E9126DC"
    };

    /**
     * Runs only after storage permission is granted. Each ID gets its own subscription on the IO
     * scheduler.
     */
    private void checkAllVersions() {
        for (String appId : appIds) {
            checkVersion(appId);
        }
    }

    /**
     * Reads the locally installed version and asks the server whether appId needs an update. The
     * Boolean answer goes to onVersionChecked on the main thread.
     */
    private void checkVersion(String appId) {
        JSONObject oldVersion = DCUniMPSDK.getInstance().getAppVersionInfo(appId);

        // Stays 0 when the stored version info is null or lacks name or code, and the server is
        // then queried with code 0.
        int code = 0;
        try {
            String name = oldVersion.getString("name");
            code = oldVersion.getInt("code");
            Log.e("zhoux", "name:" + name + ",code:" + code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        disposables.add(RetrofitHelper.create(ApiService.class)
                .checkUpdate(appId, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        updateNeeded -> onVersionChecked(appId, updateNeeded),
                        throwable -> onVersionCheckError(appId, throwable)
                )
        );
    }

    private void downloadWgt(String appId) {

        // A name such as "<appId>_<millis>.wgt" keeps repeated downloads of one app from
        // overwriting each other.
        String wgtFileName = appId + "_" + System.currentTimeMillis() + ".wgt";

        // The response body is passed on unread. writeWgtFile consumes it in a second IO-thread
        // pipeline.
        disposables.add(RetrofitHelper.create(ApiService.class)
                .download("http://203.0.113.75:8080/api/downloads?appId=" + appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> writeWgtFile(wgtFileName, appId, response),
                        throwable -> onDownloadError(appId, throwable)
                )
        );
    }

    private void setupMethodChannel() {
        // 1. 绑定flutter channel 建立通信
        MethodChannel channel = new MethodChannel(getFlutterEngine().getDartExecutor(),
                "plugin_uni");

        // 2. 实现flutter channel,处理flutter channnel请求
        channel.setMethodCallHandler((call, result) -> {
            String method = call.method;
            // Dispatch is by exact method name. A name matching none of the four branches leaves
            // result without a call.
            if(method.equals("getPlatformVersion")) {
                result.success("傻逼");
            } else if(method.equals("open_uni_min_app_test")) {
                // Opens a fixed mini-program ID. Both success and failure answer through
                // result.success, and a failure carries the exception message.
                try {
                    IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(context, "__UNI__3372E19");
                    openApps.put(uniMP.getAppid(), uniMP);
                    result.success("打开小程序成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success("打开小程序失败" + e.getMessage());
                }
            } else if(method.equals("open_uni_min_app")) {
                String appId = call.argument("appId");
                try {
                    // call.argument returns null for an absent argument, and JSONObject.put with
                    // null leaves that key out of the extra data.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("base_url", call.argument("base_url"));
                    jsonObject.put("token", call.argument("token"));
                    jsonObject.put("tenantId", call.argument("tenantId"));
                    jsonObject.put("id", call.argument("id"));
                    jsonObject.put("type", call.argument("type"));

                    Log.e("zhoux", "" + appId);
                    Log.e("zhoux", new Gson().toJson(jsonObject));

                    IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(context, appId, jsonObject);
                    openApps.put(uniMP.getAppid(), uniMP);
                    result.success("打开小程序成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success("打开小程序失败" + e.getMessage());
                }
            } else if(method.equals("open_uni_min_app_with_path")) {
                String appId = call.argument("appId");
                try {
                    String appPath = call.argument("path");
                    Log.e("zhoux", "" + appId);
                    Log.e("zhoux", new Gson().toJson(appPath));
                    // Works like open_uni_min_app, but passes the Dart "path" string to openUniMP
                    // in place of a JSON object.
                    IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(context, appId, appPath);
                    openApps.put(uniMP.getAppid(), uniMP);
                    result.success("打开小程序成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success("打开小程序失败" + e.getMessage());
                }
            }

        });
    }

    /**
     * Registers four SDK-wide callbacks that all use openApps. An app must have an entry there
     * before its capsule, menu or close_unimp events can act on it.
     */
    private void setupUniMPCallbacks() {
        // 监听小程序关闭事件
        DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new IUniMPOnCloseCallBack() {
            @Override
            public void onClose(String appId) {
                // 小程序关闭后回调此方法
                Log.e("zhoux", appId + "被关闭了");
                // Keeps openApps in step with the SDK, so later lookups do not reach a closed
                // instance.
                if(openApps.containsKey(appId)) {
                    openApps.remove(appId);
                }
            }
        });

        // 监听小程序胶囊关闭按钮事件
        DCUniMPSDK.getInstance().setCapsuleCloseButtonClickCallBack(new IDCUniMPOnCapsuleCloseButtontCallBack() {
            @Override
            public void closeButtonClicked(String appId) {
                logMessage("closeButtonClicked-------------" + appId);
                if(openApps.containsKey(appId)) {
                    IUniMP iUniMP = openApps.get(appId);
                    // Closes only an instance the SDK still reports as running.
                    if(iUniMP.isRuning()) {
                        iUniMP.closeUniMP();
                    }
                }
            }
        });

        // 设置默认菜单事件
        DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(new IMenuButtonClickCallBack() {
            @Override
            public void onClick(String appId, String action) {
                // appId为点击默认菜单所属的小程序
                // action为默认菜单的唯一标识
                switch (action) {
                    // Only "gy" from App's menu items is handled here. The other two actions fall
                    // through the switch.
                    case "gy":
                        // 监听到点击了“关于”菜单，执行逻辑
                        Log.e("zhoux", "点击了关于" + appId);
                        // 向小程序发送事件
                        JSONObject jsonObject = new JSONObject();
                        try {
                            IUniMP iUniMP = openApps.get(appId);
                            // The "gy" event with an "sj" field goes back only to an app this
                            // activity opened.
                            if (iUniMP != null) {
                                jsonObject.put("sj", "点击了关于");
                                iUniMP.sendUniMPEvent("gy", jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        // 监听小程序端发送的事件
        DCUniMPSDK.getInstance().setOnUniMPEventCallBack(new IOnUniMPEventCallBack() {

            @Override
            public void onUniMPEventReceive(String appId, String event, Object data, DCUniMPJSCallback callback) {

                Log.d("unimp", "onUniMPEventReceive    event=" + event);
                Log.d("unimp", "onUniMPEventReceive    message=" + data);

                // Every branch except close_unimp answers through callback. close_unimp closes the
                // instance looked up in openApps.
                if (event.equals("close_unimp")) {
                    IUniMP uniMP = openApps.get(appId);
                    uniMP.closeUniMP();
                } else if (event.equals("locationServicesEnabled")) {
                    // Reports the GPS provider state as JSON such as {"isOpen":true}.
                    boolean isLocationEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    Map<String, Boolean> map = new HashMap<>();
                    map.put("isOpen", isLocationEnable);
                    callback.invoke(new Gson().toJson(map));
                } else if (event.equals("openLocationSourceSetting")) {
                    Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    MainActivity.this.startActivity(locationIntent);
                    callback.invoke("打开定位服务设置界面成功");
                } else if(event.equals("callPhone")) {
                    try {
                        // data must be a String. A failed cast or any exception from the call
                        // answers with the failure message instead.
                        PhoneUtils.callPhone(context, (String)data);
                        callback.invoke("拨打电话成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.invoke("拨打电话失败");
                    }
                }
            }
        });
    }

    /**
     * The Boolean is unboxed, so only a true answer starts the download.
     */
    private void onVersionChecked(String appId, Boolean updateNeeded) throws Exception {
        if (updateNeeded) {
            downloadWgt(appId);
        } else {
            logMessage(appId + " 无需更新");
        }
    }

    private void onVersionCheckError(String appId, Throwable throwable) throws Exception {
        logMessage(appId + " 检查版本失败");
    }

    /**
     * Copies the body to picturesPath/wgtFileName in 8 KB chunks on an IO thread. It then emits
     * the absolute path to onDownloadSuccess on the main thread, and any exception goes to
     * onDownloadFailed.
     */
    private void writeWgtFile(final String wgtFileName, String appId, ResponseBody response) throws Exception {
        disposables.add(Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        File file = new File(picturesPath, wgtFileName);
                        try (BufferedInputStream bis = new BufferedInputStream(response.byteStream());
                             FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            byte[] bts = new byte[8192];
                            int len;
                            while ((len = bis.read(bts)) != -1) {
                                fileOutputStream.write(bts, 0, len);
                                fileOutputStream.flush();
                            }
                            String wgtPath = file.getAbsolutePath();
                            e.onNext(wgtPath);
                            e.onComplete();
                        } catch (Exception ex) {
                            // onError already terminates the emitter, so in RxJava the following
                            // onComplete has no effect.
                            e.onError(ex);
                            e.onComplete();
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        wgtPath -> onDownloadSuccess(appId, wgtPath),
                        throwable -> onDownloadFailed(appId, throwable)
                )
        );
    }

    private void onDownloadError(String appId, Throwable throwable) throws Exception {
        logMessage(appId + " 下载失败");
    }

    private void onDownloadSuccess(String appId, String wgtPath) throws Exception {
        logMessage(appId + " 的下载地址为：" + wgtPath);
        releaseWgt(appId, wgtPath);
    }

    private void onDownloadFailed(String appId, Throwable throwable) throws Exception {
        logMessage(appId + " 下载失败");
    }

    /**
     * Code 1 from the release step counts as success, and other codes are logged with their data.
     * Returns null because the release callback lambda must produce a value.
     */
    private Object onReleaseResult(String appId, int code, Object data) {
        logMessage("i=" + code + ",o=" + data);
        if (code == 1) {
            logMessage(appId + " 更新成功");
        } else {
            logMessage(appId + " i=" + code + ",o=" + data);
        }
        return null;
    }

    private void logMessage(String message) {
        Log.e("zhoux", message);
    }

    /**
     * Hands the downloaded file to the SDK to release into appId's run path, with the outcome
     * reported through onReleaseResult.
     */
    private void releaseWgt(String appId, String wgtPath) {
        DCUniMPSDK.getInstance().releaseWgtToRunPathFromPath(appId, wgtPath, (code, data) -> onReleaseResult(appId, code, data));
    }

    /**
     * Asks for external storage read and write permission through the Acp dialogs. The
     * version-check chain starts only on grant, and a denial does nothing further.
     */
    private void requestPermissions() {
        Acp acp = Acp.getInstance(this);
        AcpOptions.Builder builder = new AcpOptions.Builder();
        builder.setPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        );
        builder.setDeniedMessage("此功能需要权限才能操作");
        builder.setDeniedCloseBtn("取消");
        builder.setDeniedSettingBtn("设置");
        builder.setRationalMessage("此功能需要权限才能操作");
        builder.setRationalBtn("重新设置");
        acp.request(builder.build(), new AcpListener() {
            @Override
            public void onGranted() {
                checkAllVersions();
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        // Set before any callback or download is registered, since writeWgtFile writes under this
        // path.
        picturesPath = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        Log.e("zhoux", picturesPath);
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        // The channel and SDK callbacks are registered before requestPermissions. That way
        // context, picturesPath and locationManager are already set when any of them runs.
        setupMethodChannel();
        setupUniMPCallbacks();
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing openApps only drops the handles. Disposing cancels pending version checks,
        // downloads and file writes.
        openApps.clear();
        disposables.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("zhoux", "onResume");
    }
}
