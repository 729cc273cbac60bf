// Stand-in for the game engine's CocosHelper: there is no GL thread here, so the game thread is
// the main looper.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        // Unlike the engine's game thread, this runs only when the main looper is run.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
