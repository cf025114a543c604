// Stand-in for the servers the app talks to and these machines cannot reach: one HTTPS server on
// 127.0.0.1 (key and certificate for 127.0.0.1/localhost in localhost.p12 beside this file, password
// "changeit"; the surefire argLine in pom.xml makes it the JVM's trust store) that is
// - the app's backend (net.mutual.ApiProvide, under any base path): POST .../api/jwt/token issues
//   an HS256 JWT for the caller's user token (header "token") and the time; POST
//   .../api/file/uploadAudio stores the multipart part "file" and answers its URL. Answers are
//   DataBean JSON {code, message, data}: "0001" done, "0003" empty file, "0004" no user token;
// - Aliyun OSS at localhost:PORT (the SDK refuses https to an IP; it takes localhost for the
//   bucket's own domain, so paths hold the key alone): a signed PUT /key stores the object and
//   answers ETag and x-oss-request-id, else an OSS XML error; GET returns it;
// - a static file host: GET of any other path serves that file of the folder given at start.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {
    private static final String KEYSTORE = "stubs/server/localhost.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** The folder whose files GET serves. */
    public final File files;
    /** "METHOD path" of every request, with " token=..." when the header was sent. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final byte[] secret = new byte[32];
    private final HttpsServer http;

    private ReplacementServer(File files) throws Exception {
        this.files = files;
        new SecureRandom().nextBytes(secret);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static ReplacementServer start(File files) throws Exception {
        return new ReplacementServer(files);
    }

    public String url() {
        return "https://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String token = ex.getRequestHeaders().getFirst("token");
        String request = method + " " + path + (token != null ? " token=" + token : "");
        requests.add(request);
        System.out.println("server: " + request);
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (method.equals("POST") && path.endsWith("/api/jwt/token")) {
                if (token == null || token.isEmpty()) answerBean(ex, "0004", "登录已失效，请重新登录", null);
                else answerBean(ex, "0001", "成功", "{\"jwtToken\":\"" + jwt(token) + "\"}");
            } else if (method.equals("POST") && path.endsWith("/api/file/uploadAudio")) {
                uploadAudio(ex, token, body);
            } else if (method.equals("PUT")) {
                if (ex.getRequestHeaders().getFirst("Authorization") == null) {
                    answerOssError(ex, 403, "AccessDenied", "The request is not signed.");
                    return;
                }
                stored.put(path, body);
                ex.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)) + "\"");
                ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
                ex.sendResponseHeaders(200, -1);
            } else if (method.equals("GET")) {
                byte[] data = stored.get(path);
                File file = new File(files, path).getCanonicalFile();
                if (data == null && file.isFile() && file.getPath().startsWith(files.getCanonicalPath() + File.separator)) {
                    data = Files.readAllBytes(file.toPath());
                }
                if (data == null) answerOssError(ex, 404, "NoSuchKey", "The specified key does not exist.");
                else answer(ex, 200, data);
            } else {
                answer(ex, 405, new byte[0]);
            }
        } catch (Exception e) {
            answer(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void uploadAudio(HttpExchange ex, String token, byte[] body) throws IOException {
        if (token == null || token.isEmpty()) {
            answerBean(ex, "0004", "登录已失效，请重新登录", null);
            return;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        byte[] file = null;
        String name = "";
        if (boundary.find()) {
            byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            // Prefixed with CRLF so that the first delimiter matches like the others.
            byte[] all = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
            for (int at = indexOf(all, delimiter, 0); at >= 0 && file == null; ) {
                int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
                int next = indexOf(all, delimiter, at + delimiter.length);
                if (headEnd < 0 || next < 0) break;
                String head = new String(all, at, headEnd - at, StandardCharsets.UTF_8);
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (head.contains("name=\"file\"") && filename.find()) {
                    name = filename.group(1);
                    file = Arrays.copyOfRange(all, headEnd + 4, next);
                }
                at = next;
            }
        }
        if (file == null || file.length == 0) {
            answerBean(ex, "0003", "上传的文件为空", null);
            return;
        }
        String key = "/audio/" + UUID.randomUUID() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        stored.put(key, file);
        answerBean(ex, "0001", "成功", "\"" + url() + key.substring(1) + "\"");
    }

    /** An HS256 JWT whose claims are the user token and the issue time. */
    private String jwt(String userToken) throws IOException {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String claims = b64.encodeToString(("{\"sub\":\"" + userToken.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return head + "." + claims + "." + b64.encodeToString(mac.doFinal((head + "." + claims).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void answerBean(HttpExchange ex, String code, String message, String dataJson) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        answer(ex, 200, ("{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"data\":" + dataJson + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void answerOssError(HttpExchange ex, int status, String code, String message) throws IOException {
        String id = UUID.randomUUID().toString();
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("x-oss-request-id", id);
        answer(ex, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02X", b));
        return s.toString();
    }
}
