// Stand-in for the game engine's SDKWrapper, which hands activity events on to the configured
// service plug-ins. No plug-ins are configured in this app, so each event is handed on to none.
package com.cocos.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper shared() {
        return instance;
    }

    public void init(Context context) {}
    public void onNewIntent(Intent intent) {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onStart() {}
    public void onRestart() {}
    public void onDestroy() {}
    public void onBackPressed() {}
    public void onLowMemory() {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
