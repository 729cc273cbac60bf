/*
 * Reports a failed share or a failed image load to the script by evaluating the loader's callback
 * formatted with "0".
 */
package com.cocos.game;

import com.cocos.lib.CocosJavascriptJavaBridge;

class WechatShareFailTask implements Runnable {
    final WechatShareListener listener;
    WechatShareFailTask(WechatShareListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString(String.format(listener.target.loader.callback, "0"));
    }
}
