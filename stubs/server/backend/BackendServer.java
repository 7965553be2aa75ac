// Stand-in for FreeCryptoGram's backend server, which can't be had: a plain JDK HTTP server that
// answers ApiClient's form POSTs at ApiEndpoints' URLs, keeps its state in memory and is seeded
// from stubs/server/seed.json. Run alone: see the README.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

    /**
     * Both paths are relative, so they resolve against the working directory the server is started
     * from.
     */
    public static final String SEED = "stubs/server/seed.json";
    public static final String STRINGS = "src/main/res/values/strings.xml";

    // the key resource each endpoint's "da" token is encrypted with
    private static final Map<String, String> TOKEN_KEYS = Map.of(
            "/config", "secretFragment1", "/register", "llave", "/completeTask", "secure1",
            "/wait", "companyname", "/claim", "companyname", "/redeemCode", "aesKey", "/submitReferal", "aa");
    // endpoints the app reads as JSON: their refusals are {"Err": ...}
    private static final Set<String> JSON_ENDPOINTS = Set.of("/config", "/wait", "/user", "/games", "/referal",
            "/verifyCode", "/referals", "/instructions", "/promoCode", "/country");

    /**
     * One in-memory account; referalVar1 and referalVar2 start at the seed's referralOffset, and
     * claim counts only what referalVar1 holds above it.
     */
    static class User {
        int id;
        String email, country, language, phoneName, mac, code;
        /**
         * referrerId 0 means no referrer, as user ids start at 1.
         */
        int level = 1, stateId = 1, allPoints, withdrawals, referalVar1, referalVar2, referrerId;
        Map<Integer, Integer> gramPoints = new HashMap<>();
        Set<Integer> doneTasks = new HashSet<>();
        Set<String> redeemedCodes = new HashSet<>();
        Date lastWithdrawal;
    }

    private final HttpServer http;
    private final Map<String, String> strings = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Slots 0 to 106, taken from seed keys "0" to "106"; /config sends them in index order.
     */
    private final String[] settings = new String[107];
    /**
     * Issued by /token and removed on first use in useToken, so each token passes one request.
     */
    private final Set<String> tokens = new HashSet<>();
    /**
     * Creation order is kept, so byEmail and byCode return the earliest match and /referals lists
     * in that order.
     */
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * At most one pending message per path; calling refuse again for a path replaces it.
     */
    private final Map<String, String> refusals = new HashMap<>();
    private final JSONObject seed;
    /**
     * Fixed for the server's lifetime: 8 random bytes each, so 16 hex characters, sent by /info.
     */
    private final String remoteKey = hex(bytes(8)), remoteToken = hex(bytes(8));
    private int deviceCount = 0;
    private final List<String> withdrawalLog = new ArrayList<>();

    /**
     * Binds to the loopback address but does not serve until start() is called.
     */
    public BackendServer(int port) throws Exception {
        // Only entries whose name is word characters and whose value has no '<' are read; entities
        // such as &amp; are kept as raw text.
        Matcher m = Pattern.compile("<string name=\"(\\w+)\">([^<]*)</string>")
                .matcher(new String(Files.readAllBytes(Paths.get(STRINGS)), StandardCharsets.UTF_8));
        while (m.find()) {
            strings.put(m.group(1), m.group(2));
        }
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        // With port 0 the system picks a free port, and url() reports the one actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        JSONObject seeded = seed.getJSONObject("settings");
        for (int i = 0; i < settings.length; i++) {
            settings[i] = seeded.optString("" + i, "");
        }
        // Whatever the seed holds, slot 22 carries this server's own URL.
        settings[22] = url();
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject u = seedUsers.getJSONObject(i);
            // Seeded users get empty phone name and MAC, and ids follow seed order from 1.
            User user = createUser(u.getString("email"), u.getString("country"), u.getString("language"), "", "");
            user.allPoints = u.optInt("allPoints");
            user.withdrawals = u.optInt("withdrawals");
            user.stateId = u.optInt("userStateId", 1);
            // Keys are game ids as text; a non-numeric key throws and the constructor fails.
            JSONObject points = u.has("gramPoints") ? u.getJSONObject("gramPoints") : new JSONObject();
            for (java.util.Iterator<String> games = points.keys(); games.hasNext(); ) {
                String game = games.next();
                user.gramPoints.put(Integer.parseInt(game), points.getInt(game));
            }
        }
    }

    public static BackendServer start(int port) throws Exception {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // Port 8080 unless the first argument gives another.
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * A delay of 0 does not wait for exchanges in progress.
     */
    public void stop() {
        http.stop(0);
    }

    /**
     * The index must lie in 0..106; claim later parses slots 14 and 17 as numbers.
     */
    public synchronized void setSetting(int index, String value) {
        settings[index] = value;
    }

    // the next request to path is refused with message, as the real server refuses a request
    public synchronized void refuse(String path, String message) {
        refusals.put(path, message);
    }

    // whether a refusal set with refuse() still waits for its request
    public synchronized boolean refusing(String path) {
        return refusals.containsKey(path);
    }

    /**
     * Gives the same JSON that /user sends, or null for an unknown email.
     */
    public synchronized JSONObject user(String email) throws Exception {
        User user = byEmail(email);
        return user == null ? null : userJson(user);
    }

    /**
     * A copy, so callers cannot change the log.
     */
    public synchronized List<String> withdrawals() {
        return new ArrayList<>(withdrawalLog);
    }

    /**
     * Image paths get an 8x8 PNG of a fresh, all-black image without taking the lock; every other
     * path goes through answer().
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        if (path.startsWith("/image/")) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            out = png.toByteArray();
        } else {
            // ISO-8859-1 maps each byte to one char, and URLDecoder then reads percent escapes as
            // UTF-8.
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            String body;
            try {
                synchronized (this) {
                    body = answer(path, params);
                }
            } catch (Exception e) {
                body = "Err: Server error " + e;
            }
            // For body "OK" the response is "OK#2##2" followed by the encrypted "2"; chars above
            // 255 would be sent as '?'.
            out = (body + "#2##2" + encrypt(strings.get("encription_key"), "" + body.length())).getBytes(StandardCharsets.ISO_8859_1);
        }
        // The status is 200 even for refusals and server errors.
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, Map<String, String> p) throws Exception {
        // A queued refusal is checked first, so it is consumed even by a request that would fail
        // the later checks.
        if (refusals.containsKey(path)) {
            return refusal(path, refusals.remove(path));
        }
        if (!checkSum(p)) {
            return refusal(path, "The request could not be verified (SM)");
        }
        // Only paths listed in TOKEN_KEYS need a token, decrypted with the resource string that
        // map names.
        if (TOKEN_KEYS.containsKey(path) && !useToken(p.get("da"), strings.get(TOKEN_KEYS.get(path)))) {
            return refusal(path, "Invalid or used token");
        }
        // An empty userId looks the user up by email; a non-numeric one throws and ends as a
        // server error, an unknown one gives null.
        User user = p.get("userId").isEmpty() ? byEmail(p.get("email")) : users.get(Integer.parseInt(p.get("userId")));
        // Every path under /price/ shares one case; other paths must match exactly.
        switch (path.startsWith("/price/") ? "/price/" : path) {
            case "/info":
                return encrypt(strings.get("secretFragment1"), "x-" + remoteKey + "-" + remoteToken);
            case "/token":
                // 16 random bytes give a 32-character hex token.
                String token = hex(bytes(16));
                tokens.add(token);
                return token;
            case "/config":
                JSONArray array = new JSONArray();
                for (String value : settings) {
                    array.put(new JSONObject().put("value", value));
                }
                return new JSONObject().put("array", array).toString();
            case "/device":
                // Pre-increment, so the first device is "DEV1".
                return "DEV" + (++deviceCount);
            case "/country":
                String country = p.get("country");
                // Searches the JSON text of blockedCountries for the quoted country; a blocked one
                // gets {"country": ...}, any other gets an empty answer.
                return seed.getJSONArray("blockedCountries").toString().contains("\"" + country + "\"")
                        ? new JSONObject().put("country", country).toString() : "";
            case "/register":
                // Emails compare case-insensitively; success answers an empty string.
                if (p.get("email").isEmpty() || byEmail(p.get("email")) != null) {
                    return "Err: This email is already registered";
                }
                createUser(p.get("email"), p.get("country"), p.get("language"), p.get("phoneName"), p.get("mac"));
                return "";
            case "/user":
                return user == null ? "" : userJson(user).toString();
            case "/games":
                return games(user);
            case "/completeTask":
                return completeTask(user, Integer.parseInt(p.get("gameId")));
            case "/referal":
                // With no referrer, users.get(0) is null, giving id 0 and an empty email.
                User referrer = user == null ? null : users.get(user.referrerId);
                return new JSONObject().put("referalUserId", referrer == null ? 0 : referrer.id)
                        .put("referalEmail", referrer == null ? "" : referrer.email).toString();
            case "/verifyCode":
                User owner = byCode(p.get("referalCode"));
                return owner == null ? "" : new JSONObject().put("userId", owner.id).put("email", owner.email).toString();
            case "/submitReferal":
                return submitReferal(user, byCode(p.get("referalCode")));
            case "/referals":
                JSONArray referals = new JSONArray();
                for (User u : users.values()) {
                    // A null user gives an empty array.
                    if (user != null && u.referrerId == user.id) {
                        referals.put(new JSONObject().put("myEmail", u.email).put("numberW", "" + u.withdrawals));
                    }
                }
                return new JSONObject().put("array", referals).toString();
            case "/instructions":
                return new JSONObject().put("array", seed.getJSONArray("instructions")).toString();
            case "/promoCode":
                JSONObject code = promo("code", p.get("promotionalCode"));
                return code == null ? "" : code.toString();
            case "/redeemCode":
                // Looked up by codeId here, while /promoCode looks up by code.
                return redeem(user, promo("codeId", p.get("promotionalCode")));
            case "/wait":
                if (user == null || user.lastWithdrawal == null) {
                    return "";
                }
                // Both dates are formatted in the JVM's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");
                return new JSONObject().put("fecha", format.format(user.lastWithdrawal))
                        .put("fechaActual", format.format(new Date())).toString();
            case "/claim":
                return claim(user, p.get("selectedCoin"));
            case "/price/":
                // For "/price/btc.txt", substring(7) drops "/price/" and the key is "btc"; unknown
                // keys answer "".
                return seed.getJSONObject("prices").optString(path.substring(7).replace(".txt", ""), "");
            default:
                // Unknown paths are not JSON endpoints, so the refusal is plain "Err: ...".
                return refusal(path, "Unknown endpoint " + path);
        }
    }

    private String refusal(String path, String message) throws Exception {
        // A refusal of /user reads {"Err":"..."}, one of /claim reads "Err: ...".
        return JSON_ENDPOINTS.contains(path) ? new JSONObject().put("Err", message).toString() : "Err: " + message;
    }

    // SM: the encrypted sum of the trimmed lengths of the fields ApiClient adds up
    private boolean checkSum(Map<String, String> p) {
        int sum = 0;
        // Three field names come from string resources; absent fields count as empty through
        // form()'s get.
        for (String field : new String[]{"userId", "email", strings.get("exv1"), strings.get("exv2"), "ads", "videoads",
                "advertiser", "myVer", "mac", strings.get("input_name"), "bundle", "da"}) {
            sum += p.get(field).trim().length();
        }
        try {
            // A short, non-hex or non-numeric SM falls into the catch and fails the check.
            return Integer.parseInt(decrypt(strings.get("encription_key"), p.get("SM"))) == sum;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean useToken(String da, String key) {
        try {
            // Only the text before the first '#' is the token; remove returns true just once per
            // issued token.
            return tokens.remove(decrypt(key, da).split("#")[0]);
        } catch (Exception e) {
            return false;
        }
    }

    private User createUser(String email, String country, String language, String phoneName, String mac) throws Exception {
        User user = new User();
        // Users are never removed, so ids run 1, 2, 3 in creation order.
        user.id = users.size() + 1;
        user.email = email;
        user.country = country;
        user.language = language;
        user.phoneName = phoneName;
        user.mac = mac;
        // Id 1 gets code "FCG1001".
        user.code = "FCG" + (1000 + user.id);
        user.referalVar1 = user.referalVar2 = seed.getInt("referralOffset");
        users.put(user.id, user);
        return user;
    }

    private JSONObject userJson(User user) throws Exception {
        // Numbers are sent as strings, the level encrypted, withdrawals as allGivePoints, and wait
        // fixed at "0".
        return new JSONObject().put("code", user.code).put("userId", "" + user.id).put("email", user.email)
                .put("lvl", encrypt(strings.get("llave_datos"), "" + user.level)).put("language", user.language)
                .put("country", user.country).put("allPoints", "" + user.allPoints).put("userStateId", "" + user.stateId)
                .put("allGivePoints", "" + user.withdrawals).put("referalVar1", "" + user.referalVar1)
                .put("referalVar2", "" + user.referalVar2).put("wait", "0");
    }

    private String games(User user) throws Exception {
        JSONArray array = new JSONArray();
        JSONArray games = seed.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            int id = g.getInt("id");
            // Tasks the user already completed are left out of the list.
            if (user != null && user.doneTasks.contains(id)) {
                continue;
            }
            array.put(new JSONObject().put("GameId", id).put("GameName", g.getString("name"))
                    .put("DescGame", g.getString("description"))
                    .put("GramPoints", "" + (user == null ? 0 : user.gramPoints.getOrDefault(id, 0)))
                    .put("Package", g.getString("package")).put("ItsTask", g.getInt("task"))
                    .put("HowmManyWinTask", g.getInt("reward")).put("UrlImage", url() + "/image/" + id + ".png")
                    .put("UrlPlayStore", g.getString("url")));
        }
        return new JSONObject().put("array", array).toString();
    }

    private String completeTask(User user, int gameId) throws Exception {
        JSONArray games = seed.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            // Only games with task 1 count; a null user or a non-task game falls through to "does
            // not exist".
            if (g.getInt("id") == gameId && g.getInt("task") == 1 && user != null) {
                // add returns false for an id already present, so each task rewards once per user.
                if (!user.doneTasks.add(gameId)) {
                    return "Err: You have already completed this task";
                }
                user.allPoints += g.getInt("reward");
                return "OK";
            }
        }
        return "Err: This task does not exist";
    }

    private String submitReferal(User user, User owner) throws Exception {
        if (user == null || owner == null) {
            return "Err: The code entered does not exist";
        }
        if (owner.id == user.id) {
            return "Err: You can not refer to yourself";
        }
        if (user.referrerId != 0) {
            return "Err: You already have a referrer";
        }
        user.referrerId = owner.id;
        // Only the owner's referalVar1 grows; referalVar2 stays at the offset.
        owner.referalVar1 += seed.getInt("referralReward");
        return "OK";
    }

    private String redeem(User user, JSONObject code) throws Exception {
        if (user == null || code == null) {
            return "Err: The code entered does not exist";
        }
        String allowed = code.getString("specificUserIds");
        // An empty or "false" list admits anyone; "2,5" admits user 5 but not 3, and "2, 5" would
        // not match 5, as parts are not trimmed.
        if (!allowed.isEmpty() && !allowed.equals("false") && !List.of(allowed.split(",")).contains("" + user.id)) {
            return "Err: This code is not for you";
        }
        // The date parses to local midnight, and the added day keeps the code valid through its
        // whole expiration day.
        if (new SimpleDateFormat("yyyy-MM-dd").parse(code.getString("expirationDate")).getTime() + 86400000L < System.currentTimeMillis()) {
            return "Err: This code has expired";
        }
        // Redemptions are tracked per user by codeId.
        if (!user.redeemedCodes.add(code.getString("codeId"))) {
            return "Err: You have already redeemed this code";
        }
        user.allPoints += code.getInt("points");
        return "OK";
    }

    private String claim(User user, String coin) throws Exception {
        if (user == null) {
            return "Err: The user does not exist";
        }
        int offset = seed.getInt("referralOffset");
        // With allPoints 40, referalVar1 at offset plus 10 and game points 5 and 5, the total is
        // 60.
        int total = user.allPoints + user.referalVar1 - offset;
        for (int points : user.gramPoints.values()) {
            total += points;
        }
        // A non-numeric slot 14 throws and ends as a server error.
        if (total < Integer.parseInt(settings[14])) {
            return "Err: You must have at least " + settings[14] + " GramPoints";
        }
        // Slot 17 is in hours: 72 gives 259200000 ms, and the message says 72 / 24 = 3 days by
        // integer division.
        long interval = Long.parseLong(settings[17]) * 3600000L;
        if (user.lastWithdrawal != null && System.currentTimeMillis() - user.lastWithdrawal.getTime() < interval) {
            return "Err: To prevent SPAM, only withdrawals are allowed every " + (Integer.parseInt(settings[17]) / 24) + " days";
        }
        withdrawalLog.add(user.email + " " + total + " " + coin);
        user.lastWithdrawal = new Date();
        user.withdrawals++;
        // Points reset, but doneTasks and redeemedCodes are kept, so tasks and codes cannot earn
        // again after a withdrawal.
        user.allPoints = 0;
        user.gramPoints.clear();
        user.referalVar1 = user.referalVar2 = offset;
        return "OK";
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            // Case-insensitive match.
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User byCode(String code) {
        for (User u : users.values()) {
            if (u.code.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    /**
     * First case-insensitive match on the given field; a code lacking that field makes getString
     * throw.
     */
    private JSONObject promo(String field, String value) throws Exception {
        JSONArray codes = seed.getJSONArray("promoCodes");
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getJSONObject(i).getString(field).equalsIgnoreCase(value)) {
                return codes.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        // get falls back to "" for absent keys, so answer() and checkSum never see null from a
        // parameter; getOrDefault does not call get, so there is no recursion.
        Map<String, String> params = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped, and a repeated name keeps its
            // last value: "a=1&b&=2&a=3" gives only a=3.
            if (eq > 0) {
                // URLDecoder also turns '+' into a space.
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // hex(iv) + hex(AES/CBC/NoPadding(text padded with \0 to a block)), as the app sends and reads
    private String encrypt(String key, String text) {
        try {
            byte[] iv = bytes(16);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // The key's bytes must be 16, 24 or 32 long for AES, or the exception is rethrown
            // wrapped.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv));
            // At least one zero byte is always added: "2" fills 16 bytes, a 16-character text
            // fills 32; "2" encrypts to 64 hex characters.
            byte[] plain = new byte[(text.length() / 16 + 1) * 16];
            System.arraycopy(text.getBytes(), 0, plain, 0, text.length());
            return hex(iv) + hex(cipher.doFinal(plain));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String key, String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The first 32 hex characters are the IV and the rest the ciphertext, whose byte length
        // must be a multiple of 16.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(unhex(hex.substring(0, 32))));
        // trim strips the zero padding as well as spaces, since it removes every char up to ' '.
        return new String(cipher.doFinal(unhex(hex.substring(32)))).trim();
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatting a negative Byte with %02x gives its unsigned value, so each byte takes
            // exactly two characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        // An odd-length input drops its last character; non-hex pairs throw NumberFormatException.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
