// Stand-in for the app's backend: the in-memory data and the logic of every /api/<name> endpoint.
// Loaded from seed.json on the class path; sign-in, chat answers and payment orders are plain stand-ins.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class Store {

    /** An error reply: code 400 (bad or missing params), 404 (no such endpoint) or 500. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static class User {
        String userId, token, phone, nickName;
        JsonElement memberInfo;     // null: no membership
    }

    static class Programa {
        int programaId, identityType;
        String programaNo, title, subTitle, introduce, content, programaType, programaTwoType, createDate;
        String video;               // file under /files/ played for the programa itself
        List<String> classes;       // class titles, in order
        List<String> voices;        // voice item titles, in order
    }

    static class Member {
        int memberId, identityType;
        String title;
        double price, originalPrice;
    }

    static class Seed {
        JsonArray identityTypes, types, payModes;
        List<User> users;
        List<Member> members;
        List<Programa> programas;
    }

    static class Order {
        String orderNo, userId, paymentMode, status;
        int memberId;
        double amount;
    }

    private final Gson gson;
    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Programa> programas = new LinkedHashMap<>();
    // per user: programa ids, oldest first (re-adding moves an id to the end)
    private final Map<String, LinkedHashSet<Integer>> collected = new HashMap<>();
    private final Map<String, LinkedHashSet<Integer>> studied = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;

    Store(Gson gson) {
        this.gson = gson;
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("stubserver/seed.json not found or unreadable", e);
        }
        for (User u : seed.users) {
            users.put(u.userId, u);
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.userId) + 1);
        }
        for (Programa p : seed.programas) {
            programas.put(p.programaId, p);
        }
    }

    /** Runs endpoint {@code name}; {@code base} is "http://host:port/" of the request. */
    synchronized Object call(String name, Map<String, String> p, String base) {
        switch (name) {
            case "userLogin": return userLogin(p, base);
            case "selectUserInfoDetail": return userJson(requireUser(p), base);
            case "logout": return logout(p);
            case "selectProgramaTypeList": return typeList(p);
            case "selectProgramaList": return programaList(p, base);
            case "selectProgramaDetail": return programaJson(requirePrograma(p), optUser(p), base);
            case "selectFilePath": return filePath(p, base);
            case "selectProgramaClassList": return classList(p, base);
            case "selectProgramaVoiceList": return voiceList(p, base);
            case "updateUserProgramaCollectStatus": return setStatus(p, collected);
            case "updateUserProgramaPlayStatus": return setStatus(p, studied);
            case "selectMyProgramaCollectList": return userProgramas(p, collected, base);
            case "selectUserProgramaList": return userProgramas(p, studied, base);
            case "selectShuZiRenUrl": return shuZiRenUrl(p, base);
            case "selectMemberList": return gson.toJsonTree(seed.members);
            case "selectPayModeList": return payModes(base);
            case "appSubmitPay": return submitPay(p);
            case "selectChatAnswer": return chatAnswer(p);
            default: throw new ApiError(404, "接口不存在: " + name);
        }
    }

    synchronized User user(String userId) {
        return users.get(userId);
    }

    // ---- users ----

    private Object userLogin(Map<String, String> p, String base) {
        String phone = p.get("phone"), password = p.get("password");
        if (empty(phone) || empty(password)) {
            throw new ApiError(400, "请输入手机号和密码");
        }
        phone = phone.trim();
        User user = null;
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                user = u;
            }
        }
        if (user == null) {
            // an unknown phone signs up: a new user without membership
            user = new User();
            user.userId = String.valueOf(nextUserId++);
            user.phone = phone;
            user.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            users.put(user.userId, user);
        }
        byte[] t = new byte[16];
        random.nextBytes(t);
        user.token = hex(t);
        return userJson(user, base);
    }

    private JsonObject userJson(User u, String base) {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        o.addProperty("header", base + "img/header_" + u.userId + ".png");
        return o;
    }

    private Object logout(Map<String, String> p) {
        User u = requireUser(p);
        users.remove(u.userId);
        collected.remove(u.userId);
        studied.remove(u.userId);
        return null;
    }

    // ---- programas ----

    private Object typeList(Map<String, String> p) {
        String type = p.get("type"), label = p.get("label");
        JsonArray out = new JsonArray();
        for (JsonElement t : seed.types) {
            JsonObject o = t.getAsJsonObject();
            if ((empty(type) || type.equals(o.get("value").getAsString()))
                    && (empty(label) || o.get("label").getAsString().contains(label))) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    private Object programaList(Map<String, String> p, String base) {
        String type = p.get("programaType"), twoType = p.get("programaTwoType"), keywords = p.get("keywords");
        List<Programa> found = new ArrayList<>();
        for (Programa g : programas.values()) {
            if (!empty(type) && !type.equals(g.programaType)) continue;
            if (!empty(twoType) && !twoType.equals(g.programaTwoType)) continue;
            if (!empty(keywords) && !matches(g, keywords.trim())) continue;
            found.add(g);
        }
        User u = optUser(p);
        JsonArray out = new JsonArray();
        for (Programa g : page(found, p)) {
            out.add(programaJson(g, u, base));
        }
        return out;
    }

    private static boolean matches(Programa g, String keywords) {
        for (String k : keywords.split("\\s+")) {
            if (g.title.contains(k) || g.introduce.contains(k) || g.programaNo.toLowerCase().contains(k.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject programaJson(Programa g, User u, String base) {
        JsonObject o = gson.toJsonTree(g).getAsJsonObject();
        o.remove("video");
        o.remove("classes");
        o.remove("voices");
        for (JsonElement t : seed.identityTypes) {
            JsonObject it = t.getAsJsonObject();
            if (it.get("value").getAsInt() == g.identityType) {
                o.addProperty("identityTypeLabel", it.get("label").getAsString());
                o.addProperty("identityTypeColor", it.get("color").getAsString());
            }
        }
        o.addProperty("resourceFileId", g.programaId * 100);
        o.addProperty("picPath", base + "img/programa_" + g.programaId + ".png");
        o.addProperty("collectStatus", has(collected, u, g.programaId));
        o.addProperty("playStatus", has(studied, u, g.programaId));
        return o;
    }

    private static int has(Map<String, LinkedHashSet<Integer>> map, User u, int programaId) {
        return u != null && map.containsKey(u.userId) && map.get(u.userId).contains(programaId) ? 1 : 0;
    }

    private Object filePath(Map<String, String> p, String base) {
        Programa g = requirePrograma(p);
        int fileId = intParam(p, "resourceFileId", g.programaId * 100);
        int index = fileId - g.programaId * 100;   // 0 = the programa's own video, k = its k-th class
        if (index < 0 || index > g.classes.size()) {
            throw new ApiError(500, "视频资源不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("filePath", base + "files/" + (index == 0 ? g.video : "class.mp4"));
        o.addProperty("schedule", 0);
        return o;
    }

    private Object classList(Map<String, String> p, String base) {
        Programa g = requirePrograma(p);
        List<JsonObject> all = new ArrayList<>();
        for (int k = 1; k <= g.classes.size(); k++) {
            JsonObject o = new JsonObject();
            int id = g.programaId * 100 + k;
            o.addProperty("programaClassId", id);
            o.addProperty("programaId", g.programaId);
            o.addProperty("resourceFileId", id);
            o.addProperty("seq", k);
            o.addProperty("title", g.classes.get(k - 1));
            o.addProperty("introduce", g.title + " · " + g.classes.get(k - 1));
            o.addProperty("picPath", base + "img/class_" + id + ".png");
            o.addProperty("resourceDuration", 3);
            o.addProperty("createDate", g.createDate);
            all.add(o);
        }
        return gson.toJsonTree(page(all, p));
    }

    private Object voiceList(Map<String, String> p, String base) {
        Programa g = requirePrograma(p);
        List<JsonObject> all = new ArrayList<>();
        for (int k = 1; k <= g.voices.size(); k++) {
            JsonObject o = new JsonObject();
            o.addProperty("voiceId", g.programaId * 100 + k);
            o.addProperty("programaId", g.programaId);
            o.addProperty("title", g.title + " · " + g.voices.get(k - 1));
            o.addProperty("filePath", base + "files/voice.m4a");
            all.add(o);
        }
        return gson.toJsonTree(page(all, p));
    }

    // ---- collected / studied ----

    private Object setStatus(Map<String, String> p, Map<String, LinkedHashSet<Integer>> map) {
        User u = requireUser(p);
        Programa g = requirePrograma(p);
        int status = intParam(p, "approveStatus", -1);
        if (status != 0 && status != 1) {
            throw new ApiError(400, "approveStatus 只能为 1 或 0");
        }
        LinkedHashSet<Integer> ids = map.computeIfAbsent(u.userId, k -> new LinkedHashSet<>());
        ids.remove(g.programaId);
        if (status == 1) {
            ids.add(g.programaId);
        }
        return null;
    }

    private Object userProgramas(Map<String, String> p, Map<String, LinkedHashSet<Integer>> map, String base) {
        User u = requireUser(p);
        List<Integer> ids = new ArrayList<>(map.getOrDefault(u.userId, new LinkedHashSet<>()));
        Collections.reverse(ids);   // newest first
        JsonArray out = new JsonArray();
        for (int id : page(ids, p)) {
            out.add(programaJson(programas.get(id), u, base));
        }
        return out;
    }

    // ---- digital human, membership, payment, chat ----

    private Object shuZiRenUrl(Map<String, String> p, String base) {
        User u = requireUser(p);
        JsonObject o = new JsonObject();
        // fileUrl: the page's download, which the app's web view opens when a download is a blob
        o.addProperty("url", base + "digital/" + u.userId + ".html?userId=" + u.userId
                + "&fileUrl=" + URLEncoder.encode(base + "files/class.mp4", StandardCharsets.UTF_8));
        return o;
    }

    private Object payModes(String base) {
        JsonArray out = seed.payModes.deepCopy();
        for (JsonElement m : out) {
            JsonObject o = m.getAsJsonObject();
            o.addProperty("icon", base + o.get("icon").getAsString());
        }
        return out;
    }

    private Object submitPay(Map<String, String> p) {
        User u = requireUser(p);
        String mode = require(p, "paymentMode");
        int memberId = intParam(p, "commodityId", 0);
        Member plan = null;
        for (Member m : seed.members) {
            if (m.memberId == memberId) {
                plan = m;
            }
        }
        if (plan == null) {
            throw new ApiError(500, "会员套餐不存在");
        }
        if (!"alipay".equals(mode) && !"wechat".equals(mode)) {
            throw new ApiError(400, "不支持的支付方式");
        }
        // the order stays unpaid: payment is a stand-in and nothing here marks an order paid
        Order order = new Order();
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1);
        order.userId = u.userId;
        order.memberId = plan.memberId;
        order.amount = plan.price;
        order.paymentMode = mode;
        order.status = "UNPAID";
        orders.add(order);

        String amount = String.format("%.2f", plan.price);
        JsonObject o = new JsonObject();
        o.addProperty("alipayResult", "out_trade_no=" + order.orderNo + "&total_amount=" + amount
                + "&subject=" + plan.title + "&trade_status=WAIT_BUYER_PAY");
        JsonObject wx = new JsonObject();
        byte[] nonce = new byte[8];
        random.nextBytes(nonce);
        String[][] fields = {{"appId", "YOUR_WECHAT_APP_ID"}, {"nonceStr", hex(nonce)}, {"packAge", "Sign=WXPay"},
                {"partnerId", "0000000000"}, {"prepayId", "wx" + order.orderNo},
                {"timeStamp", String.valueOf(System.currentTimeMillis() / 1000)}};
        StringBuilder signed = new StringBuilder();
        for (String[] f : fields) {
            wx.addProperty(f[0], f[1]);
            signed.append(f[0].toLowerCase()).append('=').append(f[1]).append('&');
        }
        wx.addProperty("sign", md5(signed.toString()));
        o.add("weChatResult", wx);
        return o;
    }

    private Object chatAnswer(Map<String, String> p) {
        String q = p.get("question");
        if (empty(q)) {
            throw new ApiError(400, "请输入问题");
        }
        q = q.trim();
        // rank programas by how many two-character pieces of the question they contain
        String letters = q.replaceAll("[\\p{P}\\p{S}\\s]", "");
        List<Programa> ranked = new ArrayList<>();
        Map<Programa, Integer> score = new HashMap<>();
        for (Programa g : programas.values()) {
            int s = 0;
            for (int i = 0; i + 2 <= letters.length(); i++) {
                String piece = letters.substring(i, i + 2);
                if (g.title.contains(piece) || g.introduce.contains(piece)) s++;
            }
            if (s > 0) {
                score.put(g, s);
                ranked.add(g);
            }
        }
        ranked.sort((a, b) -> score.get(b) - score.get(a));
        StringBuilder a = new StringBuilder("关于「").append(q).append("」：");
        if (q.contains("会员") || q.contains("价格") || q.contains("多少钱") || q.contains("开通")) {
            a.append("目前可开通");
            for (Member m : seed.members) {
                a.append(m.title).append("（¥").append(BigDecimal.valueOf(m.price).stripTrailingZeros().toPlainString()).append("/年）");
            }
            a.append("，开通后可观看对应等级的课程。");
        }
        if (ranked.isEmpty()) {
            a.append("暂时没有找到直接相关的课程，可以换个关键词，或到首页按分类浏览。");
        } else {
            a.append("为你找到").append(ranked.size()).append("门相关课程，推荐：");
            for (int i = 0; i < Math.min(3, ranked.size()); i++) {
                Programa g = ranked.get(i);
                a.append(i == 0 ? "" : "、").append("《").append(g.title).append("》（编号").append(g.programaNo).append("）");
            }
            a.append("。").append(ranked.get(0).introduce);
        }
        JsonObject o = new JsonObject();
        o.addProperty("searchContent", q);
        o.addProperty("resultContent", a.toString());
        o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return o;
    }

    // ---- params ----

    private User optUser(Map<String, String> p) {
        String id = p.get("userId");
        return empty(id) ? null : users.get(id.trim());
    }

    private User requireUser(Map<String, String> p) {
        if (empty(p.get("userId"))) {
            throw new ApiError(400, "请先登录");
        }
        User u = optUser(p);
        if (u == null) {
            throw new ApiError(500, "用户不存在");
        }
        return u;
    }

    private Programa requirePrograma(Map<String, String> p) {
        Programa g = programas.get(intParam(p, "programaId", -1));
        if (g == null) {
            if (empty(p.get("programaId"))) throw new ApiError(400, "缺少参数 programaId");
            throw new ApiError(500, "节目不存在");
        }
        return g;
    }

    /** Page {@code page} (from 1; below 1 counts as 1) of {@code pageSize} (default 10) items. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, intParam(p, "page", 1));
        int size = intParam(p, "pageSize", 10);
        if (size < 1) size = 10;
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static String require(Map<String, String> p, String name) {
        if (empty(p.get(name))) throw new ApiError(400, "缺少参数 " + name);
        return p.get(name).trim();
    }

    private static int intParam(Map<String, String> p, String name, int def) {
        String v = p.get(name);
        if (empty(v)) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数格式错误: " + name);
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
