/*
 * Carries one share request. When run on the UI thread, it parses imageUrl into a Uri and has
 * Glide load it as a Bitmap into a ShareBitmapTarget, which saves and shares the image and answers
 * the script through callback.
 */
package com.cocos.game;

import android.net.Uri;

import com.bumptech.glide.Glide;
import com.cocos.lib.GlobalObject;

class ShareLoader implements Runnable {
    final String imageUrl;
    final String title;
    final String content;
    final String callback;
    ShareLoader(String imageUrl, String title, String content, String callback) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.content = content;
        this.callback = callback;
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
