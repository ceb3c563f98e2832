package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: ExchangeGoods (the points mall: items of "exchange_goods", orders of "exchange_order", the integral log). */
public final class ExchangeGoodsModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        Map<String, Object> m = s.member(q.param("m_id")), item = s.find("exchange_goods", "id", q.param("id"));
        int p = q.intParam("p", 1);
        switch (action) {
            case "goodsList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> x : s.table("exchange_goods")) list.add(MemberModule.pick(x, "id", "goods_logo", "goods_name", "integral"));
                return Reply.ok(State.page(list, p, MemberModule.PAGE));
            }
            case "exchangeGoodsInfo": {
                if (item == null) return Reply.fail("商品不存在");
                Map<String, Object> d = new LinkedHashMap<>(item);
                IndexModule.shop(d, q.param("m_id"));
                d.put("goods_id", item.get("id"));
                d.put("goods_gallery", String.join(",", IndexModule.<String>rows(item.get("goods_gallery"))));
                return Reply.ok(d);
            }
            case "integralLog": {
                if (m == null) return Reply.fail("请先登录");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> x : MemberModule.newest(s.findAll("integral_log", "m_id", m.get("m_id")))) {
                    list.add(MemberModule.pick(x, "type", "title", "integral", "create_time"));
                }
                return Reply.ok(State.page(list, p, MemberModule.PAGE));
            }
            case "addExchangeOrder": {
                if (m == null) return Reply.fail("请先登录");
                if (item == null) return Reply.fail("商品不存在");
                Map<String, Object> o = OrderModule.address(q.param("m_id"), q.param("address_id"));
                if (o == null) return Reply.fail("请选择收货地址");
                long cost = State.num(item.get("integral"));
                if (State.num(m.get("integral")) < cost) return Reply.fail("积分不足");
                integral(m, "2", item.get("goods_name"), -cost);
                o.put("m_id", m.get("m_id"));
                o.put("exchange_id", item.get("id"));
                o.put("integral", cost);
                o.put("delivery_fee", item.get("delivery_fee"));
                Map<String, Object> r = PayModule.newOrder("exchange_order", o, item.get("delivery_fee"));
                if (IndexModule.dbl(item.get("delivery_fee")) <= 0) o.put("status", "1");
                return Reply.ok("兑换成功", r);
            }
            default:
                return Reply.fail("unknown action");
        }
    }

    /** Changes the member's integral by n and logs the positive amount (type 1 sign-in, 2 exchange, 3 purchase bonus). */
    static void integral(Map<String, Object> m, String type, Object title, long n) {
        State.add(m, "integral", n);
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("m_id", m.get("m_id"));
        log.put("type", type);
        log.put("title", title);
        log.put("integral", Math.abs(n));
        log.put("create_time", State.get().now());
        State.get().insert("integral_log", log);
    }
}
