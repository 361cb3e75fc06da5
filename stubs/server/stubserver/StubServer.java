// Replacement for the app's REST server (not available here): a small in-memory server on 127.0.0.1
// that answers the app's POST {root}rest/<name> calls.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {

    static class User {
        String uid, mobile, token, safetyCode;
        String nikename = "", imgTop = "", sex = "0", age = "", stature = "", shape = "", medical = "";
        String lat = "0", lng = "0";
        final List<Map<String, String>> contacts = new ArrayList<>();
        final List<Message> messages = new ArrayList<>(); // oldest first
        final List<String> log = new ArrayList<>();
    }

    static class Message {
        final long time = System.currentTimeMillis();
        String content, target;
    }

    static class Emergency {
        String id, lat, lng;
        User owner;
        boolean open = true;
        final List<Map<String, String>> voices = new ArrayList<>();
    }

    static class Upload {
        String type;
        byte[] bytes;
    }

    /** A refused call: answered with this code and a Chinese message. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Pattern DATA_URI = Pattern.compile("data:([^;,]+);base64,(.+)", Pattern.DOTALL);

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // mobile -> last code sent
    private final Map<String, Emergency> emergencies = new LinkedHashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private int lastCid;
    private HttpServer server;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s);
        s.server.start(); // default executor: one thread, so the state needs no locks
        return s;
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.root());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if ("GET".equals(ex.getRequestMethod()) && files.containsKey(path)) {
            Upload f = files.get(path);
            markListened(path);
            send(ex, 200, f.type, f.bytes);
            return;
        }
        if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith("rest/")) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            JsonObject body = gson.fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
            Object data = call(ex, path.substring(5), body == null ? new JsonObject() : body);
            answer.put("code", 200);
            answer.put("msg", "成功");
            answer.put("data", data);
        } catch (Refused r) {
            answer.put("code", r.code);
            answer.put("msg", r.getMessage());
            answer.put("data", null);
        } catch (RuntimeException e) {
            answer.put("code", 400);
            answer.put("msg", "请求格式错误");
            answer.put("data", null);
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", out);
    }

    private Object call(HttpExchange ex, String name, JsonObject body) {
        JsonObject device = obj(body, "device");
        Map<String, String> d = new HashMap<>();
        JsonObject data = obj(body, "data");
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            d.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
        }
        if (name.equals("sendCode")) {
            if (str(d, "mobile").isEmpty()) throw new Refused(400, "请输入手机号");
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(d.get("mobile"), code);
            return map("code", code);
        }
        if (name.equals("login")) {
            String mobile = str(d, "mobile");
            if (!codes.containsKey(mobile) || !codes.get(mobile).equals(str(d, "code"))) {
                throw new Refused(400, "验证码错误");
            }
            User u = usersByMobile.get(mobile);
            if (u == null) {
                u = new User();
                u.uid = String.valueOf(usersByMobile.size() + 1);
                u.mobile = mobile;
                u.token = newId();
                usersByMobile.put(mobile, u);
            }
            return startSession(ex, u, device);
        }
        if (name.equals("accordLogin")) {
            User u = usersByMobile.get(str(d, "mobile"));
            if (u == null || u.safetyCode == null || !u.safetyCode.equals(str(d, "security_code"))) {
                throw new Refused(401, "账号或安全码错误");
            }
            return startSession(ex, u, device);
        }

        User u = currentUser(ex, str(device, "token"));
        if (u == null) throw new Refused(401, "请先登录");
        updatePlace(u, device);
        switch (name) {
            case "setPassword":
                if (str(d, "security_code").isEmpty()) throw new Refused(400, "请输入安全码");
                u.safetyCode = d.get("security_code");
                return null;
            case "getUserInfo":
                return map("img_top", u.imgTop, "nikename", u.nikename, "sex", u.sex, "age", u.age,
                        "stature", u.stature, "shape", u.shape, "special_medical_history", u.medical);
            case "updateUserInfo":
                if (!str(d, "portrait").isEmpty()) u.imgTop = d.get("portrait");
                if (d.containsKey("nickname")) u.nikename = d.get("nickname");
                if (d.containsKey("sex")) u.sex = d.get("sex");
                if (d.containsKey("age")) u.age = d.get("age");
                if (d.containsKey("stature")) u.stature = d.get("stature");
                if (d.containsKey("shape")) u.shape = d.get("shape");
                if (d.containsKey("special_medical_history")) u.medical = d.get("special_medical_history");
                return null;
            case "uploadOneImg":
            case "uploadVoice":
                return map("url", store(str(d, "upload_data")));
            case "contactsList":
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> c : u.contacts) {
                    User friend = usersByMobile.get(c.get("phone"));
                    Map<String, String> item = new LinkedHashMap<>(c);
                    item.put("friend_name", friend == null ? "" : friend.nikename);
                    item.put("relation", friend == null ? "0" : "1"); // "1": the contact uses the app
                    list.add(item);
                }
                return list;
            case "addContacts":
                if (str(d, "name").isEmpty() || str(d, "phone").isEmpty()) throw new Refused(400, "请输入姓名和手机号");
                u.contacts.add(map("cid", String.valueOf(++lastCid), "name", d.get("name"), "phone", d.get("phone")));
                return null;
            case "updateContacts":
                Map<String, String> c = contact(u, str(d, "cid"));
                if (d.containsKey("name")) c.put("name", d.get("name"));
                if (d.containsKey("phone")) c.put("phone", d.get("phone"));
                return null;
            case "deleteContacts":
                u.contacts.remove(contact(u, str(d, "cid")));
                return null;
            case "startEmergency":
                Emergency em = new Emergency();
                em.id = String.valueOf(emergencies.size() + 1);
                em.owner = u;
                em.lat = u.lat;
                em.lng = u.lng;
                emergencies.put(em.id, em);
                notifyContacts(u, name(u) + "发起了紧急求助,请尽快查看", root() + "?a=emergency&id=" + em.id);
                return map("id", em.id);
            case "updateEmergency":
                em = emergency(str(d, "id"));
                if (em.owner != u) throw new Refused(403, "无权修改该求助");
                if (!str(d, "voice_url").isEmpty()) {
                    em.voices.add(map("add_time", String.valueOf(System.currentTimeMillis() / 1000),
                            "listened", "0", "voice_url", d.get("voice_url")));
                    if ("1".equals(d.get("notice"))) {
                        notifyContacts(u, name(u) + "发来了新的求救录音", root() + "?a=emergency&id=" + em.id);
                    }
                }
                if ("1".equals(d.get("is_safe"))) em.open = false;
                return null;
            case "initConf":
                List<Map<String, String>> open = new ArrayList<>();
                for (Emergency e : emergencies.values()) {
                    if (e.owner == u && e.open) open.add(map("id", e.id));
                }
                Map<String, Object> conf = new LinkedHashMap<>();
                conf.put("emergency", open);
                return conf;
            case "getMessage":
                return messages(u, intOf(d, "page", 1), intOf(d, "page_size", 10));
            case "getEmergencyInfo":
                em = emergency(str(d, "id"));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("emergency_info", map("last_lat", em.lat, "last_lng", em.lng, "mobile", em.owner.mobile));
                info.put("emergency_voices", em.voices);
                return info;
            case "getEmergencyContact":
                List<Map<String, String>> people = new ArrayList<>();
                for (Map<String, String> p : emergency(str(d, "id")).owner.contacts) {
                    people.add(map("name", p.get("name"), "phone", p.get("phone")));
                }
                return people;
            case "updateLog":
                u.log.add(str(d, "content"));
                return null;
            case "updateInfo":
                Emergency e = emergencies.get(str(d, "id"));
                if ("2".equals(d.get("type")) && e != null && e.owner == u && e.open) {
                    e.lat = u.lat;
                    e.lng = u.lng;
                }
                return null;
            default:
                throw new Refused(404, "接口不存在");
        }
    }

    private Map<String, String> startSession(HttpExchange ex, User u, JsonObject device) {
        String session = newId();
        sessions.put(session, u);
        ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        updatePlace(u, device);
        return map("mobile", u.mobile, "nikename", u.nikename, "uid", u.uid, "token", u.token,
                "identity", "1", "password", u.safetyCode == null ? "0" : u.safetyCode, "img_top", u.imgTop);
    }

    private User currentUser(HttpExchange ex, String token) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("session") && sessions.containsKey(kv[1])) {
                        return sessions.get(kv[1]);
                    }
                }
            }
        }
        if (!token.isEmpty()) {
            for (User u : usersByMobile.values()) {
                if (token.equals(u.token)) return u;
            }
        }
        return null;
    }

    private void updatePlace(User u, JsonObject device) {
        if (!str(device, "latitude").isEmpty() && !str(device, "longitude").isEmpty()) {
            u.lat = str(device, "latitude");
            u.lng = str(device, "longitude");
        }
    }

    private String store(String dataUri) {
        Matcher m = DATA_URI.matcher(dataUri);
        if (!m.matches()) throw new Refused(400, "上传的文件格式错误");
        Upload f = new Upload();
        f.type = m.group(1);
        try {
            f.bytes = Base64.getMimeDecoder().decode(m.group(2));
        } catch (IllegalArgumentException e) {
            throw new Refused(400, "上传的文件格式错误");
        }
        String ext = f.type.contains("amr") ? ".amr" : f.type.contains("png") ? ".png"
                : f.type.startsWith("image/") ? ".jpg" : ".bin";
        String url = "files/" + (files.size() + 1) + ext;
        files.put(url, f);
        return url;
    }

    private void markListened(String url) {
        for (Emergency e : emergencies.values()) {
            for (Map<String, String> v : e.voices) {
                if (url.equals(v.get("voice_url"))) v.put("listened", "1");
            }
        }
    }

    private void notifyContacts(User from, String content, String target) {
        for (Map<String, String> c : from.contacts) {
            User to = usersByMobile.get(c.get("phone"));
            if (to != null) {
                Message msg = new Message();
                msg.content = content;
                msg.target = target;
                to.messages.add(msg);
            }
        }
    }

    /** One page of the user's messages, newest first, grouped by day. */
    private List<List<Map<String, String>>> messages(User u, int page, int size) {
        List<List<Map<String, String>>> days = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        int from = u.messages.size() - 1 - (page - 1) * size;
        for (int i = from; i >= 0 && i > from - size; i--) {
            Message m = u.messages.get(i);
            String d = day.format(new Date(m.time));
            if (days.isEmpty() || !days.get(days.size() - 1).get(0).get("format_time").equals(d)) {
                days.add(new ArrayList<Map<String, String>>());
            }
            days.get(days.size() - 1).add(map("content", m.content, "format_time", d,
                    "new_format_time", time.format(new Date(m.time)), "target_content", m.target));
        }
        return days;
    }

    private Map<String, String> contact(User u, String cid) {
        for (Map<String, String> c : u.contacts) {
            if (c.get("cid").equals(cid)) return c;
        }
        throw new Refused(400, "联系人不存在");
    }

    private Emergency emergency(String id) {
        Emergency e = emergencies.get(id);
        if (e == null) throw new Refused(400, "求助信息不存在");
        return e;
    }

    private static String name(User u) {
        return u.nikename.isEmpty() ? u.mobile : u.nikename;
    }

    private String newId() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String str(Map<String, String> d, String key) {
        return d.get(key) == null ? "" : d.get(key);
    }

    private static int intOf(Map<String, String> d, String key, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(str(d, key)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
