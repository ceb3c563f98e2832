package stubserver;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: Comment (goods reviews of a received order, their pictures, the review lists). */
public final class CommentModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        switch (action) {
            case "commentList": {
                List<Map<String, Object>> all = rows(q.param("goods_id")), list = new ArrayList<>();
                int[] n = new int[5];
                for (Map<String, Object> c : all) {
                    int b = bucket(c);
                    n[1]++;
                    n[b]++;
                    if (q.param("type").equals(String.valueOf(b)) || !q.param("type").matches("[234]")) list.add(c);
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("all_comment", n[1]);
                d.put("good_comment", n[2]);
                d.put("middle_comment", n[3]);
                d.put("bad_comment", n[4]);
                d.put("comment_list", State.page(list, q.intParam("p", 1), MemberModule.PAGE));
                return Reply.ok(d);
            }
            case "uploadPic": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (List<Req.Upload> files : q.allFiles().values()) {
                    for (Req.Upload u : files) {
                        Map<String, Object> pic = new LinkedHashMap<>();
                        pic.put("picture_path", s.saveUpload(u));
                        s.insert("comment_pic", pic);
                        pic.put("picture_id", pic.get("id"));
                        out.add(pic);
                    }
                }
                return out.isEmpty() ? Reply.fail("请选择图片") : Reply.ok("上传成功", out);
            }
            case "addComment": {
                Map<String, Object> o = s.find("order", "id", q.param("order_id"));
                if (o == null || !"3".equals(o.get("status"))) return Reply.fail("该订单不能评价");
                List<Map<String, Object>> items = IndexModule.rows(State.plain(JsonParser.parseString(q.param("comment_json"))));
                for (Map<String, Object> it : items) {
                    if (String.valueOf(it.get("com_content")).trim().isEmpty()) return Reply.fail("请输入所有评价内容");
                }
                for (Map<String, Object> it : items) {
                    Map<String, Object> c = MemberModule.pick(it, "goods_id", "com_content");
                    c.putAll(MemberModule.pick(o, "m_id", "province_name", "city_name"));
                    c.put("order_id", o.get("id"));
                    c.put("com_score", Math.max(1, Math.min(5, Math.round(IndexModule.dbl(it.get("com_score"))))));
                    List<Map<String, Object>> pics = new ArrayList<>();
                    for (String id : String.valueOf(it.get("com_picture")).split(",")) {
                        Map<String, Object> pic = s.find("comment_pic", "id", id.trim());
                        if (pic != null) pics.add(path(pic.get("picture_path")));
                    }
                    c.put("com_picture", pics);
                    c.put("create_time", s.now());
                    s.insert("comment", c);
                    Map<String, Object> g = IndexModule.goods(c.get("goods_id"));
                    if (g != null) State.add(g, "comment_num", 1);
                }
                o.put("status", "4");
                return Reply.ok("评价成功", null);
            }
            default:
                return Reply.fail("unknown action");
        }
    }

    /** The goods' reviews as the screens read them, newest first. */
    static List<Map<String, Object>> rows(Object goodsId) {
        State s = State.get();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : MemberModule.newest(s.findAll("comment", "goods_id", goodsId))) {
            Map<String, Object> m = s.member(String.valueOf(c.get("m_id")));
            Map<String, Object> r = MemberModule.pick(m == null ? c : m, "head_pic", "nickname", "degree");
            r.putAll(MemberModule.pick(c, "province_name", "city_name", "com_score", "com_content", "com_picture"));
            out.add(r);
        }
        return out;
    }

    /** The three newest reviews of the goods (goods detail pages). */
    static List<Map<String, Object>> latest(Object goodsId) {
        List<Map<String, Object>> all = rows(goodsId);
        return all.subList(0, Math.min(3, all.size()));
    }

    /** Review tab of a row: 2 good (score 4-5), 3 middle (3), 4 bad (1-2). */
    private static int bucket(Map<String, Object> c) {
        long score = State.num(c.get("com_score"));
        return score >= 4 ? 2 : score == 3 ? 3 : 4;
    }

    private static Map<String, Object> path(Object url) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("path", url);
        return m;
    }
}
