package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: Member (member centre, profile, ledger, withdrawals, addresses, coupons, favourites). */
public final class MemberModule implements Module {
    static final int PAGE = 10;
    private static Map<String, String> regions;

    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        String mId = q.param("m_id");
        Map<String, Object> m = s.member(mId);
        if (m == null) return Reply.fail("请先登录");
        int p = q.intParam("p", 1);
        switch (action) {
            case "memberCenter":
                return Reply.ok(record(m));
            case "modifyMemberBaseData":
                if (!q.param("nickname").isEmpty()) m.put("nickname", q.param("nickname"));
                if (q.file("head_pic") != null) m.put("head_pic", s.saveUpload(q.file("head_pic")));
                for (String f : new String[]{"sex", "province_id", "city_id", "area_id", "age", "emotion", "contact"}) {
                    if (q.params().containsKey(f)) m.put(f, q.param(f));
                }
                return Reply.ok("修改成功", record(m));
            case "viewList": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> v : newest(s.findAll("visit", "to_mid", mId))) {
                    Map<String, Object> from = s.member(String.valueOf(v.get("from_mid")));
                    if (from == null) continue;
                    Map<String, Object> r = pick(from, "head_pic", "nickname", "degree", "age", "sex");
                    r.put("from_mid", from.get("m_id"));
                    r.put("create_time", v.get("create_time"));
                    rows.add(r);
                }
                return Reply.ok(State.page(rows, p, PAGE));
            }
            case "payLog":
                return Reply.ok(State.page(newest(s.findAll("pay_log", "m_id", mId)), p, PAGE));
            case "addWithdraw": {
                long gold = q.intParam("gold", 0);
                if (gold <= 0) return Reply.fail("请输入提现数额");
                if (q.param("withdraw_account").isEmpty()) return Reply.fail("请输入提现账号");
                if (gold > State.num(m.get("gold"))) return Reply.fail("色币不足");
                State.add(m, "gold", -gold);
                Map<String, Object> w = pick(q.params(), "type", "gold", "name", "withdraw_account");
                w.put("m_id", mId);
                w.put("status", "0");
                w.put("create_time", s.now());
                s.insert("withdraw", w);
                s.payLog(mId, "1", "2", gold);
                return Reply.ok("提现申请已提交", null);
            }
            case "addAddress":
            case "editaddress": {
                if (q.param("name").isEmpty() || q.param("phone").isEmpty() || q.param("address").isEmpty() || q.param("province_id").isEmpty()) {
                    return Reply.fail("请填写完整的收货信息");
                }
                Map<String, Object> a = action.equals("addAddress") ? new LinkedHashMap<String, Object>() : address(mId, q.param("address_id"));
                if (a == null) return Reply.fail("地址不存在");
                a.putAll(pick(q.params(), "province_id", "city_id", "area_id", "name", "phone", "address"));
                a.put("m_id", mId);
                a.put("is_default", q.param("is_default").equals("1") || s.findAll("address", "m_id", mId).isEmpty() ? "1" : "0");
                if (!a.containsKey("id")) s.insert("address", a);
                if (a.get("is_default").equals("1")) {
                    for (Map<String, Object> other : s.findAll("address", "m_id", mId)) if (other != a) other.put("is_default", "0");
                }
                return Reply.ok(action.equals("addAddress") ? "添加成功" : "修改成功", null);
            }
            case "getOneAddress": {
                Map<String, Object> a = address(mId, q.param("address_id"));
                return a == null ? Reply.fail("地址不存在") : Reply.ok(withNames(a));
            }
            case "addressList": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> a : s.findAll("address", "m_id", mId)) {
                    if ("1".equals(a.get("is_default"))) rows.add(0, withNames(a)); else rows.add(withNames(a));
                }
                return Reply.ok(State.page(rows, p, PAGE));
            }
            case "deleteAddress": {
                Map<String, Object> a = address(mId, q.param("address_id"));
                if (a == null) return Reply.fail("地址不存在");
                s.table("address").remove(a);
                return Reply.ok("删除成功", null);
            }
            case "myDegree": {
                long exp = State.num(m.get("experience"));
                Map<String, Object> lv = level(exp), next = nextLevel(exp);
                Map<String, Object> d = pick(m, "head_pic", "degree", "nickname", "sex", "age");
                d.put("experience", exp);
                d.put("nextExperience", next == null ? Math.max(exp, 1) : next.get("experience"));
                d.put("nextDegree", (next == null ? lv : next).get("degree"));
                d.put("max_publish", lv.get("max_publish"));
                d.put("max_reply", lv.get("max_reply"));
                return Reply.ok(d);
            }
            case "couponList":
                return coupons(m, q);
            case "deleteEndCoupon":
                for (Map<String, Object> c : s.findAll("coupon", "m_id", mId)) {
                    if (q.param("type").equals(c.get("type")) && !couponState(c).equals("2")) s.table("coupon").remove(c);
                }
                return Reply.ok("已删除", null);
            case "myGift": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> g : newest(s.findAll("member_gift", "to_mid", mId))) {
                    Map<String, Object> gift = s.find("gift", "id", g.get("gift_id")), from = s.member(String.valueOf(g.get("m_id")));
                    if (gift == null) continue;
                    Map<String, Object> r = pick(gift, "pic", "gift_name", "gold_value");
                    r.put("nickname", from == null ? "" : from.get("nickname"));
                    rows.add(r);
                }
                return Reply.ok(State.page(rows, p, PAGE));
            }
            case "getDefaultAddress": {
                double fee = 0;
                if (q.param("type").equals("1") && q.param("goods_info").startsWith("[")) {
                    for (JsonElement e : JsonParser.parseString(q.param("goods_info")).getAsJsonArray()) {
                        Map<String, Object> g = goods(e.getAsJsonObject().get("goods_id").getAsString());
                        if (g != null) fee = Math.max(fee, Double.parseDouble("0" + g.get("delivery_fee")));
                    }
                }
                Map<String, Object> a = null, d = new LinkedHashMap<>();
                for (Map<String, Object> x : s.findAll("address", "m_id", mId)) if ("1".equals(x.get("is_default"))) a = x;
                d.put("delivery_fee", fee);
                d.put("have_default_address", a == null ? "0" : "1");
                d.put("address_list", a == null ? new LinkedHashMap<>() : withNames(a));
                return Reply.ok(d);
            }
            case "addCollect":
                if (goods(q.param("goods_id")) == null) return Reply.fail("商品不存在");
                if (collect(mId, q.param("goods_id")) == null) {
                    Map<String, Object> c = pick(q.params(), "m_id", "goods_id");
                    c.put("create_time", s.now());
                    s.insert("collect", c);
                }
                return Reply.ok("收藏成功", null);
            case "collectList": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> c : newest(s.findAll("collect", "m_id", mId))) {
                    Map<String, Object> g = goods(String.valueOf(c.get("goods_id")));
                    if (g == null) continue;
                    Map<String, Object> r = pick(g, "goods_logo", "goods_name", "goods_price", "sale", "comment_num");
                    r.put("goods_id", c.get("goods_id"));
                    rows.add(r);
                }
                return Reply.ok(State.page(rows, p, PAGE));
            }
            case "deleteCollect":
                s.table("collect").remove(collect(mId, q.param("goods_id")));
                return Reply.ok("已取消收藏", null);
            case "updateMemberLngLat":
                m.put("lng", q.param("lng"));
                m.put("lat", q.param("lat"));
                return Reply.ok("成功", null);
            default:
                return Reply.fail("unknown action");
        }
    }

    /** The full user record of login-like replies and memberCenter. */
    static Map<String, Object> record(Map<String, Object> m) {
        State s = State.get();
        String mId = String.valueOf(m.get("m_id"));
        Map<String, Object> r = withNames(m);
        r.remove("password");
        r.put("post_num", s.findAll("post", "m_id", mId).size());
        List<String> pics = new ArrayList<>();
        int views = 0;
        for (Map<String, Object> v : newest(s.findAll("visit", "to_mid", mId))) {
            Map<String, Object> from = s.member(String.valueOf(v.get("from_mid")));
            if (from == null) continue;
            views++;
            if (pics.size() < 3) pics.add(String.valueOf(from.get("head_pic")));
        }
        r.put("view_num", views);
        // comma-joined text, not a JSON array, whose text org.json would give back with escaped slashes
        r.put("view_list", String.join(",", pics));
        r.put("not_read_msg", s.table("system_msg").size() - s.findAll("msg_read", "m_id", mId).size());
        return r;
    }

    /** Coupons (type 1) or cash coupons (type 2) of the member in state select_type: 1 used, 2 usable, 3 expired. */
    static Reply coupons(Map<String, Object> m, Req q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : State.get().findAll("coupon", "m_id", m.get("m_id"))) {
            if (q.param("type").equals(c.get("type")) && couponState(c).equals(q.param("select_type"))) rows.add(c);
        }
        return Reply.ok(State.page(rows, q.intParam("p", 1), PAGE));
    }

    private static String couponState(Map<String, Object> c) {
        return "1".equals(c.get("is_use")) ? "1" : State.num(c.get("end_time")) < State.num(State.get().now()) ? "3" : "2";
    }

    /** The level row for this much experience (rows of "level" ordered by experience). */
    static Map<String, Object> level(long exp) {
        Map<String, Object> lv = State.get().table("level").get(0);
        for (Map<String, Object> r : State.get().table("level")) if (State.num(r.get("experience")) <= exp) lv = r;
        return lv;
    }

    private static Map<String, Object> nextLevel(long exp) {
        for (Map<String, Object> r : State.get().table("level")) if (State.num(r.get("experience")) > exp) return r;
        return null;
    }

    static Map<String, Object> pick(Map<String, ?> from, String... fields) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String f : fields) r.put(f, from.get(f));
        return r;
    }

    static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static Map<String, Object> address(String mId, String id) {
        Map<String, Object> a = State.get().find("address", "id", id);
        return a != null && mId.equals(a.get("m_id")) ? a : null;
    }

    private static Map<String, Object> collect(String mId, String goodsId) {
        for (Map<String, Object> c : State.get().findAll("collect", "m_id", mId)) if (goodsId.equals(c.get("goods_id"))) return c;
        return null;
    }

    private static Map<String, Object> goods(String goodsId) {
        return State.get().find("goods", "goods_id", goodsId);
    }

    /** A copy of the address or member with province_name, city_name and area_name from the app's assets/province.json. */
    static Map<String, Object> withNames(Map<String, Object> a) {
        if (regions == null) {
            regions = new HashMap<>();
            File f = new File("src/main/assets/province.json");
            try {
                regions(JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)), regions);
            } catch (Exception e) {
                System.err.println("stubserver: no region names: " + e);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>(a);
        r.put("province_name", regions.getOrDefault("p" + a.get("province_id"), ""));
        r.put("city_name", regions.getOrDefault("c" + a.get("city_id"), ""));
        r.put("area_name", regions.getOrDefault("d" + a.get("area_id"), ""));
        return r;
    }

    /** Collects "<first letter of the *_id key><id>" -> name from every object holding an *_id and a name. */
    private static void regions(JsonElement e, Map<String, String> out) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) regions(x, out);
        if (!e.isJsonObject()) return;
        String id = null, name = null;
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            if (!x.getValue().isJsonPrimitive()) regions(x.getValue(), out);
            else if (x.getKey().endsWith("_id")) id = x.getKey().charAt(0) + x.getValue().getAsString();
            else if (name == null) name = x.getValue().getAsString();
        }
        if (id != null && name != null) out.put(id, name);
    }
}
