/*
 * Checks how PositionInfo converts a server JSON item. Numeric codes read back as display names,
 * and booleans and times are parsed. The same keys are written back in the upload body. A missing
 * required key fails construction with JSONException. An instance built from an id alone survives
 * a Parcel round trip.
 */
package net.daltevel.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionInfoTest {
    /**
     * A complete server item. The refusal test removes one key from it.
     */
    static final String ITEM = "{\"id\":12,\"userId\":null,\"name\":\"审计实习生\",\"companyName\":\"示例会计师事务所\","
            + "\"positionType\":1,\"field\":1,\"type\":\"审计岗\",\"city\":\"上海\",\"schoolRequired\":2,\"urgent\":true,"
            + "\"highPriority\":false,\"suitableStage\":1,\"salary\":\"200/天\",\"introduction\":\"负责底稿\","
            + "\"deliverMail\":\"hr@audit.example\",\"deliverPhone\":\"021-0000\",\"ctime\":\"2024-03-05 08:30\","
            + "\"utime\":null,\"offlineDate\":\"2024-06-30\",\"degree\":1,\"status\":2,\"collected\":true,\"submit\":false}";

    @Test
    public void readsAServerItem() throws Exception {
        PositionInfo info = new PositionInfo(new JSONObject(ITEM));
        assertEquals(12, info.getId());
        assertEquals("审计实习生", info.getName());
        // Coded fields read back as the names the app shows, for example field 1 as 财会 and degree
        // 1 as 本科.
        assertEquals("财会", info.getField());
        assertEquals("实习", info.getPositionType());
        assertEquals("211", info.getSchoolRequired());
        assertEquals("学生-实习新手", info.getSuitableStage());
        assertEquals("本科", info.getDegreeName());
        assertEquals("审核通过", info.getStatus());
        assertTrue(info.isUrgent());
        assertTrue(info.isCollected());
        // Times without a zone are UTC.
        assertEquals(1709627400000L, info.getCtime().getTime());
        // The upload body carries the same keys back.
        JSONObject body = info.getPositionInfoJSONObject();
        assertEquals("200/天", body.getString("salary"));
        assertEquals("2024-06-30", body.getString("offlineDate"));
    }

    @Test(expected = JSONException.class)
    public void aMalformedItemIsRefused() throws Exception {
        JSONObject item = new JSONObject(ITEM);
        // Dropping the urgent key alone is enough to make construction throw.
        item.remove("urgent");
        new PositionInfo(item);
    }

    @Test
    public void aPositionWithoutDatesGoesThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new PositionInfo(7).writeToParcel(parcel, 0);
        // Rewinding to position 0 is required: without it, createFromParcel would start reading
        // after the written data.
        parcel.setDataPosition(0);
        PositionInfo copy = PositionInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7, copy.getId());
        // A null offline date must come back as null, and the urgent flag of the id-only
        // constructor as true.
        assertNull(copy.getOfflineDate());
        assertTrue(copy.isUrgent());
    }
}
