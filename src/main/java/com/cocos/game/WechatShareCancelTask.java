/*
 * Reports a cancelled share to the script by evaluating the loader's callback with "0", the same
 * value a failure sends.
 */
package com.cocos.game;

import com.cocos.lib.CocosJavascriptJavaBridge;

class WechatShareCancelTask implements Runnable {
    final WechatShareListener listener;
    WechatShareCancelTask(WechatShareListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString(String.format(listener.target.loader.callback, "0"));
    }
}
