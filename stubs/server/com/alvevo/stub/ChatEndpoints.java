/*
 * Keeps one set of message, shop, notice and event lists for each Backend, looked up in INSTANCES,
 * so install must run for a Backend before welcome is called for it. Every handler runs under that
 * Backend's lock through b.user. A message is handed out once, because getUnread and
 * getServiceMessages each mark what they return as delivered. A purchase goes through
 * order/create, then verifyPaymentResult, which pays the order only for a purchase token a test
 * registered, then gift/sendGift, which consumes the paid order when the gift has a price.
 */
package com.alvevo.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.stub.StubServer.Request;
import com.alvevo.stub.StubServer.Result;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static com.alvevo.stub.Backend.DAY;
import static com.alvevo.stub.Backend.array;
import static com.alvevo.stub.Backend.data;
import static com.alvevo.stub.Backend.now;

/**
 * Stand-in server endpoints of chat messages, gifts, products and orders, system notices and
 * events, part of Backend. Messages wait on the server until their receiver pulls them
 * (message/getUnread), the stand-in for push delivery.
 */
final class ChatEndpoints {

    /** Non-members may start this many new chats a day. */
    static final int MAX_NEW_CHATS = 5;

    private final Backend b;
    /** Every message: {id, type, timestamp, from, to, content, read, delivered}. */
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> products = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> givers = new ArrayList<>();
    private final List<JSONObject> systemNotices = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private static final java.util.Map<Backend, ChatEndpoints> INSTANCES = new java.util.WeakHashMap<>();

    private ChatEndpoints(Backend b) {
        this.b = b;
        long t = now() - 30 * DAY;
        products.add(product("reg1", 0, "Registration", "4.99", "reg_fee", t, 0, 0));
        products.add(product("vip1", 1, "Member, 1 month", "9.99", "vip_month", t, 30, 0));
        products.add(product("vip3", 1, "Member, 3 months", "24.99", "vip_quarter", t, 90, 0));
        products.add(product("gift1", 2, "Rose", "0", "", t, 0, 0));
        products.add(product("gift2", 2, "Heart", "0.99", "gift_heart", t, 0, 0));
        products.add(product("gift3", 2, "Crown", "4.99", "gift_crown", t, 0, 1));
        events.add(data("id", "1", "city", 0, "title", "Summer meet-up", "cover", "", "adCover", "",
                "link", b.server.baseUrl() + "web/event/1", "createTime", now() - DAY, "startTime", now() - DAY,
                "endTime", now() + 30 * DAY, "dialog", ""));
    }

    private JSONObject product(String id, int type, String name, String price, String sku, long time,
                               int vipDuration, int vip) {
        String picture;
        try {
            picture = type == 2 ? b.picture(id, 96, 96) : "";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return data("id", id, "productType", type, "name", name, "price", price, "androidPrice", price,
                "androidPurchaseId", sku, "createTime", time, "vipDuration", vipDuration, "description", name,
                "gifUrl", picture, "iconUrl", picture, "vip", vip);
    }

    static void install(Backend b) {
        ChatEndpoints c = new ChatEndpoints(b);
        INSTANCES.put(b, c);
        b.user("message/send", (r, uid) -> {
            String to = r.get("toUid", "");
            if (!b.users.containsKey(to)) {
                return Result.error(1004, "This user does not exist");
            }
            if (b.blocked(to, uid)) {
                return Result.error(2311, "You cannot send messages to this user");
            }
            JSONObject message = c.store(uid, to, r.getInt("type", 0), Backend.parse(r.get("content")));
            return Result.ok(data("message", data("id", message.getString("id"), "timestamp", message.getLongValue("timestamp"))));
        });
        b.user("message/canChat", (r, uid) -> {
            String other = r.get("beUid", "");
            long since = now() - DAY;
            boolean talked = c.messages.stream().anyMatch(m -> c.between(m, uid, other));
            long startedToday = c.messages.stream().filter(m -> m.getString("from").equals(uid)
                    && m.getLongValue("timestamp") > since).map(m -> m.getString("to")).distinct()
                    .filter(to -> c.messages.stream().noneMatch(m -> c.between(m, uid, to) && m.getLongValue("timestamp") <= since))
                    .count();
            boolean canChat = b.isMember(uid) || talked || startedToday < MAX_NEW_CHATS;
            return Result.ok(data("canChat", canChat, "maxTimes", MAX_NEW_CHATS,
                    "title", canChat ? "" : "You have started " + MAX_NEW_CHATS + " new chats today",
                    "tips", array(canChat ? List.of() : List.of("Members can start any number of chats"))));
        });
        b.user("message/setRead", (r, uid) -> {
            c.markRead(uid, r.get("beUid"));
            return Result.ok();
        });
        b.user("message/setReadBySender", (r, uid) -> {
            String other = r.get("beUid");
            c.markRead(uid, other);
            if (r.getInt("delete", 0) == 1) {
                c.messages.removeIf(m -> m.getString("to").equals(uid) && (other == null || m.getString("from").equals(other)));
            }
            return Result.ok();
        });
        b.user("message/clearAll", (r, uid) -> {
            c.messages.removeIf(m -> m.getString("to").equals(uid));
            return Result.ok();
        });
        b.user("message/getUnread", (r, uid) -> {
            List<JSONObject> fresh = c.messages.stream().filter(m -> m.getString("to").equals(uid)
                    && !m.getBooleanValue("delivered") && !m.getString("from").equals(Backend.SERVICE_UID))
                    .collect(Collectors.toList());
            fresh.forEach(m -> m.put("delivered", true));
            return Result.ok(data("unreadSystemCount", b.takeUnread(uid, "system", false),
                    "unreadHeartCount", b.takeUnread(uid, "heart", false),
                    "unreadVisitCount", b.takeUnread(uid, "visit", false),
                    "unreadCommentCount", b.takeUnread(uid, "comment", false),
                    "unreadUpCount", b.takeUnread(uid, "up", false),
                    "messages", array(fresh.stream().map(m -> c.view(m, uid)).collect(Collectors.toList()))));
        });
        b.user("message/getServiceMessages", (r, uid) -> {
            List<JSONObject> fresh = c.messages.stream().filter(m -> m.getString("to").equals(uid)
                    && m.getString("from").equals(Backend.SERVICE_UID) && !m.getBooleanValue("delivered"))
                    .collect(Collectors.toList());
            fresh.forEach(m -> m.put("delivered", true));
            return Result.ok(data("messages", array(fresh.stream().map(m -> c.view(m, uid)).collect(Collectors.toList()))));
        });
        b.user("notice/getSystemNoticeList", (r, uid) -> {
            b.takeUnread(uid, "system", true);
            return Result.ok(data("list", array(Backend.olderThan(c.systemNotices, r, "createTime",
                    n -> n.getString("uid").equals(uid)).stream().map(n -> {
                        JSONObject view = (JSONObject) n.clone();
                        view.remove("uid");
                        return view;
                    }).collect(Collectors.toList()))));
        });
        b.user("event/getEventList", (r, uid) -> Result.ok(data("list", array(c.events))));
        b.user("event/getLatestEvent", (r, uid) -> Result.ok(data("event",
                c.events.stream().max(Comparator.comparingLong(e -> e.getLongValue("createTime"))).orElse(null))));

        b.user("product/member", (r, uid) -> Result.ok(data("products", array(c.products(1)),
                "memberPermList", array(List.of("Start any number of chats", "See who visited you", "Send members-only gifts")))));
        b.user("product/reg", (r, uid) -> Result.ok(data("products", array(c.products(0)))));
        b.user("product/gift", (r, uid) -> Result.ok(data("products", array(c.products(2)))));
        b.user("order/create", (r, uid) -> {
            JSONObject product = c.product(r.get("productId"));
            if (product == null) {
                return Result.error(2806, "This product is no longer offered");
            }
            JSONObject order = data("id", "o" + b.nextId(), "name", product.getString("name"), "uid", uid,
                    "productType", product.getIntValue("productType"), "cash", product.getString("price"),
                    "productId", product.getString("id"), "payTime", 0L, "createTime", now());
            c.orders.add(order);
            return Result.ok(data("order", order));
        });
        b.user("order/verifyPaymentResult", (r, uid) -> c.verify(r, uid));
        b.user("order/getUnConsumeGift", (r, uid) -> Result.ok(data("orders", array(c.unconsumedGifts(uid)))));
        b.user("gift/sendGift", (r, uid) -> c.sendGift(r, uid));
        b.user("gift/getGiftGivers", (r, uid) -> Result.ok(data("givers", array(Backend.olderThan(c.givers, r, "timestamp",
                g -> g.getString("to").equals(uid) && g.getString("giftId").equals(r.get("giftId"))).stream()
                .map(g -> data("timestamp", g.getLongValue("timestamp"), "sender", b.view(g.getString("from"), uid)))
                .collect(Collectors.toList())))));
    }

    /** A new account's welcome: a message from customer service and a system notice. */
    static void welcome(Backend b, String uid) {
        ChatEndpoints c = INSTANCES.get(b);
        c.store(Backend.SERVICE_UID, uid, 0, data("text", "Welcome! Ask us anything here."));
        c.systemNotices.add(data("id", (int) b.nextId(), "type", 0, "uid", uid, "content", "Welcome to the community.",
                "createTime", now()));
    }

    private boolean between(JSONObject m, String a, String other) {
        return (m.getString("from").equals(a) && m.getString("to").equals(other))
                || (m.getString("from").equals(other) && m.getString("to").equals(a));
    }

    private JSONObject store(String from, String to, int type, JSONObject content) {
        JSONObject message = data("id", "m" + b.nextId(), "type", type, "timestamp", b.tick(), "from", from, "to", to,
                "content", content, "read", 1, "delivered", false);
        messages.add(message);
        return message;
    }

    /** A message in the chat push's form: sender and receiver users, read 1 = unread. */
    private JSONObject view(JSONObject m, String viewer) {
        return data("id", m.getString("id"), "type", m.getIntValue("type"), "timestamp", m.getLongValue("timestamp"),
                "read", m.getIntValue("read"), "sender", b.view(m.getString("from"), viewer),
                "receiver", b.view(m.getString("to"), viewer), "content", m.getJSONObject("content"));
    }

    private void markRead(String uid, String from) {
        messages.stream().filter(m -> m.getString("to").equals(uid) && (from == null || m.getString("from").equals(from)))
                .forEach(m -> m.put("read", 0));
    }

    private List<JSONObject> products(int type) {
        return products.stream().filter(p -> p.getIntValue("productType") == type).collect(Collectors.toList());
    }

    private JSONObject product(String id) {
        return products.stream().filter(p -> p.getString("id").equals(id)).findFirst().orElse(null);
    }

    private List<JSONObject> unconsumedGifts(String uid) {
        return orders.stream().filter(o -> o.getString("uid").equals(uid) && o.getIntValue("productType") == 2
                && o.getLongValue("payTime") > 0 && !o.getBooleanValue("consumed")).collect(Collectors.toList());
    }

    /**
     * Paid only when the receipt's purchase token is one the billing stand-in handed out (a test's
     * purchase) and its product is the order's.
     */
    private Result verify(Request r, String uid) {
        JSONObject order = orders.stream().filter(o -> o.getString("id").equals(r.get("orderId"))
                && o.getString("uid").equals(uid)).findFirst().orElse(null);
        if (order == null) {
            return Result.error(2808, "No such order");
        }
        JSONObject receipt = Backend.parse(r.get("receipt"));
        JSONObject info = Backend.parse(receipt.getString("info"));
        JSONObject product = product(order.getString("productId"));
        boolean paid = order.getLongValue("payTime") > 0 || (b.purchases.contains(info.getString("purchaseToken"))
                && product != null && product.getString("androidPurchaseId").equals(info.getString("productId")));
        JSONObject data = data("state", paid ? 1 : 0);
        if (paid && order.getLongValue("payTime") == 0) {
            order.put("payTime", now());
            JSONObject user = b.users.get(uid);
            if (order.getIntValue("productType") == 0) {
                b.steps.get(uid).put("pay", true);
            } else if (order.getIntValue("productType") == 1) {
                long from = Math.max(now(), user.getLongValue("memberEndTime"));
                user.put("memberEndTime", from + product.getIntValue("vipDuration") * DAY);
            }
        }
        if (paid) {
            data.put("step", b.steps.get(uid));
            data.put("memberEndTime", b.users.get(uid).getLongValue("memberEndTime"));
        }
        return Result.ok(data);
    }

    /**
     * A free gift is sent at once; a paid one consumes a paid, unconsumed order of that product;
     * members-only gifts need a membership. The gift message goes to the receiver like a chat
     * message and the gift into their received gifts.
     */
    private Result sendGift(Request r, String uid) {
        String to = r.get("beUid", "");
        JSONObject product = product(r.get("productId"));
        if (product == null || product.getIntValue("productType") != 2) {
            return Result.error(2806, "This gift is no longer offered");
        }
        if (product.getIntValue("vip") == 1 && !b.isMember(uid)) {
            return Result.error(2807, "This gift is for members only");
        }
        if (!b.users.containsKey(to)) {
            return Result.error(1004, "This user does not exist");
        }
        if (Double.parseDouble(product.getString("price")) > 0) {
            JSONObject order = unconsumedGifts(uid).stream().filter(o -> o.getString("id").equals(r.get("orderId"))
                    && o.getString("productId").equals(product.getString("id"))).findFirst().orElse(null);
            if (order == null) {
                return Result.error(2808, "This gift has not been paid");
            }
            order.put("consumed", true);
        }
        JSONArray received = b.users.get(to).getJSONArray("receivedGifts");
        JSONObject entry = (JSONObject) received.stream()
                .filter(g -> ((JSONObject) g).getJSONObject("gift").getString("id").equals(product.getString("id")))
                .findFirst().orElse(null);
        if (entry == null) {
            received.add(entry = data("count", 0, "gift", product));
        }
        entry.put("count", entry.getIntValue("count") + 1);
        givers.add(data("from", uid, "to", to, "giftId", product.getString("id"), "timestamp", now()));
        JSONObject message = store(uid, to, 4, data("gifUrl", product.getString("gifUrl"),
                "iconUrl", product.getString("iconUrl"), "name", product.getString("name"), "productId", product.getString("id")));
        return Result.ok(data("message", view(message, uid), "orders", array(unconsumedGifts(uid))));
    }
}
