/*
 * Checks how a Message is built from the server's JSON: the fields are read, and a missing key
 * makes the constructor throw JSONException instead of giving a partial message.
 */
package net.daltevel.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void readsAnAlert() throws Exception {
        Message message = new Message(new JSONObject("{\"id\":4,\"userId\":1,\"sender\":\"系统\",\"simple\":\"简历已查看\","
                + "\"title\":\"HR回复\",\"content\":\"你好\",\"alertType\":3,\"url\":\"hr@recruit.example\",\"read\":true,"
                + "\"ctime\":\"2024-03-05 12:30\"}"));
        assertEquals(4, message.getId());
        // An alertType of 3 maps to the RESUME_REPLY constant.
        assertEquals(Message.RESUME_REPLY, message.getAlertType());
        assertTrue(message.isRead());
        // The expected epoch milliseconds match the ctime string read as UTC.
        assertEquals(1709641800000L, message.getCtime().getTime());
    }

    @Test(expected = JSONException.class)
    public void aMissingKeyRefusesTheMessage() throws Exception {
        // Keys such as simple, content and alertType are absent here.
        new Message(new JSONObject("{\"id\":4,\"userId\":1,\"sender\":\"系统\",\"title\":\"t\"}"));
    }
}
