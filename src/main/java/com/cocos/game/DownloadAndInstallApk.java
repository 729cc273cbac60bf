/*
 * Copies the body of an HTTP URL into a file in the app's external cache, then starts the package
 * installer on that file through a content URI from AppActivity.getUriFromFile, granting read
 * access with the intent.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK into the external cache and hands it to the package installer. Runs on the
 * caller's thread, so AppActivity.downloadApk calls it from a new one.
 */
public class DownloadAndInstallApk {
    final Context context;
    public DownloadAndInstallApk(Context context) {
        this.context = context;
    }

    /**
     * A non-2xx answer or an I/O error is only logged, and nothing is installed.
     */
    public void downloadAndInstallApk(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Integer division keeps only 200 to 299: a 404 gives 4, and the method returns before
            // any file is opened.
            if (code / 100 != 2) {
                Log.e("DownloadAndInstallApk", "download failed, HTTP " + code + ": " + url);
                return;
            }

            // The name is the URL's last path segment, so a URL ending in game.apk gives game.apk,
            // and a new download with the same name overwrites the old file.
            File file = new File(context.getExternalCacheDir(), Uri.parse(url).getLastPathSegment());
            InputStream in = connection.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                }
            } finally {
                // Both streams close even when a read or write throws; the IOException then
                // reaches the outer catch.
                fos.close();
                in.close();
            }

            // The context is the application's, so the installer starts in a new task.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(AppActivity.getUriFromFile(context, file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (IOException e) {
            Log.e("DownloadAndInstallApk", "download failed: " + url, e);
        } finally {
            if (connection != null) {
                // Runs on every way out, including the early return for a non-2xx code.
                connection.disconnect();
            }
        }
    }
}
