package net.daltevel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.daltevel.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The stand-in server (stubs/server) for the app's tests, reached through the app's own request
 * classes. Seeded users (stubs/seed.json), each signed in by phone with signIn:
 * <ul>
 * <li>13800000001 橙子, id 1: status 3, WeChat and phone bound, fields 财会 and 咨询, one resume,
 * submitted quizzes, alerts;</li>
 * <li>13800000002 青柠, id 2: status 2, both bound, no identity chosen yet;</li>
 * <li>13800000003 山竹, id 3: status 1, phone bound, WeChat not bound;</li>
 * <li>WeChat code "wx-mango", 芒果, id 4: status 1, WeChat bound, no phone (WeChat sign-in only);</li>
 * <li>13800000005 柚子, id 5: status 3, publisher of most positions, papers and posts;</li>
 * <li>13800000006 蓝莓, id 6: status 3;</li>
 * <li>any other phone, such as 13900000000: a new user, made at sign-in with status 1 and init
 * true.</li>
 * </ul>
 * Papers 101 and 104 are free, 102 and 103 are not and stay unpaid unless markPaid says so.
 */
public final class TestServer {
    private TestServer() {
    }

    /**
     * The server class as the JVM's own class loader holds it. Robolectric loads test classes
     * again in each sandbox, but this class stays single, so every sandbox shares one server.
     */
    private static Class<?> server() throws Exception {
        return Class.forName("stub.StubServer", true, ClassLoader.getSystemClassLoader());
    }

    /** Starts the stand-in once per JVM and restores its state to the seed. */
    public static void start() {
        try {
            server().getMethod("start").invoke(null);
            server().getMethod("reset").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in server did not start", e);
        }
    }

    /** Runs what loopj posted to the main looper until done holds, failing after about 10 s. */
    public static void await(BooleanSupplier done) {
        // Counted rather than timed: Robolectric's clock stands still in the sandbox.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            LockSupport.parkNanos(10_000_000L);
        }
        fail("no reply from the stand-in server within 10 s");
    }

    /** The last verify code the SMS stand-in sent to the phone, or null. */
    public static String codeSentTo(String phone) {
        try {
            return (String) ((Map<?, ?>) server().getField("sms").get(null)).get(phone);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the paper paid for the user, as a confirmed WeChat payment would. For tests only. */
    @SuppressWarnings("unchecked")
    public static void markPaid(long userId, long paperId) {
        try {
            ((Set<String>) server().getField("paid").get(null)).add(userId + ":" + paperId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends one request through the app's request classes and returns the reply ("{}" on a failure). */
    public static String call(Consumer<TextHttpResponseHandler> request) {
        final String[] reply = new String[1];
        request.accept(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                reply[0] = "{}";
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                reply[0] = s;
            }
        });
        await(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * Signs the phone in on LoginActivity with the code the SMS stand-in sent, as a user does, so
     * that the token and the user are stored, and returns the token. The screens it started and
     * its toasts are dropped from Robolectric's record.
     */
    public static String signIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        Button sendCode = login.findViewById(R.id.button30);
        sendCode.performClick();
        await(() -> sendCode.getText().toString().contains("秒后"));
        ((EditText) login.findViewById(R.id.verifyCode)).setText(codeSentTo(phone));
        login.findViewById(R.id.pplogin).performClick();
        await(login::isFinishing);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) ;
        ShadowToast.reset();
        return GlobalApplication.getCookie();
    }
}
