/*
 * Turns the share SDK's three outcomes into game-thread tasks that answer the script: success
 * sends "1", while cancel and failure both send "0". The failure's code and message are not passed
 * on.
 */
package com.cocos.game;

import com.cocos.lib.CocosHelper;

import callbacks.ShareCallback;

class WechatShareListener implements ShareCallback {

    final WechatBitmapTarget target;

    WechatShareListener(WechatBitmapTarget target) {
        super();
        this.target = target;
    }

    @Override
    public void onCancel() {
        CocosHelper.runOnGameThread(new WechatShareCancelTask(this));
    }

    @Override
    public void onFailed(int code, String msg) {
        CocosHelper.runOnGameThread(new WechatShareFailTask(this));
    }

    @Override
    public void onSuccess() {
        CocosHelper.runOnGameThread(new WechatShareSuccessTask(this));
    }
}
