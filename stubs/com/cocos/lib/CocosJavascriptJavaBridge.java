// Stand-in for the game engine's script bridge: there is no script engine here, so the script is
// logged under this class's tag and a run shows what the game would receive.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJavascriptJavaBridge", script);
    }
}
