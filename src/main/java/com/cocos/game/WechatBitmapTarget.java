package com.cocos.game;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.GlobalObject;

import sdk.SdkManager;

/**
 * Receives the loaded bitmap and passes it straight to the WeChat share. A failed image load
 * reports a failed share to the script.
 */
class WechatBitmapTarget extends SimpleTarget<Bitmap> {

    final WechatShareLoader loader;
    WechatBitmapTarget(WechatShareLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable final Transition<? super Bitmap> transition) {
        SdkManager.getInstance().shareWechatImage(GlobalObject.getActivity(), loader.title, loader.content, "", bitmap, new WechatShareListener(this));
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        CocosHelper.runOnGameThread(new WechatShareFailTask(new WechatShareListener(this)));
    }
}
