package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: Cart (one row per member, goods and product; prices and spec text from the goods). */
public final class CartModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        String mId = q.param("m_id");
        Map<String, Object> c = s.find("cart", "id", q.param("cart_id"));
        switch (action) {
            case "cartList": {
                if (s.member(mId) == null) return Reply.fail("请先登录");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> row : s.findAll("cart", "m_id", mId)) {
                    Map<String, Object> g = IndexModule.goods(row.get("goods_id"));
                    Object[] sku = g == null ? null : IndexModule.sku(g, String.valueOf(row.get("product_id")));
                    if (sku == null) continue;
                    Map<String, Object> m = MemberModule.pick(row, "goods_id", "product_id", "cart_num");
                    m.put("cart_id", row.get("id"));
                    m.putAll(MemberModule.pick(g, "goods_logo", "goods_name"));
                    m.put("attr_msg", sku[1]);
                    m.put("goods_price", IndexModule.money((Double) sku[0]));
                    list.add(m);
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("not_read_msg", MemberModule.record(s.member(mId)).get("not_read_msg"));
                d.put("cart_list", list);
                return Reply.ok(d);
            }
            case "addCart": {
                if (s.member(mId) == null) return Reply.fail("请先登录");
                Map<String, Object> g = IndexModule.goods(q.param("goods_id"));
                Object[] sku = g == null ? null : IndexModule.sku(g, q.param("product_id"));
                int num = q.intParam("num", 0);
                if (sku == null) return Reply.fail("商品不存在");
                if (num < 1) return Reply.fail("请选择数量");
                for (Map<String, Object> row : s.findAll("cart", "m_id", mId)) {
                    if (g.get("goods_id").equals(row.get("goods_id")) && q.param("product_id").equals(row.get("product_id"))) c = row;
                }
                if ((c == null ? 0 : State.num(c.get("cart_num"))) + num > State.num(((Map<?, ?>) sku[2]).get("product_number"))) return Reply.fail("库存不足");
                if (c == null) {
                    c = s.insert("cart", MemberModule.pick(q.params(), "m_id", "goods_id", "product_id"));
                }
                State.add(c, "cart_num", num);
                return Reply.ok("已加入购物车", null);
            }
            case "editCart": {
                int num = q.intParam("cart_num", 0);
                if (c == null) return Reply.fail("购物车中没有该商品");
                if (num < 1) return Reply.fail("数量不能少于1");
                Map<String, Object> g = IndexModule.goods(c.get("goods_id"));
                Object[] sku = g == null ? null : IndexModule.sku(g, String.valueOf(c.get("product_id")));
                if (sku == null || num > State.num(((Map<?, ?>) sku[2]).get("product_number"))) return Reply.fail("库存不足");
                c.put("cart_num", String.valueOf(num));
                return Reply.ok("修改成功", null);
            }
            case "deleteCart":
                if (c == null) return Reply.fail("购物车中没有该商品");
                s.table("cart").remove(c);
                return Reply.ok("删除成功", null);
            default:
                return Reply.fail("unknown action");
        }
    }

    /** The member's total cart quantity as an integer string ("0" for guests). */
    static String count(String mId) {
        long n = 0;
        for (Map<String, Object> row : State.get().findAll("cart", "m_id", mId)) n += State.num(row.get("cart_num"));
        return String.valueOf(n);
    }
}
