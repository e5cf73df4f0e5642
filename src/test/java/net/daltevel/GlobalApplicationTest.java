/*
 * Checks the static user state kept by GlobalApplication. The token is taken from a sign-in
 * reply's headers, and the user fields from its JSON body. What was stored survives a fresh
 * onCreate. getData and getList turn missing or unreadable replies into empty results. A stored
 * resume hash counts only while the matching file exists. The tests share that static state, so
 * each one sets what it reads before asserting.
 */
package net.daltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    @Test
    public void signInReplyGivesIdentityAndInformation() throws Exception {
        // The token is picked out of a header list that also carries an unrelated Content-Type
        // header, under the lowercase name "authorization".
        GlobalApplication.updateIdentity(new Header[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("authorization", "token-7")});
        // The reply uses the server's envelope of success, message and data, and the user fields
        // are read from data.
        GlobalApplication.setInformation(new JSONObject("{\"success\":true,\"message\":\"\",\"data\":{\"id\":7,\"status\":3,\"name\":\"橙子\",\"phone\":null,\"stage\":2,\"bindWechat\":true}}"));

        assertEquals("token-7", GlobalApplication.getCookie());
        assertEquals(3, GlobalApplication.getStatus());
        assertEquals(7, GlobalApplication.getId());
        assertEquals("橙子", GlobalApplication.getName());
        // An unset field reads as the text "null", which the screens test for.
        assertEquals("null", GlobalApplication.getPhone());
        assertTrue(GlobalApplication.getBindWechat());

        // What the app wrote survives a restart.
        ((GlobalApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("token-7", GlobalApplication.getCookie());
        // Stage was never read before the restart, so this value can only have come from what
        // onCreate loaded back.
        assertEquals(2, GlobalApplication.getStage());
    }

    @Test
    public void repliesWithoutDataGiveEmptyResults() throws Exception {
        // A null data field and a body that is not JSON both come back as an empty object rather
        // than an exception.
        assertEquals(0, GlobalApplication.getData("{\"success\":false,\"message\":\"未登录\",\"data\":null}").length());
        assertEquals(0, GlobalApplication.getData("<html>").length());
        // getList takes the "list" array inside data, so two empty objects give a length of 2. An
        // object without "list" gives an empty array.
        assertEquals(2, GlobalApplication.getList(GlobalApplication.getData("{\"data\":{\"page\":0,\"list\":[{},{}]}}")).length());
        assertEquals(0, GlobalApplication.getList(new JSONObject()).length());
        // A failed reply leaves the stored user as it was.
        GlobalApplication.setInformation(new JSONObject("{\"success\":true,\"data\":{\"status\":2}}"));
        GlobalApplication.setInformation(new JSONObject("{\"success\":false,\"message\":\"验证码错误\"}"));
        // Status stays at 2 from the first reply because the second has success false.
        assertEquals(2, GlobalApplication.getStatus());
    }

    @Test
    public void resumeHashHoldsOnlyForTheStoredFile() throws Exception {
        // Nothing has been stored for id 5 yet.
        assertFalse(GlobalApplication.verifyResumeHash(5, "abc"));
        GlobalApplication.setResumeHash(5, "abc");
        // The hash alone is not enough while the PDF is missing.
        assertFalse(GlobalApplication.verifyResumeHash(5, "abc"));
        // An empty file at the storage path is enough, so the file's contents are not checked
        // against the hash.
        new FileOutputStream(GlobalApplication.getResumeStorage(5)).close();
        assertTrue(GlobalApplication.verifyResumeHash(5, "abc"));
        // A different hash fails even though the file is present.
        assertFalse(GlobalApplication.verifyResumeHash(5, "abd"));
    }
}
