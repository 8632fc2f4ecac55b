/*
 * Gives uni-app pages a JS-callable file picker. chooseFile stores the JS callback, empties the
 * cache and launches the system content chooser. onActivityResult copies the chosen Uri into the
 * cache via FileUtils and returns the cached path through the stored callback. Both methods share
 * myCallback, so only the most recent caller is answered.
 */
package com.ralledor.filemodel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TestModule extends UniModule {

    /**
     * Set by chooseFile and read in onActivityResult. A second chooseFile replaces it before an
     * earlier result arrives.
     */
    private UniJSCallback myCallback;

    /**
     * 打开系统文件管理器选择文件
     * */
    @UniJSMethod(uiThread = true)
    public void chooseFile(JSONObject options, UniJSCallback callback){
        myCallback = callback;
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity){
            FileUtils.clearCache(mUniSDKInstance.getContext());
            Activity activity = (Activity) mUniSDKInstance.getContext();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Request code 10002 is the value onActivityResult matches to recognise this picker's
            // result.
            activity.startActivityForResult(intent, 10002);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getData() != null) {
            Log.e("zhoux", data.getData().getScheme());
        }
        // A cancelled pick or a different request code invokes no callback at all.
        if(resultCode == Activity.RESULT_OK && requestCode == 10002){
            Uri uri = data.getData();
            String path = FileUtils.saveUriToCache(mUniSDKInstance.getContext(), uri);
            if (path != null) {
                File file = new File(path);
                Log.e("zhoux", file.length() + "");
                if(file.exists()){
                    long finalSize = FileUtils.getFileSize(file);
                    // A size of 0 from getFileSize falls back to File.length.
                    if(finalSize == 0){
                        finalSize = file.length();
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", file.getName());
                    map.put("size", finalSize);
                    map.put("path", path);
                    Log.e("zhoux", "name = " + file.getName() + ",path = " + path + ",size = " + finalSize);
                    // Only the path string is sent to JS.
                    myCallback.invoke(path);
                }
            }
        }
    }
}
