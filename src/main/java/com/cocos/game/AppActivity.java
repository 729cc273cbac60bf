/*
 * Serves as the game's main activity and as a set of static methods whose callback strings come
 * back as script. Each bridged method moves to the UI thread to drive SdkManager for login,
 * payment, reward ads, role reports and sharing. Replies are posted to the game thread, where the
 * callback is filled by String.format and evaluated. Startup compares install and version data to
 * decide whether to wipe a cache directory, then starts both SDK layers. Static fields hold shared
 * state: hasInitSuccess gates login, and deep-link values land in sharedMsg and giftMsg.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.lib.GlobalObject;
import com.cocos.service.SDKWrapper;

import callbacks.ExitCallback;
import callbacks.InitCallback;
import callbacks.LoginCallback;
import callbacks.LogoutCallback;
import callbacks.PayCallback;
import callbacks.RewardAdCallback;
import sdk.SdkManager;
import user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppActivity extends CocosActivity {

    /**
     * Set to true only by SdkManager's init success callback in onCreate, and login refuses to
     * start until then. Because it is static, it stays true for the whole process even if the
     * activity is recreated.
     */
    private static boolean hasInitSuccess = false;
    /**
     * Filled by saveQuery from a deep link whose host is "share", using its shareQuery parameter,
     * and read back by getLaunchOptions. It becomes null when that link lacks the parameter.
     */
    public static String sharedMsg = "";
    /**
     * Filled by saveQuery from a deep link whose host is "gifts", using its code parameter, or
     * null when that link has none.
     */
    public static String giftMsg = "";

    /**
     * Created near the end of onCreate; downloadApk does nothing while it is still null.
     */
    public DownloadAndInstallApk downloadAndInstallApk = null;
    public static boolean checkInit() {
        return hasInitSuccess;
    }

    /**
     * Runs ShareLoader on the UI thread because Glide's into() must be called on the main thread.
     * The script later gets "1" or "0" through callback.
     */
    static public void share(final String callback, final String title, final String imgUrl, final String content) {
        GlobalObject.getActivity().runOnUiThread(new ShareLoader(imgUrl, title, content, callback));
    }

    /**
     * Follows the same flow as share, but the loaded bitmap goes straight to shareWechatImage
     * instead of being written to a file first.
     */
    static public void shareWechat(final String callback, final String title, final String imgUrl, final String content) {
        GlobalObject.getActivity().runOnUiThread(new WechatShareLoader(imgUrl, title, content, callback));
    }

    /**
     * Runs the download on a new background thread so the caller is not blocked; before onCreate
     * has built the helper, no thread starts.
     */
    static public void downloadApk(final String url) {
        final AppActivity activity = (AppActivity) GlobalObject.getActivity();
        if (activity.downloadAndInstallApk != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.downloadAndInstallApk.downloadAndInstallApk(url);
                }
            }).start();
        }
    }

    /**
     * Returns the last share query seen in a launch or new intent: the empty string if none
     * arrived, or null if a share link lacked the parameter.
     */
    static public String getLaunchOptions() {
        return sharedMsg;
    }


    /**
     * Forwards role data on the UI thread; the argument order differs from enterServer, which
     * takes the server fields first.
     */
    static public void updateRole(final String roleId,final String roleName,final String roleLevel,final String serverId ,final String serverName ,final String extData) {
        GlobalObject.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().updateRole(roleId, roleName, roleLevel,serverId,serverName,extData);
            }
        });
    }

    /**
     * Forwards the server entry on the UI thread without sending any callback to the script.
     */
    static public void enterServer(final String serverId,final String serverName,final String roleId,final String roleName,final String roleLevel ,final String extData) {
        GlobalObject.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().enterServer(serverId, serverName,roleId,roleName,roleLevel,extData);
            }
        });
    }

    /**
     * callback needs two %s slots, filled with uid and then cookie, so "onLogin('%s','%s')" with
     * uid 42 becomes onLogin('42','<cookie>'). logoutCallback gets one slot, which is filled with
     * the empty string.
     */
    static public void login(final String callback, final String logoutCallback) {
        // Before init succeeds, the call only shows a toast and returns, so the script receives no
        // callback and has to call again later.
        if (!hasInitSuccess) {
            GlobalObject.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GlobalObject.getActivity(),"请等待初始化完成",Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        GlobalObject.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registered again on each login, replacing any earlier logout listener, so the
                // latest logoutCallback is the one that runs.
                SdkManager.getInstance().setLogoutCallback(new LogoutCallback() {
                    @Override
                    public void onLogout(int val, String msg) {
                        Toast.makeText(GlobalObject.getActivity(),"登出成功: " + msg, Toast.LENGTH_SHORT).show();
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString(String.format(logoutCallback, ""));
                            }
                        });
                    }
                });

                SdkManager.getInstance().login(GlobalObject.getActivity(), new LoginCallback() {

                    @Override
                    public void onFailed(String message) {
                        // A failed login only shows a toast; the script callback is not called.
                        Toast.makeText(GlobalObject.getActivity(), "登录失败: " + message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(final String uid, final String cookie) {
                        // Evaluation is moved onto the game thread, where the script engine runs.
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {

                                Log.d("AppActivity","login return:"+uid);

                                CocosJavascriptJavaBridge.evalString(String.format(callback, uid, cookie));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A null file returns null; a missing file is only logged, and a URI is still built. From
     * Android 7.0 on, FileProvider returns a content URI, which needs a provider with exactly this
     * authority declared in the manifest. Older releases get a plain file URI.
     */
    public static Uri getUriFromFile(Context context, File file) {
        if (file == null) {
            Log.d("AppActivity", "file is null");
            return null;
        }
        if (!file.exists()) {
            Log.d("AppActivity","file non-existent");
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果N以上（7.0）  7.0为分水岭
            uri = FileProvider.getUriForFile(context, "com.cjdms.csf.muzi.fileprovider", file);
        } else {
            //小于N
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Writes the bitmap as share/<current millis>.png under the external cache dir and returns its
     * URI; any exception yields null. If external storage is unavailable, getExternalCacheDir
     * returns null, and the resulting exception also gives null. Two calls in the same millisecond
     * write to the same file.
     */
    static public Uri getUriFromBitmap(Context context, Bitmap bitmap) {
        Uri result = null;

        String path = context.getExternalCacheDir().getAbsolutePath() + "/share";
        FileOutputStream fos = null;
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String fileName = path + "/" + System.currentTimeMillis() + ".png";
            File file = new File(fileName);
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 20, fos);
            fos.flush();
            result = getUriFromFile(context, file);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            // Errors on close are ignored because the result was already settled in the try block.
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {

                }
            }
        }

        return result;
    }

    /**
     * callback takes one %s slot: "1" after a successful payment and "0" after a failure. Both
     * outcomes also show a toast.
     */
    static public void pay(final String callback, final String productId,final String productName,final String price) {
        GlobalObject.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().pay(GlobalObject.getActivity(),productId,productName,price, new PayCallback() {
                    @Override
                    public void onFailed(int code , String msg) {
                        Toast.makeText(GlobalObject.getActivity(),"支付失败: " + msg, Toast.LENGTH_SHORT).show();

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString(String.format(callback, "0"));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String msg) {
                        Toast.makeText(GlobalObject.getActivity(),"支付成功", Toast.LENGTH_SHORT).show();

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString(String.format(callback, "1"));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Falls back to "1.0.0" when the package lookup throws.
     */
    static public String getVersionName() {
        Activity activity = GlobalObject.getActivity();
        ApplicationInfo applicationInfo = activity.getApplicationInfo();

        String v = "1.0.0";
        try {
            v  = activity.getPackageManager().getPackageInfo(applicationInfo.packageName,0).versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Only onRewarded sends "1"; onRewardFailed and onError send "0". Show, click and close send
     * nothing, so the script waits for one of those three.
     */
    static public void openRewardAd(final String callback) {
        GlobalObject.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().showRewardAd(GlobalObject.getActivity(), new RewardAdCallback() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onRewarded() {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString(String.format(callback, "1"));
                            }
                        });
                    }

                    @Override
                    public void onRewardFailed() {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString(String.format(callback, "0"));
                            }
                        });
                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString(String.format(callback, "0"));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fills two %s slots, with the user id as decimal text and with the user data string; for
     * example, id 7 becomes "7".
     */
    static public void fetchUserInfo(final String callback) {
        GlobalObject.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(String.format(callback, Integer.toString(UserManager.getInstance().getUserId()), UserManager.getInstance().getUserData()));
                    }
                });
            }
        });
    }

    /**
     * True only when the first-install and last-update times are equal, meaning the package has
     * not been updated since it was installed.
     */
    private boolean checkNewInstall()throws Exception {
        PackageManager pkManager = getPackageManager();
        //得到代表安装包的类PackageInfo
        PackageInfo pkInfo = pkManager.getPackageInfo(getPackageName(), 0);
        Log.d("AppActivity","firstInstall:" + pkInfo.firstInstallTime + " lastUpdate:" + pkInfo.lastUpdateTime);
        return pkInfo.firstInstallTime == pkInfo.lastUpdateTime;
    }

    /**
     * Compares the running version code with the one stored under CODE in the VERSION preferences,
     * which reads as 0 if it was never saved. For example, saved 3 and current 4 gives true, while
     * equal codes give false. Android 9 and later supply the long version code; earlier releases
     * supply the int field.
     */
    private boolean checkSaveVersion()throws Exception {
        SharedPreferences settings = getSharedPreferences("VERSION", Context.MODE_PRIVATE);
        long savedVersion = settings.getLong("CODE", 0);

        PackageManager pkManager = getPackageManager();
        //得到代表安装包的类PackageInfo
        PackageInfo pkInfo = pkManager.getPackageInfo(getPackageName(), 0);
        long curVersion = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            curVersion = pkInfo.getLongVersionCode();
        }
        else {
            curVersion = pkInfo.versionCode;
        }

        Log.d("AppActivity","curVersion:" +curVersion + " savedVersion:" + savedVersion);

        return curVersion > savedVersion;
    }

    /**
     * Deletes only an existing regular file; directories and missing paths return false.
     */
    private boolean delFile(String filePath) {
        File f = new File(filePath);
        if(f.isFile() && f.exists()) {
            return f.delete();
        }

        return false;
    }

    /**
     * Deletes children depth-first and the directory last, since File.delete fails on a non-empty
     * directory. It stops at the first child that fails and returns false, leaving the rest in
     * place. A missing path or a plain file also returns false.
     */
    private boolean delDir(String dirPath) {
        if(!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }

        File dirFile = new File(dirPath);
        if(!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        boolean flag = true;
        File [] files = dirFile.listFiles();
        for(File f:files){
            if (f.isFile()) {
                flag = delFile(f.getAbsolutePath());
                if(!flag) {
                    break;
                }
            }
            else {
                flag = delDir(f.getAbsolutePath());
                if(!flag) {
                    break;
                }
            }
        }

        if(!flag) {
            return false;
        }

        return dirFile.delete();
    }

    /**
     * Removes the oops_framework_remote directory under the app's internal files dir if it exists;
     * the outcome is only logged.
     */
    private void clearCacheDir() {
        String path = getFilesDir().getAbsolutePath() + File.separator + "oops_framework_remote" + File.separator;
        File f = new File(path);
        boolean exist = f.exists();
        Log.d("AppActivity","delete cache dir:" + path + " exist:" + exist);
        if(exist) {
            boolean ret = delDir(path);
            Log.d("AppActivity","delete cache dir:" + path + " success:" + ret);
        }
    }
    
    /**
     * Stores the current version code under CODE in the VERSION preferences. apply updates memory
     * at once and writes to disk asynchronously.
     */
    private void saveVersion()throws Exception {
        PackageManager pkManager = getPackageManager();
        PackageInfo pkInfo = pkManager.getPackageInfo(getPackageName(), 0);

        long versionCode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            versionCode = pkInfo.getLongVersionCode();
        }
        else {
            versionCode = pkInfo.versionCode;
        }

        SharedPreferences settings = getSharedPreferences("VERSION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("CODE", versionCode);
        editor.apply();
        
        Log.d("AppActivity","save Version:"+versionCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A fresh install only records its version, while an update also clears the cache before
        // recording. Any exception from these lookups skips the step, but startup continues. The
        // whole step runs before super.onCreate, so cleanup is finished before the base activity
        // sets up.
        try {
            // After an app update, drop the cached remote assets
            if (checkNewInstall()) {
                saveVersion();
            }
            else if (checkSaveVersion()){
                clearCacheDir();
                saveVersion();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // SDKWrapper is initialized before SdkManager, and both receive this activity.
        SDKWrapper.shared().init(this);

        SdkManager.getInstance().onCreate(this);

        // A failed init is ignored, so hasInitSuccess stays false and login keeps refusing.
        SdkManager.getInstance().init(this, new InitCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(AppActivity.this,"初始化成功", Toast.LENGTH_SHORT).show();
                AppActivity.hasInitSuccess = true;
            }

            @Override
            public void onFailed() {

            }
        });

        // The helper is built from the application context rather than from this activity.
        downloadAndInstallApk = new DownloadAndInstallApk(getApplicationContext());
        // The launch intent's deep link is read here; later links arrive through onNewIntent.
        Intent intent = getIntent();
        if (intent != null) {
            saveQuery(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        if (intent != null) {
            saveQuery(intent);
        }
    }             

    /**
     * Reads the deep link's host: "gifts" stores its code parameter in giftMsg, "share" stores
     * shareQuery in sharedMsg, and other hosts or intents without data change nothing. Each new
     * link overwrites the earlier value. The null check on host also keeps the string switch from
     * throwing.
     */
    private void saveQuery(@NonNull final Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String host = data.getHost();
            if (host != null) {
                switch (host) {
                    case "gifts":
                        giftMsg = data.getQueryParameter("code");
                        break;
                    case "share":
                        sharedMsg = data.getQueryParameter("shareQuery");
                        break;
                    default:
                        break;
                }
            }
        }
    }  

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
        SdkManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        SdkManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
        SdkManager.getInstance().onStop(this);
    }

    /**
     * Forwards to the SDKs before calling super, whereas onResume, onPause and onStop call super
     * first.
     */
    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        SdkManager.getInstance().onStart(this);
        super.onStart();
    }

    /**
     * After the base handling, the SDK's exit dialog is shown; only confirming it calls finish,
     * and cancelling does nothing.
     */
    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();

        SdkManager.getInstance().showExitDialog(this, false, new ExitCallback() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SDK teardown runs only when this activity is the task root, so destroying a secondary
        // instance leaves the SDKs running.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
        
        SdkManager.getInstance().onDestroy(this);
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }
}
