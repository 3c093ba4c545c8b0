/*
 * Covers each way into the app from the launcher: phone number with SMS code, password, and WeChat
 * authorisation with phone binding, plus the build-info dialog. Helpers build the screens as a
 * user reaches them: launch checks the launcher intent, openCodeScreen and codeScreen get to the
 * code screen, and logIn leaves a member's session for other tests to reuse. Progress is read from
 * the next started activity, toasts and dialogs, and server answers are awaited with waitUntil.
 * newPhone gives numbers not used earlier in the run, so each such phone starts with no member and
 * no pending code.
 */
package com.lorvenor.fuxi;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseApplication;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.event.IBus;
import com.lorvenor.beidou_android.hohodraw.wxapi.WXEntryActivity;
import com.lorvenor.beidou_android.login.BindWXActivity;
import com.lorvenor.beidou_android.login.LoginForAuthActivity;
import com.lorvenor.beidou_android.page.EditUserInfoActivity;
import com.lorvenor.beidou_android.page.H5Page;
import com.lorvenor.beidou_android.page.MainActivity;
import com.lorvenor.beidou_android.utils.UserHelper;
import com.lorvenor.testing.AppTest;
import com.lorvenor.testing.Stubs;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.Backend;

/** Part 1 and 2: the launcher and each way of logging in, against the backend stand-in. */
public class LoginTest extends AppTest {
    /**
     * Starts at 10,000,000 plus an offset from the clock: an offset of 1,234,567 starts it at
     * 11,234,567, and the first newPhone then returns 13911234568. The offset changes with the
     * clock, so a new run usually starts elsewhere.
     */
    private static final AtomicInteger PHONES = new AtomicInteger(10_000_000 + (int) (System.nanoTime() % 80_000_000));
    private final Backend backend = Stubs.backend();
    private final Context app = RuntimeEnvironment.getApplication();

    static String newPhone() {
        // Three digits plus the eight-digit counter make an eleven-digit mobile number.
        return "139" + PHONES.incrementAndGet();
    }

    FXLoginActivity launch() {
        // Taking the package's launch intent checks the manifest's launcher, not just the class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FXLoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(FXLoginActivity.class, launch).setup().get();
    }

    /** The phone screen: the number typed, the protocol ticked, the code button tapped. */
    LoginForAuthActivity openCodeScreen(String phone) {
        FXLoginActivity login = launch();
        ((EditText) login.findViewById(R.id.etLoginInputPhone)).setText(phone);
        login.findViewById(R.id.cb_login).performClick();
        login.findViewById(R.id.btnCode).performClick();
        // Asking for a code finishes the phone screen as it moves on.
        assertTrue(login.isFinishing());
        return next(login, LoginForAuthActivity.class);
    }

    /** The code screen once the code was sent. */
    LoginForAuthActivity codeScreen(String phone) {
        LoginForAuthActivity auth = openCodeScreen(phone);
        // Both must hold: the backend issued a code and the app showed its success toast.
        waitUntil(() -> backend.smsCode(phone) != null && app.getString(R.string.tip_obtain_sms_success).equals(toast()));
        return auth;
    }

    static void typeCode(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.vcLoginInputCode)).setText(code);
    }

    static <T extends Activity> T waitNext(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** A session of a returning member, as a phone login leaves it. */
    static String logIn(Backend backend, String phone) {
        // A throwaway instance lets this static helper use the instance helpers, with their own
        // backend and app fields.
        LoginForAuthActivity auth = new LoginTest().codeScreen(phone);
        typeCode(auth, backend.smsCode(phone));
        // Waits until the stored token belongs to a member with this phone, not just any session;
        // the empty loop after it drains the started activities, so the caller's next
        // getNextStartedActivity does not see the screens this login opened.
        waitUntil(() -> backend.memberByToken(SP.INSTANCE.getToken()) != null
                && phone.equals(backend.memberByToken(SP.INSTANCE.getToken()).phone));
        while (shadowOf(auth).getNextStartedActivity() != null) ;
        return SP.INSTANCE.getToken();
    }

    @Test
    public void launcherShowsThePhoneLoginScreen() {
        FXLoginActivity login = launch();
        // The code button stays off until a number is typed; three digits already turn it on,
        // since the number is checked only on tapping.
        assertFalse(login.findViewById(R.id.btnCode).isEnabled());
        String protocol = ((TextView) login.findViewById(R.id.tv_user_protocol)).getText().toString();
        assertTrue(protocol.contains("《用户服务协议》") && protocol.contains("《隐私政策》"));
        ((EditText) login.findViewById(R.id.etLoginInputPhone)).setText("138");
        assertTrue(login.findViewById(R.id.btnCode).isEnabled());
    }

    @Test
    public void codeButtonNeedsTheProtocolThenAMobileNumber() {
        FXLoginActivity login = launch();
        ((EditText) login.findViewById(R.id.etLoginInputPhone)).setText("12345678901");
        // With the protocol unticked, the protocol check answers first; once it is ticked, this
        // number is refused as not a correct phone.
        login.findViewById(R.id.btnCode).performClick();
        assertEquals(app.getString(R.string.fx_protocol_check), toast());
        login.findViewById(R.id.cb_login).performClick();
        login.findViewById(R.id.btnCode).performClick();
        assertEquals(app.getString(R.string.tip_login_input_correct_phone), toast());
        // Neither refusal starts a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void protocolLinkOpensThePolicyPageOfTheConfig() {
        waitUntil(() -> SP.INSTANCE.getConfigInfo() != null);
        FXLoginActivity login = launch();
        // The first clickable span of the protocol text opens the policy page with from-key 14.
        TextView protocol = login.findViewById(R.id.tv_user_protocol);
        ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
        H5Page page = next(login, H5Page.class);
        assertEquals(14, page.getIntent().getIntExtra("from-key", 0));
        assertEquals(backend.url() + "pages/policy.html", shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void smsLoginOfANewMemberOpensTheProfileThenHome() {
        String phone = newPhone();
        LoginForAuthActivity auth = codeScreen(phone);
        assertEquals(app.getString(R.string.tip_send_sms_success_to_phone, phone),
                ((TextView) auth.findViewById(R.id.tvLoginInputPhone)).getText().toString());
        // The code button is off while the resend countdown runs.
        assertFalse(auth.findViewById(R.id.btnCode).isEnabled());
        typeCode(auth, backend.smsCode(phone));
        EditUserInfoActivity profile = waitNext(auth, EditUserInfoActivity.class);
        assertEquals(phone, SP.INSTANCE.getUser().getPhone());
        assertNotNull(backend.memberByToken(SP.INSTANCE.getToken()));
        assertFalse(SP.INSTANCE.getRefreshToken().isEmpty());
        // A new member is sent to the profile page, which loads the config's improveInfo URL;
        // completionnewuser from that page opens MainActivity.
        assertEquals(SP.INSTANCE.getConfigInfo().getImproveInfo(), shadowOf(profile.getWebView()).getLastLoadedUrl());
        jsCall(profile.getWebView(), "completionnewuser", null);
        next(profile, MainActivity.class);
    }

    @Test
    public void wrongCodeShowsTheServersMessageThenTheRightOneLogsInAReturningMember() {
        LoginForAuthActivity auth = codeScreen("13800000002");
        String right = backend.smsCode("13800000002");
        // A code sure to be wrong: if the right one is 000000 the test types 111111, otherwise
        // 000000.
        typeCode(auth, right.equals("000000") ? "111111" : "000000");
        waitUntil(() -> "验证码错误".equals(toast()));
        // A refused code is cleared from the input.
        assertEquals("", ((EditText) auth.findViewById(R.id.vcLoginInputCode)).getText().toString());
        typeCode(auth, right);
        waitNext(auth, MainActivity.class);
        assertEquals("李华", SP.INSTANCE.getUser().getNickname());
    }

    @Test
    public void aCodeTheServerRefusesIsToldAsNotSent() {
        String phone = newPhone();
        codeScreen(phone).onBackPressed();
        LoginForAuthActivity again = openCodeScreen(phone);   // within the minute: the server sends none
        waitUntil(() -> app.getString(R.string.tip_obtain_sms_fail).equals(toast()));
        assertNotEquals(app.getString(R.string.tip_send_sms_success_to_phone, phone),
                ((TextView) again.findViewById(R.id.tvLoginInputPhone)).getText().toString());
    }

    @Test
    public void aSixDigitCodeOnTheClipboardIsFilledInOnResume() {
        String phone = newPhone();
        LoginForAuthActivity auth = codeScreen(phone);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, backend.smsCode(phone)));
        // 600 ms of main-looper time lets the clipboard check run; the clip is consumed and the
        // code fills in, which logs the new member in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(clipboard.hasPrimaryClip());
        waitNext(auth, EditUserInfoActivity.class);
    }

    @Test
    public void theCountdownEndEnablesTheCodeButtonAndBackReturnsToThePhoneScreen() {
        LoginForAuthActivity auth = codeScreen(newPhone());
        // 61 seconds run past the countdown, which turns the code button back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(auth.findViewById(R.id.btnCode).isEnabled());
        auth.onBackPressed();
        next(auth, FXLoginActivity.class);
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndStoresTheSession() {
        FXLoginActivity login = launch();
        login.findViewById(R.id.tv_password_login).performClick();
        FXLoginForPasswordActivity pw = next(login, FXLoginForPasswordActivity.class);
        ((EditText) pw.findViewById(R.id.et_account)).setText("xiaoming");
        ((EditText) pw.findViewById(R.id.et_password)).setText("wrong");
        pw.findViewById(R.id.cb_login).performClick();
        pw.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "账号或密码错误".equals(toast()));
        // A refused password leaves no token.
        assertEquals("", SP.INSTANCE.getToken());
        ((EditText) pw.findViewById(R.id.et_password)).setText("fuxi2024");
        pw.findViewById(R.id.btn_login).performClick();
        waitNext(pw, MainActivity.class);
        // The account name logs in the member the backend holds for it, and the typed account is
        // saved.
        assertEquals("13800000001", backend.memberByToken(SP.INSTANCE.getToken()).phone);
        assertEquals("xiaoming", SP.INSTANCE.getLoginAccount());
    }

    @Test
    public void passwordScreenLinksAndEyeToggle() {
        waitUntil(() -> SP.INSTANCE.getConfigInfo() != null);
        FXLoginForPasswordActivity pw = Robolectric.buildActivity(FXLoginForPasswordActivity.class).setup().get();
        pw.findViewById(R.id.tv_retrieve_password).performClick();
        // Retrieving a password opens a page screen with from-key 102.
        assertEquals(102, next(pw, H5Page.class).getIntent().getIntExtra("from-key", 0));
        EditText password = pw.findViewById(R.id.et_password);
        // The eye toggle turns the password masking off and then back on.
        pw.findViewById(R.id.tb_pw_type).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        pw.findViewById(R.id.tb_pw_type).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        pw.findViewById(R.id.tv_code_login).performClick();
        next(pw, FXLoginActivity.class);
    }

    /** What WeChat hands the app after an authorisation: its SDK's intent to <app id>.wxapi.WXEntryActivity. */
    static WXEntryActivity weChatAnswers(int errCode, String code) {
        Context app = RuntimeEnvironment.getApplication();
        // errCode 0 is a granted authorisation; -2 is the SDK's user-cancel code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "FXHD";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        args.token = "com.tencent.mm.openapi.token";
        // The SDK's own send builds the intent the app would get from WeChat; the shadow records
        // it instead of starting it.
        MMessageActV2.send(app, args);
        // The token extra is set on the recorded intent before WXEntryActivity is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatButtonWithoutWeChatSaysSo() {
        FXLoginActivity login = launch();
        login.findViewById(R.id.btn_wx_login).performClick();
        assertEquals("您还未安装微信客户端,请安装后使用本功能", toast());
        assertNotNull(BaseApplication.Companion.getWxApi());
    }

    @Test
    public void weChatLoginOfAnUnboundAccountBindsAPhoneThenLogsInDirectly() {
        // The WeChat button is tapped first, as a user does before WeChat answers.
        launch().findViewById(R.id.btn_wx_login).performClick();
        // The code embeds a fresh phone, so each test brings a WeChat identity that is not yet
        // bound.
        String phone = newPhone(), code = "wx-auth-" + phone;
        WXEntryActivity entry = weChatAnswers(0, code);
        BindWXActivity bind = waitNext(entry, BindWXActivity.class);
        assertFalse(bind.getIntent().getStringExtra("openid").isEmpty());
        ((EditText) bind.findViewById(R.id.et_bind_phone)).setText(phone);
        bind.findViewById(R.id.btn_bind_next).performClick();
        LoginForAuthActivity auth = waitNext(bind, LoginForAuthActivity.class);
        assertEquals(app.getString(R.string.wx_bind_phone), ((TextView) auth.findViewById(R.id.tv_big_title)).getText().toString());
        // Five zeros plus a last digit unlike the right code's: for a right code ending in 0 the
        // test types 000001, otherwise 000000, so the code is always wrong.
        typeCode(auth, "00000" + (backend.smsCode(phone).endsWith("0") ? "1" : "0"));
        // On the binding path a wrong code shows a dialog, not a toast, and the wait lasts until
        // its tv_info view exists.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("验证码错误", ((TextView) info.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("请重新输入", ((TextView) info.findViewById(R.id.tv_info2)).getText().toString());
        typeCode(auth, backend.smsCode(phone));
        waitNext(auth, EditUserInfoActivity.class);
        // After logging out, the same WeChat code is now bound and leads straight to MainActivity.
        UserHelper.INSTANCE.logout();
        waitNext(weChatAnswers(0, code), MainActivity.class);
        assertEquals(phone, SP.INSTANCE.getUser().getPhone());
    }

    @Test
    public void refusedAuthorisationShowsTheToast() {
        launch().findViewById(R.id.btn_wx_login).performClick();
        // A refused authorisation only shows a toast.
        weChatAnswers(-2, null);
        assertEquals("微信授权失败", toast());
    }

    @Test
    public void weChatBindingWhileLoggedInTellsThePageAndRefusesATakenAccount() {
        Tags page = new Tags();
        List<Integer> tags = page.tags;
        launch().findViewById(R.id.btn_wx_login).performClick();
        String taken = "wx-taken-" + newPhone();
        // The binding happens while a fresh member is logged in, so the WeChat account is bound to
        // that member.
        logIn(backend, newPhone());
        EventBus.getDefault().register(page);
        // The method reference evaluates weChatAnswers once, when it is created, and then polls
        // isFinishing on that one activity.
        waitUntil(weChatAnswers(0, taken)::isFinishing);
        assertEquals("绑定成功", toast());
        // Tag 10018 reaches the page's subscriber when the binding succeeds.
        assertTrue(tags.contains(10018));
        // A second member trying the same WeChat identity is refused.
        logIn(backend, newPhone());
        waitUntil(weChatAnswers(0, taken)::isFinishing);
        assertEquals("该微信已绑定其他账号", toast());
    }

    @Test
    public void sixthTapOnTheInfoViewsShowsTheBuildInfo() {
        FXLoginActivity login = launch();
        // Five taps show nothing; the sixth opens the dialog with version, server and channel
        // lines.
        for (int i = 0; i < 5; i++) login.findViewById(R.id.view_info).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        login.findViewById(R.id.view_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.11.5.229032\nhttps://api.learning.example\nhuawei",
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        BindWXActivity bind = Robolectric.buildActivity(BindWXActivity.class).setup().get();
        // The binding screen's title answers six taps the same way but shows a different server
        // line.
        for (int i = 0; i < 6; i++) bind.findViewById(R.id.tv_bind_title).performClick();
        assertEquals("1.11.5.229032\nhttps://api.service.example\nhuawei",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    /** A page's side of the bus: the tags it was sent. */
    public static class Tags {
        public final List<Integer> tags = new ArrayList<>();

        @Subscribe
        public void onEvent(IBus.IEvent e) {
            // Each event's tag is kept in order of arrival.
            tags.add(e.getTag());
        }
    }
}
