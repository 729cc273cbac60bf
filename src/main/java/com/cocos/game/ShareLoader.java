package com.cocos.game;

import android.net.Uri;

import com.bumptech.glide.Glide;
import com.cocos.lib.GlobalObject;

/**
 * Runs on the UI thread. Glide.with ties the image load to the current activity's lifecycle.
 */
class ShareLoader implements Runnable {
    final String imageUrl;
    final String title;
    final String content;
    final String callback;
    ShareLoader(String imgUrl_,String t_, String c_ ,String cb_) {
        imageUrl = imgUrl_;
        title = t_;
        content = c_;
        callback = cb_;
    }

    @Override
    public void run() {

        Uri uri = Uri.parse(imageUrl);
        Glide.with(GlobalObject.getActivity())
                .asBitmap()
                .load(uri)
                .into(new ShareBitmapTarget(this));
    }
}
