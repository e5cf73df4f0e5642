/*
 * Keeps papers, questions, quizzes, answer records, sheets, posts and comments in static maps.
 * reset() rebuilds them from seed data and replays seeded quizzes through newQuiz, answer and
 * submit, with timestamps set back by whole days. A quiz holds one answer record per question of
 * its paper. When answer() records a wrong choice, it also puts that same record object into the
 * user's wrong sheet for the paper, so changes made to the record later show there too. sheet()
 * creates a wrong sheet or collection on first use, keyed by kind, user and paper. Leaderboards
 * and the record are worked out from the quizzes on every request. Replies to posts and comments
 * raise alerts through Accounts.
 */
package stub;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import stub.StubServer.Fail;
import stub.StubServer.Req;

/**
 * The question bank: papers and their purchase, quizzes (answers, submit with a score), analyses,
 * wrong sheets, collected questions, leaderboard and record, posts and comments on questions.
 */
final class Bank {
    static final long DAY = 24 * 60 * 60 * 1000L;
    static final Map<Long, Obj> papers = new LinkedHashMap<>();
    static final Map<Long, Obj> questions = new LinkedHashMap<>();
    static final Map<Long, Obj> quizzes = new LinkedHashMap<>();
    /** Every answer record of every quiz, by id; wrong sheets hold the same records. */
    static final Map<Long, Obj> answers = new LinkedHashMap<>();
    /** Wrong sheets and collections, by "wrong:user:paper" or "collect:user:paper". */
    static final Map<String, Obj> sheets = new LinkedHashMap<>();
    static final Map<Long, Obj> posts = new LinkedHashMap<>();
    static final Map<Long, Obj> comments = new LinkedHashMap<>();

    static void reset() {
        for (Map<?, ?> m : List.of(papers, questions, quizzes, answers, sheets, posts, comments)) m.clear();
        for (Obj p : StubServer.seedList("papers")) {
            papers.put(p.l("id"), p);
            for (Object q : p.list("questions")) questions.put(((Obj) q).l("id"), ((Obj) q).with("paperId", p.l("id")));
        }
        // Seeded quizzes were answered and submitted some days ago.
        for (Obj s : StubServer.seedList("quizzes")) {
            long at = System.currentTimeMillis() - s.l("daysAgo") * DAY;
            Obj quiz = newQuiz(s.l("userId"), papers.get(s.l("paperId")), s.b("exam"), at);
            for (int k = 0; k < s.list("results").size(); k++) {
                answer(quiz, k + 1, ((Number) s.list("results").get(k)).intValue(), at);
            }
            submit(quiz, at);
        }
        for (Obj p : StubServer.seedList("posts")) {
            for (Object c : p.list("comments")) comments.put(((Obj) c).l("id"), ((Obj) c).with("postId", p.l("id")));
            p.remove("comments");
            posts.put(p.l("id"), p);
        }
    }

    static void routes() {
        Map<String, Function<Req, Object>> r = StubServer.routes;
        r.put("/api/paper/list", req -> {
            long me = req.userId();
            List<Obj> found = new ArrayList<>();
            for (Obj p : papers.values()) if (req.i("filter") == 0 || p.i("field") == req.i("info")) found.add(paper(p, me));
            return StubServer.page(req, found);
        });
        r.put("/api/paper/search", req -> {
            long me = req.userId();
            String text = req.s("search") == null ? "" : req.s("search").trim();
            List<Obj> found = new ArrayList<>();
            for (Obj p : papers.values()) if (p.s("name").contains(text)) found.add(paper(p, me));
            return StubServer.page(req, found);
        });
        r.put("/api/paper", req -> {
            long me = req.userId();
            return detail(paper(req.l("paperId")), me);
        });
        r.put("/api/paper/default", Bank::defaultPaper);
        // Collecting a paper flips a flag kept on the user's collection of that paper.
        r.put("/api/paper/update-collect", req -> {
            long me = req.userId();
            Obj p = paper(req.l("paperId"));
            Obj sheet = sheet("collect", me, p.l("id"));
            sheet.put("collected", !sheet.b("collected"));
            return detail(p, me);
        });
        r.put("/api/paper/buy", Bank::buy);
        r.put("/api/user/pay-test", req -> prepay(String.valueOf(req.userId())));
        r.put("/api/quiz/add", Bank::addQuiz);
        r.put("/api/quiz/answer", req -> {
            Obj quiz = quiz(req);
            if (quiz.b("end")) throw new Fail("测验已提交");
            answer(quiz, req.i("index"), req.i("result"), System.currentTimeMillis());
            quiz.put("idx", Math.max(0, Math.min(req.i("next"), quiz.list("answers").size())));
            return null;
        });
        r.put("/api/quiz/question", req -> {
            Obj quiz = quiz(req);
            List<Object> all = quiz.list("answers");
            if (req.i("index") < 1 || req.i("index") > all.size()) throw new Fail("题号不正确");
            return answerJson((Obj) all.get(req.i("index") - 1), req.i("index"), req.userId());
        });
        r.put("/api/quiz/submit", req -> json(submit(quiz(req), System.currentTimeMillis()), req.userId()));
        r.put("/api/quiz/analysis", req -> {
            Obj q = question(req.l("questionId"));
            access(req.userId(), papers.get(q.l("paperId")));
            return q.pick("answer", "analysis");
        });
        r.put("/api/paper/wrong-sheet", req -> {
            long me = req.userId();
            Obj sheet = sheet("wrong", me, paper(req.l("paperId")).l("id"));
            List<Obj> list = new ArrayList<>();
            for (Object a : items(sheet).values()) list.add(answerJson((Obj) a, list.size() + 1, me));
            return sheet.pick("id", "userId", "paperId").with("answers", list).with("idx", 0);
        });
        r.put("/api/paper/wrong-sheet/delete", req -> {
            for (Obj sheet : sheets.values()) {
                if (sheet.l("id") == req.l("wrongSheetId") && sheet.l("userId") == req.userId()) {
                    if (items(sheet).remove(req.l("questionId")) != null) return null;
                }
            }
            throw new Fail("错题不存在");
        });
        r.put("/api/question/collect", Bank::collect);
        r.put("/api/question/collect/cancel", req -> {
            Obj q = question(req.l("questionId"));
            items(sheet("collect", req.userId(), q.l("paperId"))).remove(q.l("id"));
            return null;
        });
        r.put("/api/question/share", req -> {
            Obj a = answers.get(req.l("answerId"));
            if (a == null || quizzes.get(a.l("quizId")).l("userId") != req.userId()) throw new Fail("题目不存在");
            return new Obj().with("questionUrl", "https://app.example/share/question/" + a.l("id"))
                    .with("imageUrl", "https://app.example/images/share.png");
        });
        r.put("/api/user/leaderboard", req -> ranking(req, false));
        r.put("/api/user/work-hard-board", req -> ranking(req, true));
        r.put("/api/user/record", Bank::record);

        r.put("/api/post/add", req -> {
            Obj q = question(req.l("questionId"));
            long id = StubServer.newId();
            posts.put(id, new Obj().with("id", id).with("userId", req.userId()).with("questionId", q.l("id"))
                    .with("content", text(req)).with("ctime", StubServer.now()).with("top", 0));
            return post(posts.get(id), req.userId());
        });
        r.put("/api/post", req -> {
            long me = req.userId();
            return post(found(posts, req.l("postId")), me);
        });
        r.put("/api/post/by-comment", req -> {
            long me = req.userId();
            return post(posts.get(found(comments, req.l("commentId")).l("postId")), me);
        });
        r.put("/api/post/question", req -> {
            long me = req.userId();
            List<Obj> found = new ArrayList<>();
            for (Obj p : posts.values()) if (p.l("questionId") == req.l("questionId")) found.add(post(p, me));
            // Pinned posts first; then sort 1 puts the most discussed first, any other the newest.
            return StubServer.page(req, StubServer.sorted(found, (a, b) -> a.i("top") != b.i("top") ? b.i("top") - a.i("top")
                    : req.i("sort") == 1 && a.i("commentNum") != b.i("commentNum") ? b.i("commentNum") - a.i("commentNum")
                    : b.s("ctime").compareTo(a.s("ctime"))));
        });
        r.put("/api/post/comment", req -> {
            long me = req.userId();
            List<Obj> found = new ArrayList<>();
            for (Obj c : comments.values()) if (c.l("postId") == req.l("postId")) found.add(comment(c, me));
            return StubServer.page(req, found);
        });
        r.put("/api/post/delete", req -> {
            Obj p = posts.get(req.l("postId"));
            if (p == null || p.l("userId") != req.userId()) throw new Fail("只能删除自己的帖子");
            posts.remove(p.l("id"));
            comments.values().removeIf(c -> c.l("postId") == p.l("id"));
            return null;
        });
        r.put("/api/post/comment/add", req -> {
            Obj p = posts.get(req.l("postId"));
            if (p == null) throw new Fail("帖子不存在");
            return addComment(req, p.l("id"), p.l("userId"));
        });
        r.put("/api/post/comment/reply", req -> {
            Obj c = comments.get(req.l("commentId"));
            if (c == null) throw new Fail("评论不存在");
            return addComment(req, c.l("postId"), c.l("userId"));
        });
        r.put("/api/post/good", req -> {
            long me = req.userId();
            return post(like(found(posts, req.l("postId")), me, true), me);
        });
        r.put("/api/post/cancel-good", req -> {
            long me = req.userId();
            return post(like(found(posts, req.l("postId")), me, false), me);
        });
        r.put("/api/post/comment/good", req -> {
            long me = req.userId();
            return comment(like(found(comments, req.l("commentId")), me, true), me);
        });
        r.put("/api/post/comment/cancel-good", req -> {
            long me = req.userId();
            return comment(like(found(comments, req.l("commentId")), me, false), me);
        });
        r.put("/api/post/comment/delete", req -> {
            Obj c = comments.get(req.l("commentId"));
            if (c == null || c.l("userId") != req.userId()) throw new Fail("只能删除自己的评论");
            comments.remove(c.l("id"));
            return null;
        });
    }

    private static Obj paper(long id) {
        Obj p = papers.get(id);
        if (p == null) throw new Fail("题库不存在");
        return p;
    }

    private static boolean paid(long user, Obj paper) {
        return StubServer.paid.contains(user + ":" + paper.l("id"));
    }

    private static void access(long user, Obj paper) {
        if (!paper.b("free") && !paid(user, paper)) throw new Fail("请先购买该题库");
    }

    /** A paper as the list shows it; price is in fen. */
    private static Obj paper(Obj p, long me) {
        return p.pick("id", "creatorId", "name", "ctime", "price", "free", "stage", "type", "field", "status")
                .with("questionNum", p.list("questions").size()).with("pay", paid(me, p));
    }

    /** A paper with its parts, as JsonPaperTool reads it: here one part, the paper's own questions. */
    private static Obj detail(Obj p, long me) {
        Obj part = new Obj().with("id", p.l("id")).with("paperId", p.l("id")).with("depositoryId", p.l("id"))
                .with("questionNum", p.list("questions").size());
        return paper(p, me).with("collected", sheet("collect", me, p.l("id")).b("collected")).with("partDepositories", List.of(part));
    }

    /** The first free paper in one of the user's fields, else the first free paper. */
    private static Object defaultPaper(Req r) {
        Obj me = r.user();
        Obj first = null;
        for (Obj p : papers.values()) {
            if (p.b("free") && me.list("fields").contains(p.l("field"))) return detail(p, me.l("id"));
            if (p.b("free") && first == null) first = p;
        }
        if (first == null) throw new Fail("题库不存在");
        return detail(first, me.l("id"));
    }

    /** Prepay data for a paper that is neither free nor paid. */
    private static Object buy(Req r) {
        long me = r.userId();
        Obj p = paper(r.l("paperId"));
        if (p.b("free") || paid(me, p)) throw new Fail("无需购买");
        return prepay(me + "" + p.l("id"));
    }

    /** Prepay data for the WeChat SDK, for the order the text names. No payment is ever confirmed, so nothing gets paid. */
    private static Obj prepay(String order) {
        TreeMap<String, Object> prepay = new TreeMap<>();
        prepay.put("appid", "WECHAT_APP_ID");
        prepay.put("partnerid", "1900000109");
        prepay.put("prepayid", "wx" + StubServer.newId() + order);
        prepay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        prepay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Signed as WeChat signs a PayReq: the sorted fields with the package value, then the key.
        prepay.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        prepay.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signed.append("key=stand-in").toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            prepay.put("sign", hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        prepay.remove("package");
        Obj reply = new Obj();
        reply.putAll(prepay);
        return reply;
    }

    private static Obj question(long id) {
        Obj q = questions.get(id);
        if (q == null) throw new Fail("题目不存在");
        return q;
    }

    /** A question as the app reads it, without its answer. */
    private static Obj questionJson(Obj q, long me) {
        int postNum = 0;
        for (Obj p : posts.values()) if (p.l("questionId") == q.l("id")) postNum++;
        return q.pick("id", "introduction", "images", "items", "style").with("postNum", postNum)
                .with("collect", items(sheet("collect", me, q.l("paperId"))).containsKey(q.l("id")));
    }

    private static Obj answerJson(Obj a, int idx, long me) {
        return new Obj().with("id", a.l("id")).with("question", questionJson(questions.get(a.l("questionId")), me))
                .with("result", a.i("result")).with("idx", idx).with("correct", a.b("correct"));
    }

    private static Obj json(Obj quiz, long me) {
        List<Obj> list = new ArrayList<>();
        for (Object a : quiz.list("answers")) list.add(answerJson((Obj) a, list.size() + 1, me));
        return quiz.pick("id", "paperId", "score", "startTime", "endTime", "end", "exam").with("answers", list).with("idx", quiz.i("idx"));
    }

    private static Obj newQuiz(long user, Obj paper, boolean exam, long at) {
        long id = StubServer.newId();
        Obj quiz = new Obj().with("id", id).with("userId", user).with("paperId", paper.l("id")).with("exam", exam)
                .with("startTime", StubServer.time(at)).with("endTime", StubServer.time(at + paper.l("duration") * 60000))
                .with("end", false).with("score", 0).with("idx", 0);
        for (Object q : paper.list("questions")) {
            Obj a = new Obj().with("id", StubServer.newId()).with("quizId", id).with("questionId", ((Obj) q).l("id"))
                    .with("result", 0).with("correct", false).with("time", 0L);
            answers.put(a.l("id"), a);
            quiz.list("answers").add(a);
        }
        quizzes.put(id, quiz);
        return quiz;
    }

    /** A quiz of the paper: a practice resumes the user's unfinished one if there is one, an exam starts anew. */
    private static Object addQuiz(Req r) {
        long me = r.userId();
        Obj paper = paper(r.l("paperId"));
        access(me, paper);
        boolean exam = "true".equals(r.s("exam"));
        for (Obj q : quizzes.values()) {
            if (!exam && q.l("userId") == me && q.l("paperId") == paper.l("id") && !q.b("exam") && !q.b("end")) return json(q, me);
        }
        return json(newQuiz(me, paper, exam, System.currentTimeMillis()), me);
    }

    private static Obj quiz(Req r) {
        Obj quiz = quizzes.get(r.l("quizId"));
        if (quiz == null || quiz.l("userId") != r.userId()) throw new Fail("测验不存在");
        return quiz;
    }

    /** Records the option chosen (1 for A .. 6 for F, 0 for none) for the 1-based index; a wrong one goes to the wrong sheet. */
    private static void answer(Obj quiz, int index, int result, long at) {
        List<Object> all = quiz.list("answers");
        if (index < 1 || index > all.size()) throw new Fail("题号不正确");
        Obj a = (Obj) all.get(index - 1);
        Obj q = questions.get(a.l("questionId"));
        if (result < 0 || result > q.list("items").size()) throw new Fail("选项不正确");
        a.with("result", result).with("correct", result == q.i("answer")).with("time", at);
        Map<Object, Object> wrong = items(sheet("wrong", quiz.l("userId"), quiz.l("paperId")));
        if (result != 0 && !a.b("correct")) wrong.put(q.l("id"), a);
    }

    /** Ends the quiz; its score is the share of questions answered right, out of 100. */
    private static Obj submit(Obj quiz, long at) {
        if (quiz.b("end")) return quiz;
        int right = 0;
        for (Object a : quiz.list("answers")) if (((Obj) a).b("correct")) right++;
        int total = quiz.list("answers").size();
        return quiz.with("end", true).with("score", total == 0 ? 0 : Math.round(right * 100f / total)).with("submitted", at);
    }

    static Obj sheet(String kind, long user, long paper) {
        return sheets.computeIfAbsent(kind + ":" + user + ":" + paper, k -> new Obj().with("id", StubServer.newId())
                .with("userId", user).with("paperId", paper).with("items", new LinkedHashMap<Object, Object>()));
    }

    @SuppressWarnings("unchecked")
    static Map<Object, Object> items(Obj sheet) {
        return (Map<Object, Object>) sheet.get("items");
    }

    private static Object collect(Req r) {
        long me = r.userId();
        Obj paper = paper(r.l("paperId"));
        Obj sheet = sheet("collect", me, paper.l("id"));
        if (r.method.equals("GET")) {
            List<Obj> list = new ArrayList<>();
            for (Object id : items(sheet).keySet()) list.add(questionJson(questions.get((Long) id), me));
            return sheet.pick("id", "userId", "paperId").with("questions", list).with("questionNum", list.size());
        }
        Obj q = question(r.l("questionId"));
        if (q.l("paperId") != paper.l("id")) throw new Fail("题目不存在");
        items(sheet).put(q.l("id"), q.l("id"));
        return null;
    }

    /**
     * Each user's best submitted exam score on the paper, or with work the questions answered in all
     * the user's quizzes of the paper; highest first; field 0 for everyone, else those with that field.
     */
    private static List<Obj> board(long paperId, int field, boolean work) {
        Map<Long, Integer> best = new LinkedHashMap<>();
        for (Obj q : quizzes.values()) {
            Obj u = Accounts.users.get(q.l("userId"));
            if ((work || q.b("end") && q.b("exam")) && q.l("paperId") == paperId && u != null && (field == 0 || u.list("fields").contains((long) field))) {
                if (work) best.merge(u.l("id"), (int) q.list("answers").stream().filter(a -> ((Obj) a).i("result") != 0).count(), Integer::sum);
                else best.merge(u.l("id"), q.i("score"), Math::max);
            }
        }
        List<Obj> board = new ArrayList<>();
        best.forEach((user, score) -> board.add(new Obj().with("userId", user).with("score", score)));
        return StubServer.sorted(board, (a, b) -> b.i("score") - a.i("score"));
    }

    /** The top ten of the board for paperId and field, and the user's rank and the share ranked at or below it. */
    private static Object ranking(Req r, boolean work) {
        long me = r.userId();
        List<Obj> board = board(r.l("paperId"), r.i("field"), work);
        List<Obj> top10 = new ArrayList<>();
        int rank = 0;
        for (int k = 0; k < board.size(); k++) {
            long id = board.get(k).l("userId");
            if (id == me) rank = k + 1;
            if (k < 10) top10.add(new Obj().with("score", (double) board.get(k).i("score"))
                    .with("user", Accounts.creator(id).with("id", id)));
        }
        return new Obj().with("top10", top10).with("rank", rank)
                .with("rankRate", rank == 0 ? 0 : (board.size() - rank + 1) * 100 / board.size());
    }

    /**
     * The last ten exam scores, the best exam score, the best rank over all papers, how many
     * questions were answered, and how many on each of the last ten days (today last).
     */
    private static Object record(Req r) {
        long me = r.userId();
        List<Obj> mine = new ArrayList<>();
        for (Obj q : quizzes.values()) if (q.l("userId") == me && q.b("end") && q.b("exam")) mine.add(q);
        mine = StubServer.sorted(mine, (a, b) -> Long.compare(a.l("submitted"), b.l("submitted")));
        List<Object> scores = new ArrayList<>();
        int maxScore = 0;
        for (Obj q : mine.subList(Math.max(0, mine.size() - 10), mine.size())) scores.add(q.i("score"));
        for (Obj q : mine) maxScore = Math.max(maxScore, q.i("score"));
        int topRank = 0;
        for (Obj p : papers.values()) {
            List<Obj> board = board(p.l("id"), 0, false);
            for (int k = 0; k < board.size(); k++) if (board.get(k).l("userId") == me && (topRank == 0 || k + 1 < topRank)) topRank = k + 1;
        }
        long today = System.currentTimeMillis() / DAY;
        int[] steps = new int[10];
        int questionNum = 0;
        for (Obj q : quizzes.values()) {
            if (q.l("userId") != me) continue;
            for (Object o : q.list("answers")) {
                Obj a = (Obj) o;
                if (a.i("result") == 0) continue;
                questionNum++;
                long daysAgo = today - a.l("time") / DAY;
                if (daysAgo >= 0 && daysAgo < 10) steps[9 - (int) daysAgo]++;
            }
        }
        List<Object> stepList = new ArrayList<>();
        for (int s : steps) stepList.add(s);
        return new Obj().with("scores", scores).with("maxScore", maxScore).with("topRank", topRank)
                .with("questionNum", questionNum).with("steps", stepList);
    }

    private static String text(Req r) {
        String content = r.s("content");
        if (content == null) throw new Fail("内容不能为空");
        return content;
    }

    private static Obj post(Obj p, long me) {
        int commentNum = 0;
        for (Obj c : comments.values()) if (c.l("postId") == p.l("id")) commentNum++;
        return p.pick("id", "userId", "questionId", "content", "ctime", "top").with("creator", Accounts.creator(p.l("userId")))
                .with("good", p.list("goods").contains(me)).with("goodNum", p.list("goods").size())
                .with("commentNum", commentNum).with("own", p.l("userId") == me);
    }

    private static Obj comment(Obj c, long me) {
        return c.pick("id", "postId", "ctime", "content").with("creator", Accounts.creator(c.l("userId")))
                .with("good", c.list("goods").contains(me)).with("own", c.l("userId") == me);
    }

    /** A post or comment by id. */
    private static Obj found(Map<Long, Obj> all, long id) {
        Obj o = all.get(id);
        if (o == null) throw new Fail(all == posts ? "帖子不存在" : "评论不存在");
        return o;
    }

    /** Likes or unlikes a post or comment for the user; "goods" holds the ids of those who like it. */
    private static Obj like(Obj o, long me, boolean good) {
        o.list("goods").remove((Object) me);
        if (good) o.list("goods").add(me);
        return o;
    }

    /** A comment on the post; whoever is answered hears of it in an alert. */
    private static Object addComment(Req r, long postId, long answered) {
        long me = r.userId();
        long id = StubServer.newId();
        comments.put(id, new Obj().with("id", id).with("postId", postId).with("userId", me).with("content", text(r)).with("ctime", StubServer.now()));
        if (answered != me) {
            Object name = Accounts.users.get(me).get("name");
            Accounts.alert(answered, 2, String.valueOf(name), "收到新的回复", name + " 回复了你：" + r.s("content"));
        }
        return comment(comments.get(id), me);
    }

    /** The pages behind share links: /share/position/{id} and /share/question/{answerId}. */
    static Object sharePage(Req r) {
        String[] parts = r.path.split("/");
        Obj found = null;
        if (parts.length == 4 && parts[3].matches("\\d+")) {
            long id = Long.parseLong(parts[3]);
            if (parts[2].equals("position")) found = Jobs.positions.get(id);
            if (parts[2].equals("question") && answers.containsKey(id)) found = questions.get(answers.get(id).l("questionId"));
        }
        if (found == null) return Jobs.page("找不到页面", "链接已失效。");
        if (parts[2].equals("position")) {
            return Jobs.page(found.s("name"), found.s("companyName") + " · " + found.s("city") + " · " + found.s("salary") + "\n" + found.s("introduction"));
        }
        StringBuilder text = new StringBuilder(found.s("introduction"));
        for (int k = 0; k < found.list("items").size(); k++) text.append("\n").append((char) ('A' + k)).append(". ").append(found.list("items").get(k));
        return Jobs.page("题目分享", text.toString());
    }
}
