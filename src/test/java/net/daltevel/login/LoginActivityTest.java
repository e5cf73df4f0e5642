/*
 * Drives phone sign-in as a user would, from MainActivity through LoginActivity, against the
 * seeded server. openLogin, next, type and sendCode are package-level helpers that WechatTest
 * reuses. signIn chains them: open the login screen, request a code, type it, tap sign-in and
 * return the screen that follows. The tests cover the resend countdown, a wrong code, and which
 * screen each seeded account reaches. They also cover phone-format checks and the agreement link
 * in the note under the form.
 */
package net.daltevel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.daltevel.AllPagesActivity;
import net.daltevel.MainActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.userquestion.ChooseIdentityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Phone sign-in from the launcher, as a user types it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** The login screen as MainActivity opens it for a user who is not signed in. */
    static LoginActivity openLogin() {
        // The server was reset in setUp, so no token is stored and MainActivity starts the login
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(LoginActivity.class, next(main)).setup().get();
    }

    static Intent next(Activity activity) {
        // Waits for a started screen, then removes it from the record so the next call sees only
        // later ones.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for a code, waits for the toast, and returns the code the SMS stand-in sent. */
    static String sendCode(Activity activity, String phone) {
        type(activity, R.id.phone, phone);
        activity.findViewById(R.id.button30).performClick();
        // The toast appears only after the server's reply, so waiting for it also means the code
        // has been recorded.
        TestServer.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the server's record of sent messages.
        return TestServer.codeSentTo(phone);
    }

    /** Signs the phone in with its code and returns the screen that follows. */
    private static Intent signIn(String phone) {
        // Each call starts from a fresh MainActivity, so several accounts can be signed in one
        // after another in one test.
        LoginActivity login = openLogin();
        type(login, R.id.verifyCode, sendCode(login, phone));
        login.findViewById(R.id.pplogin).performClick();
        Intent intent = next(login);
        // The login screen closes as soon as it hands over to the next screen.
        assertTrue(login.isFinishing());
        return intent;
    }

    @Test
    public void theCodeIsSentCountedDownCheckedAndTheNextScreenFollowsTheAccount() {
        LoginActivity login = openLogin();
        Button sendCode = login.findViewById(R.id.button30);
        // In the seed this account has status 1, a bound phone and no WeChat.
        String code = sendCode(login, "13800000003");
        // The button stays disabled while the resend countdown runs.
        assertFalse(sendCode.isEnabled());
        // Advancing the looper clock drives the countdown. After 30 s the label shows 30 seconds
        // left, and after 61 s in all it is back to its resend text and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒后可重新发送", sendCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新获取验证码", sendCode.getText().toString());
        assertTrue(sendCode.isEnabled());

        Button signIn = login.findViewById(R.id.pplogin);
        // Picks a code that cannot equal the real one: "111111" if the real code happens to be
        // "000000", otherwise "000000".
        type(login, R.id.verifyCode, code.equals("000000") ? "111111" : "000000");
        signIn.performClick();
        // The sign-in button is re-enabled once the reply arrives, so its state signals that the
        // check is done.
        TestServer.await(signIn::isEnabled);
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
        // A rejected code starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.verifyCode, code);
        signIn.performClick();
        Intent bind = next(login);
        assertEquals(BindWechatActivity.class.getName(), bind.getComponent().getClassName());
        // An existing user is sent to bind WeChat with init false, unlike a new user below.
        assertFalse(bind.getBooleanExtra("init", true));

        // A new user binds WeChat and then sets up; one bound to both sets up or goes in.
        Intent newUser = signIn("13900000000");
        assertEquals(BindWechatActivity.class.getName(), newUser.getComponent().getClassName());
        // A phone not in the seed is created at sign-in and sent to bind WeChat with init true.
        assertTrue(newUser.getBooleanExtra("init", false));
        // Status 2 with both bindings leads to choosing an identity; status 3 leads straight to
        // the tabs.
        assertEquals(ChooseIdentityActivity.class.getName(), signIn("13800000002").getComponent().getClassName());
        assertEquals(AllPagesActivity.class.getName(), signIn("13800000001").getComponent().getClassName());
    }

    @Test
    public void aMalformedPhoneNumberGetsNoCode() {
        LoginActivity login = openLogin();
        // One number starts with 128 and the other has only ten digits; both must be refused
        // before any request is sent.
        for (String phone : new String[]{"12812345678", "1380000000"}) {
            type(login, R.id.phone, phone);
            login.findViewById(R.id.button30).performClick();
            assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
            // The refused number leaves the button enabled and the server records no code for it.
            assertTrue(login.findViewById(R.id.button30).isEnabled());
            assertNull(TestServer.codeSentTo(phone));
        }
    }

    @Test
    public void theAgreementOpensFromTheNoteUnderTheForm() {
        LoginActivity login = openLogin();
        TextView note = login.findViewById(R.id.note);
        Spanned text = (Spanned) note.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The clickable span starts three characters before the agreement title, so those
        // characters are skipped before comparing.
        assertEquals("用户注册协议与隐私政策", text.subSequence(text.getSpanStart(links[0]) + 3, text.getSpanEnd(links[0])).toString());
        // The span is clicked directly, since a plain performClick on the TextView would not reach
        // it.
        links[0].onClick(note);
        Intent intent = shadowOf(login).getNextStartedActivity();
        NoteActivity agreement = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        assertEquals("用户注册协议与隐私政策", agreement.getSupportActionBar().getTitle());
        ViewGroup page = (ViewGroup) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
        // The agreement page's first text must contain the data-collection section heading.
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().contains("信息的收集与使用"));
    }
}
