package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server: Auction. start_time/end_time are "yyyy-MM-dd HH:mm:ss" texts; end_price is the
 * highest bid so far. A member bids only after paying the auction's deposit (a row of "deposit_order", see Pay).
 */
public final class AuctionModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        Map<String, Object> a = s.find("auction", "auc_id", q.param("auc_id"));
        Map<String, Object> g = a == null ? null : IndexModule.goods(a.get("goods_id"));
        if (g == null && !action.equals("auctionList")) return Reply.fail("拍卖不存在");
        String mId = q.param("m_id");
        switch (action) {
            case "auctionList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> x : s.table("auction")) {
                    Map<String, Object> xg = IndexModule.goods(x.get("goods_id"));
                    if (xg == null) continue;
                    Map<String, Object> m = MemberModule.pick(x, "auc_id", "start_price");
                    m.putAll(MemberModule.pick(xg, "goods_logo", "goods_name"));
                    m.put("original_price", xg.get("goods_price"));
                    m.put("status", status(x));
                    list.add(m);
                }
                return Reply.ok(State.page(list, q.intParam("p", 1), MemberModule.PAGE));
            }
            case "auctionInfo": {
                Map<String, Object> d = MemberModule.pick(g, "goods_name", "goods_brief", "goods_gallery");
                IndexModule.shop(d, mId);
                d.putAll(MemberModule.pick(a, "auc_id", "start_price", "end_price", "start_time", "end_time", "amplitude", "deposit", "auc_desc"));
                d.put("original_price", g.get("goods_price"));
                d.put("goods_number", g.get("goods_sn"));
                d.put("status", status(a));
                List<Map<String, Object>> log = new ArrayList<>();
                for (Map<String, Object> b : MemberModule.newest(s.findAll("auction_log", "auc_id", a.get("auc_id")))) {
                    Map<String, Object> m = s.member(String.valueOf(b.get("m_id")));
                    Map<String, Object> r = MemberModule.pick(b, "auc_price", "create_time");
                    r.put("nickname", m == null ? "" : m.get("nickname"));
                    r.put("status", !log.isEmpty() ? "2" : status(a).equals("2") ? "3" : "1");
                    log.add(r);
                }
                d.put("auction_log", log);
                return Reply.ok(d);
            }
            case "offer": {
                if (s.member(mId) == null) return Reply.fail("请先登录");
                if (!status(a).equals("1")) return Reply.fail(status(a).equals("0") ? "拍卖尚未开始" : "拍卖已结束");
                boolean first = s.findAll("auction_log", "auc_id", a.get("auc_id")).isEmpty();
                double price = IndexModule.dbl(q.param("auc_price"));
                double min = first ? IndexModule.dbl(a.get("start_price")) : IndexModule.dbl(a.get("end_price")) + IndexModule.dbl(a.get("amplitude"));
                if (price < min) return Reply.fail("出价不能低于¥" + IndexModule.money(min));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("auc_price", q.param("auc_price").trim());
                d.put("deposit", a.get("deposit"));
                Map<String, Object> dep = null;
                for (Map<String, Object> x : s.findAll("deposit_order", "m_id", mId)) if (a.get("auc_id").equals(x.get("auc_id"))) dep = x;
                if (State.num(a.get("deposit")) > 0 && (dep == null || "0".equals(dep.get("status")))) {
                    if (dep == null) {
                        dep = MemberModule.pick(a, "auc_id");
                        dep.put("m_id", mId);
                        PayModule.newOrder("deposit_order", dep, a.get("deposit"));
                    }
                    d.put("is_deposit", "1");
                    d.put("order_id", dep.get("id"));
                    return Reply.ok("请先交纳保证金", d);
                }
                Map<String, Object> b = MemberModule.pick(q.params(), "auc_id", "m_id", "remark");
                b.put("auc_price", IndexModule.money(price));
                b.put("create_time", s.now());
                s.insert("auction_log", b);
                a.put("end_price", b.get("auc_price"));
                d.put("is_deposit", "0");
                d.put("order_id", "");
                return Reply.ok("出价成功", d);
            }
            default:
                return Reply.fail("unknown action");
        }
    }

    /** "0" not started, "1" running, "2" ended. */
    private static String status(Map<String, Object> a) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return now.compareTo(String.valueOf(a.get("start_time"))) < 0 ? "0" : now.compareTo(String.valueOf(a.get("end_time"))) > 0 ? "2" : "1";
    }
}
