/*
 * Stand-in for the app's HTTP API server, its FTP server, the weather service and the DFWL camera
 * media server: a small server on 127.0.0.1 for the tests and the README start. It loads the seed
 * data (server/seed.json on the class path), keeps what the app changes and answers from that data.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.lanmerex.wosbblibrary.app.config.ResultCodes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * API (POST serve/..., form field mobileMsg = JSON text), weather (GET weather/code.html), media
 * server (GET index.php?r=api/realLink), web pages (GET pages/...) and files (GET files/..., seed
 * images and FTP uploads). ResponseMsg replies carry content as JSON, MobileMsg replies as a string.
 */
public class ApiServer implements HttpHandler {

    private static ApiServer shared;

    private final HttpServer http;
    private final File ftpHome;
    private final int ftpPort;
    private final Random random = new Random();
    private FtpServer ftp;
    private JSONObject data;
    private int nextId = 100;

    /**
     * All state lives in memory and in a fresh temp folder, so each start begins from the seed
     * data with no uploads. The FTP port is found by opening and closing a socket on port 0. reset
     * must run before startFtp, because startFtp reads the ftpServer entry from the loaded data.
     */
    private ApiServer(int port) throws IOException {
        ftpHome = Files.createTempDirectory("ftp-home").toFile();
        // the client makes only the month folder below these with MKD
        for (String dir : new String[]{"headImgs", "circle", "recipe"}) {
            new File(ftpHome, dir).mkdir();
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            ftpPort = socket.getLocalPort();
        }
        reset();
        startFtp();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts on the port (0 = a free one). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One server for the whole test JVM; points the app's settings at it. */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            shared = start(0);
            System.setProperty("lanmerex.baseUrl", shared.baseUrl());
            System.setProperty("lanmerex.weatherUrl", shared.baseUrl() + "weather/");
        }
        return shared;
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server: " + server.baseUrl());
        System.out.println("FTP port: " + server.ftpPort);
    }

    public String baseUrl() {
        return "http://" + host() + "/";
    }

    private String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Reloads the seed data. */
    public synchronized void reset() {
        // Undoes every change the app made. The running FTP user keeps the login that was read
        // when startFtp ran.
        data = JSON.parseObject(new String(resource("seed.json"), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    public File ftpHome() {
        return ftpHome;
    }

    /** The live data the server answers from. */
    public synchronized JSONObject data() {
        return data;
    }

    /** The SMS code last issued for a mobile. */
    public synchronized String proveCode(String mobile) {
        return data.getJSONObject("proveCodes").getString(mobile);
    }

    /**
     * Sets up one FTP user with write permission, whose home is the temp folder and whose name and
     * password come from the seed's ftpServer entry. Files it receives are later served under
     * files/.
     */
    public synchronized void startFtp() {
        JSONObject server = data.getJSONObject("ftpServer");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(server.getString("ftpLoginName"));
        user.setPassword(server.getString("ftpPassword"));
        user.setHomeDirectory(ftpHome.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            factory.getUserManager().save(user);
            ftp = factory.createServer();
            ftp.start();
        } catch (FtpException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void stopFtp() {
        ftp.stop();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Query and body fields share one map, and a body field overwrites a query field of the
        // same name. Replies are built under the server lock, so requests read and change the data
        // one at a time.
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        Object reply;
        synchronized (this) {
            reply = path.startsWith("serve/") ? serve(path.substring(6), form) : get(path, form);
        }
        // Only text and JSON replies get ${base} and ${host} replaced with this server's address.
        // File bytes go out unchanged.
        byte[] body = reply instanceof byte[] ? (byte[]) reply : reply == null ? null
                : (reply instanceof String ? (String) reply : JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect))
                .replace("${base}", baseUrl()).replace("${host}", host()).getBytes(StandardCharsets.UTF_8);
        String type = reply instanceof JSONObject ? "application/json" : URLConnection.guessContentTypeFromName(path);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream"
                : reply instanceof byte[] ? type : type + ";charset=UTF-8");
        // A null reply, such as an unknown serve name or a missing file, becomes a 404 with no
        // body.
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private Object get(String path, Map<String, String> query) throws IOException {
        if (path.startsWith("weather/")) {
            JSONObject weather = data.getJSONObject("weather").getJSONObject(path.substring(8).replace(".html", ""));
            return weather == null ? null : new JSONObject().fluentPut("weatherinfo", weather);
        }
        if (path.equals("index.php") && "api/realLink".equals(query.get("r"))) {
            JSONObject camera = find("cameras", "channel", query.get("id"));
            if (camera == null || !"1".equals(camera.getString("platformType"))) {
                return new JSONObject().fluentPut("errno", -201).fluentPut("error", "设备不存在");
            }
            return pick(data.getJSONObject("mediaServer"), "tcsip", "tcsport")
                    .fluentPut("errno", 0).fluentPut("devname", camera.getString("devName"));
        }
        if (path.startsWith("pages/")) {
            byte[] page = resource(path);
            return page == null ? null : new String(page, StandardCharsets.UTF_8);
        }
        if (path.startsWith("files/")) {
            byte[] file = resource(path);
            File upload = new File(ftpHome, path.substring(6));
            return file != null ? file : upload.isFile() ? readAll(new FileInputStream(upload)) : null;
        }
        return null;
    }

    private JSONObject serve(String name, Map<String, String> f) {
        String raw = f.get("mobileMsg");
        JSONObject m = raw != null && raw.startsWith("{") ? JSON.parseObject(raw) : new JSONObject();
        String userId = m.getString("userId");
        JSONObject user = find("users", "userId", userId);
        if (user == null && userId != null && !userId.isEmpty()) {
            return reply(3, "账号已失效，请重新登录");
        }
        switch (name) {
            case "user/newLogin": {
                JSONObject u = find("users", "userName", f.get("userName"));
                if (u == null || !u.getString("password").equals(f.get("password"))
                        || !u.getString("userType").equals(f.get("userType"))) {
                    return reply(2, "用户名或密码错误");
                }
                return reply(1, account(u));
            }
            case "user/checkUserIsValid":
                return user != null && user.getString("userName").equals(m.getString("userName"))
                        && user.getString("password").equals(m.getString("password"))
                        ? text(1, "验证通过") : text(2, "密码错误");
            case "user/modifyPwd": {
                JSONObject u = find("users", "userId", f.get("userId"));
                if (u == null || !u.getString("password").equals(f.get("oldPwd"))) {
                    return text(2, "原密码错误");
                }
                u.put("password", f.get("newPwd"));
                return text(1, "密码修改成功");
            }
            case "user/getProveCode": {
                String mobile = m.getString("mobile");
                JSONObject owner = find("users", "userName", mobile);
                if (user == null && owner == null) {
                    return text(2, "该手机号未注册");
                }
                if (user != null && owner != null && owner != user) {
                    return text(2, "该手机号已被注册");
                }
                // The six-digit code is only stored, for tests to read through proveCode. Nothing
                // is sent to the mobile.
                data.getJSONObject("proveCodes").put(mobile, String.format("%06d", random.nextInt(1000000)));
                return text(1, "验证码已发送");
            }
            case "user/findPassword": {
                String mobile = m.getString("mobile");
                JSONObject u = find("users", "userName", mobile);
                if (u == null || !checkCode(mobile, m.getString("pcode"))) {
                    return text(2, "验证码错误");
                }
                u.put("password", m.getString("password"));
                return text(1, "密码重置成功");
            }
            case "user/modifyUserTelephone": {
                String mobile = m.getString("userName");
                if (user == null || !checkCode(mobile, m.getString("pcode"))) {
                    return text(2, "验证码错误");
                }
                user.put("userName", mobile);
                user.put("mobile", mobile);
                return text(1, "手机号修改成功");
            }
            case "user/update": {
                // one path for a head (id = personId, type 1 = student), a class logo and an org logo
                if (f.containsKey("headImg")) {
                    JSONObject person = find("1".equals(f.get("type")) ? "students" : "users", "personId", f.get("id"));
                    if (person == null) {
                        return text(2, "用户不存在");
                    }
                    person.put("headImg", "${base}files/" + f.get("headImg"));
                    return text(1, person.getString("headImg"));
                }
                boolean isClass = f.containsKey("classId");
                JSONObject target = isClass ? find("classes", "classId", f.get("classId")) : find("orgs", "orgId", f.get("org"));
                if (target == null) {
                    return text(2, "对象不存在");
                }
                target.put("logo", "${base}files/" + f.get(isClass ? "logo" : "picture"));
                return text(1, "修改成功");
            }
            case "circle/release":
                return text(1, release("circles", f, "orgId", "classId", "stuId", "content", "roleType", "createrUserId"));
            case "recipe/add":
                return text(1, release("recipes", f, "orgId", "title", "content", "createUserId"));
            case "student/modifyGuardianShipType":
            case "guardian/alterMainGuardian":
            case "guardian/deleteGuardianShip": {
                JSONObject g = guardianship(m.getString("studentId"), m.getString("guardianId"));
                if (g == null) {
                    return text(2, "监护关系不存在");
                }
                if (name.startsWith("student/")) {
                    g.put("relation", m.getString("connectType"));
                } else if (name.endsWith("alterMainGuardian")) {
                    for (JSONObject other : all("guardianships", "studentId", g.getString("studentId"))) {
                        other.put("connectType", other == g ? "1" : "2");
                    }
                } else {
                    data.getJSONArray("guardianships").remove(g);
                }
                return text(1, "操作成功");
            }
            case "user/checkUserExist": {
                JSONObject u = find("users", "userName", m.getString("mobile"));
                return u == null ? text(2, "用户不存在") : text(1, pick(u, "name", "sex"));
            }
            case "guardian/addGuardianShip":
                return addGuardian(m);
            case "user/guardian/list": {
                JSONArray list = new JSONArray();
                for (JSONObject g : all("guardianships", "studentId", f.get("studentId"))) {
                    JSONObject u = find("users", "guardianId", g.getString("guardianId"));
                    list.add(pick(g, "connectType", "guardianId", "studentId").fluentPut("connectTypeName", relationName(g))
                            .fluentPut("guardianHeadImg", u.get("headImg")).fluentPut("guardianMobile", u.get("mobile"))
                            .fluentPut("guardianName", u.get("name")));
                }
                return reply(1, list);
            }
            case "system/getDictionaries": {
                JSONArray codes = data.getJSONObject("dictionaries").getJSONArray(m.getString("type"));
                return text(1, codes == null ? new JSONArray() : codes);
            }
            case "notice/fetchSystemMessage": {
                JSONArray messages = data.getJSONArray("systemMessages");
                int rows = Integer.parseInt(f.get("rows"));
                // Pages count from 1 and the start is capped at the list size. With 5 messages,
                // rows 2 and page 4 give from = min(6, 5) = 5 and an empty list.
                int from = Math.min((Integer.parseInt(f.get("page")) - 1) * rows, messages.size());
                return text(1, messages.subList(from, Math.min(from + rows, messages.size())));
            }
            case "home/mobile/menu": {
                JSONArray list = new JSONArray();
                for (JSONObject menu : all("menus", "orgId", f.get("orgId"))) {
                    if (menu.getString("appType").equals(f.get("appType"))) {
                        for (Object limitId : menu.getJSONArray("limitIds")) {
                            list.add(find("limits", "limitId", (String) limitId));
                        }
                    }
                }
                return reply(1, list);
            }
            case "home/app/advert":
                return reply(1, all("adverts", "orgId", f.get("orgId")));
            case "ui/kindergartenUi":
                for (JSONObject b : all("backgrounds", "orgId", f.get("orgId"))) {
                    if (b.getString("pictureType").equals(f.get("pictureType"))) {
                        return reply(1, pick(b, "pictureType", "picture"));
                    }
                }
                return reply(2, "未设置背景图");
            case "employee/findAllClassByOrgId":
                return reply(1, all("classes", "orgId", f.get("orgId")));
            case "camera/fetchCameraList":
                // guardians and principals name the org; a teacher's cameras are those of the user's org
                return text(1, all("cameras", "orgId", m.containsKey("orgId") ? m.getString("orgId")
                        : user == null ? null : user.getString("orgId")));
            case "camera/checkUserIsPermitWatch":
            case "video/updateVideoUserTime": {
                JSONObject u = find("users", "userId", f.get("userId"));
                if (u == null || guardianship(f.get("studentId"), u.getString("guardianId")) == null) {
                    return reply(2, "无权观看");
                }
                if (name.startsWith("video/")) {
                    data.getJSONArray("watchRecords").add(pick(f, "studentId", "userId").fluentPut("time", System.currentTimeMillis()));
                    return reply(1, "记录成功");
                }
                JSONObject org = find("orgs", "orgId", f.get("orgId"));
                return org == null ? reply(2, "无权观看")
                        : reply(1, new JSONObject().fluentPut("vedioInterval", org.getIntValue("vedioInterval")));
            }
            case "img/appVersion": {
                JSONObject version = data.getJSONObject("versions").getJSONObject(f.get("type"));
                return version == null ? reply(2, "暂无版本信息") : reply(1, version);
            }
            case "about/fetchAboutUs":
                return reply(1, data.getJSONObject("aboutUs"));
            case "resource/fetchServerByOrg": {
                JSONObject org = find("orgs", "orgId", f.get("orgId"));
                JSONObject server = data.getJSONObject("ftpServer");
                // Only the single seeded FTP server exists, so an org bound to any other server id
                // gets SERVER_NOT_BOUND. The port returned is this server's own FTP port.
                if (org == null || !server.getString("id").equals(org.getString("ftpServerId"))) {
                    return reply(ResultCodes.SERVER_NOT_BOUND, "该园所未绑定资源服务器");
                }
                return reply(1, pick(server, "id", "ip", "ftpLoginName", "ftpPassword").fluentPut("ftpPort", String.valueOf(ftpPort)));
            }
            default:
                return null;
        }
    }

    /** Login content: user plus employee and classes (teacher), guardian and students, or employee and kindergartens (principal). */
    private JSONObject account(JSONObject u) {
        JSONObject content = new JSONObject(true).fluentPut("user", pick(u, "userId", "userName", "name", "mobile", "orgId"));
        if (u.getIntValue("userType") == 3) {
            content.put("guardian", pick(u, "guardianId", "personId", "name", "mobile", "headImg"));
            JSONArray students = new JSONArray();
            for (JSONObject g : all("guardianships", "guardianId", u.getString("guardianId"))) {
                students.add(pick(find("students", "studentId", g.getString("studentId")), "studentId", "personId", "name", "orgId", "classId", "headImg")
                        .fluentPut("connectType", g.get("connectType")).fluentPut("connectTypeName", relationName(g)));
            }
            content.put("students", students);
            return content;
        }
        content.put("employee", pick(u, "employeeId", "personId", "name", "mobile", "headImg", "orgId"));
        if (u.getIntValue("userType") == 2) {
            return content.fluentPut("classes", all("classes", "teacherId", u.getString("employeeId")));
        }
        JSONArray kindergartens = new JSONArray();
        for (JSONObject org : all("orgs", "principalId", u.getString("employeeId"))) {
            kindergartens.add(pick(org, "name", "logo").fluentPut("kinderagartenId", org.get("orgId")));
        }
        return content.fluentPut("kindergartens", kindergartens);
    }

    private JSONObject addGuardian(JSONObject m) {
        JSONObject student = find("students", "studentId", m.getString("studentId"));
        String mobile = m.getString("mobile");
        JSONObject u = find("users", "userName", mobile);
        if (student == null) {
            return text(2, "学生不存在");
        }
        if (u != null && u.getIntValue("userType") != 3) {
            return text(2, "该手机号已被其他账号使用");
        }
        if (u != null && guardianship(student.getString("studentId"), u.getString("guardianId")) != null) {
            return text(2, "已是该学生的监护人");
        }
        if (u == null) {
            // New guardians take their ids from the counter that release also uses. If no post has
            // been released yet, the first guardian gets u100, g100 and p100.
            int id = nextId++;
            u = new JSONObject(true).fluentPut("userId", "u" + id).fluentPut("userName", mobile)
                    .fluentPut("password", m.getString("password")).fluentPut("userType", 3)
                    .fluentPut("name", m.getString("guardianName")).fluentPut("sex", m.getString("sex"))
                    .fluentPut("mobile", mobile).fluentPut("orgId", student.getString("orgId"))
                    .fluentPut("guardianId", "g" + id).fluentPut("personId", "p" + id).fluentPut("headImg", "${base}files/head.png");
            data.getJSONArray("users").add(u);
        }
        data.getJSONArray("guardianships").add(new JSONObject(true).fluentPut("studentId", student.getString("studentId"))
                .fluentPut("guardianId", u.getString("guardianId")).fluentPut("connectType", "2")
                .fluentPut("relation", m.getString("connectType")));
        return text(1, "添加成功");
    }

    /** Stores a circle or recipe post with its resource list. */
    private String release(String list, Map<String, String> f, String... keys) {
        JSONArray resource = JSON.parseArray(f.get("resource"));
        data.getJSONArray(list).add(pick(f, keys).fluentPut("id", String.valueOf(nextId++))
                .fluentPut("resource", resource == null ? new JSONArray() : resource)
                .fluentPut("createTime", System.currentTimeMillis()));
        return "发布成功";
    }

    /**
     * A correct code is removed, so each issued code works only once; a wrong one stays valid.
     */
    private boolean checkCode(String mobile, String code) {
        JSONObject codes = data.getJSONObject("proveCodes");
        boolean right = code != null && code.equals(codes.getString(mobile));
        if (right) {
            codes.remove(mobile);
        }
        return right;
    }

    private JSONObject guardianship(String studentId, String guardianId) {
        for (JSONObject g : all("guardianships", "studentId", studentId)) {
            if (g.getString("guardianId").equals(guardianId)) {
                return g;
            }
        }
        return null;
    }

    private String relationName(JSONObject guardianship) {
        for (Object code : data.getJSONObject("dictionaries").getJSONArray("0")) {
            if (((JSONObject) code).getString("name").equals(guardianship.getString("relation"))) {
                return ((JSONObject) code).getString("description");
            }
        }
        return null;
    }

    /**
     * Returns the first match in list order. A null value matches nothing, so a request without
     * the field finds no record.
     */
    private JSONObject find(String list, String key, String value) {
        List<JSONObject> found = all(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> all(String list, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (Object item : data.getJSONArray(list)) {
            if (value != null && value.equals(((JSONObject) item).getString(key))) {
                found.add((JSONObject) item);
            }
        }
        return found;
    }

    private static JSONObject pick(Map<String, ?> source, String... keys) {
        JSONObject picked = new JSONObject(true);
        for (String key : keys) {
            picked.put(key, source.get(key));
        }
        return picked;
    }

    /** ResponseMsg: content as a JSON value. */
    private static JSONObject reply(int flag, Object content) {
        return new JSONObject(true).fluentPut("flag", flag).fluentPut("content", content);
    }

    /** MobileMsg: content as a string, JSON text for objects and lists. */
    private static JSONObject text(int flag, Object content) {
        return reply(flag, content instanceof String ? content : JSON.toJSONString(content, SerializerFeature.DisableCircularReferenceDetect));
    }

    /**
     * A pair without '=' maps its name to an empty string, and a repeated name keeps its last
     * value.
     */
    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] resource(String name) {
        InputStream in = ApiServer.class.getResourceAsStream("/server/" + name);
        try {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
