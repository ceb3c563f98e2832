package stubserver;

import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server: Order (goods orders of table "order": order_type 1 normal, 2 group buy, 3 package).
 * Status 0 unpaid, 1 paid (to ship), 2 shipped, 3 received (to review), 4 done, 5 cancelled; group-buy and package
 * orders ship free, as Member/getDefaultAddress quotes them.
 */
@SuppressWarnings("unchecked")
public final class OrderModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        String mId = q.param("m_id");
        if (s.member(mId) == null) return Reply.fail("请先登录");
        Map<String, Object> o = s.find("order", "id", q.param("order_id"));
        if (o != null && (!mId.equals(o.get("m_id")) || "1".equals(o.get("is_delete")))) o = null;
        switch (action) {
            case "memberOrderList": {
                String status = q.param("status");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> x : MemberModule.newest(s.findAll("order", "m_id", mId))) {
                    if ("1".equals(x.get("is_delete")) || q.param("select_type").equals("2") != "2".equals(x.get("order_type"))) continue;
                    if (status.isEmpty() || status.equals("5") || status.equals(x.get("status"))) list.add(view(x));
                }
                return Reply.ok(State.page(list, q.intParam("p", 1), MemberModule.PAGE));
            }
            case "orderInfo":
                return o == null ? Reply.fail("订单不存在") : Reply.ok(view(o));
            case "cancelOrder":
                if (o == null || !"0".equals(o.get("status"))) return Reply.fail("该订单不能取消");
                Map<String, Object> gb = s.find("group_buy", "g_b_id", o.get("g_b_id"));
                for (Map<String, Object> it : IndexModule.<Map<String, Object>>rows(o.get("goods_list"))) {
                    Map<String, Object> g = IndexModule.goods(it.get("goods_id"));
                    Object[] sku = g == null || !"1".equals(o.get("order_type")) ? null : IndexModule.sku(g, String.valueOf(it.get("product_id")));
                    if (sku != null) State.add((Map<String, Object>) sku[2], "product_number", State.num(it.get("number")));
                    if (gb != null) State.add(gb, "last_num", State.num(it.get("number")));
                }
                for (String c : new String[]{"coupon_id", "red_bag_id"}) {
                    Map<String, Object> coupon = s.find("coupon", "id", o.get(c));
                    if (coupon != null) coupon.put("is_use", "0");
                }
                return step(o, "5", "订单已取消");
            case "confirmReceive": {
                if (o == null || !"2".equals(o.get("status"))) return Reply.fail("该订单不能确认收货");
                long integral = 0;
                for (Map<String, Object> it : IndexModule.<Map<String, Object>>rows(o.get("goods_list"))) {
                    Map<String, Object> g = IndexModule.goods(it.get("goods_id"));
                    if (g == null) continue;
                    State.add(g, "sale", State.num(it.get("number")));
                    integral += State.num(g.get("give_integral")) * State.num(it.get("number"));
                }
                if (integral > 0) ExchangeGoodsModule.integral(s.member(mId), "3", "购物赠送", integral);
                return step(o, "3", "已确认收货");
            }
            case "memberDeleteOrder":
                if (o == null || !"4".equals(o.get("status")) && !"5".equals(o.get("status"))) return Reply.fail("该订单不能删除");
                o.put("is_delete", "1");
                return Reply.ok("订单已删除", null);
            case "addNormalOrder":
            case "addGroupBuyOrder":
            case "addPackageOrder":
                return add(action, q, mId);
            default:
                return Reply.fail("unknown action");
        }
    }

    private static Reply add(String action, Req q, String mId) throws Exception {
        State s = State.get();
        Map<String, Object> o = address(mId, q.param("address_id"));
        if (o == null) return Reply.fail("请选择收货地址");
        List<Map<String, Object>> goods = new ArrayList<>();
        List<Object[]> stock = new ArrayList<>();
        double total = 0, fee = 0, off = 0;
        if (action.equals("addNormalOrder")) {
            o.put("order_type", "1");
            for (Map<String, Object> it : IndexModule.<Map<String, Object>>rows(State.plain(JsonParser.parseString(q.param("goods_info"))))) {
                Map<String, Object> g = IndexModule.goods(it.get("goods_id"));
                Object[] sku = g == null ? null : IndexModule.sku(g, String.valueOf(it.get("product_id")));
                long n = State.num(it.get("number"));
                if (sku == null) return Reply.fail("商品不存在");
                if (n < 1 || n > State.num(((Map<?, ?>) sku[2]).get("product_number"))) return Reply.fail(g.get("goods_name") + "库存不足");
                goods.add(line(g, it.get("product_id"), sku[1], (Double) sku[0], n));
                stock.add(new Object[]{sku[2], n, it.get("cart_id")});
                total += (Double) sku[0] * n;
                fee = Math.max(fee, IndexModule.dbl(g.get("delivery_fee")));
            }
            if (goods.isEmpty()) return Reply.fail("请选择商品");
            for (String[] c : new String[][]{{"coupon_id", "1", "coupon_value"}, {"red_bag_id", "2", "red_bag_value"}}) {
                String id = q.param(c[0]);
                Map<String, Object> coupon = s.find("coupon", "id", id);
                boolean usable = coupon != null && mId.equals(coupon.get("m_id")) && c[1].equals(coupon.get("type")) && !"1".equals(coupon.get("is_use"))
                        && State.num(coupon.get("end_time")) >= State.num(s.now()) && IndexModule.dbl(coupon.get("condition")) <= total;
                if (!id.isEmpty() && !usable) return Reply.fail("所选优惠券不可用");
                o.put(c[0], id);
                o.put(c[2], usable ? coupon.get("value") : "0");
                off += IndexModule.dbl(o.get(c[2]));
            }
        } else if (action.equals("addGroupBuyOrder")) {
            Map<String, Object> gb = s.find("group_buy", "g_b_id", q.param("g_b_id"));
            Map<String, Object> g = gb == null ? null : IndexModule.goods(gb.get("goods_id"));
            long n = Math.max(1, q.intParam("number", 1));
            if (g == null) return Reply.fail("团购不存在");
            if (!GroupBuyModule.status(gb).equals("0") || n > State.num(gb.get("last_num"))) return Reply.fail("该团购已结束或已售完");
            State.add(gb, "last_num", -n);
            o.put("order_type", "2");
            o.put("g_b_id", gb.get("g_b_id"));
            goods.add(line(g, "0", "", IndexModule.dbl(gb.get("act_price")), n));
            total = IndexModule.dbl(gb.get("act_price")) * n;
        } else {
            Map<String, Object> pk = s.find("package", "pack_id", q.param("pack_id"));
            if (pk == null) return Reply.fail("套餐不存在");
            o.put("order_type", "3");
            o.put("pack_id", pk.get("pack_id"));
            for (Map<String, Object> it : IndexModule.<Map<String, Object>>rows(IndexModule.pack(pk).get("goods"))) {
                goods.add(line(IndexModule.goods(it.get("goods_id")), "0", "", IndexModule.dbl(it.get("original_price")), 1));
            }
            total = IndexModule.dbl(pk.get("pack_price"));
        }
        for (Object[] st : stock) {
            State.add((Map<String, Object>) st[0], "product_number", -(Long) st[1]);
            Map<String, Object> c = s.find("cart", "id", st[2]);
            if (c != null && mId.equals(c.get("m_id"))) s.table("cart").remove(c);
        }
        for (String c : new String[]{"coupon_id", "red_bag_id"}) {
            Map<String, Object> coupon = s.find("coupon", "id", o.get(c));
            if (coupon != null) coupon.put("is_use", "1");
        }
        o.put("m_id", mId);
        o.put("goods_list", goods);
        o.put("goods_price", IndexModule.money(total));
        o.put("delivery_fee", IndexModule.money(fee));
        for (String f : new String[]{"coupon_id", "red_bag_id", "pay_type", "delivery_company_code", "delivery_sn"}) o.putIfAbsent(f, "");
        for (String f : new String[]{"coupon_value", "red_bag_value", "is_delete"}) o.putIfAbsent(f, "0");
        Map<String, Object> r = PayModule.newOrder("order", o, IndexModule.money(Math.max(0, total + fee - off)));
        msg(o, "订单" + o.get("order_sn") + "已提交，请尽快付款");
        return Reply.ok("下单成功", r);
    }

    /** One order goods row; the whole row comes back in Comment/addComment. */
    private static Map<String, Object> line(Map<String, Object> g, Object productId, Object attrMsg, double price, long n) {
        Map<String, Object> m = MemberModule.pick(g, "goods_id", "goods_logo", "goods_name");
        m.put("product_id", productId);
        m.put("attr_msg", attrMsg);
        m.put("goods_price", IndexModule.money(price));
        m.put("number", n);
        return m;
    }

    private static Reply step(Map<String, Object> o, String status, String text) {
        o.put("status", status);
        msg(o, "订单" + o.get("order_sn") + "：" + text);
        return Reply.ok(text, null);
    }

    /** Adds an order notice (Msg/orderMsgList). */
    private static void msg(Map<String, Object> o, String text) {
        Map<String, Object> m = MemberModule.pick(o, "m_id");
        m.put("order_id", o.get("id"));
        m.put("order_msg", text);
        m.put("create_time", State.get().now());
        State.get().insert("order_msg", m);
    }

    /** The order as the list and detail read it: create_time as a date text, the shop phone. */
    private static Map<String, Object> view(Map<String, Object> o) {
        Map<String, Object> m = new LinkedHashMap<>(o);
        m.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.num(o.get("create_time")) * 1000)));
        m.put("web_site_tel", ArticleModule.config().get("web_site_tel"));
        return m;
    }

    /** Snapshot of the member's address {name, phone, *_name, address}, read as Member/getOneAddress serves it; null when not the member's. */
    static Map<String, Object> address(String mId, String addressId) throws Exception {
        String query = "m_id=" + URLEncoder.encode(mId, "UTF-8") + "&address_id=" + URLEncoder.encode(addressId, "UTF-8");
        Reply r = new MemberModule().handle("getOneAddress", new Req("", "Member", "getOneAddress", query, "", new byte[0]));
        return r.code.equals("200") ? MemberModule.pick((Map<String, Object>) r.data, "name", "phone", "province_name", "city_name", "area_name", "address") : null;
    }
}
