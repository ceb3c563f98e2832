package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server: GroupBuy. status "0" = open for orders (the list enables buying only then),
 * "1" = not started (the list cannot open it), "2" = ended or sold out.
 */
public final class GroupBuyModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        switch (action) {
            case "groupBuyList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> gb : s.table("group_buy")) {
                    Map<String, Object> g = IndexModule.goods(gb.get("goods_id"));
                    if (g != null) list.add(row(gb, g));
                }
                return Reply.ok(State.page(list, q.intParam("p", 1), MemberModule.PAGE));
            }
            case "groupBuyInfo": {
                Map<String, Object> gb = s.find("group_buy", "g_b_id", q.param("g_b_id"));
                Map<String, Object> g = gb == null ? null : IndexModule.goods(gb.get("goods_id"));
                if (g == null) return Reply.fail("团购不存在");
                Map<String, Object> d = new LinkedHashMap<>(g);
                d.putAll(row(gb, g));
                IndexModule.shop(d, q.param("m_id"));
                d.put("delivery_fee", "0");
                d.put("goods_number", g.get("goods_sn"));
                d.put("integral", g.get("give_integral"));
                d.put("comment_list", CommentModule.latest(g.get("goods_id")));
                return Reply.ok(d);
            }
            default:
                return Reply.fail("unknown action");
        }
    }

    private static Map<String, Object> row(Map<String, Object> gb, Map<String, Object> g) {
        Map<String, Object> m = MemberModule.pick(gb, "g_b_id", "act_price", "act_num", "last_num", "start_time", "end_time");
        m.putAll(MemberModule.pick(g, "goods_logo", "goods_name"));
        m.put("original_price", g.get("goods_price"));
        m.put("status", status(gb));
        return m;
    }

    /** Status from the unix-seconds window and what is left. */
    static String status(Map<String, Object> gb) {
        long now = State.num(State.get().now());
        return now < State.num(gb.get("start_time")) ? "1" : now >= State.num(gb.get("end_time")) || State.num(gb.get("last_num")) <= 0 ? "2" : "0";
    }
}
