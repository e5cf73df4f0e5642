package stub;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import stub.StubServer.Fail;
import stub.StubServer.Raw;
import stub.StubServer.Req;

/**
 * Positions (recommend, search, publish and its review, collect, submit, search history, share)
 * and resumes (rows, picture, PDF).
 */
final class Jobs {
    static final String[] POSITION_KEYS = {"id", "userId", "name", "companyName", "positionType", "field", "type", "city",
            "schoolRequired", "urgent", "highPriority", "suitableStage", "salary", "introduction", "deliverMail",
            "deliverPhone", "ctime", "utime", "offlineDate", "degree", "status"};
    static final String[] RESUME_KEYS = {"id", "userId", "name", "resumeName", "phone", "mail", "address", "positionName",
            "stage", "salary", "positionType", "educationalExperiences", "workExperiences", "projects", "awards",
            "otherKeys", "otherValues", "languages", "interests", "computer", "professional", "other", "template",
            "picture", "ctime", "utime", "onlyPdf"};
    /** Status 1 审核中, 2 审核通过 (online), 3 审核失败, 4 已下线, as PositionInfo.statusName. */
    static final int ONLINE = 2, OFFLINE = 4;

    static final Map<Long, Obj> positions = new LinkedHashMap<>();
    static final Map<Long, Set<Long>> collections = new HashMap<>();
    static final Map<Long, Set<Long>> submissions = new HashMap<>();
    static final Map<Long, List<String>> history = new HashMap<>();
    static final Map<Long, Obj> resumes = new LinkedHashMap<>();

    static void reset() throws Exception {
        positions.clear();
        collections.clear();
        submissions.clear();
        history.clear();
        resumes.clear();
        for (Obj p : StubServer.seedList("positions")) {
            Obj full = new Obj().with("urgent", false).with("highPriority", false).with("schoolRequired", 0)
                    .with("degree", 0).with("status", ONLINE).with("deliverPhone", null).with("utime", null);
            full.putAll(p);
            positions.put(p.l("id"), full.pick(POSITION_KEYS));
        }
        for (Obj r : StubServer.seedList("resumes")) {
            resumes.put(r.l("id"), r);
            // A seeded resume's PDF, as the app made and uploaded it.
            if (r.s("pdf") != null) keepPdf(r, Files.readAllBytes(new File(StubServer.DIR, r.s("pdf")).toPath()));
        }
    }

    static void routes() {
        Map<String, Function<Req, Object>> r = StubServer.routes;
        r.put("/api/position/recommend", Jobs::recommend);
        r.put("/api/position/search", Jobs::search);
        r.put("/api/position", req -> view(visible(req), req.userId()));
        r.put("/api/position/citys", req -> StubServer.seed.list("cities"));
        r.put("/api/position/add", Jobs::add);
        r.put("/api/position/update", req -> view(edit(own(req, req.body.l("id")), req.body).with("utime", StubServer.now()), req.userId()));
        r.put("/api/position/online", req -> review(own(req, req.l("positionId"))));
        r.put("/api/position/offline", req -> view(own(req, req.l("positionId")).with("status", OFFLINE), req.userId()));
        r.put("/api/position/delete", req -> {
            long id = own(req, req.l("positionId")).l("id");
            positions.remove(id);
            for (Set<Long> s : collections.values()) s.remove(id);
            for (Set<Long> s : submissions.values()) s.remove(id);
            return null;
        });
        r.put("/api/position/my-publish", req -> {
            long me = req.userId();
            return StubServer.page(req, list(p -> p.l("userId") == me && (req.i("status") == 0 || p.i("status") == req.i("status")), me));
        });
        r.put("/api/position/collect", req -> {
            set(collections, req.userId()).add(visible(req).l("id"));
            return null;
        });
        r.put("/api/position/cancel-collect", req -> {
            set(collections, req.userId()).remove(req.l("positionId"));
            return null;
        });
        r.put("/api/position/collect/list", req -> StubServer.page(req, listOf(collections, req.userId())));
        r.put("/api/position/submit", Jobs::submit);
        r.put("/api/position/submit/list", req -> StubServer.page(req, listOf(submissions, req.userId())));
        r.put("/api/position/search-history", req -> history.getOrDefault(req.userId(), new ArrayList<>()));
        r.put("/api/position/clear-search-history", req -> {
            history.remove(req.userId());
            return null;
        });
        r.put("/api/position/share", req -> new Obj()
                .with("positionUrl", "https://app.example/share/position/" + visible(req).l("id"))
                .with("imageUrl", "https://app.example/images/share.png"));

        r.put("/api/resume/list", req -> {
            List<Obj> mine = new ArrayList<>();
            for (Obj resume : resumes.values()) if (resume.l("userId") == req.userId()) mine.add(resume.pick(RESUME_KEYS));
            return mine;
        });
        r.put("/api/resume", req -> resume(req, req.l("resumeId")).pick(RESUME_KEYS));
        r.put("/api/resume/add", Jobs::addResume);
        r.put("/api/resume/update", req -> write(resume(req, req.body.l("id")), req.body).with("utime", StubServer.now()).pick(RESUME_KEYS));
        r.put("/api/resume/rename", req -> {
            if (req.s("name") == null) throw new Fail("请输入简历名称");
            return resume(req, req.l("resumeId")).with("resumeName", req.s("name")).with("utime", StubServer.now()).pick(RESUME_KEYS);
        });
        r.put("/api/resume/delete", req -> {
            resumes.remove(resume(req, req.l("resumeId")).l("id"));
            return null;
        });
        r.put("/api/resume/picture/upload", Jobs::uploadPicture);
        r.put("/api/resume/upload-resume", Jobs::uploadPdf);
        r.put("/api/resume/resume-hash", req -> {
            Obj resume = resume(req, req.l("resumeId"));
            return resume.s("hash") == null ? null : pdf(resume);
        });
        r.put("/api/resume/resume-pdf-list", req -> {
            long me = req.userId();
            List<Obj> pdfs = new ArrayList<>();
            for (Obj resume : resumes.values()) if (resume.l("userId") == me && resume.s("hash") != null) pdfs.add(pdf(resume));
            return pdfs;
        });
    }

    /** A position as the app reads it, with the signed-in user's collected and submit flags. */
    static Obj view(Obj p, long me) {
        long id = p.l("id");
        return p.copy().with("collected", set(collections, me).contains(id)).with("submit", set(submissions, me).contains(id));
    }

    static Set<Long> set(Map<Long, Set<Long>> sets, long user) {
        return sets.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    /** Matching positions, newest first. */
    private static List<Obj> list(java.util.function.Predicate<Obj> match, long me) {
        List<Obj> found = new ArrayList<>();
        for (Obj p : positions.values()) if (match.test(p)) found.add(view(p, me));
        return StubServer.sorted(found, (a, b) -> b.s("ctime").compareTo(a.s("ctime")));
    }

    /** Collected or submitted positions, the latest first. */
    private static List<Obj> listOf(Map<Long, Set<Long>> sets, long me) {
        List<Obj> found = new ArrayList<>();
        for (long id : set(sets, me)) if (positions.containsKey(id)) found.add(0, view(positions.get(id), me));
        return found;
    }

    private static Obj visible(Req r) {
        Obj p = positions.get(r.l("positionId"));
        if (p == null || (p.i("status") != ONLINE && p.l("userId") != r.userId())) throw new Fail("职位不存在");
        return p;
    }

    private static Obj own(Req r, long id) {
        Obj p = positions.get(id);
        if (p == null || p.l("userId") != r.userId()) throw new Fail("职位不存在");
        return p;
    }

    /** Online positions that suit the user first: one of the user's fields, then the stage. */
    private static Object recommend(Req r) {
        Obj me = r.user();
        List<Obj> found = list(p -> p.i("status") == ONLINE, me.l("id"));
        Function<Obj, Integer> fit = p -> (me.list("fields").contains((long) p.i("field")) ? 2 : 0)
                + (p.i("suitableStage") == 0 || p.i("suitableStage") == me.i("stage") ? 1 : 0);
        return StubServer.page(r, StubServer.sorted(found, (a, b) -> fit.apply(b) - fit.apply(a)));
    }

    /**
     * Text in name, company, type, city or introduction; then the filters, each 0 or empty for
     * any: city, schoolRequired, suitableStage (a position for any stage suits every stage),
     * fields ("2" or "1,5"), positionType and status. Newest first.
     */
    private static Object search(Req r) {
        long me = r.userId();
        String text = r.s("search") == null ? "" : r.s("search").trim().toLowerCase();
        if (!text.isEmpty()) {
            List<String> mine = history.computeIfAbsent(me, k -> new ArrayList<>());
            mine.remove(text);
            mine.add(text);
            if (mine.size() > 10) mine.remove(0);
        }
        List<String> fields = r.s("fields") == null ? new ArrayList<>() : Arrays.asList(r.s("fields").split("\\s*,\\s*"));
        return StubServer.page(r, list(p -> Arrays.stream(new String[]{"name", "companyName", "type", "city", "introduction"})
                .anyMatch(k -> p.s(k) != null && p.s(k).toLowerCase().contains(text))
                && (r.s("city") == null || r.s("city").equals(p.s("city")))
                && (r.i("schoolRequired") == 0 || r.i("schoolRequired") == p.i("schoolRequired"))
                && (r.i("suitableStage") == 0 || p.i("suitableStage") == 0 || r.i("suitableStage") == p.i("suitableStage"))
                && (fields.isEmpty() || fields.contains(String.valueOf(p.i("field"))))
                && (r.i("positionType") == 0 || r.i("positionType") == p.i("positionType"))
                && (r.i("status") == 0 || r.i("status") == p.i("status")), me));
    }

    private static Object add(Req r) {
        long id = StubServer.newId();
        Obj p = new Obj().with("id", id).with("userId", r.userId()).with("ctime", StubServer.now()).with("utime", StubServer.now());
        positions.put(id, edit(p, r.body));
        return review(p);
    }

    /** Takes a position's fields from the posted body; the indexes must fall in the app's name arrays. */
    private static Obj edit(Obj p, Obj body) {
        Obj next = p.copy();
        for (String key : POSITION_KEYS) if (!Arrays.asList("id", "userId", "ctime", "utime", "status").contains(key)) next.put(key, body.get(key));
        // The app reads these as numbers and booleans, also when a form leaves them out.
        for (String key : new String[]{"field", "positionType", "schoolRequired", "suitableStage", "degree"}) next.put(key, next.i(key));
        for (String key : new String[]{"urgent", "highPriority"}) next.put(key, next.b(key));
        if (next.s("name") == null || next.s("companyName") == null || next.s("city") == null) throw new Fail("请填写职位名称、公司和城市");
        int[][] ranges = {{next.i("field"), 7}, {next.i("positionType"), 2}, {next.i("schoolRequired"), 7},
                {next.i("suitableStage"), 5}, {next.i("degree"), 3}};
        for (int[] range : ranges) if (range[0] < 0 || range[0] > range[1]) throw new Fail("职位信息不正确");
        p.putAll(next);
        return p;
    }

    /** The review's stand-in passes every complete position at once and tells its publisher. */
    private static Object review(Obj p) {
        p.put("status", ONLINE);
        Accounts.alert(p.l("userId"), 4, "系统消息", "职位审核完成", "你发布的职位「" + p.s("name") + "」已审核通过，现已上线。");
        return view(p, p.l("userId"));
    }

    /** Sends the application to the position's mail box (printed by the mail stand-in). */
    private static Object submit(Req r) {
        long me = r.userId();
        Obj p = positions.get(r.l("positionId"));
        if (p == null || p.i("status") != ONLINE) throw new Fail("职位已下线");
        if (set(submissions, me).contains(p.l("id"))) throw new Fail("已投递过该职位");
        List<Long> chosen = new ArrayList<>();
        for (String id : String.valueOf(r.s("resumeIdList")).split(",")) {
            Obj resume = id.trim().matches("\\d+") ? resumes.get(Long.parseLong(id.trim())) : null;
            if (resume == null || resume.l("userId") != me) throw new Fail("请选择简历");
            chosen.add(resume.l("id"));
        }
        set(submissions, me).add(p.l("id"));
        System.out.println("[mail stand-in] to " + p.s("deliverMail") + ": " + r.s("title") + " / resumes " + chosen
                + " / reply to " + r.s("mail") + " " + r.s("phone"));
        return null;
    }

    private static Obj resume(Req r, long id) {
        Obj resume = resumes.get(id);
        if (resume == null || resume.l("userId") != r.userId()) throw new Fail("简历不存在");
        return resume;
    }

    /** Takes a resume's fields from the posted body; positionType must fall in the app's name array. */
    private static Obj write(Obj resume, Obj body) {
        if (body.i("positionType") < 0 || body.i("positionType") > 2) throw new Fail("期望工作不正确");
        for (String key : RESUME_KEYS) {
            if (!Arrays.asList("id", "userId", "picture", "ctime", "utime", "onlyPdf").contains(key)) resume.put(key, body.get(key));
        }
        if (resume.s("resumeName") == null) resume.put("resumeName", "我的简历");
        return resume;
    }

    private static Object addResume(Req r) {
        long id = StubServer.newId();
        Obj resume = new Obj().with("id", id).with("userId", r.userId()).with("picture", null)
                .with("ctime", StubServer.now()).with("utime", null).with("onlyPdf", false);
        write(resume, r.body);
        resumes.put(id, resume);
        return resume.pick(RESUME_KEYS);
    }

    private static Object uploadPicture(Req r) {
        Obj resume = resume(r, r.l("resumeId"));
        byte[] image = r.uploads.get("file");
        if (image == null || image.length == 0) throw new Fail("请选择照片");
        String path = "/files/resume-picture/" + resume.l("id") + "-" + StubServer.newId() + ".png";
        StubServer.putFile(path, "image/png", image);
        return resume.with("picture", path).pick(RESUME_KEYS);
    }

    /** Keeps the PDF under a path named by its hash; the app downloads it from there without a token. */
    private static Object uploadPdf(Req r) {
        Obj resume = resume(r, r.l("resumeId"));
        byte[] pdf = r.uploads.get("resume");
        if (pdf == null || pdf.length == 0) throw new Fail("请上传PDF");
        return keepPdf(resume, pdf).pick(RESUME_KEYS);
    }

    /** Where a resume's PDF is kept, and its hash. */
    private static Obj pdf(Obj resume) {
        return new Obj().with("resumeId", resume.l("id")).with("hash", resume.s("hash")).with("path", resume.s("path"));
    }

    private static Obj keepPdf(Obj resume, byte[] pdf) {
        String hash;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(pdf)) hex.append(String.format("%02x", b));
            hash = hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (resume.s("path") != null) StubServer.files.remove(resume.s("path"));
        String path = "/files/resume/" + hash + ".pdf";
        StubServer.putFile(path, "application/pdf", pdf);
        return resume.with("hash", hash).with("path", path);
    }

    static Raw page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text).replace("\n", "<br>") + "</p></body></html>";
        return new Raw("text/html;charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
