package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: Vip (VIP plans, VIP orders paid through Pay type 5). */
public final class VipModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        switch (action) {
            case "vipTypeList": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> v : s.table("vip_type")) rows.add(MemberModule.pick(v, "vip_id", "title", "price"));
                return Reply.ok(rows);
            }
            case "addVipOrder": {
                Map<String, Object> v = s.find("vip_type", "vip_id", q.param("vip_id"));
                if (s.member(q.param("m_id")) == null) return Reply.fail("请先登录");
                if (v == null) return Reply.fail("请选择会员类型");
                Map<String, Object> o = MemberModule.pick(q.params(), "m_id", "vip_id");
                o.put("days", v.get("days"));
                return Reply.ok(PayModule.newOrder("vip_order", o, v.get("price")));
            }
            default:
                return Reply.fail("unknown action");
        }
    }
}
