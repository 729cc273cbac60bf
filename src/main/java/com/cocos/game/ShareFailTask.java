/*
 * Runs on the game thread and tells the script that a share failed by formatting the loader's
 * callback with "0" and evaluating it.
 */
package com.cocos.game;

import com.cocos.lib.CocosJavascriptJavaBridge;

class ShareFailTask implements Runnable {
    final ShareResultListener listener;
    ShareFailTask(ShareResultListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString(String.format(listener.target.loader.callback, "0"));
    }
}
