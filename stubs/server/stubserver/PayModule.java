package stubserver;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's server: Pay. Gives the Alipay / WeChat app-pay parameters of an order; no payment
 * provider answers here, so an order counts as paid only when its own row says so (status 1-4).
 */
public final class PayModule implements Module {
    /** Order table of each pay type: 1 recharge, 2 auction deposit, 3 points exchange, 4 goods, 5 VIP. */
    private static final String[] TABLES = {"", "recharge_order", "deposit_order", "exchange_order", "order", "vip_order"};

    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        int type = q.intParam("type", 0);
        Map<String, Object> o = type > 0 && type < TABLES.length ? s.find(TABLES[type], "id", q.param("order_id")) : null;
        if (o == null) return Reply.fail("订单不存在");
        boolean paid = Arrays.asList("1", "2", "3", "4").contains(String.valueOf(o.get("status")));
        Map<String, Object> cfg = ArticleModule.config(), d = new LinkedHashMap<>();
        if (paid && !action.equals("findPayResult")) return Reply.fail("订单已支付");
        switch (action) {
            case "getAlipayParam": {
                Map<String, Object> p = new TreeMap<>();
                p.put("app_id", cfg.get("alipay_app_id"));
                p.put("biz_content", "{\"out_trade_no\":\"" + o.get("order_sn") + "\",\"total_amount\":\"" + o.get("order_price")
                        + "\",\"subject\":\"订单" + o.get("order_sn") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"timeout_express\":\"30m\"}");
                p.put("charset", "utf-8");
                p.put("method", "alipay.trade.app.pay");
                p.put("sign_type", "RSA2");
                p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                p.put("version", "1.0");
                StringBuilder b = new StringBuilder();
                for (Map.Entry<String, Object> e : p.entrySet()) b.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8")).append('&');
                String unsigned = b.substring(0, b.length() - 1);
                d.put("pay_string", unsigned + "&sign=" + State.md5(unsigned));
                return Reply.ok(d);
            }
            case "getWXParam": {
                d.put("appid", cfg.get("wx_app_id"));
                d.put("mch_id", cfg.get("wx_mch_id"));
                // The prepay_id is made up here from "wx", the current time and the order number,
                // whereas WeChat Pay returns a prepay_id from its own unified-order request and an
                // app passes that value on.
                d.put("prepay_id", "wx" + s.now() + o.get("order_sn"));
                d.put("nonce_str", State.md5(s.now() + o.get("order_sn")).substring(0, 16));
                d.put("time_stamp", s.now());
                d.put("package", "Sign=WXPay");
                d.put("package_value", cfg.get("wx_mch_id"));
                d.put("sign", State.md5("appid=" + d.get("appid") + "&noncestr=" + d.get("nonce_str") + "&package=Sign=WXPay&partnerid=" + d.get("mch_id")
                        + "&prepayid=" + d.get("prepay_id") + "&timestamp=" + d.get("time_stamp")).toUpperCase());
                return Reply.ok(d);
            }
            case "findPayResult":
                d.put("status", paid ? "1" : "0");
                return Reply.ok(d);
            default:
                return Reply.fail("unknown action");
        }
    }

    /** Inserts an unpaid order (status 0) into the table and returns {order_id, order_sn, order_price}. */
    static Map<String, Object> newOrder(String table, Map<String, Object> o, Object price) {
        State s = State.get();
        o.put("id", s.nextId(table));
        o.put("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.get("id"));
        o.put("order_price", price);
        o.put("status", "0");
        o.put("create_time", s.now());
        s.insert(table, o);
        Map<String, Object> r = MemberModule.pick(o, "order_sn", "order_price");
        r.put("order_id", o.get("id"));
        return r;
    }
}
