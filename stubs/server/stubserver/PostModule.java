package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.MemberModule.newest;
import static stubserver.MemberModule.pick;

/**
 * Stand-in for the app's server: Post (community: post types and follows, posts, comments and replies, likes,
 * rewards, gifts, member pages, near people). Tables: post_type and gift (data file), post, post_attention, post_comment,
 * post_reply, post_like, post_reward, post_video, post_report; member, visit, member_gift and pay_log are the account modules', goods the shop's.
 */
public final class PostModule implements Module {

    @Override
    public Reply handle(String action, Req req) throws Exception {
        State s = State.get();
        synchronized (s) {
            return act(s, action, req, req.param("m_id"));
        }
    }

    private Reply act(State s, String a, Req r, String m) {
        Map<String, Object> me = m.isEmpty() ? null : s.member(m);
        int p = r.intParam("p", 1);
        List<Map<String, Object>> l = new ArrayList<>();
        switch (a) {
            case "typeList":
                for (Map<String, Object> t : s.table("post_type")) {
                    Map<String, Object> o = pick(t, "type_id", "name", "description", "pic");
                    o.put("isAttention", follow(s, m, t.get("type_id")) == null ? "0" : "1");
                    l.add(o);
                }
                return Reply.ok(l);
            case "addAttention":
            case "cancelAttention": {
                if (me == null) return Reply.fail("请先登录");
                String t = r.param("type_id");
                if (s.find("post_type", "type_id", t) == null) return Reply.fail("分类不存在");
                Map<String, Object> f = follow(s, m, t);
                if (a.equals("cancelAttention")) {
                    if (f == null) return Reply.fail("您未关注该分类");
                    s.table("post_attention").remove(f);
                    return Reply.ok("已取消关注", null);
                }
                if (f != null) return Reply.fail("您已关注该分类");
                s.insert("post_attention", map("m_id", m, "type_id", t, "create_time", s.now()));
                return Reply.ok("关注成功", null);
            }
            case "addPost": {
                if (me == null) return Reply.fail("请先登录");
                String t = r.param("type_id"), title = r.param("title").trim(), video = r.param("video");
                if (s.find("post_type", "type_id", t) == null) return Reply.fail("请选择分类");
                if (title.isEmpty() || r.param("content").trim().isEmpty()) return Reply.fail("请填写标题和内容");
                String id = s.nextId("post");
                List<String> pics = new ArrayList<>();
                for (int i = 0; r.file("pic[" + i + "]") != null; i++) pics.add(s.saveUpload(r.file("pic[" + i + "]")));
                if (!video.isEmpty() && !video.startsWith("http")) video = State.HOST + "/" + video.replaceFirst("^/+", "");
                String pic = !video.isEmpty() ? s.image("cover" + id) : pics.isEmpty() ? "[]" : "[\"" + String.join("\",\"", pics) + "\"]";
                s.insert("post", map("id", id, "m_id", m, "type_id", t, "title", title, "content", r.param("content"), "pic", pic,
                        "pic_num", video.isEmpty() ? pics.size() : 1, "video", video, "video_logo", r.param("video_logo"),
                        "create_time", s.now(), "view", "0", "comment_num", "0", "send_num", "0", "is_recommend", "0"));
                return Reply.ok("发布成功", null);
            }
            case "Index": {
                locate(me, r);
                List<Map<String, Object>> near = new ArrayList<>();
                for (Map<String, Object> u : State.page(around(s, m, r), 1, 8)) near.add(pick(u, "m_id", "head_pic", "degree"));
                for (Map<String, Object> t : s.table("post_type")) l.add(pick(t, "type_id", "name", "pic"));
                return Reply.ok(map("type_list", l, "around_list", near,
                        "post_list", rows(s, posts(s, "", "", r.param("select_type").equals("3")), p)));
            }
            case "selectTypePost": {
                locate(me, r);
                String t = r.param("type_id");
                for (Map<String, Object> x : posts(s, "type_id", t, false)) if ("1".equals(x.get("is_top"))) l.add(pick(x, "id", "title"));
                return Reply.ok(map("top_list", l, "post_list", rows(s, posts(s, "type_id", t, r.param("select_type").equals("3")), p)));
            }
            case "memberPostList":
                return Reply.ok(rows(s, posts(s, "m_id", r.param("to_mid"), false), p));
            case "postInfo": {
                Map<String, Object> post = s.find("post", "id", r.param("post_id"));
                if (post == null) return Reply.fail("帖子不存在");
                State.add(post, "view", 1);
                for (Map<String, Object> x : rewarders(s, post.get("id"))) l.add(pick(x, "head_pic", "from_mid"));
                // The goods recommended under the post: one of the shop's recommended (is_best) goods, chosen by the post id.
                List<Map<String, Object>> best = s.findAll("goods", "is_best", "1");
                Map<String, Object> o = map("info", with(s, post), "send_head_pic", l);
                o.putAll(pick(best.isEmpty() ? map() : best.get((int) (State.num(post.get("id")) % best.size())),
                        "goods_id", "goods_name", "goods_price", "goods_logo"));
                return Reply.ok(o);
            }
            case "commentList":
                for (Map<String, Object> c : State.page(newest(s.findAll("post_comment", "post_id", r.param("post_id"))), p, 20)) {
                    Map<String, Object> o = with(s, c);
                    o.put("is_like", like(s, c.get("id"), m) == null ? "0" : "1");
                    List<Map<String, Object>> rl = new ArrayList<>();
                    for (Map<String, Object> x : State.page(newest(s.findAll("post_reply", "comment_id", c.get("id"))), 1, 3)) {
                        rl.add(map("nickname", who(s, x.get("m_id")).get("nickname"), "reply_content", x.get("reply_content")));
                    }
                    o.put("reply_list", rl);
                    l.add(o);
                }
                return Reply.ok(l);
            case "commentInfo": {
                Map<String, Object> c = s.find("post_comment", "id", r.param("comment_id"));
                if (c == null) return Reply.fail("评论不存在");
                Map<String, Object> o = with(s, c), post = s.find("post", "id", c.get("post_id"));
                o.put("pic", cover(s, post));
                o.put("title", post == null ? "" : post.get("title"));
                for (Map<String, Object> x : State.page(newest(s.findAll("post_reply", "comment_id", c.get("id"))), p, 10)) {
                    l.add(with(s, x));
                }
                o.put("reply_list", l);
                return Reply.ok(o);
            }
            case "addComment": {
                if (me == null) return Reply.fail("请先登录");
                Map<String, Object> post = s.find("post", "id", r.param("post_id"));
                if (post == null) return Reply.fail("帖子不存在");
                if (r.param("comment").trim().isEmpty()) return Reply.fail("请输入评论内容");
                s.insert("post_comment", map("post_id", post.get("id"), "m_id", m, "comment", r.param("comment").trim(),
                        "create_time", s.now(), "reply_num", "0", "like_num", "0"));
                State.add(post, "comment_num", 1);
                return Reply.ok("评论成功", null);
            }
            case "addReply": {
                if (me == null) return Reply.fail("请先登录");
                Map<String, Object> c = s.find("post_comment", "id", r.param("comment_id"));
                if (c == null) return Reply.fail("评论不存在");
                if (r.param("reply_content").trim().isEmpty()) return Reply.fail("请输入回复内容");
                s.insert("post_reply", map("comment_id", c.get("id"), "m_id", m, "reply_content", r.param("reply_content").trim(),
                        "create_time", s.now()));
                State.add(c, "reply_num", 1);
                return Reply.ok("回复成功", null);
            }
            case "likeComment":
            case "disLikeComment": {
                if (me == null) return Reply.fail("请先登录");
                Map<String, Object> c = s.find("post_comment", "id", r.param("comment_id"));
                if (c == null) return Reply.fail("评论不存在");
                Map<String, Object> k = like(s, c.get("id"), m);
                if (a.equals("disLikeComment")) {
                    if (k == null) return Reply.fail("您还没有点赞");
                    s.table("post_like").remove(k);
                    State.add(c, "like_num", -1);
                    return Reply.ok("已取消点赞", null);
                }
                if (k != null) return Reply.fail("您已经点过赞了");
                s.insert("post_like", map("comment_id", c.get("id"), "m_id", m, "create_time", s.now()));
                State.add(c, "like_num", 1);
                return Reply.ok("点赞成功", null);
            }
            case "sendGold": {
                if (me == null) return Reply.fail("请先登录");
                Map<String, Object> post = s.find("post", "id", r.param("post_id"));
                long g = State.num(r.param("gold"));
                if (post == null || g <= 0) return Reply.fail("打赏失败");
                if (State.num(me.get("gold")) < g) return Reply.fail("色币不足");
                pay(s, me, s.member(String.valueOf(post.get("m_id"))), g, "5", "4");
                State.add(post, "send_num", 1);
                s.insert("post_reward", map("post_id", post.get("id"), "from_mid", m, "gold", g, "create_time", s.now()));
                return Reply.ok("打赏成功", null);
            }
            case "giftRank": {
                List<Map<String, Object>> all = rewarders(s, r.param("post_id"));
                all.sort((x, y) -> Long.compare(State.num(y.get("gold")), State.num(x.get("gold"))));
                return Reply.ok(State.page(all, p, 10));
            }
            case "giftList":
                for (Map<String, Object> g : s.table("gift")) l.add(pick(g, "id", "pic", "gift_name", "gold_value"));
                return Reply.ok(l);
            case "sendGift": {
                if (me == null) return Reply.fail("请先登录");
                Map<String, Object> to = s.member(r.param("to_mid")), g = s.find("gift", "id", r.param("gift_id"));
                if (to == null || to == me) return Reply.fail("请在对方的主页或帖子里发起聊天后赠送礼物");
                if (g == null) return Reply.fail("礼物不存在");
                long v = State.num(g.get("gold_value"));
                if (State.num(me.get("gold")) < v) return Reply.fail("色币不足");
                pay(s, me, to, v, "7", "6");
                s.insert("member_gift", map("to_mid", to.get("m_id"), "m_id", m, "gift_id", g.get("id"), "create_time", s.now()));
                return Reply.ok("赠送成功", null);
            }
            case "selectAround":
                locate(me, r);
                return Reply.ok(map("around_list", State.page(around(s, m, r), p, 10)));
            case "viewMember": {
                String to = r.param("to_mid");
                Map<String, Object> u = s.member(to);
                if (u == null) return Reply.fail("用户不存在");
                if (me != null && !m.equals(to)) {
                    for (Map<String, Object> v : s.findAll("visit", "to_mid", to)) {
                        if (m.equals(v.get("from_mid"))) s.table("visit").remove(v);
                    }
                    s.insert("visit", map("to_mid", to, "from_mid", m, "create_time", s.now()));
                }
                Map<String, Object> o = who(s, u);
                o.put("emotion", u.get("emotion"));
                o.put("contact", u.get("contact"));
                o.put("post_num", s.findAll("post", "m_id", to).size());
                for (Map<String, Object> x : newest(s.findAll("member_gift", "to_mid", to))) {
                    Map<String, Object> g = s.find("gift", "id", x.get("gift_id"));
                    l.add(map("pic", g == null ? "" : g.get("pic")));
                }
                o.put("gift_num", l.size());
                o.put("gift", l);
                return Reply.ok(map("memberInfo", o));
            }
            case "uploadVideo": {
                Req.Upload f = r.file("video[0]");
                if (f == null) return Reply.fail("请选择视频");
                Map<String, Object> v = s.insert("post_video", map("picture_path", s.saveUpload(f), "create_time", s.now()));
                l.add(map("picture_id", v.get("id"), "picture_path", v.get("picture_path")));
                return Reply.ok(l);
            }
            case "reportMember":
                s.insert("post_report", map("m_id", m, "create_time", s.now()));
                System.err.println("Post/reportMember from m_id=" + m);
                return Reply.ok("举报成功，我们会尽快处理", null);
            default:
                return Reply.fail("unknown action");
        }
    }

    /** Posts matching field == value (all when field is ""), essence only if asked, newest first. */
    private static List<Map<String, Object>> posts(State s, String field, String value, boolean essence) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : s.table("post")) {
            if ((field.isEmpty() || value.equals(String.valueOf(x.get(field)))) && (!essence || "1".equals(x.get("is_recommend")))) l.add(0, x);
        }
        return l;
    }

    private static List<Map<String, Object>> rows(State s, List<Map<String, Object>> posts, int p) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : State.page(posts, p, 10)) l.add(with(s, x));
        return l;
    }

    /** The row with its author's public fields. */
    private static Map<String, Object> with(State s, Map<String, Object> row) {
        Map<String, Object> o = who(s, row.get("m_id"));
        o.putAll(row);
        return o;
    }

    private static Map<String, Object> who(State s, Object mId) {
        return who(s, s.member(String.valueOf(mId)));
    }

    private static Map<String, Object> who(State s, Map<String, Object> u) {
        Map<String, Object> o = new LinkedHashMap<>();
        if (u != null) u = MemberModule.withNames(u);
        for (String k : new String[]{"m_id", "nickname", "degree", "sex", "province_name", "city_name", "easemob_account", "head_pic", "age"}) {
            o.put(k, u == null || u.get(k) == null ? "" : String.valueOf(u.get(k)));
        }
        if (o.get("head_pic").toString().isEmpty()) o.put("head_pic", s.image("head"));
        if (!o.get("age").toString().matches("\\d+")) o.put("age", "0");
        return o;
    }

    /** One image URL of a post: its first picture or its video cover. */
    private static String cover(State s, Map<String, Object> post) {
        String pic = post == null ? "" : String.valueOf(post.get("pic")).replaceAll("[\\[\\]\"]", "").split(",")[0];
        return pic.isEmpty() ? s.image("post") : pic;
    }

    /** Rewarders of a post, one row per member (gold summed, latest time), latest first. */
    private static List<Map<String, Object>> rewarders(State s, Object postId) {
        Map<String, Map<String, Object>> by = new LinkedHashMap<>();
        for (Map<String, Object> x : newest(s.findAll("post_reward", "post_id", postId))) {
            Map<String, Object> o = by.get(String.valueOf(x.get("from_mid")));
            if (o == null) {
                by.put(String.valueOf(x.get("from_mid")), o = who(s, x.get("from_mid")));
                o.put("from_mid", x.get("from_mid"));
                o.put("create_time", x.get("create_time"));
            }
            State.add(o, "gold", State.num(x.get("gold")));
        }
        return new ArrayList<>(by.values());
    }

    /** Members with a known position, except m, filtered by the request's sex, nearest first with whole metres. */
    private static List<Map<String, Object>> around(State s, String m, Req r) {
        double[] at = pos(r.param("lat"), r.param("lng"));
        String sex = r.param("sex");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> u : s.table("member")) {
            double[] q = pos(u.get("lat"), u.get("lng"));
            if (q == null || m.equals(u.get("m_id")) || !(sex.isEmpty() || sex.equals("0") || sex.equals(u.get("sex")))) continue;
            Map<String, Object> o = who(s, u);
            o.put("distance", at == null ? "" : String.valueOf(metres(at, q)));
            l.add(o);
        }
        if (at != null) l.sort((x, y) -> Long.compare(State.num(x.get("distance")), State.num(y.get("distance"))));
        return l;
    }

    /** Great-circle distance in whole metres between two (lat, lng). */
    private static long metres(double[] a, double[] b) {
        double h = Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return Math.round(12742000 * Math.asin(Math.sqrt(h)));
    }

    /** Keeps the position the member's app reports with its requests. */
    private static void locate(Map<String, Object> me, Req r) {
        if (me != null && pos(r.param("lat"), r.param("lng")) != null) {
            me.put("lat", r.param("lat"));
            me.put("lng", r.param("lng"));
        }
    }

    private static double[] pos(Object lat, Object lng) {
        try {
            double a = Double.parseDouble(String.valueOf(lat)), b = Double.parseDouble(String.valueOf(lng));
            return a == 0 && b == 0 ? null : new double[]{a, b};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Moves gold from one member to another (to may be null), with a ledger row for each side. */
    private static void pay(State s, Map<String, Object> from, Map<String, Object> to, long gold, String outType, String inType) {
        State.add(from, "gold", -gold);
        s.payLog(String.valueOf(from.get("m_id")), outType, "2", gold);
        if (to == null) return;
        State.add(to, "gold", gold);
        s.payLog(String.valueOf(to.get("m_id")), inType, "1", gold);
    }

    private static Map<String, Object> follow(State s, String m, Object typeId) {
        for (Map<String, Object> f : s.findAll("post_attention", "type_id", typeId)) if (m.equals(String.valueOf(f.get("m_id")))) return f;
        return null;
    }

    private static Map<String, Object> like(State s, Object commentId, String m) {
        for (Map<String, Object> f : s.findAll("post_like", "comment_id", commentId)) if (m.equals(String.valueOf(f.get("m_id")))) return f;
        return null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
