package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: Msg (message centre, system notices, order notices). */
public final class MsgModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        String mId = q.param("m_id");
        if (s.member(mId) == null) return Reply.fail("请先登录");
        List<Map<String, Object>> system = MemberModule.newest(new ArrayList<>(s.table("system_msg")));
        List<Map<String, Object>> orders = MemberModule.newest(s.findAll("order_msg", "m_id", mId));
        int p = q.intParam("p", 1);
        switch (action) {
            case "msgCenter": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("system_title", system.isEmpty() ? "暂无消息" : system.get(0).get("title"));
                d.put("system_time", system.isEmpty() ? "" : date(system.get(0).get("create_time")));
                d.put("order_title", orders.isEmpty() ? "暂无消息" : orders.get(0).get("order_msg"));
                d.put("order_time", orders.isEmpty() ? "" : date(orders.get(0).get("create_time")));
                d.putAll(MemberModule.pick(ArticleModule.config(), "service_account", "service_head_pic"));
                List<Map<String, Object>> list = new ArrayList<>();
                if (q.param("member_json").startsWith("[")) {
                    for (JsonElement e : JsonParser.parseString(q.param("member_json")).getAsJsonArray()) {
                        Map<String, Object> m = s.find("member", "easemob_account", e.getAsJsonObject().get("easemob_account").getAsString());
                        if (m != null) list.add(MemberModule.pick(m, "easemob_account", "head_pic", "nickname"));
                    }
                }
                d.put("member_list", list);
                return Reply.ok(d);
            }
            case "systemMsgList": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> r : system) {
                    Map<String, Object> row = MemberModule.pick(r, "title", "create_time");
                    row.put("msg_id", r.get("id"));
                    rows.add(row);
                }
                return Reply.ok(State.page(rows, p, MemberModule.PAGE));
            }
            case "systemMsgInfo": {
                Map<String, Object> r = s.find("system_msg", "id", q.param("msg_id"));
                if (r == null) return Reply.fail("消息不存在");
                boolean read = false;
                for (Map<String, Object> x : s.findAll("msg_read", "m_id", mId)) read |= r.get("id").equals(x.get("msg_id"));
                if (!read) s.insert("msg_read", MemberModule.pick(q.params(), "m_id", "msg_id"));
                return Reply.ok(MemberModule.pick(r, "title", "content", "create_time"));
            }
            case "orderMsgList": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> r : orders) rows.add(MemberModule.pick(r, "order_msg", "order_id", "create_time"));
                return Reply.ok(State.page(rows, p, MemberModule.PAGE));
            }
            default:
                return Reply.fail("unknown action");
        }
    }

    /** Unix seconds as "yyyy-MM-dd". */
    static String date(Object seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(State.num(seconds) * 1000));
    }
}
