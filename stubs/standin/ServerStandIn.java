/*
 * Stand-in for the app's backend (the real server can't be had): a small working replacement that
 * runs on this machine only (127.0.0.1). It is not part of the app.
 *
 * It serves every action the app posts to /index.php?g=Home&m=AppDefault&a=ACTION (form fields;
 * IssueMenu is a raw JSON body), the picture upload at /index.php?g=Home&m=AppPublic&a=upload
 * (multipart, part "mypic1" -> {"url":"/path"}), and GETs of what was uploaded and of the APK named
 * when it starts. Every reply uses the envelope BaseRes reads:
 * {"ret_code":"0"|"-1","message":...,"action_code":...,"result":{...}}.
 *
 * All state (users, menus with fire stages, steps, images, praises and comments, collections,
 * shares, feedback, logs, machine ids, uploads) lives in memory, and every answer is computed from
 * what clients sent before. Plain Java 17 + Gson, no Android classes, so it runs both as a program
 * (main) and inside a Robolectric test.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Each request runs on a daemon thread of a cached pool; handle routes by path and the g, m and a
 * query fields, and action turns the body into a form map, or JSON when it starts with '{'.
 * dispatch runs the named action under lock, so the in-memory maps change one request at a time.
 * An action throws Fail to answer ret_code -1 with its message, returns null for an unknown name
 * (404), and otherwise its object becomes the envelope's result. Ids count up from 1 and are never
 * reused, which the newest-first orders rely on.
 */
public class ServerStandIn {

    /** What a test can read back: snapshots, never the live objects. */
    public record User(int id, String userName, String pwd, String img, String machineId) {}

    public record FireStage(int power, int duration) {}

    public record Comment(int id, int userId, String userName, String content, String tm) {}

    public record Menu(int id, int userId, String userName, String name, List<FireStage> fireStages,
                       List<String> steps, List<String> images, int praiseCount, List<Comment> comments) {}

    public record Feedback(int id, String content, String contact) {}

    public record MachineId(int userId, String machineId) {}

    public record Share(int userId, int menuId) {}

    private static final String ACTION_PATH = "/index.php";
    private static final String UPLOAD_DIR = "/Uploads/";
    private static final String APK_DIR = "/apk/";

    private final int versionCode;
    private final File apkFile;
    private final String apkUrl;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private HttpServer server;
    private ExecutorService executor;
    private int port = -1;

    // 内存里的数据，全部由 lock 保护
    private final Object lock = new Object();
    private final Map<Integer, UserData> users = new LinkedHashMap<>();
    private final Map<Integer, MenuData> menus = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> collections = new HashMap<>();
    // 用户从“我的菜谱”里删掉的自己发布的菜谱（菜谱本身还在，别人照样看得到）
    private final Map<Integer, Set<Integer>> removedOwn = new HashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final List<String> logins = new ArrayList<>();
    private final List<MachineId> machineIds = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private int nextUserId = 1;
    private int nextMenuId = 1;
    private int nextCommentId = 1;
    private int nextUploadId = 1;

    private static class UserData {
        int id;
        String userName;
        String pwd;
        String img = "";
        String machineId = "";
    }

    private static class MenuData {
        int id;
        int userId;
        String userName;
        String name;
        List<FireStage> fireStages = new ArrayList<>();
        List<String> steps = new ArrayList<>();
        List<String> images = new ArrayList<>();
        Set<Integer> praisedBy = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    /** A request the data can't satisfy: answered with ret_code "-1" and this message. */
    private static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    /** No update offered beyond version 1, no APK file. */
    public ServerStandIn() {
        this(1, null);
    }

    /**
     * @param versionCode the version GetUpdate reports
     * @param apkPath     a file on this machine (may be null); GetUpdate names it as /apk/FILE_NAME
     *                    and a GET of that path returns its bytes
     */
    public ServerStandIn(int versionCode, String apkPath) {
        this.versionCode = versionCode;
        this.apkFile = apkPath == null ? null : new File(apkPath);
        this.apkUrl = apkFile == null ? "" : APK_DIR + safeName(apkFile.getName());
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. Returns the port it listens on. */
    public synchronized int start(int port) throws IOException {
        // A second start keeps the running server and returns its port, ignoring the new port
        // argument.
        if (server != null) {
            return this.port;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ServerStandIn");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        return port;
    }

    /** The root URL the app's diantaolu.server setting takes, e.g. http://127.0.0.1:PORT */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    // ---- read-only views for tests ----

    public List<User> getUsers() {
        synchronized (lock) {
            List<User> list = new ArrayList<>();
            for (UserData u : users.values()) {
                list.add(new User(u.id, u.userName, u.pwd, u.img, u.machineId));
            }
            return list;
        }
    }

    public List<Menu> getMenus() {
        synchronized (lock) {
            List<Menu> list = new ArrayList<>();
            for (MenuData m : menus.values()) {
                list.add(new Menu(m.id, m.userId, m.userName, m.name, List.copyOf(m.fireStages),
                        List.copyOf(m.steps), List.copyOf(m.images), m.praisedBy.size(), List.copyOf(m.comments)));
            }
            return list;
        }
    }

    public List<Integer> getCollections(int userId) {
        synchronized (lock) {
            Set<Integer> set = collections.get(userId);
            return set == null ? List.of() : List.copyOf(set);
        }
    }

    public List<Share> getShares() {
        synchronized (lock) {
            return List.copyOf(shares);
        }
    }

    public List<Feedback> getFeedback() {
        synchronized (lock) {
            return List.copyOf(feedback);
        }
    }

    public List<String> getLogs() {
        synchronized (lock) {
            return List.copyOf(logs);
        }
    }

    /** User names of the successful logins, in order. */
    public List<String> getLogins() {
        synchronized (lock) {
            return List.copyOf(logins);
        }
    }

    public List<MachineId> getMachineIds() {
        synchronized (lock) {
            return List.copyOf(machineIds);
        }
    }

    /** Paths of the uploaded pictures, in upload order. */
    public List<String> getUploads() {
        synchronized (lock) {
            return List.copyOf(uploads.keySet());
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (ACTION_PATH.equals(path)) {
                Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
                String m = query.get("m");
                String a = query.get("a");
                // A request to /index.php gets 404 unless it is a POST with g=Home and an a field,
                // and m is AppDefault or AppPublic with a=upload; other paths serve uploads or the
                // APK to GET and HEAD only.
                if (!"POST".equals(method) || !"Home".equals(query.get("g")) || a == null) {
                    send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
                } else if ("AppPublic".equals(m) && "upload".equals(a)) {
                    upload(ex, body);
                } else if ("AppDefault".equals(m)) {
                    action(ex, a, body);
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
                }
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(ex, path);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void action(HttpExchange ex, String action, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject json = null;
        Map<String, String> form;
        if (text.trim().startsWith("{")) {
            // IssueMenu 发的是 JSON 原文，不是表单
            try {
                json = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                json = null;
            }
            form = new HashMap<>();
            if (json != null && json.has("action_code") && json.get("action_code").isJsonPrimitive()) {
                form.put("action_code", json.get("action_code").getAsString());
            }
        } else {
            form = parseForm(text);
        }
        int actionCode = 0;
        try {
            // A missing or non-numeric action_code becomes 0; it is only echoed back, and the
            // action is chosen by the query's a.
            actionCode = Integer.parseInt(form.getOrDefault("action_code", "0").trim());
        } catch (NumberFormatException ignored) {
        }

        JsonObject result;
        String retCode = "0";
        String message = "成功";
        try {
            synchronized (lock) {
                result = dispatch(action, form, json);
            }
        } catch (Fail f) {
            retCode = "-1";
            message = f.getMessage();
            result = new JsonObject();
        }
        // Only dispatch's default yields null; a Fail leaves an empty result object, so 404 marks
        // an unknown action alone.
        if (result == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    bytes(gson.toJson(envelope("-1", "未知接口 " + action, actionCode, new JsonObject()))));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8",
                bytes(gson.toJson(envelope(retCode, message, actionCode, result))));
    }

    private static JsonObject envelope(String retCode, String message, int actionCode, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret_code", retCode);
        reply.addProperty("message", message);
        reply.addProperty("action_code", actionCode);
        reply.add("result", result);
        return reply;
    }

    /** Returns the result object, or null for an action it does not know. */
    private JsonObject dispatch(String action, Map<String, String> f, JsonObject json) throws Fail {
        switch (action) {
            case "Register":
                return register(f);
            case "RegisterValidate":
                return registerValidate(f);
            case "Login":
                return login(f);
            case "UserModifyHead":
                return modifyHead(f);
            case "IssueMenu":
                if (json == null) {
                    throw new Fail("需要 JSON 格式的菜谱");
                }
                return issueMenu(json);
            case "GetMenu":
                return getMenu(f);
            case "GetMenuDetail":
                return getMenuDetail(f);
            case "CollectMenu":
                return collectMenu(f);
            case "CancelCollectMenu":
                return cancelCollectMenu(f);
            case "ShareMenu":
                return shareMenu(f);
            case "PraiseMenu":
                return praiseMenu(f);
            case "UpdateUserPwd":
                return updatePwd(f);
            case "Feedback":
                return addFeedback(f);
            case "UploadLog":
                return uploadLog(f);
            case "GetUpdate":
                return getUpdate();
            case "IssueComment":
                return issueComment(f);
            case "GetMenuComment":
                return getMenuComment(f);
            case "UploadMachineId":
                return uploadMachineId(f);
            default:
                return null;
        }
    }

    // ---- actions ----

    private JsonObject register(Map<String, String> f) throws Fail {
        String name = text(f, "user_name");
        String pwd = text(f, "pwd");
        if (findUser(name) != null) {
            throw new Fail("用户名已存在");
        }
        UserData u = new UserData();
        u.id = nextUserId++;
        u.userName = name;
        u.pwd = pwd;
        users.put(u.id, u);
        JsonObject r = new JsonObject();
        r.addProperty("id", u.id);
        return r;
    }

    private JsonObject registerValidate(Map<String, String> f) throws Fail {
        UserData u = findUser(text(f, "validate_name"));
        JsonObject r = new JsonObject();
        r.addProperty("have_user", u == null ? "0" : "1");
        if (u != null) {
            r.addProperty("id", u.id);
        }
        return r;
    }

    private JsonObject login(Map<String, String> f) throws Fail {
        UserData u = findUser(text(f, "user_name"));
        String pwd = f.getOrDefault("pwd", "");
        if (u == null || !u.pwd.equals(pwd)) {
            throw new Fail("用户名或密码错误");
        }
        logins.add(u.userName);
        JsonObject r = new JsonObject();
        r.add("app_user", userJson(u));
        return r;
    }

    private JsonObject modifyHead(Map<String, String> f) throws Fail {
        UserData u = user(f);
        u.img = text(f, "img");
        JsonObject r = new JsonObject();
        r.add("app_user", userJson(u));
        return r;
    }

    private JsonObject issueMenu(JsonObject json) throws Fail {
        UserData u = users.get(jsonInt(json, "user_id"));
        if (u == null) {
            throw new Fail("用户不存在");
        }
        String name = jsonString(json, "menu_name");
        if (name.isEmpty()) {
            throw new Fail("缺少 menu_name");
        }
        MenuData m = new MenuData();
        m.userId = u.id;
        m.userName = u.userName;
        m.name = name;
        for (JsonObject o : jsonObjects(json, "fire_stage")) {
            m.fireStages.add(new FireStage(jsonInt(o, "power"), jsonInt(o, "duration")));
        }
        for (JsonObject o : jsonObjects(json, "step")) {
            m.steps.add(jsonString(o, "content"));
        }
        for (JsonObject o : jsonObjects(json, "image")) {
            // 图片项照原样保存（空路径也保存），测试由此看得到 app 发来的每一项
            m.images.add(jsonString(o, "img"));
        }
        m.id = nextMenuId++;
        menus.put(m.id, m);
        JsonObject r = new JsonObject();
        r.addProperty("menu_id", m.id);
        return r;
    }

    private JsonObject getMenu(Map<String, String> f) throws Fail {
        int userId = number(f, "user_id");
        int type = number(f, "type");
        List<MenuData> list = new ArrayList<>(menus.values());
        // 新的在前（id 递增）
        Collections.reverse(list);
        // Type 3 keeps every menu newest first; type 2 sorts with the stable List.sort, so equal
        // praise counts keep that newest-first order; any other type fails.
        if (type == 1) {
            // 我的菜谱：自己发布的和收藏的
            Set<Integer> collected = collections.getOrDefault(userId, Set.of());
            Set<Integer> removed = removedOwn.getOrDefault(userId, Set.of());
            // A menu stays for type 1 when the user wrote it and has not removed it, or when the
            // user collected it, whoever wrote it.
            list.removeIf(m -> (m.userId != userId || removed.contains(m.id)) && !collected.contains(m.id));
        } else if (type == 2) {
            // 精品：按点赞数，多的在前；同数时新的在前
            list.sort((a, b) -> b.praisedBy.size() - a.praisedBy.size());
        } else if (type != 3) {
            throw new Fail("未知类型 " + type);
        }
        JsonArray arr = new JsonArray();
        int haveNext = page(list, number(f, "page_num"), number(f, "page_size"), m -> arr.add(menuJson(m)));
        JsonObject r = new JsonObject();
        r.addProperty("have_next", haveNext);
        r.add("menu", arr);
        return r;
    }

    private JsonObject getMenuDetail(Map<String, String> f) throws Fail {
        MenuData m = menu(f);
        JsonObject r = menuJson(m);
        JsonArray fire = new JsonArray();
        for (FireStage s : m.fireStages) {
            JsonObject o = new JsonObject();
            o.addProperty("power", s.power());
            o.addProperty("duration", s.duration());
            fire.add(o);
        }
        JsonArray step = new JsonArray();
        for (String s : m.steps) {
            JsonObject o = new JsonObject();
            o.addProperty("content", s);
            step.add(o);
        }
        JsonArray image = new JsonArray();
        for (String s : m.images) {
            JsonObject o = new JsonObject();
            o.addProperty("img", s);
            image.add(o);
        }
        r.add("fire_stage", fire);
        r.add("step", step);
        r.add("image", image);
        return r;
    }

    private JsonObject collectMenu(Map<String, String> f) throws Fail {
        UserData u = user(f);
        MenuData m = menu(f);
        collections.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(m.id);
        JsonObject r = new JsonObject();
        r.addProperty("menu_id", m.id);
        return r;
    }

    private JsonObject cancelCollectMenu(Map<String, String> f) throws Fail {
        UserData u = user(f);
        MenuData m = menu(f);
        Set<Integer> set = collections.get(u.id);
        // Cancelling first drops a collection; failing that, a user's own menu is hidden from type
        // 1 lists instead; Fail comes only when neither applies, e.g. someone else's menu never
        // collected, or an own menu already hidden.
        if ((set == null || !set.remove(m.id))
                && (m.userId != u.id || !removedOwn.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(m.id))) {
            throw new Fail("未收藏该菜谱");
        }
        JsonObject r = new JsonObject();
        r.addProperty("menu_id", m.id);
        return r;
    }

    private JsonObject shareMenu(Map<String, String> f) throws Fail {
        UserData u = user(f);
        MenuData m = menu(f);
        shares.add(new Share(u.id, m.id));
        int count = 0;
        // share_count counts every share of this menu by any user, repeats included.
        for (Share s : shares) {
            if (s.menuId() == m.id) {
                count++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("menu_id", m.id);
        r.addProperty("share_count", count);
        return r;
    }

    private JsonObject praiseMenu(Map<String, String> f) throws Fail {
        UserData u = user(f);
        MenuData m = menu(f);
        // Praise is one per user: the set of user ids makes a repeat fail, and praise_count is its
        // size.
        if (!m.praisedBy.add(u.id)) {
            throw new Fail("已经赞过了");
        }
        JsonObject r = new JsonObject();
        r.addProperty("menu_id", m.id);
        r.addProperty("praise_count", m.praisedBy.size());
        return r;
    }

    private JsonObject updatePwd(Map<String, String> f) throws Fail {
        UserData u = user(f);
        if (!u.pwd.equals(f.getOrDefault("old_pwd", ""))) {
            throw new Fail("旧密码错误");
        }
        u.pwd = text(f, "pwd");
        JsonObject r = new JsonObject();
        r.addProperty("id", u.id);
        return r;
    }

    private JsonObject addFeedback(Map<String, String> f) throws Fail {
        // Feedback ids are the list size plus one, so 1, 2, 3 in arrival order.
        Feedback fb = new Feedback(feedback.size() + 1, text(f, "content"), f.getOrDefault("contact", ""));
        feedback.add(fb);
        JsonObject r = new JsonObject();
        r.addProperty("id", fb.id());
        return r;
    }

    private JsonObject uploadLog(Map<String, String> f) throws Fail {
        logs.add(text(f, "log"));
        JsonObject r = new JsonObject();
        r.addProperty("id", logs.size());
        return r;
    }

    private JsonObject getUpdate() {
        JsonObject o = new JsonObject();
        o.addProperty("version_code", String.valueOf(versionCode));
        o.addProperty("update_url", apkUrl);
        o.addProperty("update_info", "最新版本：" + versionCode);
        JsonObject r = new JsonObject();
        r.add("app_update", o);
        return r;
    }

    private JsonObject issueComment(Map<String, String> f) throws Fail {
        UserData u = user(f);
        MenuData m = menu(f);
        String content = text(f, "content");
        String tm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Comment c = new Comment(nextCommentId++, u.id, u.userName, content, tm);
        m.comments.add(c);
        JsonObject r = new JsonObject();
        r.addProperty("id", c.id());
        return r;
    }

    private JsonObject getMenuComment(Map<String, String> f) throws Fail {
        MenuData m = menu(f);
        List<Comment> list = new ArrayList<>(m.comments);
        // 新的评论在前
        Collections.reverse(list);
        JsonArray arr = new JsonArray();
        int haveNext = page(list, number(f, "page_num"), number(f, "page_size"), c -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id());
            o.addProperty("user_name", c.userName());
            o.addProperty("content", c.content());
            o.addProperty("tm", c.tm());
            arr.add(o);
        });
        JsonObject r = new JsonObject();
        r.addProperty("have_next", haveNext);
        r.add("comment", arr);
        return r;
    }

    private JsonObject uploadMachineId(Map<String, String> f) throws Fail {
        int userId = number(f, "user_id");
        String machineId = text(f, "machine_id");
        machineIds.add(new MachineId(userId, machineId));
        // 未登录（id 0 或不认识的 id）也记下，只有认识的用户才绑定
        UserData u = users.get(userId);
        if (u != null) {
            u.machineId = machineId;
        }
        JsonObject r = new JsonObject();
        r.addProperty("user_id", userId);
        r.addProperty("machine_id", machineId);
        return r;
    }

    // ---- upload and files ----

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.startsWith("boundary=")) {
                    boundary = part.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        byte[] data = null;
        String fileName = "";
        if (boundary != null) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            // Only the first part named mypic1 is kept: its bytes run from after the blank line to
            // the CRLF before the next delimiter, and the search goes on from that delimiter (next
            // + 2 skips the CRLF).
            while (at >= 0 && data == null) {
                int headStart = at + delimiter.length;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                if (headEnd < 0) {
                    break;
                }
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
                if (next < 0) {
                    break;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
                if (head.contains("name=\"mypic1\"")) {
                    int fn = head.indexOf("filename=\"");
                    if (fn >= 0) {
                        int end = head.indexOf('"', fn + 10);
                        fileName = end > fn ? head.substring(fn + 10, end) : "";
                    }
                    data = new byte[next - (headEnd + 4)];
                    System.arraycopy(body, headEnd + 4, data, 0, data.length);
                }
                at = next + 2;
            }
        }
        JsonObject r = new JsonObject();
        if (data == null) {
            r.addProperty("error", "no part mypic1");
            send(ex, 400, "application/json; charset=utf-8", bytes(gson.toJson(r)));
            return;
        }
        String path;
        synchronized (lock) {
            // Paths are /Uploads/N_name with N counting from 1, so two files of the same name
            // never collide.
            path = UPLOAD_DIR + (nextUploadId++) + "_" + safeName(fileName);
            uploads.put(path, data);
        }
        r.addProperty("url", path);
        send(ex, 200, "application/json; charset=utf-8", bytes(gson.toJson(r)));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data;
        synchronized (lock) {
            data = uploads.get(path);
        }
        // The APK is read from disk on each request, and only at exactly the path GetUpdate
        // reports.
        if (data == null && apkFile != null && path.equals(apkUrl) && apkFile.isFile()) {
            data = Files.readAllBytes(apkFile.toPath());
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
            return;
        }
        send(ex, 200, contentType(path), data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // 每次回复后关闭连接：app 的连接池不检查旧连接，免得拿到服务端已关掉的空闲连接
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // A length of -1 tells HttpServer there is no body, so HEAD and empty replies send headers
        // only.
        ex.sendResponseHeaders(status, head ? -1 : (data.length == 0 ? -1 : data.length));
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    // ---- helpers ----

    private UserData findUser(String name) {
        for (UserData u : users.values()) {
            if (u.userName.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private UserData user(Map<String, String> f) throws Fail {
        UserData u = users.get(number(f, "user_id"));
        if (u == null) {
            throw new Fail("用户不存在，请先登录");
        }
        return u;
    }

    private MenuData menu(Map<String, String> f) throws Fail {
        MenuData m = menus.get(number(f, "menu_id"));
        if (m == null) {
            throw new Fail("菜谱不存在");
        }
        return m;
    }

    private static JsonObject userJson(UserData u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("user_name", u.userName);
        o.addProperty("machine_id", u.machineId);
        o.addProperty("img", u.img);
        return o;
    }

    private static JsonObject menuJson(MenuData m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("name", m.name);
        o.addProperty("user_name", m.userName);
        o.addProperty("praise_count", m.praisedBy.size());
        // 列表图用第一张图片，没有图片时为空串
        o.addProperty("img", m.images.isEmpty() ? "" : m.images.get(0));
        return o;
    }

    /** Hands page page_num (1-based) of size page_size to each; returns have_next (1 or 0). */
    private static <T> int page(List<T> list, int pageNum, int pageSize, Consumer<T> each)
            throws Fail {
        if (pageNum < 1 || pageSize < 1) {
            throw new Fail("分页参数错误");
        }
        // Example: page_num 2, page_size 10 over 25 items hands items 10 to 19 and returns 1; page
        // 3 hands 20 to 24 and returns 0; page 4 hands none and returns 0.
        long from = (long) (pageNum - 1) * pageSize;
        long to = Math.min(list.size(), from + pageSize);
        for (long i = from; i < to; i++) {
            each.accept(list.get((int) i));
        }
        return to < list.size() ? 1 : 0;
    }

    private static String text(Map<String, String> f, String name) throws Fail {
        String v = f.get(name);
        if (v == null || v.isEmpty()) {
            throw new Fail("缺少 " + name);
        }
        return v;
    }

    private static int number(Map<String, String> f, String name) throws Fail {
        try {
            return Integer.parseInt(text(f, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail(name + " 不是数字");
        }
    }

    private static int jsonInt(JsonObject o, String name) throws Fail {
        try {
            return o.get(name).getAsInt();
        } catch (RuntimeException e) {
            throw new Fail(name + " 不是数字");
        }
    }

    private static String jsonString(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<JsonObject> jsonObjects(JsonObject o, String name) throws Fail {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return list;
        }
        if (!e.isJsonArray()) {
            throw new Fail(name + " 不是数组");
        }
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                throw new Fail(name + " 的元素不是对象");
            }
            list.add(item.getAsJsonObject());
        }
        return list;
    }

    /** Form text a=1&b=x+y (values URL-encoded as UTF-8). */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // A pair with a bad percent escape is kept undecoded rather than failing the
                // request.
                map.put(name, value);
            }
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Keeps letters, digits, '.', '_' and '-' so the path is plain ASCII. */
    private static String safeName(String name) {
        StringBuilder b = new StringBuilder();
        for (char c : name.toCharArray()) {
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-';
            b.append(ok ? c : '_');
        }
        // Example: "a b.jpg" becomes "a_b.jpg"; an empty name becomes "file".
        return b.length() == 0 ? "file" : b.toString();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * java standin.ServerStandIn [--port N] [--version-code N] [--apk FILE]
     * Starts on 127.0.0.1 (port 0 = a free one) and prints the URL to give diantaolu.server.
     */
    public static void main(String[] args) throws IOException {
        int port = 0;
        int versionCode = 1;
        String apk = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            // Every option takes a value, so a trailing option without one throws.
            if (i + 1 >= args.length) {
                throw new IllegalArgumentException("missing value for " + a);
            }
            switch (a) {
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--version-code":
                    versionCode = Integer.parseInt(args[++i]);
                    break;
                case "--apk":
                    apk = args[++i];
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + a);
            }
        }
        ServerStandIn s = new ServerStandIn(versionCode, apk);
        s.start(port);
        System.out.println(s.getUrl());
        // 前台保持运行：executor 线程是守护线程，这里等到进程被结束
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }
}
