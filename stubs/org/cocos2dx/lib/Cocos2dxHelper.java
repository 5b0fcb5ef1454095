package org.cocos2dx.lib;

/**
 * Stand-in for the cocos2d-x engine's helper, which is not rebuilt here: with no GL thread, the
 * runnable runs at once on the calling thread.
 */
public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
