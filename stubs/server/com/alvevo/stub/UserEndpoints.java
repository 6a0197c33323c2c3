package com.alvevo.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.stub.StubServer.Request;
import com.alvevo.stub.StubServer.Result;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import static com.alvevo.stub.Backend.array;
import static com.alvevo.stub.Backend.data;
import static com.alvevo.stub.Backend.now;

/**
 * Stand-in server endpoints of accounts, registration, profiles, uploads and the social lists
 * (hearts, visitors, blacklist, search), part of Backend.
 */
final class UserEndpoints {

    private static final String[] PROFILE_INTS = {"height", "marriage", "hasChild", "income", "weight",
            "constellation", "expectMarryTime", "drink", "smoke", "faith", "pet", "industry", "singleChild",
            "birthPlace", "address", "sex"};

    private UserEndpoints() {
    }

    static void install(Backend b) {
        b.open("sms/sendAuthCode", r -> {
            String account = r.get("account", "");
            if (!account.startsWith("tel:") && !account.startsWith("mail:")) {
                return Result.error(1001, "Invalid account");
            }
            String code = b.newCode();
            b.codes.put(account, code);
            StubServer.LOG.info("auth code for " + account + ": " + code);
            return Result.ok();
        });
        b.open("sms/checkAuthCode", r -> codeMatches(b, r.get("account", ""), r.get("authCode"))
                ? Result.ok() : Result.error(1002, "Wrong verification code"));
        b.open("user/login", r -> login(b, r));
        b.user("user/setPassword", (r, uid) -> {
            b.passwords.put(uid, r.get("password", ""));
            b.steps.get(uid).put("password", true);
            return Result.ok();
        });
        b.user("user/bindAccount", (r, uid) -> {
            String account = r.get("account", "");
            if (!codeMatches(b, account, r.get("code"))) {
                return Result.error(1002, "Wrong verification code");
            }
            String owner = b.accounts.get(account);
            if (owner != null && !owner.equals(uid)) {
                return Result.error(1003, "This account is already bound");
            }
            b.codes.remove(account);
            String field = account.startsWith("tel:") ? "phone" : "email";
            // The new phone (or mail) replaces the account's earlier one, which no longer signs in.
            b.accounts.remove(b.users.get(uid).getString(field));
            b.accounts.put(account, uid);
            b.users.get(uid).put(field, account);
            return Result.ok();
        });
        b.user("user/getUserStep", (r, uid) -> Result.ok(data("step", b.steps.get(uid))));
        b.user("user/setRegisterUserBaseInfo", (r, uid) -> {
            JSONObject user = b.users.get(uid);
            copy(user, r, "nick", "profession");
            copyInts(user, r, "height", "sex", "drink", "smoke", "pet", "weight", "income");
            long born = r.getLong("bornTime", -1);
            user.put("bornTime", born);
            user.put("age", age(born));
            setLocation(user, r, "location.");
            b.steps.get(uid).put("userInfo", true);
            return Result.ok(data("user", b.view(uid, uid), "step", b.steps.get(uid)));
        });
        b.user("upload/uploadGesture", (r, uid) -> uploadImage(b, r));
        b.user("upload/uploadAvatar", (r, uid) -> uploadImage(b, r));
        b.user("upload/file", (r, uid) -> upload(b, r));
        b.user("upload/file.json", (r, uid) -> upload(b, r));
        b.user("user/setRegisterAvatar", (r, uid) -> {
            JSONObject user = b.users.get(uid);
            user.put("imgUrl", r.get("imgUrl", ""));
            user.put("gestureImgUrl", r.get("gestureImgUrl", ""));
            user.put("imgUrlState", 1);
            b.steps.get(uid).put("imageAuth", true);
            return Result.ok(data("user", b.view(uid, uid), "step", b.steps.get(uid)));
        });
        b.user("user/setPersonalCenterAvatar", (r, uid) -> {
            b.users.get(uid).put("imgUrl", r.get("imgUrl", ""));
            b.users.get(uid).put("imgUrlState", 1);
            return Result.ok(data("user", b.view(uid, uid)));
        });
        b.user("user/setVoice", (r, uid) -> {
            b.users.get(uid).put("voice", r.get("voice"));
            return Result.ok(data("user", b.view(uid, uid)));
        });
        b.user("user/deleteVoice", (r, uid) -> {
            b.users.get(uid).remove("voice");
            return Result.ok();
        });
        b.user("user/setVideo", (r, uid) -> {
            JSONObject user = b.users.get(uid);
            user.put("video", r.get("video"));
            user.put("videoThumbnail", b.thumbnail());
            user.put("videoState", 2); // in review until approved
            return Result.ok(data("user", b.view(uid, uid)));
        });
        b.user("photo/addPhoto", (r, uid) -> {
            JSONArray photos = b.users.get(uid).getJSONArray("photoList");
            photos.add(data("url", r.get("url", ""), "createTime", now()));
            return Result.ok(data("photoList", photos));
        });
        b.user("photo/deletePhoto", (r, uid) -> {
            JSONArray photos = b.users.get(uid).getJSONArray("photoList");
            photos.removeIf(p -> ((JSONObject) p).getString("url").equals(r.get("url")));
            return Result.ok(data("photoList", photos));
        });
        b.user("user/getPersonalCenter", (r, uid) -> {
            String other = r.get("beUid", uid);
            if (!b.users.containsKey(other)) {
                return Result.error(1004, "This user does not exist");
            }
            if (!other.equals(uid)) {
                b.visits.removeIf(v -> v.getString("from").equals(uid) && v.getString("to").equals(other));
                b.visits.add(data("from", uid, "to", other, "timestamp", b.tick()));
                b.addUnread(other, "visit", 1);
            }
            return Result.ok(data("user", b.view(other, uid)));
        });
        b.user("user/setPersonalCenterUserInfo", (r, uid) -> {
            JSONObject user = b.users.get(uid);
            copy(user, r, "nick", "imgUrl", "profession");
            copyInts(user, r, PROFILE_INTS);
            return Result.ok(data("user", b.view(uid, uid)));
        });
        for (String field : new String[]{"toSay", "familySituation", "freeTime"}) {
            String path = "user/set" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
            b.user(path, (r, uid) -> {
                b.users.get(uid).put(field, r.get(field, ""));
                return Result.ok();
            });
        }
        b.user("mateStandard/setMateStandard", (r, uid) -> {
            JSONObject standard = new JSONObject(true);
            for (String name : new String[]{"maxAge", "minAge", "smoke", "drink", "maxHeight", "minHeight",
                    "maxWeight", "minWeight", "income", "degree", "constellation"}) {
                standard.put(name, r.getInt(name, -1));
            }
            b.users.get(uid).put("mateStandard", standard);
            return Result.ok();
        });
        b.user("degree/addDegree", (r, uid) -> saveDegree(b, r, uid, String.valueOf(b.nextId())));
        b.user("degree/updateDegree", (r, uid) -> saveDegree(b, r, uid, r.get("id", "")));
        b.user("degree/deleteDegree", (r, uid) -> {
            JSONObject user = b.users.get(uid);
            user.getJSONArray("degreeList").removeIf(d -> ((JSONObject) d).getString("id").equals(r.get("id")));
            user.remove("degree");
            return Result.ok();
        });
        b.user("user/setLocation", (r, uid) -> {
            setLocation(b.users.get(uid), r, "");
            return Result.ok();
        });
        b.user("user/getUserList", (r, uid) -> Result.ok(data("list",
                array(views(b, Backend.page(b.visibleUsers(uid), r, 15), uid)))));
        b.open("user/getPreviewList", r -> {
            int sex = r.getInt("sex", -1);
            List<String> uids = b.visibleUsers(null).stream()
                    .filter(u -> sex < 0 || b.users.get(u).getIntValue("sex") == sex).limit(20).collect(Collectors.toList());
            return Result.ok(data("list", array(views(b, uids, null))));
        });
        b.user("user/searchUsers", (r, uid) -> {
            List<String> found = b.visibleUsers(uid).stream().filter(u -> matches(b.users.get(u), r)).collect(Collectors.toList());
            return Result.ok(data("list", array(views(b, Backend.page(found, r, 15), uid))));
        });
        b.user("user/getHeartMeList", (r, uid) -> {
            b.takeUnread(uid, "heart", true);
            return Result.ok(data("list", relationList(b, b.hearts, r, "to", uid, "from", "user", uid)));
        });
        b.user("user/getMyHeartList", (r, uid) -> Result.ok(data("list",
                relationList(b, b.hearts, r, "from", uid, "to", "toUser", uid))));
        b.user("user/getBothHeartList", (r, uid) -> {
            List<JSONObject> both = b.hearts.stream()
                    .filter(h -> h.getString("from").equals(uid) && b.hearts(h.getString("to"), uid))
                    .collect(Collectors.toList());
            return Result.ok(data("list", relationList(b, both, r, "from", uid, "to", "toUser", uid)));
        });
        b.user("user/getVisitorList", (r, uid) -> {
            b.takeUnread(uid, "visit", true);
            return Result.ok(data("list", relationList(b, b.visits, r, "to", uid, "from", "fromUser", uid)));
        });
        b.user("user/getBlacklist", (r, uid) -> Result.ok(data("list",
                relationList(b, b.blacklist, r, "from", uid, "to", "blackUser", uid))));
        b.user("user/addBlacklist", (r, uid) -> {
            String other = r.get("beUid", "");
            if (!b.blocked(uid, other)) {
                b.blacklist.add(data("from", uid, "to", other, "timestamp", b.tick()));
            }
            return Result.ok();
        });
        b.user("user/deleteBlacklist", (r, uid) -> {
            b.blacklist.removeIf(x -> x.getString("from").equals(uid) && x.getString("to").equals(r.get("beUid")));
            return Result.ok();
        });
        b.user("user/addHeart", (r, uid) -> {
            String other = r.get("beUid", "");
            if (!b.users.containsKey(other)) {
                return Result.error(1004, "This user does not exist");
            }
            if (!b.hearts(uid, other)) {
                b.hearts.add(data("from", uid, "to", other, "timestamp", b.tick()));
                b.addUnread(other, "heart", 1);
            }
            return Result.ok(data("heartState", b.heartState(uid, other)));
        });
        b.user("user/cancelHeart", (r, uid) -> {
            String other = r.get("beUid", "");
            b.hearts.removeIf(h -> h.getString("from").equals(uid) && h.getString("to").equals(other));
            return Result.ok(data("heartState", b.heartState(uid, other)));
        });
        b.user("user/addFaceScore", (r, uid) -> {
            JSONObject other = b.users.get(r.get("destUid", ""));
            if (other == null) {
                return Result.error(1004, "This user does not exist");
            }
            JSONObject scores = other.getJSONObject("faceScores");
            if (scores == null) {
                other.put("faceScores", scores = new JSONObject());
            }
            scores.put(uid, r.getInt("score", 0));
            return Result.ok();
        });
        b.user("user/report", (r, uid) -> {
            b.reports.add(data("from", uid, "uid", r.get("beUid"), "reason", r.get("reason"), "timestamp", now()));
            return Result.ok();
        });
        b.user("user/checkBanned", (r, uid) -> {
            String other = r.get("beUid", uid);
            if (b.banned.contains(uid)) {
                return Result.error(2310, "Your account has been banned");
            }
            if (b.banned.contains(other)) {
                return Result.error(2309, "This account has been banned");
            }
            return Result.ok(data("result", false));
        });
        b.user("user/updateSettings", (r, uid) -> {
            JSONObject setting = b.settings.get(uid);
            for (String name : new String[]{"enableChatNotify", "enableHeartNotify", "enableSystemNotify", "enableNotifyPreview"}) {
                if (r.get(name) != null) {
                    setting.put(name, Boolean.parseBoolean(r.get(name)));
                }
            }
            if (r.get("extend") != null) {
                JSONObject extend = Backend.parse(r.get("extend"));
                setting.put("extend", extend);
                setting.put("loadSmallImage", extend.getBooleanValue("isLoadSmallImage"));
            }
            return Result.ok();
        });
        b.user("user/getSettings", (r, uid) -> Result.ok(data("clientSettings", b.settings.get(uid))));
        b.user("user/destroyAccount", (r, uid) -> {
            b.users.remove(uid);
            b.accounts.values().removeIf(uid::equals);
            b.tokens.values().removeIf(uid::equals);
            StubServer.LOG.info("account " + uid + " destroyed: " + r.get("reason"));
            return Result.ok();
        });
        b.open("user/feedback", r -> {
            b.feedback.add(data("content", r.get("content"), "phone", r.get("phone"), "email", r.get("email"),
                    "timestamp", now()));
            return Result.ok();
        });
        b.user("device/register", (r, uid) -> {
            b.devices.removeIf(d -> d.getString("deviceId").equals(r.get("deviceId")));
            b.devices.add(data("uid", uid, "deviceId", r.get("deviceId"), "pushToken", r.get("pushToken"),
                    "type", r.get("type")));
            return Result.ok();
        });
        b.open("device/unregister", r -> {
            b.devices.removeIf(d -> d.getString("deviceId").equals(r.get("deviceId")));
            return Result.ok();
        });
    }

    private static boolean codeMatches(Backend b, String account, String code) {
        return code != null && code.equals(b.codes.get(account));
    }

    /**
     * type 1: by code (the account is made at its first login); type 2: by password, which the
     * client sends as the md5 of the lower-cased password.
     */
    private static Result login(Backend b, Request r) {
        String account = r.get("account", "");
        String uid = b.accounts.get(account);
        if (r.getInt("type", 0) == 1) {
            if (!codeMatches(b, account, r.get("authCode"))) {
                return Result.error(1002, "Wrong verification code");
            }
            b.codes.remove(account);
            if (uid == null) {
                uid = String.valueOf(b.nextId());
                b.newUser(uid, account);
                b.addUnread(uid, "system", 1);
                ChatEndpoints.welcome(b, uid);
            }
        } else if (uid == null || !r.get("authCode", "").equalsIgnoreCase(b.passwords.get(uid))) {
            return Result.error(1005, "Wrong account or password");
        }
        if (b.banned.contains(uid)) {
            return Result.error(2310, "Your account has been banned");
        }
        String token = Backend.token();
        b.tokens.put(token, uid);
        return Result.ok(data("token", token, "user", b.view(uid, uid), "step", b.steps.get(uid)));
    }

    private static Result upload(Backend b, Request r) throws Exception {
        File file = r.files.get("file");
        if (file == null) {
            return Result.error(1006, "No file");
        }
        return Result.ok(data("url", b.keep(file, r)));
    }

    /** An avatar or gesture photo: rejected (1801) when the file is no picture. */
    private static Result uploadImage(Backend b, Request r) throws Exception {
        File file = r.files.get("file");
        if (file == null || Backend.imageFormat(file) == null) {
            return Result.error(1801, "The photo could not be recognised");
        }
        return Result.ok(data("url", b.keep(file, r)));
    }

    private static Result saveDegree(Backend b, Request r, String uid, String id) {
        JSONObject degree = data("id", id, "school", r.get("school", ""), "degree", r.getInt("degree", 0), "state", 2);
        JSONObject user = b.users.get(uid);
        JSONArray list = user.getJSONArray("degreeList");
        list.removeIf(d -> ((JSONObject) d).getString("id").equals(id));
        list.add(degree);
        user.put("degree", degree);
        return Result.ok(data("degree", degree));
    }

    private static List<JSONObject> views(Backend b, List<String> uids, String viewer) {
        return uids.stream().map(u -> b.view(u, viewer)).collect(Collectors.toList());
    }

    /** Relations of one side (timestamp cursor), each as {key: the other user, timestamp}. */
    private static JSONArray relationList(Backend b, List<JSONObject> relations, Request r, String side, String uid,
                                          String otherSide, String key, String viewer) {
        List<JSONObject> mine = Backend.olderThan(relations, r, "timestamp",
                x -> x.getString(side).equals(uid) && b.users.containsKey(x.getString(otherSide)));
        return array(mine.stream().map(x -> data(key, b.view(x.getString(otherSide), viewer),
                "timestamp", x.getLongValue("timestamp"))).collect(Collectors.toList()));
    }

    /** The search filter: ranges by min/max, other fields equal when given (-1 or absent = any). */
    private static boolean matches(JSONObject user, Request r) {
        for (String field : new String[]{"Age", "Height", "Weight"}) {
            int value = user.getIntValue(field.toLowerCase());
            int min = r.getInt("min" + field, -1);
            int max = r.getInt("max" + field, -1);
            if ((min > 0 && value < min) || (max > 0 && value > max)) {
                return false;
            }
        }
        for (String field : new String[]{"income", "constellation", "smoke", "drink", "pet"}) {
            int wanted = r.getInt(field, -1);
            if (wanted >= 0 && user.getIntValue(field) != wanted) {
                return false;
            }
        }
        JSONObject degree = user.getJSONObject("degree");
        int wantedDegree = r.getInt("degree", -1);
        if (wantedDegree >= 0 && (degree == null || degree.getIntValue("degree") != wantedDegree)) {
            return false;
        }
        // Distance from the searcher's own location (sent as lat/lng) to the user's, in km.
        JSONObject at = user.getJSONObject("location");
        int maxDistance = r.getInt("maxDistance", -1);
        return maxDistance <= 0 || r.get("lat") == null || (at != null && at.getString("city") != null
                && !at.getString("city").isEmpty() && km(parseDouble(r.get("lat")), parseDouble(r.get("lng")),
                at.getDoubleValue("lat"), at.getDoubleValue("lng")) <= maxDistance);
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static void copy(JSONObject user, Request r, String... names) {
        for (String name : names) {
            if (r.get(name) != null) {
                user.put(name, r.get(name));
            }
        }
    }

    private static void copyInts(JSONObject user, Request r, String... names) {
        for (String name : names) {
            if (r.get(name) != null) {
                user.put(name, r.getInt(name, -1));
            }
        }
    }

    private static void setLocation(JSONObject user, Request r, String prefix) {
        JSONObject location = data("country", r.get(prefix + "country", ""), "province", r.get(prefix + "province", ""),
                "city", r.get(prefix + "city", ""), "lat", parseDouble(r.get(prefix + "lat")),
                "lng", parseDouble(r.get(prefix + "lng")));
        user.put("location", location);
    }

    private static double parseDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int age(long bornTime) {
        if (bornTime <= 0) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(bornTime);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(0, age);
    }
}
