/*
 * Keeps users, sign-in tokens and alerts in static in-memory maps that reset() refills from
 * StubServer's seed data and routes() registers as handlers in StubServer.routes. Phone sign-in
 * checks and then removes the six-digit code that sendCode stored in StubServer.sms. WeChat
 * sign-in uses the code itself as the identity. Either way the user is found or created, and a
 * random UUID token is mapped to the user's id. The bind, update and avatar handlers act on the
 * user that the request's token resolves to. Alerts are added through alert(...) by other classes,
 * listed newest first for one user, and marked read when opened.
 */
package stub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stub.StubServer.Fail;
import stub.StubServer.Req;

/**
 * Users and sign-in (phone and verify code, WeChat code), tokens, the school list and alerts.
 * A user's status is worked out from what it holds: 1 while WeChat or the phone is unbound, 2
 * until fields are chosen (the last step of choosing an identity), 3 after.
 */
final class Accounts {
    static final Map<Long, Obj> users = new LinkedHashMap<>();
    static final Map<String, Long> tokens = new HashMap<>();
    static final Map<Long, Obj> alerts = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void reset() {
        users.clear();
        tokens.clear();
        alerts.clear();
        for (Obj u : StubServer.seedList("users")) users.put(u.l("id"), u);
        for (Obj a : StubServer.seedList("alerts")) alerts.put(a.l("id"), a);
    }

    static void routes() {
        Map<String, java.util.function.Function<Req, Object>> r = StubServer.routes;
        r.put("/api/user/verify-code", Accounts::sendCode);
        r.put("/api/user/phone-login/v2", req -> signIn(req, byPhone(req)));
        r.put("/api/user/wechat-login/v2", req -> signIn(req, byWechat(req.s("code"))));
        r.put("/api/user/bind-phone", Accounts::bindPhone);
        r.put("/api/user/bind-wechat", Accounts::bindWechat);
        r.put("/api/user/user-info", req -> user(req.user()));
        r.put("/api/user/update", Accounts::update);
        r.put("/api/user/avatar", Accounts::avatar);
        r.put("/api/user/logout", req -> {
            req.user();
            tokens.remove(req.token);
            return null;
        });
        r.put("/api/user/school-list", Accounts::schools);
        r.put("/api/user/ad-images", req -> StubServer.seed.list("adImages"));
        r.put("/api/alert/list", Accounts::alertList);
        r.put("/api/alert", Accounts::alert);
        r.put("/api/alert/count", req -> new Obj().with("count",
                alerts.values().stream().filter(a -> a.l("userId") == req.userId() && !a.b("read")).count()));
    }

    static Obj byToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    static int status(Obj u) {
        if (u.s("wechat") == null || u.s("phone") == null) return 1;
        return u.list("fields").isEmpty() ? 2 : 3;
    }

    /** The user object the app reads; unset texts stay JSON null. */
    static Obj user(Obj u) {
        return u.pick("id", "name", "phone", "email", "introduction", "avatar", "stage", "fields", "colleges")
                .with("status", status(u)).with("bindWechat", u.s("wechat") != null)
                .with("init", u.list("fields").isEmpty());
    }

    /** Creator objects of posts and comments, and the user of leaderboard rows. */
    static Obj creator(long id) {
        Obj u = users.get(id);
        return new Obj().with("userId", id).with("name", u == null ? null : u.get("name"))
                .with("avatar", u == null ? null : u.get("avatar"));
    }

    private static Object sendCode(Req r) {
        String phone = r.s("phone");
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        StubServer.sms.put(phone, code);
        System.out.println("[SMS stand-in] " + phone + " 的验证码：" + code);
        return null;
    }

    /** A verify code is good once, for the phone it was sent to. */
    private static String checkCode(Req r) {
        String phone = r.s("phone");
        String code = r.s("verifyCode");
        if (phone == null || code == null || !code.equals(StubServer.sms.get(phone))) throw new Fail("验证码错误");
        StubServer.sms.remove(phone);
        return phone;
    }

    private static Obj find(String key, String value) {
        for (Obj u : users.values()) if (value.equals(u.s(key))) return u;
        return null;
    }

    private static Obj newUser() {
        Obj u = new Obj().with("id", StubServer.newId()).with("name", null).with("phone", null).with("wechat", null)
                .with("email", null).with("introduction", null).with("avatar", null).with("stage", 0)
                .with("fields", new ArrayList<>()).with("colleges", new ArrayList<>());
        users.put(u.l("id"), u);
        return u;
    }

    private static Obj byPhone(Req r) {
        String phone = checkCode(r);
        Obj u = find("phone", phone);
        return u != null ? u : newUser().with("phone", phone);
    }

    /** The sign-in service's stand-in takes the WeChat code as the WeChat identity itself. */
    private static Obj byWechat(String code) {
        if (code == null) throw new Fail("微信授权失败");
        Obj u = find("wechat", code);
        return u != null ? u : newUser().with("wechat", code);
    }

    private static Object signIn(Req r, Obj u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.l("id"));
        r.replyToken = token;
        return user(u);
    }

    private static Object bindPhone(Req r) {
        Obj u = r.user();
        String phone = checkCode(r);
        Obj other = find("phone", phone);
        if (other != null && other != u) throw new Fail("该手机号已绑定其他账号");
        u.put("phone", phone);
        r.replyToken = r.token;
        return user(u);
    }

    private static Object bindWechat(Req r) {
        Obj u = r.user();
        String code = r.s("code");
        if (code == null) throw new Fail("微信授权失败");
        Obj other = find("wechat", code);
        if (other != null && other != u) throw new Fail("该微信已绑定其他账号");
        u.put("wechat", code);
        r.replyToken = r.token;
        return user(u);
    }

    /** Takes the fields a user may change from the posted user object. */
    private static Object update(Req r) {
        Obj u = r.user();
        for (String key : new String[]{"name", "email", "introduction", "stage", "fields", "colleges"}) {
            if (r.body.containsKey(key)) u.put(key, r.body.get(key));
        }
        for (Object f : u.list("fields")) {
            long field = ((Number) f).longValue();
            if (field < 1 || field > 7) throw new Fail("领域不正确");
        }
        r.replyToken = r.token;
        return user(u);
    }

    private static Object avatar(Req r) {
        Obj u = r.user();
        byte[] image = r.uploads.get("file");
        if (image == null || image.length == 0) throw new Fail("请选择头像");
        // A new path for every upload, so the app sees that the avatar changed.
        String path = "/files/avatar/" + u.l("id") + "-" + StubServer.newId() + ".png";
        StubServer.putFile(path, "image/png", image);
        u.put("avatar", "https://jobhub.example" + path);
        return user(u);
    }

    private static Object schools(Req r) {
        String name = r.s("name") == null ? "" : r.s("name").trim();
        List<Object> found = new ArrayList<>();
        for (Object s : StubServer.seed.list("schools")) if (s.toString().contains(name)) found.add(s);
        return found;
    }

    static void alert(long userId, int type, String sender, String title, String content) {
        long id = StubServer.newId();
        alerts.put(id, new Obj().with("id", id).with("userId", userId).with("sender", sender)
                .with("simple", content.length() > 20 ? content.substring(0, 20) + "…" : content)
                .with("title", title).with("content", content).with("alertType", type).with("url", null)
                .with("read", false).with("ctime", StubServer.now()));
    }

    private static Object alertList(Req r) {
        long me = r.userId();
        int type = r.i("alertType");
        List<Obj> mine = new ArrayList<>();
        for (Obj a : alerts.values()) if (a.l("userId") == me && (type == 0 || a.i("alertType") == type)) mine.add(a);
        return StubServer.page(r, StubServer.sorted(mine, (a, b) -> b.s("ctime").compareTo(a.s("ctime"))));
    }

    /** Reading an alert marks it read. */
    private static Object alert(Req r) {
        Obj a = alerts.get(r.l("alertId"));
        if (a == null || a.l("userId") != r.userId()) throw new Fail("消息不存在");
        a.put("read", true);
        return a;
    }
}
