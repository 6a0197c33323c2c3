/*
 * Answers the app's GIF, geocoding, web-page, FAQ, user-category, update-tip, invitation and
 * sticker requests from data that the constructor builds once when install creates the single
 * instance: eight GIF items, five FAQ entries and one sticker package, whose zip of a logo and
 * four stickers is written into the server's file directory at startup.
 */
package com.alvevo.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.stub.StubServer.Request;
import com.alvevo.stub.StubServer.Result;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static com.alvevo.stub.Backend.DAY;
import static com.alvevo.stub.Backend.array;
import static com.alvevo.stub.Backend.data;
import static com.alvevo.stub.Backend.now;

/**
 * Stand-in server endpoints of the rest: the third-party GIF API (under gif/), the geocoding API
 * (under geo/), the web pages the app opens (under web/), the FAQ list, user categories, the update
 * tip, invitation codes and sticker packages, part of Backend.
 */
final class WebEndpoints {

    /** Cities the geocoder knows: name, province, country, latitude, longitude. */
    private static final Object[][] CITIES = {
            {"New York", "New York", "United States", 40.71, -74.01},
            {"Los Angeles", "California", "United States", 34.05, -118.24},
            {"London", "England", "United Kingdom", 51.51, -0.13},
            {"Paris", "Ile-de-France", "France", 48.86, 2.35},
            {"Tokyo", "Tokyo", "Japan", 35.68, 139.69},
            {"Sydney", "New South Wales", "Australia", -33.87, 151.21},
            {"Toronto", "Ontario", "Canada", 43.65, -79.38},
            {"Singapore", "Singapore", "Singapore", 1.35, 103.82},
    };

    private static final String[] GIF_WORDS = {"happy", "love", "hello", "thanks", "sorry", "wow", "cute", "laugh"};
    private static final String[] FAQ = {"How do I change my photo?", "How do hearts work?", "How do I become a member?",
            "How do I block someone?", "How do I delete my account?"};

    private final Backend b;
    private final List<JSONObject> gifs = new ArrayList<>();
    private final List<JSONObject> questions = new ArrayList<>();
    private final List<JSONObject> invitations = new ArrayList<>();
    private final JSONObject stickers;

    private WebEndpoints(Backend b) throws IOException {
        this.b = b;
        for (String word : GIF_WORDS) {
            String url = b.picture(word, 120, 120);
            gifs.add(data("text", word, "thumb", url, "gif_thumb", url, "main", url, "width", 120, "height", 120,
                    "fsize", 1024, "is_animated", "1"));
        }
        stickers = stickerPackage("smileys", 4);
        for (int i = 0; i < FAQ.length; i++) {
            questions.add(data("id", i + 1, "type", i % 2, "title", FAQ[i], "createTime", now() - i * DAY,
                    "actionTime", now() - i * DAY));
        }
    }

    /**
     * A sticker package: each sticker is served under its url, and the zip holds each one under the
     * name the client looks for (the middle 16 hex digits of the md5 of the url's path), plus the
     * package logo "logo.ic"; zipMd5 is the md5 of the zip.
     */
    private JSONObject stickerPackage(String name, int count) throws IOException {
        java.io.ByteArrayOutputStream zipBytes = new java.io.ByteArrayOutputStream();
        JSONArray urls = new JSONArray();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(zipBytes)) {
            for (int i = 0; i <= count; i++) {
                String url = b.picture(name + i, 64, 64);
                byte[] bytes = java.nio.file.Files.readAllBytes(new File(b.server.fileDir, url.replaceAll(".*/files/([^_]+)_.*", "$1")).toPath());
                zip.putNextEntry(new java.util.zip.ZipEntry(i == 0 ? "logo.ic"
                        : Backend.md5(java.net.URI.create(url).getPath()).substring(8, 24)));
                zip.write(bytes);
                zip.closeEntry();
                if (i > 0) {
                    urls.add(url);
                }
            }
        }
        File zipFile = File.createTempFile("stickers", ".zip", b.server.fileDir);
        java.nio.file.Files.write(zipFile.toPath(), zipBytes.toByteArray());
        String id = Long.toString(b.nextId(), 36) + "z.zip";
        b.server.keep(zipFile, id);
        return data("name", name, "version", 1, "zipUrl", b.server.baseUrl() + "files/" + id,
                "zipMd5", Backend.md5Bytes(zipBytes.toByteArray()), "panelScale", 1.0, "displayScale", 1.0, "emojis", urls);
    }

    static void install(Backend b) {
        WebEndpoints w;
        try {
            w = new WebEndpoints(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        b.open("gif/open-api/trending", r -> w.gifs(r, "emojis", g -> true));
        b.open("gif/open-api/gifs/search", r -> w.gifs(r, "gifs",
                g -> g.getString("text").contains(r.get("q", "").toLowerCase(Locale.ROOT))));
        b.server.on("geo/", true, r -> w.geocode(r));
        b.server.on("web/", true, r -> page(r));
        b.user("questionGuide/getQuestionGuideList", (r, uid) -> Result.ok(data("list", array(Backend.olderThan(
                w.questions, r, "actionTime", q -> q.getIntValue("type") == r.getInt("type", 0))))));
        b.user("userClass/getClassList.json", (r, uid) -> Result.ok(data("list", array(List.of(
                data("id", 1, "name", "New members", "imgUrl", ""),
                data("id", 2, "name", "With a voice", "imgUrl", ""),
                data("id", 3, "name", "With photos", "imgUrl", ""))))));
        b.user("userClass/getUserList.json", (r, uid) -> {
            int classId = r.getInt("classId", 0);
            List<String> uids = b.visibleUsers(uid).stream().filter(u -> {
                JSONObject user = b.users.get(u);
                switch (classId) {
                    case 1:
                        return user.getLongValue("createTime") > now() - 7 * DAY;
                    case 2:
                        return user.getString("voice") != null;
                    case 3:
                        return !user.getJSONArray("photoList").isEmpty();
                    default:
                        return false;
                }
            }).filter(u -> b.users.get(u).getIntValue("imgUrlState") == 1).collect(Collectors.toList());
            java.util.Collections.shuffle(uids, b.random);
            return Result.ok(data("users", array(uids.stream().limit(r.getInt("size", 5))
                    .map(u -> b.view(u, uid)).collect(Collectors.toList()))));
        });
        b.open("appVersion/getAndroidUpdateTip", r -> {
            JSONObject describe = data("updateInfo", "Bug fixes", "updateInfoCN", "Bug fixes",
                    "url", b.server.baseUrl() + "web/download", "version", b.releaseVersion, "minimumVersion", b.minimumVersion, "supportGooglePlay", false);
            return Result.ok(data("versionInfo", data("id", 1, "platform", 1, "createTime", now() - DAY,
                    "describe", describe.toJSONString())));
        });
        b.user("matchmaker/setInvitationRecord.json", (r, uid) -> {
            String code = r.get("code", "");
            if (code.isEmpty()) {
                return Result.error(1007, "Invalid invitation code");
            }
            w.invitations.add(data("uid", uid, "code", code, "timestamp", now()));
            return Result.ok();
        });
        b.open("emoji/getEmojiPackageNames", r -> Result.ok(data("emojiPackages", array(List.of(
                data("name", w.stickers.getString("name"), "version", w.stickers.getIntValue("version")))))));
        b.open("emoji/getEmojiPackage", r -> w.stickers.getString("name").equals(r.get("name"))
                ? Result.ok(data("emojiPackage", w.stickers)) : Result.error(1008, "No such sticker package"));
    }

    /** The GIF API's answer: no envelope, error_code 0 and a page (p from 1) of matching items. */
    private Result gifs(Request r, String key, java.util.function.Predicate<JSONObject> filter) {
        int page = Math.max(1, r.getInt("p", 1));
        int size = Math.max(1, r.getInt("size", 20));
        List<JSONObject> found = gifs.stream().filter(filter).skip((long) (page - 1) * size).limit(size)
                .collect(Collectors.toList());
        JSONObject body = data("error_code", 0, key, array(found));
        return Result.raw("application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reverse geocoding in the geocoding API's shape: the nearest known city to "latlng". */
    private Result geocode(Request r) {
        String[] latlng = r.get("latlng", "0,0").split(",");
        double lat = Double.parseDouble(latlng[0].trim());
        double lng = Double.parseDouble(latlng.length > 1 ? latlng[1].trim() : "0");
        // Unlike a real reverse geocoder, which describes the given point itself, this picks
        // whichever of the eight fixed cities is nearest by squared difference in degrees, with
        // longitude not wrapped at ±180, and always answers with exactly that one result and
        // status OK.
        Object[] city = java.util.Arrays.stream(CITIES).min(Comparator.comparingDouble(c ->
                Math.pow((double) c[3] - lat, 2) + Math.pow((double) c[4] - lng, 2))).get();
        JSONArray components = new JSONArray();
        components.add(component((String) city[0], "locality", "political"));
        components.add(component((String) city[1], "administrative_area_level_1", "political"));
        components.add(component((String) city[2], "country", "political"));
        JSONObject location = data("lat", city[3], "lng", city[4]);
        JSONObject geometry = data("location", location, "location_type", "APPROXIMATE",
                "viewport", data("southwest", data("lat", city[3], "lng", city[4]), "northeast", data("lat", city[3], "lng", city[4])));
        JSONObject result = data("address_components", components,
                "formatted_address", city[0] + ", " + city[1] + ", " + city[2], "geometry", geometry,
                "types", array(List.of("locality", "political")), "place_id", "city-" + city[0]);
        JSONObject body = data("results", array(List.of(result)), "status", "OK");
        return Result.raw("application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject component(String name, String... types) {
        return data("long_name", name, "short_name", name, "types", array(List.of(types)));
    }

    /** The web pages the app opens: FAQ answers (faq/?id=N), the agreement and plain pages. */
    private static Result page(Request r) {
        String path = r.path.substring("web/".length());
        String title;
        String body;
        if (path.startsWith("faq")) {
            int id = r.getInt("id", 0);
            title = id >= 1 && id <= FAQ.length ? FAQ[id - 1] : "Help";
            body = "Open the matching screen from your profile and follow the steps shown there.";
        } else if (path.toLowerCase(Locale.ROOT).contains("protocol") || path.contains("agreement")) {
            title = "User agreement";
            body = "By using the app you agree to treat other members with respect and to share only your own photos.";
        } else {
            title = "Alvevo";
            body = "This page is not available.";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
        return Result.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
