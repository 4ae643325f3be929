// Stand-in for the app's HTTP server (http://203.0.113.10/): in-memory data seeded from the .txt files beside it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the requests listed in PROTOCOL.md part 2: e/member/bespeak.php, e/member/doaction.php,
 * the message page, both article lists with their pages and pictures, vip/index.html and calculate.html.
 * Usage: {@code java -cp <classes> stubserver.StubServer [port]}; the app reaches it as its HTTP proxy.
 */
public class StubServer {
    private static final String HOST = "http://203.0.113.10/";
    private static final Charset UTF8 = Charset.forName("UTF-8"), ISO = Charset.forName("ISO-8859-1");
    /** Appointment families: the keys their list and detail screens read, besides id/userid/username/addtime/state/memo. */
    private static final Map<String, String[]> FAMILIES = new HashMap<String, String[]>();
    static {
        String adp = "appointmenttime door address phone";
        String[][] f = {{"cardno", adp + " cardno"}, {"carefulcar", adp}, {"luqiaofei", adp + " backaddress"},
                {"transfercar", "appointmenttime phone address mode"}, {"colorchange", adp + " content"},
                {"infochange", adp + " content backaddress"}, {"reissuecredential", adp + " content backaddress"},
                {"carefulnewcar", adp}, {"peccancy", "peccancyno cardno ifpay"}, {"insurance", ""}};
        for (String[] e : f) FAMILIES.put(e[0], e[1].isEmpty() ? new String[0] : e[1].split(" "));
    }
    private static final Pattern OP = Pattern.compile("(add|query|del|cancel)(\\w+?)(all)?");

    private final List<Map<String, String>> users = seed("users.txt"), messages = seed("messages.txt"),
            articles = seed("articles.txt");
    private final Map<String, List<Map<String, String>>> records = new HashMap<String, List<Map<String, String>>>();
    private int lastId;
    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<String, String>();
            Map<String, Integer> files = new HashMap<String, Integer>();
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, ct, p, files);
            else parseForm(new String(body, ISO), p);
            Reply r;
            try {
                synchronized (this) {
                    r = route(ex.getRequestURI().getPath(), p, files);
                }
            } catch (RuntimeException e) {
                r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, Map<String, String> p, Map<String, Integer> files) throws IOException {
        Matcher m;
        if (path.equals("/e/member/bespeak.php")) {
            String enews = p.containsKey("enews") ? p.remove("enews") : "";
            Map<String, Object> a = enews.equals("queryenewsqmsgall") || enews.equals("delenewsqmsg") ? message(enews, p)
                    : bespeak(enews, p, files);
            if (!enews.startsWith("query")) return json(a);
            byte[] b64 = Base64.getEncoder().encode(json(a, true).getBytes(UTF8));
            return new Reply(200, "text/plain; charset=utf-8", b64);
        }
        if (path.equals("/e/member/doaction.php")) return json(doaction(p));
        if (path.equals("/e/member/msg/ViewMsg/msg.php")) return viewMessage(p.get("mid"), p.get("userid"));
        if ((m = Pattern.compile("/(baoxianbaike|fuzhudingze)/(index|\\d+)\\.html").matcher(path)).matches()) {
            return article(m.group(1), m.group(2));
        }
        if ((m = Pattern.compile("/pic/(\\w+\\.png)").matcher(path)).matches()) {
            InputStream in = StubServer.class.getResourceAsStream(m.group(1));
            if (in != null) return new Reply(200, "image/png", readAll(in));
        }
        if (path.equals("/vip/index.html")) return html(200, "开通VIP", "<p>VIP会员可使用全部预约服务，请致电客服开通。</p>");
        if (path.equals("/calculate.html")) return html(200, "保险计算", "<p>请在精确报价中提交车辆信息，获取保费报价。</p>");
        return html(404, "404", "<p>" + esc(path) + " 不存在</p>");
    }

    /** add/query/queryall/del/cancel of an appointment family, and addinsurance. */
    private Map<String, Object> bespeak(String enews, Map<String, String> p, Map<String, Integer> files) {
        Matcher m = OP.matcher(enews);
        boolean ok = m.matches(), all = ok && m.group(3) != null;
        String verb = ok ? m.group(1) : "", fam = ok ? m.group(2) : "";
        String[] keys = FAMILIES.get(fam);
        if (keys == null || all && !verb.equals("query") || verb.equals("cancel") && !fam.equals("carefulnewcar")
                || fam.equals("insurance") != enews.equals("addinsurance")) {
            return ans(1, "未知操作enews=" + enews, "");
        }
        Map<String, String> user = find(users, "userid", p.get("userid"));
        if (user == null) return ans(1, p.containsKey("userid") ? "用户不存在" : "缺少参数userid", "");
        List<Map<String, String>> list = records.get(fam);
        if (list == null) records.put(fam, list = new ArrayList<Map<String, String>>());
        String uid = user.get("userid");
        if (verb.equals("add")) {
            boolean taibao = "太保直销续保用户".equals(p.get("taipingyang"));
            if (fam.equals("insurance") && !taibao && files.isEmpty()) {
                return ans(1, "请至少上传一张图片(cardid或travelcard)", "");
            }
            if (fam.equals("insurance") && taibao && (p.get("carno") == null || p.get("carno").trim().isEmpty())) {
                return ans(1, "缺少参数carno", "");
            }
            Map<String, String> r = new LinkedHashMap<String, String>();
            r.put("id", String.valueOf(++lastId));
            r.put("userid", uid);
            r.put("username", user.get("username"));
            for (String k : keys) r.put(k, k.equals("door") || k.equals("ifpay") ? "0" : "");
            r.putAll(p);
            for (Map.Entry<String, Integer> e : files.entrySet()) r.put(e.getKey() + "_size", String.valueOf(e.getValue()));
            r.put("id", String.valueOf(lastId));
            r.put("userid", uid);
            r.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            r.put("state", "未处理");
            r.put("memo", "");
            list.add(r);
            return ans(0, fam.equals("insurance") ? "提交成功" : "预约成功", r);
        }
        if (all) {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> r : list) if (r.get("userid").equals(uid)) out.add(r);
            return ans(0, "查询成功", out);
        }
        if (p.get("id") == null) return ans(1, "缺少参数id", "");
        Map<String, String> r = null;
        for (Map<String, String> x : list) if (x.get("id").equals(p.get("id")) && x.get("userid").equals(uid)) r = x;
        if (r == null) return ans(1, "记录不存在", "");
        if (verb.equals("query")) return ans(0, "查询成功", r);
        list.remove(r);
        return ans(0, verb.equals("cancel") ? "取消成功" : "删除成功", "");
    }

    /** queryenewsqmsgall / delenewsqmsg: the messages sent to {@code username}. */
    private Map<String, Object> message(String enews, Map<String, String> p) {
        String name = p.get("username");
        if (name == null) return ans(1, "缺少参数username", "");
        if (enews.equals("queryenewsqmsgall")) {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> msg : messages) if (msg.get("to_username").equals(name)) out.add(msg);
            return ans(0, "查询成功", out);
        }
        if (p.get("id") == null) return ans(1, "缺少参数id", "");
        Map<String, String> msg = find(messages, "mid", p.get("id"));
        if (msg == null || !msg.get("to_username").equals(name)) return ans(1, "消息不存在", "");
        messages.remove(msg);
        return ans(0, "删除成功", "");
    }

    private Map<String, Object> doaction(Map<String, String> p) {
        String enews = String.valueOf(p.get("enews"));
        if (enews.equals("login")) {
            if (p.get("username") == null || p.get("password") == null) return ans(1, "缺少参数username或password", "");
            Map<String, String> u = find(users, "username", p.get("username"));
            if (u == null || !u.get("password").equals(p.get("password"))) return ans(1, "用户名或密码错误", "");
            return ans(0, "登录成功", profile(u));
        }
        if (!enews.equals("phoneeditinfo") && !enews.equals("phoneeditsafeinfo")) return ans(1, "未知操作enews=" + enews, "");
        Map<String, String> u = find(users, "userid", p.get("userid"));
        if (u == null) return ans(1, p.containsKey("userid") ? "用户不存在" : "缺少参数userid", "");
        if (enews.equals("phoneeditsafeinfo")) {
            String pw = p.get("password");
            if (!u.get("password").equals(p.get("oldpassword"))) return ans(1, "原密码错误", "");
            if (pw == null || pw.isEmpty()) return ans(1, "新密码不能为空", "");
            if (!pw.equals(p.get("repassword"))) return ans(1, "两次输入的新密码不一致", "");
            u.put("password", pw);
            return ans(0, "密码修改成功", "");
        }
        String name = p.get("username"), old = u.get("username");
        if (name != null && !name.equals(old)) {
            if (name.trim().isEmpty()) return ans(1, "用户名不能为空", "");
            if (find(users, "username", name) != null) return ans(1, "用户名已存在", "");
            for (Map<String, String> msg : messages) if (msg.get("to_username").equals(old)) msg.put("to_username", name);
        }
        if (p.containsKey("carBrand")) u.put("brand", p.get("carBrand"));
        for (String k : new String[] {"username", "phone", "truename", "address", "cardno1"}) {
            if (p.containsKey(k)) u.put(k, p.get(k));
        }
        return ans(0, "修改成功", profile(u));
    }

    /** The message page: shows the message and marks it read. */
    private Reply viewMessage(String mid, String userid) {
        Map<String, String> u = find(users, "userid", userid), msg = find(messages, "mid", mid);
        if (u == null || msg == null || !msg.get("to_username").equals(u.get("username"))) {
            return html(404, "消息不存在", "<p>消息不存在</p>");
        }
        msg.put("haveread", "1");
        return html(200, msg.get("title"), "<p>" + esc(msg.get("from_username")) + " " + esc(msg.get("msgtime"))
                + "</p><p>" + esc(msg.get("msgtext")) + "</p>");
    }

    /** An article list (index) in the app's framing, or one article page. */
    private Reply article(String list, String id) {
        StringBuilder b = new StringBuilder("{\"state\":0,\"data\":[");
        for (Map<String, String> a : articles) {
            if (!a.get("list").equals(list)) continue;
            if (a.get("id").equals(id)) return html(200, a.get("title"), "<p>" + esc(a.get("text")) + "</p>");
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("id", a.get("id"));
            item.put("pic", HOST + "pic/" + a.get("pic"));
            item.put("title", a.get("title"));
            item.put("url", list + "/" + a.get("id") + ".html");
            b.append(',').append(json(item, false));
        }
        if (!id.equals("index")) return html(404, "文章不存在", "<p>文章不存在</p>");
        return new Reply(200, "text/html", b.append("]}").toString().getBytes(UTF8));
    }

    // ---- helpers ----

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> r : list) if (r.get(key).equals(value)) return r;
        return null;
    }

    private static Map<String, String> profile(Map<String, String> u) {
        Map<String, String> r = new LinkedHashMap<String, String>(u);
        r.remove("password");
        return r;
    }

    private static Map<String, Object> ans(int state, String message, Object data) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("state", state);
        a.put("message", message);
        a.put("data", data);
        return a;
    }

    private static Reply json(Map<String, Object> a) {
        return new Reply(200, "application/json; charset=utf-8", json(a, true).getBytes(UTF8));
    }

    private static Reply html(int code, String title, String body) {
        String t = esc(title), page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t
                + "</title></head><body><h3>" + t + "</h3>" + body + "</body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(UTF8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** JSON text; {@code ascii}: non-ASCII as \\uXXXX escapes. */
    static String json(Object o, boolean ascii) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map || o instanceof List) {
            boolean map = o instanceof Map;
            b.append(map ? '{' : '[');
            for (Object e : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
                if (b.length() > 1) b.append(',');
                if (map) b.append(json(((Map.Entry<?, ?>) e).getKey(), ascii)).append(':');
                b.append(json(map ? ((Map.Entry<?, ?>) e).getValue() : e, ascii));
            }
            return b.append(map ? '}' : ']').toString();
        }
        if (o instanceof Number) return o.toString();
        b.append('"');
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || ascii && c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** A seed file beside this class: UTF-8, tab-separated, the first line names the columns. */
    private static List<Map<String, String>> seed(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) throw new IOException("seed file missing: stubserver/" + name);
        String[] lines = new String(readAll(in), UTF8).split("\r?\n"), head = lines[0].split("\t");
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].isEmpty()) continue;
            String[] v = lines[i].split("\t", -1);
            Map<String, String> r = new LinkedHashMap<String, String>();
            for (int k = 0; k < head.length; k++) r.put(head[k], k < v.length ? v[k] : "");
            out.add(r);
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts into {@code p}; file parts: file name into {@code p}, size into {@code files}. */
    private static void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, Integer> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!b.find()) return;
        for (String part : new String(body, ISO).split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !n.find() || n.start() > h) continue;
            String data = part.substring(h + 4, Math.max(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)));
            String name = new String(n.group(1).getBytes(ISO), UTF8);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            boolean file = f.find() && !(f.group(1).isEmpty() && data.isEmpty());
            p.put(name, new String((file ? f.group(1) : data).getBytes(ISO), UTF8));
            if (file) files.put(name, data.length());
        }
    }
}
