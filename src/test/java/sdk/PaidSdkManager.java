/*
 * Swaps SdkManager's shared instance for one whose pay always reports success, and use(false) puts
 * a plain SdkManager back.
 */
package sdk;

import android.app.Activity;

import callbacks.PayCallback;

/**
 * Test code only: a billing answer of paid, which nothing in the app or its stand-ins can give.
 */
public class PaidSdkManager extends SdkManager {
    @Override
    public void pay(Activity activity, String productId, String productName, String price, PayCallback callback) {
        callback.onSuccess("paid");
    }

    public static void use(boolean paid) {
        instance = paid ? new PaidSdkManager() : new SdkManager();
    }
}
