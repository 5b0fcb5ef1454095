package com.obralix;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AdmobHelper {
    /**
     * Hands a callback to native code over to the engine's GL thread.
     */
    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}
