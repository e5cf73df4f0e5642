/*
 * Checks WeChat sign-in and binding without a real WeChat app. With no package installed, a tap
 * only shows a toast. A package named com.tencent.mm is then installed so that the tap starts an
 * activity in it. The auth reply is fed straight into WXEntryActivity, and the screen it starts
 * carries the code back through newIntent. Both tests also reopen the screen without a code to
 * check that no dialog appears. They then follow the seeded accounts through binding a phone or
 * binding WeChat.
 */
package net.daltevel.login;

import static net.daltevel.login.LoginActivityTest.next;
import static net.daltevel.login.LoginActivityTest.sendCode;
import static net.daltevel.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.MainActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.userquestion.ChooseIdentityActivity;
import net.daltevel.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat sign-in and binding. The WeChat app is missing here: the screen must say so; then a
 * stand-in package takes the auth request, and WXEntryActivity is handed the reply WeChat sends.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** With the WeChat app missing, the screen says so and sends nothing. */
    private static void tapWithoutWeChat(Activity screen, int button) {
        // The WeChat button is tapped while no WeChat package is installed.
        screen.findViewById(button).performClick();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        // No screen is started when WeChat is missing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Started again without a code, as a singleTask screen can be, the screen shows no dialog. */
    private static void reopenWithoutCode(ActivityController<? extends Activity> controller) {
        // An intent naming the same screen but carrying no code, delivered as a repeat start.
        controller.newIntent(new Intent(controller.get(), controller.get().getClass()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps the WeChat button with a stand-in WeChat package, which answers with the code. */
    private static Intent authorize(Activity screen, int button, String code) {
        // Registering a package with WeChat's name is what makes the app treat WeChat as
        // installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(screen.getPackageManager()).installPackage(weChat);
        screen.findViewById(button).performClick();
        // The tap now starts an activity in WeChat's package.
        assertEquals("com.tencent.mm", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());

        // Created without an intent; onResp is then called directly with the reply WeChat would
        // send.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // The screen WXEntryActivity started, which carries the code back to the screen that asked
        // for it.
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void weChatSignInWithoutAPhoneGoesOnToBindOne() {
        Intent fromMain = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, fromMain).setup();
        tapWithoutWeChat(controller.get(), R.id.wechat_login);
        reopenWithoutCode(controller);
        // The code "wx-mango" belongs to the seeded user with WeChat bound and no phone.
        Intent code = authorize(controller.get(), R.id.wechat_login, "wx-mango");
        assertEquals(LoginActivity.class.getName(), code.getComponent().getClassName());
        // The code comes back to the already open login screen through newIntent, as a repeat
        // start of that screen does.
        controller.newIntent(code);
        Intent bindPhone = next(controller.get());
        assertEquals(BindPhoneActivity.class.getName(), bindPhone.getComponent().getClassName());
        // The user is stored before the phone is bound.
        assertEquals("芒果", GlobalApplication.getName());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindPhone).setup().get();
        // This phone already belongs to another seeded user, so binding it is refused.
        type(bind, R.id.verifyCode, sendCode(bind, "13800000001"));
        bind.findViewById(R.id.pplogin).performClick();
        // The button is re-enabled once the refusal arrives.
        TestServer.await(() -> bind.findViewById(R.id.pplogin).isEnabled());
        assertEquals("绑定失败！", ShadowToast.getTextOfLatestToast());

        // A phone not in the seed is accepted. The user moves on to choose an identity, and the
        // stored phone and status are updated.
        type(bind, R.id.verifyCode, sendCode(bind, "13900000004"));
        bind.findViewById(R.id.pplogin).performClick();
        assertEquals(ChooseIdentityActivity.class.getName(), next(bind).getComponent().getClassName());
        assertEquals("13900000004", GlobalApplication.getPhone());
        assertEquals(2, GlobalApplication.getStatus());
    }

    @Test
    public void bindingWeChatAfterPhoneSignIn() {
        LoginActivity login = LoginActivityTest.openLogin();
        // The account with a bound phone but no WeChat is sent to bind WeChat after signing in.
        type(login, R.id.verifyCode, sendCode(login, "13800000003"));
        login.findViewById(R.id.pplogin).performClick();
        Intent bindWechat = next(login);

        ActivityController<BindWechatActivity> controller = Robolectric.buildActivity(BindWechatActivity.class, bindWechat).setup();
        tapWithoutWeChat(controller.get(), R.id.bind_wechat);
        reopenWithoutCode(controller);
        // "wx-mango" is already bound to another account, so the bind is refused and the screen
        // stays open.
        Intent code = authorize(controller.get(), R.id.bind_wechat, "wx-mango");
        assertEquals(BindWechatActivity.class.getName(), code.getComponent().getClassName());
        controller.newIntent(code);
        TestServer.await(() -> "该微信已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(controller.get().isFinishing());

        // A code not in the seed binds, and the user goes on to the tabs with status 3.
        controller.newIntent(authorize(controller.get(), R.id.bind_wechat, "wx-durian"));
        assertEquals(AllPagesActivity.class.getName(), next(controller.get()).getComponent().getClassName());
        assertTrue(GlobalApplication.getBindWechat());
        assertEquals(3, GlobalApplication.getStatus());
    }
}
