/*
 * Exercises LCXSDK.checkAppUpdate end to end against a local HttpServer that serves a fixed
 * 50,000-byte APK, so downloads, MD5 checks, installs and resumed transfers run without the
 * network. serve answers whole-file and ranged requests, and through cut and sized it can break a
 * transfer off or leave out its length. ranges records every Range header the downloader sends.
 * check starts the blocking call on a game thread and waits for a new update dialog, download
 * clicks Update and runs the started DownloadService by hand, and assertInstalls reads the
 * installer intent's content back. urlType 0 is tested as a store update, 1 as a download and 2 as
 * a web link.
 */
package com.obtarel.lcx.android.nativeplugin;

import static com.obtarel.lcx.android.nativeplugin.TestGame.text;
import static com.obtarel.lcx.android.nativeplugin.TestGame.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.update.DownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobsTest {
    private static final byte[] APK = new byte[50_000];

    static {
        // The seed 7 makes the bytes, and so their MD5, the same on every run.
        new Random(7).nextBytes(APK);
    }

    /**
     * The server's handlers run on this pool, so serve works on other threads while the test
     * thread idles the main looper.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Server threads write this list and the test thread reads it, hence a concurrent list. cut
     * and sized are volatile for the same reason.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private volatile int cut;
    private volatile boolean sized = true;
    private HttpServer server;
    private String url;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        activity = TestGame.start().get();
        // Allows the app to request package installs under Robolectric, so the install path can
        // start its intent.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges, and shutdownNow interrupts
        // any handler still running.
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * The APK (206 from a Range start); while cut is set, a whole-file answer breaks off there, and
     * while sized is unset it comes without a length.
     */
    private void serve(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Stripping every non-digit from the header leaves the start offset, so bytes=20000- gives
        // 20000. Only the open form bytes=N- yields a single number, and that is the form the
        // resume tests expect.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        if (range != null) {
            ranges.add(range);
            // A resume from 20000 is answered as bytes 20000-49999/50000.
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
        }
        // A length of 0 makes HttpServer send the body chunked with no Content-Length, which is
        // how sized=false hides the size. A 206 answer always declares the remaining length, 50000
        // minus from.
        exchange.sendResponseHeaders(range == null ? 200 : 206, range == null && !sized ? 0 : APK.length - from);
        OutputStream out = exchange.getResponseBody();
        // With cut at 20000, a whole-file answer writes only the first 20000 bytes. Ranged answers
        // always send the rest of the file.
        out.write(APK, from, range == null && cut > 0 ? cut : APK.length - from);
        out.flush();
        if (range == null && cut > 0) {
            throw new IOException("cut"); // the server drops the connection
        }
        out.close();
    }

    /** Calls checkAppUpdate and waits for its dialog. */
    private FutureTask<String> check(int urlType, boolean canSkip, String md5) throws Exception {
        // An earlier dialog stays the latest, so the wait looks for a different dialog, not just
        // any showing one.
        Dialog before = ShadowDialog.getLatestDialog();
        String json = new JSONObject().put("downloadUrl", url).put("urlType", urlType)
                .put("canSkip", canSkip).put("md5", md5).put("description", "Version 2").toString();
        FutureTask<String> task = GameThread.start(() -> LCXSDK.checkAppUpdate(activity, json));
        GameThread.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(),
                "the update dialog");
        return task;
    }

    private static String md5() throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads leading zeros to give 32 lower-case
        // hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));
    }

    private static JSONObject answer(FutureTask<String> task) throws Exception {
        return new JSONObject(GameThread.await(task));
    }

    /**
     * Robolectric's package manager resolves no activity for a view intent unless one is
     * registered. This registers a handler for ACTION_VIEW on exactly this uri.
     */
    private void resolves(String uri) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), viewer);
    }

    private Intent nextStarted(boolean service) throws Exception {
        // A one-slot array keeps the intent the lambda found, because a lambda cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        // Each getNext call removes the intent it returns, so the one found is kept here rather
        // than read a second time.
        GameThread.idleUntil(() -> (next[0] = service ? shadowOf(activity.getApplication()).getNextStartedService()
                : shadowOf(activity).getNextStartedActivity()) != null, service ? "a started service" : "a started activity");
        return next[0];
    }

    /** Clicks Update and runs the DownloadService it starts as the system would. */
    private Intent download() throws Exception {
        view(R.id.update_button_positive).performClick();
        Intent service = nextStarted(true);
        // Robolectric only records a started service and does not run it. Flags 0 and start id 1
        // run its command as a first start.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        return service;
    }

    private void assertInstalls() throws Exception {
        Intent install = nextStarted(false);
        // The installer receives the APK through the app's own content provider with read
        // permission, not as a file path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(activity.getPackageName() + ".lcxfileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver checks that the provider serves the whole
        // downloaded file, byte for byte.
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(APK, in.readAllBytes());
        }
    }

    @Test
    public void forcedStoreUpdateOpensStoreElseBrowserAndNeverAnswers() throws Exception {
        resolves(url);
        // urlType 0 with canSkip false gives a forced update that has no skip button.
        FutureTask<String> task = check(0, false, null);
        assertEquals(View.GONE, view(R.id.update_button_negative).getVisibility());
        // Update opens the download url in the viewer registered above.
        view(R.id.update_button_positive).performClick();
        assertEquals(url, nextStarted(false).getDataString());

        // The install button opens this package's store page instead.
        String market = "market://details?id=" + activity.getPackageName();
        resolves(market);
        view(R.id.update_button_install).performClick();
        assertEquals(market, nextStarted(false).getDataString());
        // A forced store update never answers the game, so its call stays blocked.
        assertFalse(task.isDone());
    }

    @Test
    public void webLinkSkipAnswersOkAndUpdateOpensBrowser() throws Exception {
        resolves(url);
        // Skipping a web-link update answers OK and opens nothing.
        FutureTask<String> skipped = check(2, true, null);
        view(R.id.update_button_negative).performClick();
        assertEquals("OK", answer(skipped).getString("value"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Update answers OK and opens the url.
        FutureTask<String> updated = check(2, true, null);
        view(R.id.update_button_positive).performClick();
        assertEquals("OK", answer(updated).getString("value"));
        assertEquals(url, nextStarted(false).getDataString());
    }

    @Test
    public void downloadShowsProgressAndInstallsOnlyWithMatchingMd5() throws Exception {
        // A skippable download whose digest is not the APK's.
        FutureTask<String> skipped = check(1, true, "00000000000000000000000000000000");
        download();
        // The skippable call answers OK, and the download still runs to 100 percent.
        assertEquals("OK", answer(skipped).getString("value"));
        GameThread.idleUntil(() -> "100%".equals(text(R.id.update_dialog_percent)), "the whole download");
        // With the wrong digest, no installer is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A forced download with the right digest.
        check(1, false, md5());
        download();
        assertInstalls();
        assertEquals("100%", text(R.id.update_dialog_percent));
        // 50,000 bytes shows as 48K, because 50000 / 1024 is 48.8 and the display keeps whole
        // kilobytes.
        assertEquals("48K / 48K", text(R.id.update_dialog_size));
        assertEquals(View.VISIBLE, view(R.id.update_install_parent).getVisibility());
    }

    /** A forced download that the server breaks off: answers the error, and leaves part of the file. */
    private long brokenDownload() throws Exception {
        // The first whole-file answer stops after 20,000 bytes and drops the connection.
        cut = 20_000;
        FutureTask<String> task = check(1, false, md5());
        // The service intent names the file it writes under KeyDownloadPATH, so the partial file
        // can be measured afterwards.
        File file = new File(download().getStringExtra("KeyDownloadPATH"));
        // A forced download that fails answers the game with CORE_UNDEFINED_ERROR.
        assertEquals("CORE_UNDEFINED_ERROR", answer(task).getString("errorCode"));
        long partial = file.length();
        // Some of the file, but not all of it, is left on disk to resume from.
        assertTrue(partial > 0 && partial < APK.length);
        // Later whole-file requests get the complete file again.
        cut = 0;
        return partial;
    }

    @Test
    public void brokenDownloadRestartsOnConnectivityChangeAndResumes() throws Exception {
        long partial = brokenDownload();
        // A connectivity change makes the app start DownloadService again for the broken file.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent restart = nextStarted(true);
        // The restart is run as the service's second command, start id 2.
        Robolectric.buildService(DownloadService.class, restart).create().startCommand(0, 2);
        assertInstalls();
        // Exactly one ranged request was made, starting at the bytes already on disk, so only the
        // missing part was fetched.
        assertEquals(List.of("bytes=" + partial + "-"), ranges);
    }

    @Test
    public void partialDownloadResumesWhenTheSizeIsUnknown() throws Exception {
        long partial = brokenDownload();
        // From here on, whole-file answers come without a length, yet the partial file is still
        // resumed from where it stopped.
        sized = false;
        check(1, false, md5());
        download();
        assertInstalls();
        assertEquals(List.of("bytes=" + partial + "-"), ranges);
    }

    @Test
    public void configurationChangeResizesUpdateDialog() throws Exception {
        // Only downloadUrl and canSkip are given, with no urlType or md5.
        String json = new JSONObject().put("downloadUrl", url).put("canSkip", true).toString();
        GameThread.start(() -> LCXSDK.checkAppUpdate(activity, json));
        // The updater has the file size and has posted its dialog, which is not made yet.
        GameThread.waitUntil(() -> !shadowOf(Looper.getMainLooper()).isIdle(), "the file size");
        // The configuration change arrives after the dialog has been posted but before it is
        // built. It must not fail, and the dialog still appears afterwards.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        GameThread.idleUntil(() -> ShadowDialog.getLatestDialog() != null, "the update dialog");

        // The screen becomes 600dp wide, and 80 percent of 600 at the default density is 480
        // pixels.
        RuntimeEnvironment.setQualifiers("w600dp-h400dp");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        View root = (View) view(R.id.update_dialog_title).getParent();
        assertEquals(480, root.getLayoutParams().width);
    }
}
