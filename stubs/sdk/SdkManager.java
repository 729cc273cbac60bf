// Stand-in for the publisher SDK's SdkManager (the SDK is not served anywhere). Sign-in, billing
// and ads are the publisher's services and are not rebuilt: sign-in makes a local account, billing
// always answers unpaid, and a plain dialog stands for the ad. The system share and the dialogs do
// their real work; role reports are logged, as the publisher's reporting server is absent.
package sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import callbacks.ExitCallback;
import callbacks.InitCallback;
import callbacks.LoginCallback;
import callbacks.LogoutCallback;
import callbacks.PayCallback;
import callbacks.RewardAdCallback;
import callbacks.ShareCallback;
import share.ShareManager;
import user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;

public class SdkManager {
    private static final String TAG = "SdkManager";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Not final so that test code alone can put a paying stand-in in its place. */
    static SdkManager instance = new SdkManager();
    private final SecureRandom random = new SecureRandom();
    private LogoutCallback logoutCallback;

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Activity activity, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void onCreate(Activity activity) {}
    public void onStart(Activity activity) {}
    public void onResume(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onStop(Activity activity) {}
    public void onDestroy(Activity activity) {}

    public void setLogoutCallback(LogoutCallback callback) {
        logoutCallback = callback;
    }

    /**
     * Log in signs in a new local account with a fresh token; while signed in, log out is offered
     * too.
     */
    public void login(Activity activity, LoginCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("账号登录")
                .setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> {
                    int id = 100000 + random.nextInt(900000);
                    UserManager.getInstance().setUser(id, "{\"userId\":" + id + ",\"nickname\":\"玩家" + id + "\"}");
                    callback.onSuccess(Integer.toString(id), UUID.randomUUID().toString());
                })
                .setNegativeButton("取消", (dialog, which) -> callback.onFailed("用户取消登录"));
        if (UserManager.getInstance().getUserId() != 0) {
            builder.setNeutralButton("登出", (dialog, which) -> {
                UserManager.getInstance().setUser(0, "");
                if (logoutCallback != null) {
                    logoutCallback.onLogout(0, "已退出账号");
                }
            });
        }
        builder.show();
    }

    /** Billing is the publisher's service: this stand-in takes no payment. */
    public void pay(Activity activity, String productId, String productName, String price, PayCallback callback) {
        callback.onFailed(-1, "未支付: " + productName);
    }

    public void showRewardAd(Activity activity, RewardAdCallback callback) {
        if (activity.isFinishing()) {
            callback.onError(-1, "activity is finishing");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("广告")
                .setCancelable(false)
                .setPositiveButton("看完", (dialog, which) -> {
                    callback.onRewarded();
                    callback.onAdClose();
                })
                .setNegativeButton("关闭", (dialog, which) -> {
                    callback.onRewardFailed();
                    callback.onAdClose();
                })
                .show();
        callback.onAdShow();
    }

    /** The system share of the images, title and content; link, imagePath and platform are unused. */
    public void share(Activity activity, String title, String content, String link, String imagePath,
                      ArrayList<Uri> imageUris, String platform, ShareManager.ResultListener listener) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Uri uri : imageUris) {
            if (uri != null) {
                uris.add(uri);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.isEmpty()) {
            listener.onResult(1, "no image to share");
        } else if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onResult(2, "no app takes the share");
        } else {
            activity.startActivity(Intent.createChooser(intent, title));
            listener.onResult(0, "share started");
        }
    }

    /** WeChat is another app: the image goes to it with the title and content, if it is installed. */
    public void shareWechatImage(Activity activity, String title, String content, String path, Bitmap bitmap,
                                 ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(WECHAT_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onFailed(-1, "WeChat is not installed");
            return;
        }
        File file = new File(activity.getExternalCacheDir(), "wechat_share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            callback.onFailed(-2, e.getMessage());
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        activity.startActivity(intent.putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        callback.onSuccess();
    }

    public void showExitDialog(Activity activity, boolean flag, ExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> callback.onConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onCancel())
                .show();
    }

    public void updateRole(String roleId, String roleName, String roleLevel, String serverId, String serverName, String extData) {
        Log.i(TAG, "updateRole roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverId=" + serverId + " serverName=" + serverName + " extData=" + extData);
    }

    public void enterServer(String serverId, String serverName, String roleId, String roleName, String roleLevel, String extData) {
        Log.i(TAG, "enterServer serverId=" + serverId + " serverName=" + serverName + " roleId=" + roleId
                + " roleName=" + roleName + " roleLevel=" + roleLevel + " extData=" + extData);
    }
}
