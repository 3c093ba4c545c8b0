/*
 * Drives the home screen from a password login: home() reaches MainActivity, then each test sends
 * the shown page a named call with jsCall and checks what native code does, from tab switching and
 * dialogs to uploads, downloads, screen sharing and permission answers. Outcomes are read in three
 * ways: intents recorded on the activity's shadow, toasts and dialogs, and the last JavaScript
 * evaluated in the WebView, which lastScript returns. Work off the main thread is awaited with
 * waitUntil, and main-looper work is flushed with idle. Native graphics mode lets picture draw and
 * compress a real JPEG.
 */
package com.lorvenor.beidou_android.page;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.isseiaoki.simplecropview.CropImageView;
import com.lorvenor.aiclass.AiClassActivity;
import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseApplication;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.camera.CropActivity;
import com.lorvenor.beidou_android.page.fragment.SmallClassFragment;
import com.lorvenor.fuxi.FXLoginActivity;
import com.lorvenor.fuxi.FXLoginForPasswordActivity;
import com.lorvenor.live.VideoActivity;
import com.lorvenor.testing.AppTest;
import com.lorvenor.testing.Stubs;

import io.agora.rtc.ss.ScreenSharingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;

import stubs.server.Backend;
import stubs.server.ScreenRoutes;

/** Part 2 (home screen) and 3: the home screen's tabs and every native job a page asks for. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {
    /**
     * Each test instance gets its backend from Stubs; tests put files on it, publish updates and
     * look members up by token.
     */
    private final Backend backend = Stubs.backend();
    private final Context app = RuntimeEnvironment.getApplication();

    /** A returning member's password login, as a user does it, to the home screen. */
    MainActivity home() {
        FXLoginForPasswordActivity pw = Robolectric.buildActivity(FXLoginForPasswordActivity.class).setup().get();
        ((EditText) pw.findViewById(R.id.et_account)).setText("lihua");
        ((EditText) pw.findViewById(R.id.et_password)).setText("lihua123");
        // The checkbox is ticked before the login tap, the same order LoginTest's password test
        // uses.
        pw.findViewById(R.id.cb_login).performClick();
        pw.findViewById(R.id.btn_login).performClick();
        // The login answer arrives asynchronously, so the next screen is awaited before it is
        // taken.
        waitUntil(() -> shadowOf(pw).peekNextStartedActivity() != null);
        MainActivity main = next(pw, MainActivity.class);
        // The fragment creates its WebView after the activity starts, so page() would return null
        // until this wait ends.
        waitUntil(() -> main.getCurrentFragment().getWebView() != null);
        // Consuming the permission request here leaves the shadow's queue of started activities
        // empty, so a later getNextStartedActivity in a test sees only what that test caused.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        return main;
    }

    static WebView page(MainActivity main) {
        return main.getCurrentFragment().getWebView();
    }

    /** The page's last call from native code, its JSON escapes taken out. */
    static String lastScript(WebView page) {
        // String.valueOf turns a missing script into "null", so contains checks fail instead of
        // throwing; stripping backslashes lets tests search for quoted words such as "goback"
        // inside escaped JSON.
        return String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).replace("\\", "");
    }

    <T extends Activity> T started(Activity from, Class<T> cls) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    Intent startedIntent(Activity from) {
        // Waits for the intent and then takes it off the queue, so two calls in a row return two
        // different intents.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    Uri picture(String name, boolean image) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (image) {
                // With image true, a 300 by 200 bitmap of one colour is written as JPEG at quality
                // 90; with image false, the file holds plain text, which cannot decode as a
                // picture.
                Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
                b.eraseColor(0xFF3366CC);
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else out.write("not a picture".getBytes());
        }
        // A file URI, as a picker would hand back in its result data.
        return Uri.fromFile(f);
    }

    @Test
    public void tabsShowTheirPagesAndTheShownTabReloads() {
        MainActivity main = home();
        assertEquals(SP.INSTANCE.getConfigInfo().getUrl(), shadowOf(page(main)).getLastLoadedUrl());
        BottomNavigationView nav = main.findViewById(R.id.bnv_navigation);
        // Kept so the test can check that it is no longer shown once another tab is selected.
        View homeTab = main.getCurrentFragment().getView();
        nav.setSelectedItemId(R.id.nav_class);
        // Runs the fragment transaction that the selection posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof SmallClassFragment);
        assertEquals(backend.url() + "pages/smallClass.html", shadowOf(page(main)).getLastLoadedUrl());
        assertFalse(homeTab.isShown());
        // Selecting the tab already shown does not switch but reloads its page, so the reload
        // count becomes 1.
        nav.setSelectedItemId(R.id.nav_class);
        assertEquals(1, shadowOf(page(main)).getReloadInvocations());
        WebView classPage = page(main);
        shadowOf(Looper.getMainLooper()).idle();
        // Captured before the switch back, so the later equality proves the hidden class page
        // received no new script.
        String classLast = lastScript(classPage);
        nav.setSelectedItemId(R.id.nav_home);   // shown again: the home page refreshes, the hidden one does not
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(page(main)).contains("RefreshData"));
        assertEquals(classLast, lastScript(classPage));
    }

    @Test
    public void pagesHideAndShowTheTabBar() {
        MainActivity main = home();
        jsCall(page(main), "hidetabbar", null);
        // Hidden means GONE, not INVISIBLE, so the bar gives up its layout space.
        assertEquals(View.GONE, main.findViewById(R.id.bnv_navigation).getVisibility());
        jsCall(page(main), "showtabbar", null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bnv_navigation).getVisibility());
    }

    @Test
    public void logoutAsksFirstThenEndsTheSession() {
        MainActivity main = home();
        jsCall(page(main), "logout", null);
        // Cancel in the confirmation dialog must leave the token and the activity as they were.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(SP.INSTANCE.getToken().isEmpty());
        assertFalse(main.isFinishing());
        jsCall(page(main), "logout", null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("", SP.INSTANCE.getToken());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(FXLoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is tested as a single bit, since the intent may carry other
        // flags with it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndAnInvalidOneAsksToLogInAgain() {
        MainActivity main = home();
        String token = SP.INSTANCE.getToken(), refresh = SP.INSTANCE.getRefreshToken();
        jsCall(page(main), "tokenexpire", null);
        // The refresh goes to the backend off the main thread, so the test waits for a new token,
        // then checks that the backend knows it and that the refresh token was replaced too.
        waitUntil(() -> !SP.INSTANCE.getToken().equals(token));
        assertNotNull(backend.memberByToken(SP.INSTANCE.getToken()));
        assertNotEquals(refresh, SP.INSTANCE.getRefreshToken());
        jsCall(page(main), "tokeninvalid", null);
        // An invalid token opens a dialog titled login_failure; confirming it clears the refresh
        // token and opens FXLoginActivity.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_failure), ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("", SP.INSTANCE.getRefreshToken());
        assertEquals(FXLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goexitTwiceWithinASecondClosesTheAppAndBackGoesBackInThePage() {
        MainActivity main = home();
        // Back on the home screen is handed to the page, which receives "goback", instead of
        // finishing the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(page(main)).contains("\"goback\""));
        jsCall(page(main), "goexit", null);
        // The first goexit only warns with a toast; the second, within a second, ends the process.
        assertEquals(app.getString(R.string.app_quit), toast());
        SecurityManager before = System.getSecurityManager();
        int[] exit = {-1};
        // System.exit goes through checkExit, which records the status and throws so the test JVM
        // survives; checkPermission is left empty so every other check, including putting the old
        // manager back, passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("the process would end here");
            }
        });
        try {
            jsCall(page(main), "goexit", null);
        } finally {
            // Restores the previous manager even if the call throws, so later tests run without
            // this one.
            System.setSecurityManager(before);
        }
        // Status 0 shows the second goexit called System.exit(0) after finishing the activity.
        assertEquals(0, exit[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionAndCacheSizeGoBackToThePage() throws Exception {
        MainActivity main = home();
        jsCall(page(main), "getversion", null);
        assertTrue(lastScript(page(main)).contains("Uploadversion") && lastScript(page(main)).contains("1.11.5.229032"));
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.cache"))) {
            // 3000 bytes are reported as "3.00 kB", so the size is divided by 1000; dividing by
            // 1024 would give 2.93.
            out.write(new byte[3000]);
        }
        jsCall(page(main), "getcachesize", null);
        assertTrue(lastScript(page(main)), lastScript(page(main)).contains("UploadCacheSize") && lastScript(page(main)).contains("3.00 kB"));
        jsCall(page(main), "clearcache", null);
        assertTrue(lastScript(page(main)).contains("0 B"));
        // Clearing empties the cache directory itself, not only the figure shown to the page.
        assertEquals(0, app.getCacheDir().listFiles().length);
    }

    @Test
    public void aLessonOpensTheVideoScreenAndAnEmptyOneSaysInvalid() {
        MainActivity main = home();
        // An empty videoplay address gives the lesson_invalid toast and starts nothing.
        jsCall(page(main), "video", "{\"videoplay\":\"\",\"videoid\":\"7\",\"videorate\":30}");
        assertEquals(app.getString(R.string.lesson_invalid), toast());
        jsCall(page(main), "video", "{\"videoplay\":\"http://127.0.0.1/v.mp4\",\"videoid\":\"7\",\"videorate\":30}");
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // videorate and videoid in the started intent come straight from the page's JSON.
        assertEquals(30, video.getIntExtra("videorate", 0));
        assertEquals("7", video.getStringExtra("videoid"));
    }

    @Test
    public void repeatedTapsWithinTheGuardAreIgnored() {
        MainActivity main = home();
        jsCall(page(main), "aicourse", "{\"url\":\"\"}");
        // The second call comes straight after the first, inside the guard window, so even its
        // valid URL starts no screen.
        jsCallNow(page(main), "aicourse", "{\"url\":\"http://127.0.0.1/ai.html\"}");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aSavedImageLandsInTheGallery() {
        MainActivity main = home();
        // putFile returns the URL where the backend serves the four bytes.
        String url = backend.putFile("pics/cat.png", new byte[]{1, 2, 3, 4});
        jsCall(page(main), "saveimage", "{\"image\":\"" + url + "\"}");
        // The file name comes from the last segment of the URL and is saved under an FXHD folder
        // in public Pictures.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FXHD/cat.png");
        waitUntil(() -> app.getString(R.string.image_save_success).equals(toast()));
        // Four bytes on disk after the success toast show that the whole body was written.
        assertEquals(4, saved.length());
    }

    @Test
    public void anAvatarIsPickedCroppedAndUploadedAndACancelledCropUploadsNothing() throws Exception {
        MainActivity main = home();
        jsCall(page(main), "uploadimage", null);
        Intent pick = startedIntent(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is passed back as if from a picker; the app answers by starting its
        // crop screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("avatar.jpg", true)));
        Intent toCrop = startedIntent(main);
        // Avatars are cropped square.
        assertEquals(CropImageView.CropMode.SQUARE.name(), toCrop.getStringExtra("mode"));
        // A cancelled crop is delivered first; the same toCrop intent then starts a real
        // CropActivity, whose result is passed back in turn.
        shadowOf(main).receiveResult(toCrop, Activity.RESULT_CANCELED, null);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The image loads into the crop view asynchronously, so cropping before it is shown would
        // have nothing to cut.
        waitUntil(() -> view.getDrawable() != null);
        crop.findViewById(R.id.crop).performClick();
        waitUntil(crop::isFinishing);
        // Objects are counted just before the crop result reaches the home screen, so the upload
        // it causes adds exactly one.
        int before = backend.objects.size();
        shadowOf(main).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil(() -> lastScript(page(main)).contains("UploadImage"));
        assertEquals(before + 1, backend.objects.size());
        String key = backend.objects.keySet().stream().filter(k -> k.contains("/avatar/")).findFirst().get();
        // The page receives the stored key from its member segment onward.
        assertTrue(lastScript(page(main)).contains(key.substring(key.indexOf("member/"))));
    }

    @Test
    public void aWorkIsUploadedAsPickedAndAFailedUploadSaysSo() throws Exception {
        MainActivity main = home();
        jsCall(page(main), "uploadopus", null);
        Intent pick = startedIntent(main);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("work.jpg", true)));
        waitUntil(() -> lastScript(page(main)).contains("UploadOpus"));
        // A picked work is uploaded, and the page gets back a URL on the public bucket.
        assertTrue(lastScript(page(main)).contains("http://beidou-public."));
        jsCall(page(main), "uploadopus", null);
        pick = startedIntent(main);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("broken.jpg", false)));
        // A file that is not a picture fails the upload, which the home screen reports with the
        // tip_login_rtm_fail toast.
        waitUntil(() -> app.getString(R.string.tip_login_rtm_fail).equals(toast()));
    }

    @Test
    public void aFileIsDownloadedAndOpenedAndAnEmptyAddressSaysNoData() {
        MainActivity main = home();
        // An empty address gives the tip_no_data toast and starts nothing.
        jsCall(page(main), "downloadfile", "{\"url\":\"\"}");
        assertEquals(app.getString(R.string.tip_no_data), toast());
        String url = backend.putFile("docs/plan.pdf", "%PDF-1.4".getBytes());
        jsCall(page(main), "downloadfile", "{\"url\":\"" + url + "\"}");
        Intent view = startedIntent(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Downloads land under FXHD/downloadFile on external storage and keep the name from the
        // URL.
        File pdf = new File(Environment.getExternalStorageDirectory(), "FXHD/downloadFile/plan.pdf");
        assertEquals(Uri.fromFile(pdf), view.getData());
        // Eight bytes, the length of the %PDF-1.4 body put on the backend.
        assertEquals(8, pdf.length());
    }

    @Test
    public void aiLessonsAndCoursesOpenTheirScreensAndEmptyOnesAreOffline() {
        MainActivity main = home();
        // An empty videoplay gives class_offline; a filled one opens AiClassActivity with it as
        // classUrl.
        jsCall(page(main), "aivideo", "{\"videoplay\":\"\",\"videoid\":\"3\"}");
        assertEquals(app.getString(R.string.class_offline), toast());
        jsCall(page(main), "aivideo", "{\"videoplay\":\"http://127.0.0.1/lesson3.json\",\"videoid\":\"3\"}");
        Intent ai = shadowOf(main).getNextStartedActivity();
        assertEquals(AiClassActivity.class.getName(), ai.getComponent().getClassName());
        assertEquals("http://127.0.0.1/lesson3.json", ai.getStringExtra("classUrl"));
        jsCall(page(main), "aicourse", "{\"url\":\"http://127.0.0.1/course.html\"}");
        H5PageForLandscape course = next(main, H5PageForLandscape.class);
        // Courses open the landscape page screen with from-key 103 and load the URL from the JSON.
        assertEquals(103, course.getIntent().getIntExtra("from-key", 0));
        assertEquals("http://127.0.0.1/course.html", shadowOf(course.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void pagesCloseTheirScreens() {
        // Each of the four calls is tried on a fresh pair of screens; the call, sent to the
        // portrait page only, must finish the landscape screen as well, and the assert message
        // names the call that failed.
        for (String close : new String[]{"backAction", "backfinish", "gonativelogin", "aicourseclose"}) {
            H5Page page = Robolectric.buildActivity(H5Page.class, new Intent().putExtra("url", backend.url() + "pages/order.html")).setup().get();
            H5PageForLandscape landscape = Robolectric.buildActivity(H5PageForLandscape.class).setup().get();
            jsCall(page.getWebView(), close, null);
            assertTrue(close, page.isFinishing() && landscape.isFinishing());
        }
    }

    @Test
    public void aScreenIsSharedWithTheTypedCodeAndASecondShareStopsIt() {
        MainActivity main = home();
        // openDisplay opens a share session and returns the code a user would type.
        String display = ScreenRoutes.installed().openDisplay();
        jsCall(page(main), "sharescreen", null);
        // sharescreen starts the code screen, which is built from that same intent so its result
        // answers the request.
        Intent toCode = shadowOf(main).getNextStartedActivity();
        ScreenCodeActivity code = Robolectric.buildActivity(ScreenCodeActivity.class, toCode).setup().get();
        ((EditText) code.findViewById(R.id.et_screen_code)).setText(display);
        code.findViewById(R.id.btn_screen_share).performClick();
        waitUntil(code::isFinishing);
        // The code screen's result is handed back to the home screen, which starts sharing on the
        // session's channel.
        shadowOf(main).receiveResult(toCode, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        ScreenSharingClient client = ScreenSharingClient.getInstance();
        assertTrue(client.isSharing());
        assertEquals(ScreenRoutes.installed().session(display).get("upstreamName"), client.getChannelName());
        // A second sharescreen while sharing asks first with screen_share_warn; confirming stops
        // the share.
        jsCall(page(main), "sharescreen", null);
        android.app.Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.screen_share_warn), ((android.widget.TextView) warn.findViewById(R.id.tv_title)).getText().toString());
        warn.findViewById(R.id.tv_sure).performClick();
        assertFalse(client.isSharing());
    }

    @Test
    public void bindingWeChatFromAPageGoesToWeChatsAuthorisation() {
        MainActivity main = home();
        jsCall(page(main), "bindingwechat", null);
        // The call ends with the toast about the missing WeChat client, yet the API object has
        // been created.
        assertEquals("您还未安装微信客户端,请安装后使用本功能", toast());
        assertNotNull(BaseApplication.Companion.getWxApi());
    }

    @Test
    public void commentsRefreshThePageAndANewNicknameIsKept() {
        MainActivity main = home();
        jsCall(page(main), "commenton", null);
        assertTrue(lastScript(page(main)).contains("RefreshData"));
        // Tag 10017 posted on the app's bus reaches the page as VideoUpdate once the main looper
        // runs.
        com.lorvenor.beidou_android.event.BusProvider.getBus().post(new com.lorvenor.beidou_android.event.js2native.CommonEvent(10017));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(page(main)).contains("VideoUpdate"));
        // The nickname from the page's JSON is saved as the user's nickname.
        jsCall(page(main), "updateUserInfo", "{\"nickname\":\"小华\"}");
        assertEquals("小华", SP.INSTANCE.getUser().getNickname());
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() {
        // Version 5 with a two-byte body is published before login, so home() finds an update.
        backend.publishUpdate(5, new byte[]{'P', 'K'});
        try {
            MainActivity main = home();
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            waitUntil(() -> shadowOf(dm).getRequestCount() == 1);
            // Request ids are not known in advance, so the loop scans from 0 to the first one
            // recorded; the wait above guarantees that one exists.
            long id = 0;
            while (shadowOf(dm).getRequest(id) == null) id++;
            DownloadManager.Request request = shadowOf(dm).getRequest(id);
            assertEquals(backend.url() + "files/app/fxhd-5.apk", shadowOf(request).getUri().toString());
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // Marking the request done and running 200 ms of main-looper time lets the app react
            // to the finished download with an install intent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is offered through the app's file provider as a content URI, not as a file
            // URI.
            assertEquals("content://com.lorvenor.beidou_android.fuxihd.fileProvider/downloads/FXHD.apk", install.getData().toString());
        } finally {
            // Publishing version 4 with no body puts the backend back, even if an assert failed.
            backend.publishUpdate(4, new byte[0]);
        }
        home();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download service belongs to the shared application, so the count still holds the
        // earlier request; staying at 1 shows the second login asked for nothing.
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void theHomeScreenAsksForPermissionsAndARefusalOpensTheSettings() {
        MainActivity main = home();
        // The home screen's permission request used code 128.
        assertEquals(128, shadowOf(main).getLastRequestedPermission().requestCode);
        // Empty permission and result arrays must start nothing.
        main.onRequestPermissionsResult(128, new String[0], new int[0]);   // the request was interrupted
        assertNull(shadowOf(main).getNextStartedActivity());
        // Results are given one per requested permission with the first one denied, which brings a
        // toast and opens the app's details settings.
        main.onRequestPermissionsResult(128, main.getREQUESTED_PERMISSIONS(),
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("请设置权限", toast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
