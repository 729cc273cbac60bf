/*
 * Runs on the game thread and tells the script that a share succeeded by formatting the loader's
 * callback with "1" and evaluating it.
 */
package com.cocos.game;

import com.cocos.lib.CocosJavascriptJavaBridge;

class ShareSuccessTask implements Runnable {
    final ShareResultListener listener;
    ShareSuccessTask(ShareResultListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString(String.format(listener.target.loader.callback, "1"));
    }
}
