/*
 * Receives the bitmap Glide loads for the generic share. On success it saves the image as a cache
 * PNG through AppActivity.getUriFromBitmap and puts that URI in a one-item list. It then calls
 * SdkManager.share with the loader's title and content, empty strings for the other fields, and a
 * ShareResultListener for the outcome. A failed load posts ShareFailTask to the game thread, so
 * the script receives "0".
 */
package com.cocos.game;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.GlobalObject;

import sdk.SdkManager;

import java.util.ArrayList;

class ShareBitmapTarget extends SimpleTarget<Bitmap> {

    final ShareLoader loader;
    ShareBitmapTarget(ShareLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable final Transition<? super Bitmap> transition) {
        Uri uri = AppActivity.getUriFromBitmap(GlobalObject.getActivity(), bitmap);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(uri);
        SdkManager.getInstance().share(GlobalObject.getActivity(), loader.title, loader.content, "", "", imageUris, "", new ShareResultListener(this));
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        CocosHelper.runOnGameThread(new ShareFailTask(new ShareResultListener(this)));
    }
}
