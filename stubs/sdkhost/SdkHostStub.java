/*
 * Stand-in for the servers that the SDK talks to, for tests: the account SDK's account, pay,
 * reserve, profile, report and resource servers, and the SDK's own server (init, login
 * verification, orders). It serves them by path on one loopback port, and points the JVM's HTTP
 * proxy setting at itself so that their .example host names reach it. Accounts, tokens and phone
 * codes are kept in memory; no SMS is sent, so a test reads a phone's code here. The pay server
 * is billing: it answers unpaid unless a test calls setPaid(true).
 */
package sdkhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Each request's query and form body are merged into one map, with body values replacing query
 * values of the same name, and logged before routing; every handler call, like the public
 * accessors, runs under the instance lock, so the in-memory state is changed by one request at a
 * time. Paths /sdk/sdkInfo, /init, /login and /order need no sign, while every other path must
 * carry a sign equal to the MD5 of its other non-empty parameters, sorted and URL-encoded,
 * followed by the key given to the constructor. /api runs the account flow, and the other signed
 * paths echo their parameters unless a token is unknown or a CHARGE is unpaid. Login runs in
 * order: USER-SIGN issues a token, a timestamp and a sign over them; /login accepts that sign as
 * ptoken, with the timestamp in the pdata JSON, and returns a game token; /order accepts only that
 * token, paired with the returned "g"-prefixed uid. Answers are JSON sent with HTTP status 200,
 * and a handler exception becomes code 500 inside that body.
 */
public class SdkHostStub {
    static class Account {
        String name;
        String passwordMd5;
        String uid;
        String mobile;
        String token;
    }

    private final HttpServer server;
    private final String signKey;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, String> gameTokens = new HashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private volatile boolean paid;
    private int reportFailures;
    private int orders;

    public SdkHostStub(String signKey) throws IOException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public synchronized String codeFor(String phone) {
        return phoneCodes.get(phone);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    // The next n report requests lose their connection
    public synchronized void failReports(int n) {
        reportFailures = n;
    }

    // Every request so far, its parameters with "path" added
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        Map<String, String> logged = new HashMap<>(p);
        logged.put("path", path);
        requests.add(logged);
        if (path.equals("/report") && reportFailures > 0) {
            reportFailures--;
            exchange.close();
            return;
        }
        JSONObject answer;
        try {
            answer = answer(path, p);
        } catch (Exception e) {
            answer = fail(500, String.valueOf(e));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/sdk/sdkInfo":
                return ok(new JSONObject().put("versioncode", "2350").put("notice", ""));
            case "/init":
                return p.getOrDefault("gameId", "").isEmpty() ? fail(1, "missing app id") : ok(new JSONObject());
            case "/login":
                return verifyLogin(p);
            case "/order":
                return order(p);
        }
        String sign = p.remove("sign");
        if (sign == null || !sign.equals(sign(p))) {
            return fail(100, "sign error");
        }
        if (path.equals("/api")) {
            return account(p);
        }
        if (p.containsKey("token") && find("token", p.get("token")) == null) {
            return fail(2, "token invalid");
        }
        if ("CHARGE".equals(p.get("t"))) {
            return paid ? ok(new JSONObject().put("billno", "B" + System.nanoTime()).put("timestamp", now()))
                    : fail(1, "unpaid");
        }
        return ok(new JSONObject(p));
    }

    private JSONObject account(Map<String, String> p) throws Exception {
        String t = p.getOrDefault("t", "");
        String mobile = p.get("mobile");
        switch (t) {
            case "USER-REG-PHONE":
            case "USER-GETMOBILECODE":
            case "USER-UNTIEPHONE":
            case "USER-FINDPWDCODE":
            case "VERIFY-SMS-PHONE":
            case "USER-PHONE-LOGIN-CODE":
                phoneCodes.put(mobile, String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
                return ok(new JSONObject().put("mobile", mobile));
            case "USER-REG":
                return register(p.get("u"), p.get("p"), null);
            case "USER-REG-FAST": {
                String name = "u" + ThreadLocalRandom.current().nextInt(10000000, 100000000);
                String password = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
                JSONObject answer = register(name, md5(password), null);
                answer.getJSONObject("data").put("password", password);
                return answer;
            }
            case "USER-SIGN":
                return signIn(p);
        }
        if (t.endsWith("-VERIFICATION") && !takeCode(mobile, p.get("code"))) {
            return fail(3, "wrong code");
        }
        Account account = find("user", p.getOrDefault("uid", p.getOrDefault("useruid", "")));
        switch (t) {
            case "USER-REG-PHONE-VERIFICATION":
                return register(mobile, p.get("p"), mobile);
            case "USER-GETMOBILECODE-VERIFICATION":
            case "USER-UNTIEPHONE-VERIFICATION":
                if (account == null) {
                    return fail(4, "no such user");
                }
                account.mobile = t.startsWith("USER-GETMOBILECODE") ? mobile : null;
                return ok(new JSONObject(p));
            case "USER-FINDPWDCODE-VERIFICATION":
                account = find("user", mobile);
                if (account == null) {
                    return fail(4, "no such user");
                }
                account.passwordMd5 = md5(decode(p.get("p")));
                return ok(new JSONObject());
        }
        if (p.containsKey("token") && find("token", p.get("token")) == null) {
            return fail(2, "token invalid");
        }
        if (t.equals("MODIFY-PWD")) {
            if (account == null || !account.token.equals(p.get("token")) || !account.passwordMd5.equals(p.get("oldpwd"))) {
                return fail(5, "wrong password");
            }
            account.passwordMd5 = p.get("newpwd");
        }
        return ok(new JSONObject(p));
    }

    private JSONObject register(String name, String passwordMd5, String mobile) throws Exception {
        if (name == null || find("user", name) != null) {
            return fail(6, "user name taken");
        }
        Account account = new Account();
        account.name = name;
        account.passwordMd5 = passwordMd5;
        account.mobile = mobile;
        account.uid = String.valueOf(1000 + accounts.size());
        account.token = "";
        accounts.add(account);
        return ok(new JSONObject().put("uid", account.uid).put("username", name));
    }

    private JSONObject signIn(Map<String, String> p) throws Exception {
        Account account = find("user", p.get("u"));
        boolean valid = account != null && ("1".equals(p.get("phoneflag"))
                ? takeCode(account.mobile, p.get("pcode"))
                : account.passwordMd5.equals(md5(decode(p.get("p")))));
        if (!valid) {
            return fail(1, "wrong user name or password");
        }
        account.token = UUID.randomUUID().toString();
        String timestamp = now();
        return ok(new JSONObject().put("uid", account.uid).put("username", account.name).put("token", account.token)
                .put("timestamp", timestamp).put("sign", loginSign(account, timestamp)));
    }

    private JSONObject verifyLogin(Map<String, String> p) throws Exception {
        Account account = find("user", p.getOrDefault("puid", ""));
        String timestamp = new JSONObject(p.getOrDefault("pdata", "{}")).optString("timestamp");
        if (account == null || !loginSign(account, timestamp).equals(p.get("ptoken"))) {
            return fail(1, "platform sign invalid");
        }
        String token = UUID.randomUUID().toString();
        gameTokens.put(token, "g" + account.uid);
        return ok(new JSONObject().put("uid", "g" + account.uid).put("puid", account.uid).put("token", token));
    }

    private JSONObject order(Map<String, String> p) throws Exception {
        String uid = gameTokens.get(p.getOrDefault("token", ""));
        if (uid == null || !uid.equals(p.get("uid"))) {
            return fail(2, "not logged in");
        }
        JSONObject paydata = new JSONObject().put("orderId", "O" + (++orders));
        for (String field : new String[]{"amount", "productId", "productName", "productDesc", "roleId", "serverId"}) {
            paydata.put(field, p.getOrDefault(field, ""));
        }
        return ok(new JSONObject().put("orderId", paydata.get("orderId"))
                .put("notifyUrl", "http://usdk.sdkhost.example/notify")
                .put("upayCode", new JSONObject().put("paydata", paydata).toString()));
    }

    private Account find(String by, String value) {
        for (Account a : accounts) {
            boolean match = by.equals("token") ? value.equals(a.token)
                    : value.equals(a.name) || value.equals(a.uid) || value.equals(a.mobile);
            if (match && !value.isEmpty()) {
                return a;
            }
        }
        return null;
    }

    private boolean takeCode(String mobile, String code) {
        return mobile != null && code != null && phoneCodes.remove(mobile, code);
    }

    private String loginSign(Account account, String timestamp) throws Exception {
        Map<String, String> signed = new HashMap<>();
        signed.put("uid", account.uid);
        signed.put("token", account.token);
        signed.put("timestamp", timestamp);
        return sign(signed);
    }

    // The sorted, non-empty parameters, URL-encoded, then the key, hashed
    private String sign(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
        }
        return md5(sb + "key=" + signKey);
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
