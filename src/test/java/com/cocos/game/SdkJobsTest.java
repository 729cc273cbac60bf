/*
 * Robolectric tests call AppActivity's static script entry points on a started activity and read
 * the game's answers from the script bridge's log, one line per script. Each test gets a fresh
 * activity and a loopback HTTP server serving an in-memory PNG and the APK bytes, so downloads
 * need no network. Work posted to the main looper is finished with idle(); work that ends later,
 * like downloads, is polled with await().
 */
package com.cocos.game;

import static com.cocos.game.AppActivityTest.clickLatestDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import sdk.PaidSdkManager;
import user.UserManager;

/** The script calls of AppActivity, through the publisher SDK stand-in, after the app has started. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * The bytes are only compared after the download, never installed, so any content will do.
     */
    private static final byte[] APK = "PK-not-really-an-apk".getBytes();
    private AppActivity activity;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // FileProvider keeps its roots in a static cache, but each test has its own external cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free port, read back for base; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/pic.png", png.toByteArray());
        serve("/game.apk", APK);
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Log in, log out, and a cancelled log in. */
    @Test
    public void loginLogoutAndCancel() {
        String uid = signIn();
        // The cookie is 36 lowercase hex digits and dashes, the shape of a UUID string; lastScript
        // is the failure message.
        assertTrue(lastScript(), lastScript().matches("ok\\('" + uid + "','[0-9a-f-]{36}'\\)"));

        AppActivity.login("ok('%s','%s')", "out('%s')");
        idle();
        clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登出成功: "));
        // The neutral button logs out: the logout script gets an empty string.
        assertEquals("out('')", lastScript());

        AppActivity.login("ok('%s','%s')", "out('%s')");
        idle();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败: "));
        // A cancelled login sends no script, so only the success and logout lines remain: 2.
        assertEquals(2, scripts().size());
    }

    /** Unpaid is all the stand-in answers; paid only as test code sets it. */
    @Test
    public void payUnpaidAndPaid() {
        AppActivity.pay("paid(%s)", "gem60", "60 gems", "6");
        idle();
        // An unpaid answer reaches the script as 0, a paid one below as 1.
        assertEquals("paid(0)", lastScript());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败: "));

        PaidSdkManager.use(true);
        try {
            AppActivity.pay("paid(%s)", "gem60", "60 gems", "6");
            idle();
        } finally {
            // The shared instance is static and would stay paid for later tests, so the finally
            // restores it even if pay throws.
            PaidSdkManager.use(false);
        }
        assertEquals("paid(1)", lastScript());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    /** Watched, closed early, and an activity that is finishing. */
    @Test
    public void rewardAd() {
        AppActivity.openRewardAd("ad(%s)");
        idle();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Positive watches the ad to its reward, giving 1; negative closes it early, giving 0.
        assertEquals("ad(1)", lastScript());

        AppActivity.openRewardAd("ad(%s)");
        idle();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ad(0)", lastScript());

        activity.finish();
        AppActivity.openRewardAd("ad(%s)");
        idle();
        // No button is clicked after finish, yet a third 0 is logged: a finishing activity answers
        // 0 at once.
        assertEquals(List.of("ad(1)", "ad(0)", "ad(0)"), scripts());
    }

    @Test
    public void userInfoOfTheSignedInUser() {
        String uid = signIn();
        AppActivity.fetchUserInfo("user(%s,%s)");
        idle();
        assertEquals("user(" + uid + "," + UserManager.getInstance().getUserData() + ")", lastScript());
        assertTrue(UserManager.getInstance().getUserData().contains("\"userId\":" + uid));
    }

    @Test
    public void roleReportsReachTheSdkInOrder() {
        AppActivity.updateRole("r1", "Ann", "5", "s1", "East", "x");
        AppActivity.enterServer("s2", "West", "r2", "Bob", "6", "y");
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SdkManager");
        assertEquals("updateRole roleId=r1 roleName=Ann roleLevel=5 serverId=s1 serverName=East extData=x", logs.get(0).msg);
        // enterServer takes the server first and the role after, while updateRole takes them the
        // other way round; the log names every argument, so a swapped one shows here.
        assertEquals("enterServer serverId=s2 serverName=West roleId=r2 roleName=Bob roleLevel=6 extData=y", logs.get(1).msg);
    }

    /** The image is saved under share/ and goes to the system share; a failed load reports 0. */
    @Test
    public void shareSavesImageAndStartsSystemShare() throws Exception {
        // Gives the system share a target app that accepts several images at once.
        installApp("com.example.gallery", Intent.ACTION_SEND_MULTIPLE);
        AppActivity.share("shared(%s)", "Title", base + "/pic.png", "Content");
        // share answers only after the image is fetched, so the test polls instead of idling once.
        await(() -> !scripts().isEmpty());
        assertEquals("shared(1)", lastScript());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Content", send.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cjdms.csf.muzi.fileprovider", uris.get(0).getAuthority());
        // The URI's last segment names the saved file under share/ in the external cache, which
        // must not be empty.
        assertTrue(new File(activity.getExternalCacheDir(), "share/" + uris.get(0).getLastPathSegment()).length() > 0);

        // The server has no context for this path and answers 404, so the load fails and the
        // script gets 0.
        AppActivity.share("shared(%s)", "Title", base + "/missing.png", "Content");
        await(() -> scripts().size() == 2);
        assertEquals("shared(0)", lastScript());
    }

    /** WeChat absent, then present with the title and content in their places, then a failed load. */
    @Test
    public void shareWechat() throws Exception {
        AppActivity.shareWechat("wx(%s)", "Title", base + "/pic.png", "Content");
        await(() -> !scripts().isEmpty());
        // No app with the target package is installed yet, so the answer is 0 although the image
        // loads.
        assertEquals("wx(0)", lastScript());

        installApp("com.tencent.mm", Intent.ACTION_SEND);
        AppActivity.shareWechat("wx(%s)", "Title", base + "/pic.png", "Content");
        await(() -> scripts().size() == 2);
        assertEquals("wx(1)", lastScript());
        // The send goes straight to com.tencent.mm, with no chooser around it.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Content", send.getStringExtra(Intent.EXTRA_TEXT));

        AppActivity.shareWechat("wx(%s)", "Title", base + "/missing.png", "Content");
        // Each await waits for its own count of scripts, so an earlier answer cannot satisfy it.
        await(() -> scripts().size() == 3);
        assertEquals("wx(0)", lastScript());
    }

    /** The APK lands in the external cache and the installer starts; a 404 starts nothing. */
    @Test
    public void downloadApkStartsInstaller() throws Exception {
        AppActivity.downloadApk(base + "/game.apk");
        // The installer is started from the application context, so the test watches the
        // application's started activities; peek leaves the intent for the next line.
        await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // cache is the root name from the file provider's paths; game.apk is the URL's last
        // segment.
        assertEquals("content://com.cjdms.csf.muzi.fileprovider/cache/game.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(APK, Files.readAllBytes(new File(activity.getExternalCacheDir(), "game.apk").toPath()));

        AppActivity.downloadApk(base + "/missing.apk");
        // A 404 is only logged, so that log is the sign the second download has ended.
        await(() -> !ShadowLog.getLogsForTag("DownloadAndInstallApk").isEmpty());
        // getNextStartedActivity above took the first intent off the list, so null means this
        // download started nothing.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    /**
     * Accepts the login dialog and gives the uid UserManager now holds, in the decimal form the
     * scripts carry.
     */
    private String signIn() {
        AppActivity.login("ok('%s','%s')", "out('%s')");
        idle();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        return Integer.toString(UserManager.getInstance().getUserId());
    }

    /**
     * Registers an activity of the package with a filter for images on the given action;
     * CATEGORY_DEFAULT is needed for implicit intents to match it.
     */
    private void installApp(String packageName, String action) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Every request to the path gets 200 and the whole body with its exact length; closing the
     * body stream ends the exchange.
     */
    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Built fresh from the bridge's log on each call, so it holds every script of the current test
     * in order.
     */
    private static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    private static String lastScript() {
        List<String> scripts = scripts();
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    /**
     * Robolectric's main looper runs posted work only when asked; this runs everything queued so
     * far.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds, idling each round so results posted to
        // the main looper are delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
