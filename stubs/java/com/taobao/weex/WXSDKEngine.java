// Part of the uni-app SDK stand-in (see DCUniMPSDK).
package com.taobao.weex;

import android.content.Context;

import io.dcloud.feature.uniapp.common.UniException;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends UniModule>> modules = new HashMap<>();

    public static void registerModule(String name, Class<? extends UniModule> moduleClass) throws UniException {
        if (name == null || name.isEmpty() || moduleClass == null) {
            throw new UniException("cannot register module " + name);
        }
        modules.put(name, moduleClass);
    }

    /** SDK side: creates the registered module for a mini-program running in context. */
    public static UniModule createModule(String name, Context context) throws Exception {
        UniModule module = modules.get(name).getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(context);
        return module;
    }
}
