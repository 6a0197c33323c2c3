package com.alvevo.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.stub.StubServer.Request;
import com.alvevo.stub.StubServer.Result;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server: the endpoints of the API (accounts, profiles, social, forum,
 * chat, gifts and orders, notices, events) over one in-memory store, installed on a StubServer.
 * Starting it also points the app's GlobalConfig settings at it. The auth codes it makes are
 * written to its log (the stand-in SMS and mail gateway); a test reads them with lastCode.
 */
public class Backend {

    /** The customer-service account whose messages the service chat shows. */
    static final String SERVICE_UID = "8dc2f749154829870096011d88019";
    static final long DAY = 24L * 3600 * 1000;

    private static Backend latest;

    final StubServer server;
    final SecureRandom random = new SecureRandom();
    /** Ids are unique across every server started in one JVM, as a real server's would be. */
    private static final java.util.concurrent.atomic.AtomicLong IDS = new java.util.concurrent.atomic.AtomicLong(100);

    final Map<String, JSONObject> users = new HashMap<>();
    final Map<String, String> accounts = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, JSONObject> steps = new HashMap<>();
    final Map<String, JSONObject> settings = new HashMap<>();
    final Map<String, Map<String, Integer>> unread = new HashMap<>();
    final Set<String> banned = new HashSet<>();
    /** The latest Android release and the oldest one still allowed (older must update). */
    String releaseVersion = "1";
    String minimumVersion = "1";
    /** Billing purchases (purchase tokens) a test made on the billing stand-in. */
    final Set<String> purchases = new HashSet<>();
    /** Relations: hearts, visits, blacklist; each {from, to, timestamp}. */
    final List<JSONObject> hearts = new ArrayList<>();
    final List<JSONObject> visits = new ArrayList<>();
    final List<JSONObject> blacklist = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> devices = new ArrayList<>();

    Backend(StubServer server) {
        this.server = server;
        JSONObject service = newUser(SERVICE_UID, "");
        service.put("nick", "Customer service");
        service.put("imgUrlState", 1);
        UserEndpoints.install(this);
        ForumEndpoints.install(this);
        ChatEndpoints.install(this);
        WebEndpoints.install(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        latest = new Backend(server);
        server.start();
        System.setProperty("alvevo.api.base", server.baseUrl());
        System.setProperty("alvevo.web.base", server.baseUrl() + "web/");
        System.setProperty("alvevo.gif.base", server.baseUrl() + "gif/");
        System.setProperty("alvevo.geocoder.base", server.baseUrl() + "geo/");
        return server;
    }

    // ---- what a test reads or sets (on the server started last) ----

    /** The last auth code sent to an account ("tel:(cc)phone" or "mail:addr"), or null. */
    public static String lastCode(String account) {
        synchronized (latest) {
            return latest.codes.get(account);
        }
    }

    /** The uid of an account, or null. */
    public static String uidOf(String account) {
        synchronized (latest) {
            return latest.accounts.get(account);
        }
    }

    /** A purchase the billing stand-in handed the client: its token now verifies as paid. */
    public static void billingPurchase(String purchaseToken) {
        synchronized (latest) {
            latest.purchases.add(purchaseToken);
        }
    }

    /** Bans an account (its own requests answer 2310, others' about it 2309). */
    public static void ban(String uid) {
        synchronized (latest) {
            latest.banned.add(uid);
        }
    }

    /** Publishes an Android release: the update tip then offers it (forced below minimumVersion). */
    public static void release(String version, String minimumVersion) {
        synchronized (latest) {
            latest.releaseVersion = version;
            latest.minimumVersion = minimumVersion;
        }
    }

    /** The review passes an account's video (state 1): others are then shown it. */
    public static void approveVideo(String uid) {
        synchronized (latest) {
            latest.users.get(uid).put("videoState", 1);
        }
    }

    // ---- handler wiring ----

    /** A handler of a logged-in user's request. */
    interface UserHandler {
        Result handle(Request request, String uid) throws Exception;
    }

    /** An endpoint open without login. */
    void open(String path, StubServer.Handler handler) {
        server.on(path, request -> {
            synchronized (this) {
                return handler.handle(request);
            }
        });
    }

    /** An endpoint that needs a valid token (1102 otherwise). */
    void user(String path, UserHandler handler) {
        server.on(path, request -> {
            synchronized (this) {
                String uid = tokens.get(request.get("token", ""));
                if (uid == null || !users.containsKey(uid)) {
                    return Result.error(1102, "Your login has expired");
                }
                users.get(uid).put("actionTime", now());
                if (banned.contains(uid)) {
                    return Result.error(2310, "Your account has been banned");
                }
                if (banned.contains(request.get("beUid", ""))) {
                    return Result.error(2309, "This account has been banned");
                }
                return handler.handle(request, uid);
            }
        });
    }

    // ---- store helpers ----

    static long now() {
        return System.currentTimeMillis();
    }

    long nextId() {
        return IDS.incrementAndGet();
    }

    private long lastTime;

    /** The time of a new item: now, but later than the item before, so time cursors never tie. */
    synchronized long tick() {
        lastTime = Math.max(now(), lastTime + 1);
        return lastTime;
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    JSONObject newUser(String uid, String account) {
        JSONObject user = new JSONObject(true);
        user.put("uid", uid);
        user.put("phone", account.startsWith("tel:") ? account : "");
        user.put("email", account.startsWith("mail:") ? account : "");
        user.put("nick", "");
        user.put("imgUrl", "");
        user.put("imgUrlState", 2);
        user.put("createTime", now());
        user.put("actionTime", now());
        user.put("photoList", new JSONArray());
        user.put("receivedGifts", new JSONArray());
        user.put("degreeList", new JSONArray());
        users.put(uid, user);
        if (!account.isEmpty()) {
            accounts.put(account, uid);
        }
        JSONObject step = new JSONObject(true);
        step.put("password", false);
        step.put("userInfo", false);
        step.put("imageAuth", false);
        step.put("pay", false);
        steps.put(uid, step);
        JSONObject setting = new JSONObject(true);
        setting.put("enableSystemNotify", true);
        setting.put("enableHeartNotify", true);
        setting.put("enableChatNotify", true);
        setting.put("enableNotifyPreview", true);
        setting.put("extend", new JSONObject());
        settings.put(uid, setting);
        return user;
    }

    /** Adds n to one of a user's unread counts (system, heart, visit, comment, up). */
    void addUnread(String uid, String kind, int n) {
        unread.computeIfAbsent(uid, k -> new HashMap<>()).merge(kind, n, Integer::sum);
    }

    int takeUnread(String uid, String kind, boolean reset) {
        Map<String, Integer> counts = unread.computeIfAbsent(uid, k -> new HashMap<>());
        int n = counts.getOrDefault(kind, 0);
        if (reset) {
            counts.remove(kind);
        }
        return n;
    }

    boolean isMember(String uid) {
        return users.get(uid).getLongValue("memberEndTime") > now();
    }

    boolean blocked(String by, String whom) {
        return blacklist.stream().anyMatch(b -> by.equals(b.getString("from")) && whom.equals(b.getString("to")));
    }

    boolean hearts(String from, String to) {
        return hearts.stream().anyMatch(h -> from.equals(h.getString("from")) && to.equals(h.getString("to")));
    }

    /** 1 I like them, 2 they like me, 3 both, 0 none. */
    int heartState(String viewer, String uid) {
        return (hearts(viewer, uid) ? 1 : 0) | (hearts(uid, viewer) ? 2 : 0);
    }

    /** A user as one viewer sees it (hearts and own rating relative to the viewer). */
    JSONObject view(String uid, String viewer) {
        JSONObject user = (JSONObject) users.get(uid).clone();
        user.put("heartState", viewer == null ? 0 : heartState(viewer, uid));
        user.put("heartCount", hearts.stream().filter(h -> uid.equals(h.getString("to"))).count());
        JSONObject scores = user.getJSONObject("faceScores");
        user.remove("faceScores");
        user.put("faceScoreByMe", scores == null || viewer == null ? -1 : scores.getIntValue(viewer));
        return user;
    }

    /** Registered users a viewer may be shown: complete profiles, not the viewer, not blocked. */
    List<String> visibleUsers(String viewer) {
        return users.keySet().stream()
                .filter(uid -> !uid.equals(viewer) && !uid.equals(SERVICE_UID))
                .filter(uid -> steps.get(uid).getBooleanValue("userInfo"))
                .filter(uid -> viewer == null || (!blocked(viewer, uid) && !blocked(uid, viewer)))
                .sorted(Comparator.comparingLong(uid -> -users.get(uid).getLongValue("createTime")))
                .collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> list, Request request, int defaultSize) {
        int page = Math.max(0, request.getInt("page", 0));
        int size = Math.max(1, request.getInt("size", defaultSize));
        int from = Math.min(list.size(), page * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** Items strictly older than the "timestamp" cursor (0 = newest), newest first, "size" of them. */
    static List<JSONObject> olderThan(List<JSONObject> list, Request request, String timeKey, Predicate<JSONObject> filter) {
        long cursor = request.getLong("timestamp", 0);
        return list.stream().filter(filter)
                .filter(o -> cursor <= 0 || o.getLongValue(timeKey) < cursor)
                .sorted(Comparator.comparingLong(o -> -o.getLongValue(timeKey)))
                .limit(Math.max(1, request.getInt("size", 20)))
                .collect(Collectors.toList());
    }

    static JSONObject data(Object... keyValues) {
        JSONObject data = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    static JSONArray array(List<?> list) {
        return new JSONArray(new ArrayList<>(list));
    }

    // ---- files ----

    /**
     * Keeps an upload and returns its URL. The name after "_" carries what the client reads from
     * it: "_WxH.ext" for an image (size and type read from the file, else from the width/height
     * parameters), "_Ns.ext" for a voice (seconds, from the "duration" parameter in ms, else from
     * the AMR frames), and the plain extension for anything else.
     */
    String keep(File upload, Request request) throws IOException {
        String id = Long.toString(nextId(), 36) + Long.toString(random.nextInt(1 << 20), 36);
        String name = upload.getName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "bin";
        String suffix;
        String format = imageFormat(upload);
        if (format != null) {
            int width = request.getInt("width", 0);
            int height = request.getInt("height", 0);
            try (InputStream in = Files.newInputStream(upload.toPath())) {
                BufferedImage image = ImageIO.read(in);
                if (image != null) {
                    width = image.getWidth();
                    height = image.getHeight();
                }
            } catch (Exception ignored) {
                // a picture javax.imageio cannot read keeps the sizes the client sent
            }
            suffix = "_" + width + "x" + height + "." + format;
        } else if (ext.equals("amr") || request.get("duration") != null) {
            long millis = request.getLong("duration", amrMillis(upload));
            suffix = "_" + Math.round(millis / 1000.0) + "s." + ext;
        } else {
            suffix = "." + ext;
        }
        String served = id + suffix;
        server.keep(upload, served.split("[?@_!]")[0]);
        return server.baseUrl() + "files/" + served;
    }

    /** "gif", "png" or "jpg" by the file's first bytes, or null when it is no picture. */
    static String imageFormat(File file) throws IOException {
        byte[] head = new byte[4];
        try (InputStream in = Files.newInputStream(file.toPath())) {
            if (in.read(head) < 4) {
                return null;
            }
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') return "gif";
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') return "png";
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) return "jpg";
        return null;
    }

    /** The length of an AMR-NB file: 20 ms per frame after the "#!AMR\n" header. */
    static long amrMillis(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        int[] sizes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
        if (bytes.length < 6 || !new String(bytes, 0, 6, "ISO-8859-1").equals("#!AMR\n")) {
            return 0;
        }
        long frames = 0;
        for (int i = 6; i < bytes.length; frames++) {
            i += sizes[(bytes[i] >> 3) & 0x0f];
        }
        return frames * 20;
    }

    /** A one-colour PNG kept on the file server, named for the image url convention (_WxH.png). */
    String picture(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 + (name.hashCode() & 0x7f7f7f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour);
            }
        }
        File file = File.createTempFile("pic", ".png", server.fileDir);
        ImageIO.write(image, "png", file);
        String id = Long.toString(nextId(), 36) + "p";
        server.keep(file, id);
        return server.baseUrl() + "files/" + id + "_" + width + "x" + height + ".png";
    }

    /** A small grey PNG served as a video's thumbnail. */
    String thumbnail() throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        File file = File.createTempFile("thumb", ".png", server.fileDir);
        ImageIO.write(image, "png", file);
        String id = Long.toString(nextId(), 36) + "t";
        server.keep(file, id);
        return server.baseUrl() + "files/" + id + "_320x240.png";
    }

    static String md5(String text) {
        return md5Bytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String md5Bytes(byte[] bytes) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static JSONObject parse(String json) {
        return json == null || json.isEmpty() ? new JSONObject() : JSON.parseObject(json);
    }
}
