/*
 * Stand-in for the survey back end, which cannot be had here: a small working server that keeps
 * its users and files itself and computes every answer from what it is sent and what it stores.
 * It serves plain http on 80 for every host that the app names, and https on 443 (the hosts that
 * the app calls by https) with the certificate that start.sh makes. Run by start.sh: java BackEnd.java WORK_DIR KEYSTORE
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Both servers' thread pools run the same routes over the static users and apps maps; user and
 * addUser lock on the class.
 */
public class BackEnd {
    /**
     * Seed files (users.txt, apps.txt, version.txt and the update APK) are read from here, which
     * the backend.data system property can change; everything the server writes goes under work
     * instead.
     */
    static final Path DATA = Paths.get(System.getProperty("backend.data", "stubs/server/data"));
    /**
     * Set from the first argument before any listener starts; it holds users.txt, the generated
     * task APKs under files/apps and the uploads under files/uploads.
     */
    static Path work;
    /** uid -> user fields: id, uid, pwd, name, loctags, and any synced info */
    static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** id -> task app: id, name, package, size */
    static final Map<String, String[]> apps = new LinkedHashMap<>();

    /**
     * args[0] is the working folder and args[1] the PKCS12 keystore path; both maps are filled
     * before either server starts, because every handler reads them.
     */
    public static void main(String[] args) throws Exception {
        work = Paths.get(args[0]);
        Files.createDirectories(work.resolve("files"));
        Path userFile = work.resolve("users.txt");
        // The copy happens only on the first run, so users that addUser appended later survive a
        // restart.
        if (!Files.exists(userFile)) {
            Files.copy(DATA.resolve("users.txt"), userFile);
        }
        for (String line : Files.readAllLines(userFile)) {
            if (!line.startsWith("#") && !line.isBlank()) {
                // The -1 limit keeps trailing empty fields, so a line that ends in an empty
                // loctags field still gives five entries; a line with fewer fields throws and
                // stops start-up.
                String[] f = line.split("\\|", -1);
                Map<String, String> u = new LinkedHashMap<>();
                u.put("id", f[0]);
                u.put("uid", f[1]);
                u.put("pwd", f[2]);
                u.put("name", f[3]);
                u.put("loctags", f[4]);
                // Users are keyed by login uid rather than numeric id, so a later line with the
                // same uid replaces the earlier one.
                users.put(f[1], u);
            }
        }
        for (String line : Files.readAllLines(DATA.resolve("apps.txt"))) {
            if (!line.startsWith("#") && !line.isBlank()) {
                // There is no -1 limit here, so each line needs all four fields,
                // id|file|package|size, non-empty.
                String[] f = line.split("\\|");
                apps.put(f[0], f);
                // The layout files/apps/ID/FILE is what the numeric-id .apk route in route() looks
                // up.
                Path apk = work.resolve("files/apps/" + f[0] + "/" + f[1]);
                if (!Files.exists(apk)) {
                    Files.createDirectories(apk.getParent());
                    // The APK is filler of the declared byte count, with bytes derived from the
                    // package name; it is made only when absent, so later runs serve the same
                    // bytes.
                    byte[] bytes = new byte[Integer.parseInt(f[3])];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = (byte) (i * 31 + f[2].hashCode());
                    }
                    Files.write(apk, bytes);
                }
            }
        }

        // The cached pool lets slow, paced downloads run alongside other requests without blocking
        // them.
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
        http.createContext("/", BackEnd::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        // The same password opens the keystore and its key, so the store at args[1] must use it
        // for both.
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the JDK defaults; HttpsConfigurator's default
        // asks for no client certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", BackEnd::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.out.println("back end ready on 80 and 443");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        // String.valueOf turns a missing header into "null", so a request without Content-Type is
        // treated as form-encoded instead of throwing.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        // Query parameters go in first and a form body is merged over them, so a body field wins
        // over a query field of the same name; multipart and JSON bodies stay raw for the routes
        // that parse them.
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        if (!type.startsWith("multipart/") && !type.startsWith("application/json")) {
            p.putAll(form(new String(body, StandardCharsets.UTF_8).trim()));
        }
        Matcher m;
        if (path.equals("/c/api/uidvalidation")) {
            text(ex, users.containsKey(p.get("uid")) ? "exist" : "nothere");
        } else if (path.equals("/c/reg/frommobile")) {
            // The uid also becomes the display name; "exist" is returned for an empty or missing
            // uid or password as well as for a taken uid.
            text(ex, addUser(p.get("txtUid"), p.get("txtPwd"), p.get("txtUid")) ? "ok" : "exist");
        } else if (path.equals("/c/api/loginverification")) {
            text(ex, user(p) != null ? "exist" : "nothere");
        } else if (path.equals("/c/api/retrievesettings")) {
            // An unknown uid or a wrong password still gets 200, with an empty users element
            // rather than an error.
            send(ex, 200, "text/xml; charset=utf-8", settingsXml(user(p)).getBytes(StandardCharsets.UTF_8));
        } else if ((m = Pattern.compile("/c/api/loginbysnsverification/wx/([^/]+)").matcher(path)).matches()) {
            String unionId = p.getOrDefault("uid", "");
            if (!unionId.isEmpty()) {
                addUser(unionId, "123456", p.getOrDefault("pwd", m.group(1)));
            }
            text(ex, unionId);
        } else if (path.equals("/c/api/syncuserinfo")) {
            Map<String, String> u = user(p);
            if (u != null && p.containsKey("infofield")) {
                u.put(p.get("infofield"), p.getOrDefault("infovalue", ""));
            }
            text(ex, u != null ? "ok" : "nothere");
        } else if (path.equals("/c/api/newversion")) {
            text(ex, versionJson());
        } else if (path.startsWith("/apk/")) {
            Properties v = version();
            String file = v.getProperty("url").substring(v.getProperty("url").lastIndexOf('/') + 1);
            sendFile(ex, path.endsWith("/" + file) ? DATA.resolve(file) : null);
        } else if (path.equals("/c/api/syncinstalledappstoweb")) {
            text(ex, knownApps(p.getOrDefault("installedapps", "[]")));
        } else if ((m = Pattern.compile(".*/(\\d+)/([^/]+\\.apk)").matcher(path)).matches()) {
            String[] app = apps.get(m.group(1));
            sendFile(ex, app != null && app[1].equals(m.group(2)) ? work.resolve("files/apps/" + app[0] + "/" + app[1]) : null);
        } else if (path.equals("/c/api/shareinfo")) {
            text(ex, shareInfo(new String(body, StandardCharsets.UTF_8)));
        } else if ((m = Pattern.compile("/share/image/([\\w-]+)\\.png").matcher(path)).matches()) {
            send(ex, 200, "image/png", shareImage(m.group(1)));
        } else if (path.equals("/qr/qrscanajx")) {
            text(ex, scanAccepted(p) ? "ok" : "");
        } else if (path.contains("triggeruploadpic4question") && type.startsWith("multipart/")) {
            int saved = storeUpload(p, type, body);
            text(ex, saved > 0 ? "ok" : "nofile");
        } else {
            // Every other path gets 200 with a small page naming the path, method and uid, with <,
            // > and & stripped.
            String title = path.replaceAll("[<>&]", "");
            send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3><p>" + ex.getRequestMethod() + " "
                    + (p.containsKey("uid") ? "uid=" + p.get("uid").replaceAll("[<>&]", "") : "") + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Pairs split on & and on the first =, so a=b=c maps a to "b=c" and a bare key maps to ""; a
     * later duplicate key overwrites an earlier one.
     */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    /**
     * A malformed escape such as a lone % makes URLDecoder throw, and then the raw text is kept; a
     * + becomes a space.
     */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** the user whose uid and password match, else null */
    static synchronized Map<String, String> user(Map<String, String> p) {
        // A missing uid looks up null and gives null, and a missing pwd parameter never equals the
        // stored password.
        Map<String, String> u = users.get(p.get("uid"));
        return u != null && u.get("pwd").equals(p.get("pwd")) ? u : null;
    }

    static synchronized boolean addUser(String uid, String pwd, String name) throws IOException {
        if (uid == null || uid.isEmpty() || pwd == null || users.containsKey(uid)) {
            return false;
        }
        // The new id is one past the largest stored id and never below 1001: with ids 1001 and
        // 1004 stored, the next is 1005.
        int id = 1001;
        for (Map<String, String> u : users.values()) {
            id = Math.max(id, Integer.parseInt(u.get("id")) + 1);
        }
        Map<String, String> u = new LinkedHashMap<>();
        u.put("id", String.valueOf(id));
        u.put("uid", uid);
        u.put("pwd", pwd);
        // The | is removed from the name because it separates the fields in users.txt.
        u.put("name", name == null ? uid : name.replace("|", ""));
        u.put("loctags", "");
        users.put(uid, u);
        // The appended line has an empty loctags field, matching the five fields main reads;
        // APPEND without CREATE needs the file to exist already, which main ensures.
        Files.writeString(work.resolve("users.txt"), String.join("|", id + "", uid, pwd, u.get("name"), "") + "\n",
                java.nio.file.StandardOpenOption.APPEND);
        return true;
    }

    /**
     * A null user gives only the empty root; otherwise one user element with fixed site URLs and
     * one loctag per non-empty comma-separated tag, so "a,,b" gives two.
     */
    static String settingsXml(Map<String, String> u) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><users>");
        if (u != null) {
            x.append("<user><result>ok</result><id>").append(u.get("id")).append("</id><uid>").append(esc(u.get("uid")))
                    .append("</uid><name>").append(esc(u.get("name"))).append("</name>")
                    .append("<insiteurl>survey.example</insiteurl><insiteurl>scanpreparation</insiteurl>")
                    .append("<forbiddenurl>forbidden.example</forbiddenurl>");
            for (String tag : u.get("loctags").split(",")) {
                if (!tag.isEmpty()) {
                    x.append("<loctag>").append(esc(tag)).append("</loctag>");
                }
            }
            x.append("<zhongchuankeyword2triggerwebview>partner.example/share</zhongchuankeyword2triggerwebview>")
                    .append("<zhongchuanwhichserver2getsharelink>http://partner.example/c/api/shareinfo</zhongchuanwhichserver2getsharelink>")
                    .append("</user>");
        }
        return x.append("</users>").toString();
    }

    static String esc(String s) {
        // & is replaced first so the entities added for < and > are not escaped again; quotes are
        // left alone because values only go into element text.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String json(String s) {
        // The backslash is doubled before quotes are escaped, so the added backslashes are not
        // doubled again; a null argument throws, which turns into a 500.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /**
     * version.txt is read again on every call, so edits apply without a restart.
     */
    static Properties version() throws IOException {
        Properties v = new Properties();
        try (java.io.Reader r = Files.newBufferedReader(DATA.resolve("version.txt"))) {
            v.load(r);
        }
        return v;
    }

    static String versionJson() throws IOException {
        Properties v = version();
        return "{\"version\":" + json(v.getProperty("version")) + ",\"chn\":" + json(v.getProperty("chn"))
                + ",\"url\":" + json(v.getProperty("url")) + ",\"whatsnew\":" + json(v.getProperty("whatsnew")) + "}";
    }

    /** the installed packages (a JSON array of strings) that are task apps, as a JSON array */
    static String knownApps(String installed) {
        // Every quoted string in the input is found by regex, not by parsing JSON, and kept only
        // if some task app lists it as its package: ["a.b","x.y"] with only a.b listed gives
        // ["a.b"].
        List<String> known = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]+)\"").matcher(installed);
        while (m.find()) {
            for (String[] app : apps.values()) {
                if (app[2].equals(m.group(1))) {
                    known.add(json(app[2]));
                }
            }
        }
        return "[" + String.join(",", known) + "]";
    }

    static String jsonField(String json, String key) {
        // Only the first "key": "string" pair anywhere in the text is found; a number, a null or a
        // string holding an escaped quote gives null.
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String shareInfo(String request) {
        String appid = jsonField(request, "appid");
        String artId = jsonField(request, "shareArtId");
        // The token is only checked for presence; without appid, shareArtId or token the reply is
        // ret_code 0.
        if (appid == null || artId == null || jsonField(request, "token") == null) {
            return "{\"ret_code\":\"0\"}";
        }
        String extra = jsonField(request, "shareExtra");
        // The URL and image link are built from the article id, the title is a fixed prefix plus
        // that id, and the content is URL-decoded shareExtra, or empty when it is missing.
        return "{\"ret_code\":\"1\",\"shareUrl\":" + json("http://www.share.example/art/" + artId + "?appid=" + appid)
                + ",\"shareTitle\":" + json("问卷文章" + artId)
                + ",\"shareContent\":" + json(extra == null ? "" : decode(extra))
                + ",\"shareImageUrl\":" + json("http://partner.example/share/image/" + artId + ".png") + "}";
    }

    static byte[] shareImage(String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        // One colour comes from the name's hash, so the same name always gives the same 120 by 120
        // image.
        int rgb = 0x1E88E5 ^ (name.hashCode() & 0x7F7F7F);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** m must be the MD5 that the app computes from the same fields */
    static boolean scanAccepted(Map<String, String> p) throws Exception {
        // The nine fields are joined in this fixed order, and a missing one adds the text "null",
        // so the app must join them the same way.
        String base = p.get("stamp") + p.get("taskid") + p.get("u") + p.get("p") + p.get("refid") + p.get("opid")
                + p.get("outmajorid") + p.get("outminorid") + p.get("em");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(base.getBytes(StandardCharsets.UTF_8))) {
            // The digest is compared as uppercase hex, so a lowercase m fails; a missing or empty
            // stamp is rejected even when the hash matches.
            hex.append(String.format("%02X", b));
        }
        return p.get("stamp") != null && !p.get("stamp").isEmpty() && hex.toString().equals(p.get("m"));
    }

    /** keeps each part of a multipart post under files/uploads/TID/QID; returns how many files came */
    static int storeUpload(Map<String, String> p, String type, byte[] body) throws IOException {
        // ISO-8859-1 maps each char to one byte, so the delimiter "--" plus the boundary can be
        // searched for byte for byte in the raw body.
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        // Non-word characters are stripped from tid and qid, so folder names hold only letters,
        // digits and underscores; a missing one becomes 0.
        Path dir = work.resolve("files/uploads/" + p.getOrDefault("tid", "0").replaceAll("\\W", "") + "/"
                + p.getOrDefault("qid", "0").replaceAll("\\W", ""));
        Files.createDirectories(dir);
        int files = 0;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            // The +2 skips the CRLF that ends the boundary line.
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            // The next boundary ends this part; at the closing boundary no header end follows, so
            // the loop stops after the last real part.
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String header = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(header);
            // The part runs from after the blank line to just before the CRLF that precedes the
            // next boundary.
            byte[] part = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            if (name.find()) {
                boolean isFile = header.contains("filename=");
                // File parts are saved as NAME.jpg and other fields as NAME.txt, a repeated name
                // overwriting the earlier file; only file parts are counted.
                Files.write(dir.resolve(name.group(1).replaceAll("\\W", "_") + (isFile ? ".jpg" : ".txt")), part);
                files += isFile ? 1 : 0;
            }
            start = next;
        }
        return files;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** a stored file, honouring a single "bytes=N-" or "bytes=N-M" Range */
    static void sendFile(HttpExchange ex, Path file) throws IOException {
        if (file == null || !Files.exists(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long size = Files.size(file);
        long from = 0;
        long to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only a single "bytes=N-" or "bytes=N-M" range counts; a suffix form such as "bytes=-500"
        // or a list of ranges is ignored, and the whole file is sent with 200.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            from = Long.parseLong(m.group(1));
            // For a 1000-byte file, "bytes=200-" gives bytes 200 to 999, a 206 with length 800,
            // while "bytes=1500-" leaves from above to and gets 416.
            to = m.group(2).isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        // Every file is labelled as an APK, whatever it holds.
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(from);
            byte[] buf = new byte[8192];
            long left = to - from + 1;
            int n;
            // A read of -1 at end of file also stops the loop before left reaches zero.
            while (left > 0 && (n = raf.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                out.flush();
                left -= n;
                try {
                    // a mobile network's pace (about 400 KB/s), so that a download can be paused mid-way
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the body early, and try-with-resources still
                    // closes the file and the stream.
                    return;
                }
            }
        }
    }

    static void text(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HttpServer takes -1 as no body and 0 as chunked, so an empty reply sends -1 and never
        // opens the body stream.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
