// Stand-in for the game engine's GlobalObject: holds the running CocosActivity.
package com.cocos.lib;

import android.app.Activity;

public class GlobalObject {
    static Activity activity;

    public static Activity getActivity() {
        return activity;
    }
}
