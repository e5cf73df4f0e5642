/*
 * Checks how Resume converts to and from JSON. One test writes a fully filled resume with
 * getResumeJSONObject and reads it back through the JSONObject constructor. Another reads a sparse
 * server reply whose null or empty sections become empty lists and zeros. A third covers the
 * replies the constructor refuses with JSONException. Each use of SPARSE parses the string afresh,
 * so the put and remove calls made by one check never reach another.
 */
package net.daltevel.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The Robolectric runner supplies Android's working org.json classes, which the plain android.jar
 * only stubs.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
    /** A resume as the server sends it, with null or empty values where the form left none. */
    private static final String SPARSE = "{\"id\":3,\"userId\":1,\"name\":\"橙子\",\"resumeName\":\"r\",\"phone\":\"\",\"mail\":\"\","
            + "\"address\":\"\",\"positionName\":\"\",\"stage\":null,\"salary\":\"\",\"positionType\":\"\","
            + "\"educationalExperiences\":null,\"workExperiences\":\"\",\"projects\":null,\"awards\":null,"
            + "\"otherKeys\":null,\"otherValues\":null,\"languages\":\"\",\"interests\":\"\",\"computer\":\"\","
            + "\"professional\":\"\",\"other\":\"\",\"template\":null,\"picture\":null,\"ctime\":\"null\",\"utime\":\"null\",\"onlyPdf\":true}";

    /** A resume as the form builds it, sent to the server and read back from its reply. */
    @Test
    public void resumeSurvivesTheRoundTripThroughJson() throws Exception {
        // Heading i in setOtherNames pairs with value i in setOtherInputs, so the two lists must
        // have the same length.
        Resume resume = new Resume();
        resume.setResumeName("金融简历");
        resume.setName("橙子");
        resume.setPhone("13800000000");
        resume.setMail("orange@mail.example");
        resume.setAddress("浙江杭州");
        resume.setPositionName("分析师");
        resume.setStage(2);
        resume.setSalary("8K");
        resume.setPositionType(1);
        // The form fills every field of a row, empty or not.
        EducationalExperience education = new EducationalExperience(new JSONObject("{\"college\":\"浙江大学\",\"profession\":\"金融学\","
                + "\"stage\":\"本科\",\"city\":\"杭州\",\"startTime\":\"2019.09\",\"endTime\":\"2023.06\",\"content\":\"GPA 3.8\\n奖学金\"}"));
        resume.setEducationalExperiences(Collections.singletonList(education));
        WorkExperience work = new WorkExperience(new JSONObject("{\"companyName\":\"示例证券\",\"city\":\"\",\"position\":\"实习生\","
                + "\"department\":\"研究所\",\"startTime\":\"\",\"endTime\":\"\",\"content\":\"\"}"));
        resume.setWorkExperiences(Collections.singletonList(work));
        Project project = new Project(new JSONObject("{\"name\":\"投资社\",\"city\":\"\",\"job\":\"队长\",\"startTime\":\"\",\"endTime\":\"\",\"content\":\"\"}"));
        resume.setProjects(Collections.singletonList(project));
        Award award = new Award();
        award.setName("一等奖");
        award.setTime("2021");
        resume.setAwards(Collections.singletonList(award));
        resume.setOtherNames(Arrays.asList("驾照", "特长"));
        resume.setOtherInputs(Arrays.asList("C1", "围棋"));
        resume.setLanguages("英语六级");
        resume.setComputer("Excel");
        resume.setCertificates("CPA");

        // sent is changed in place: every key that Resume wrote stays, and the keys only the
        // server sets are added on top.
        JSONObject sent = resume.getResumeJSONObject();
        // What the server hands back adds the keys only it sets, and null for those the form leaves unset.
        sent.put("interests", JSONObject.NULL).put("other", JSONObject.NULL).put("picture", JSONObject.NULL).put("ctime", "2024-03-05 08:30").put("utime", JSONObject.NULL).put("onlyPdf", false);
        Resume back = new Resume(sent);

        assertEquals("金融简历", back.getResumeName());
        // positionType was set to 1, so this is the name Resume gives type 1.
        assertEquals("实习", back.getPositionTypeName());
        assertEquals(2, back.getStage());
        assertEquals("浙江大学", back.getEducationalExperiences().get(0).getCollege());
        // The escaped \n in the JSON literal became a real newline when it was parsed, and it
        // survives the round trip.
        assertEquals("GPA 3.8\n奖学金", back.getEducationalExperiences().get(0).getContent());
        assertEquals("研究所", back.getWorkExperiences().get(0).getDepartment());
        assertEquals("队长", back.getProjects().get(0).getJob());
        assertEquals("2021", back.getAwards().get(0).getTime());
        assertEquals(Arrays.asList("驾照", "特长"), back.getOtherNames());
        assertEquals(Arrays.asList("C1", "围棋"), back.getOtherInputs());
        assertEquals("CPA", back.getCertificates());
        // ctime is read as UTC.
        assertEquals(1709627400000L, back.getCtime().getTime());
        assertEquals(null, back.getUtime());
        // onlyPdf is false because the reply set it to false.
        assertFalse(back.isOnlyPdf());
    }

    @Test
    public void nullSectionsReadAsEmptyLists() throws Exception {
        Resume resume = new Resume(new JSONObject(SPARSE));
        // A null stage and a positionType given as an empty string both read as 0.
        assertEquals(0, resume.getStage());
        assertEquals(0, resume.getPositionType());
        // Both the null educationalExperiences and the empty-string workExperiences read as empty
        // lists, and so does a null otherKeys.
        assertTrue(resume.getEducationalExperiences().isEmpty());
        assertTrue(resume.getWorkExperiences().isEmpty());
        assertTrue(resume.getOtherNames().isEmpty());
        assertTrue(resume.isOnlyPdf());
    }

    /** An empty time is no time; a reply that lacks a key, or a value for each custom heading, is refused whole. */
    @Test
    public void anEmptyTimeIsNoneButAnIncompleteResumeIsRefused() throws Exception {
        Resume resume = new Resume(new JSONObject(SPARSE).put("ctime", "").put("utime", ""));
        assertNull(resume.getCtime());
        assertTrue(resume.isOnlyPdf());

        JSONObject noPicture = new JSONObject(SPARSE);
        // picture is null in SPARSE and is accepted, but removing the key is refused, so a null
        // value and an absent key are not the same to the constructor.
        noPicture.remove("picture");
        assertThrows(JSONException.class, () -> new Resume(noPicture));
        // One heading with zero values (lengths 1 and 0) is enough for the whole reply to be
        // refused.
        JSONObject headingWithoutValue = new JSONObject(SPARSE).put("otherKeys", new JSONArray().put("驾照")).put("otherValues", new JSONArray());
        assertThrows(JSONException.class, () -> new Resume(headingWithoutValue));
    }
}
