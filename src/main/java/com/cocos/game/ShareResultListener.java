/*
 * Maps the share SDK's result code to a game-thread task: ret 0 posts ShareSuccessTask, and any
 * other value, such as -1, posts ShareFailTask. msg is not used.
 */
package com.cocos.game;

import com.cocos.lib.CocosHelper;

import share.ShareManager;

class ShareResultListener implements ShareManager.ResultListener {

    final ShareBitmapTarget target;
    ShareResultListener(ShareBitmapTarget target) {
        super();
        this.target = target;
    }

    @Override
    public void onResult(int ret, String msg) {

        Runnable run = (ret == 0) ? new ShareSuccessTask(this) : new ShareFailTask(this);
        CocosHelper.runOnGameThread(run);
    }
}
