package stubserver;

import java.util.Map;

/** Stand-in for the app's server: RechargeGold (coin packages, recharge orders paid through Pay type 1). */
public final class RechargeGoldModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        switch (action) {
            case "rechargeGoldList":
                return Reply.ok(s.table("recharge_gold"));
            case "addRechargeOrder": {
                Map<String, Object> rg = s.find("recharge_gold", "rg_id", q.param("rg_id"));
                if (s.member(q.param("m_id")) == null) return Reply.fail("请先登录");
                if (rg == null) return Reply.fail("请选择充值金额");
                Map<String, Object> o = MemberModule.pick(rg, "rg_id", "good_value", "gift");
                o.put("m_id", q.param("m_id"));
                return Reply.ok(PayModule.newOrder("recharge_order", o, rg.get("money")));
            }
            default:
                return Reply.fail("unknown action");
        }
    }
}
