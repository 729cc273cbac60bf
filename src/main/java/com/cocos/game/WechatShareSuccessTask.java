/*
 * Runs on the game thread and tells the script that the share succeeded by evaluating the loader's
 * callback formatted with "1".
 */
package com.cocos.game;

import com.cocos.lib.CocosJavascriptJavaBridge;

class WechatShareSuccessTask implements Runnable {
    final WechatShareListener listener;
    WechatShareSuccessTask(WechatShareListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString(String.format(listener.target.loader.callback, "1"));
    }
}
