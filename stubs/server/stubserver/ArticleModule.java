package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the app's server: Article (static articles by type, feedback, the settings page). */
public final class ArticleModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        switch (action) {
            case "getArticle": {
                Map<String, Object> a = s.find("article", "type", q.param("type"));
                return a == null ? Reply.fail("文章不存在") : Reply.ok(MemberModule.pick(a, "title", "content"));
            }
            case "feedback": {
                if (q.param("content").trim().isEmpty()) return Reply.fail("请输入反馈内容");
                Map<String, Object> f = MemberModule.pick(q.params(), "contact", "content");
                f.put("create_time", s.now());
                s.insert("feedback", f);
                return Reply.ok("感谢您的反馈", null);
            }
            case "setPage": {
                Map<String, Object> m = s.member(q.param("m_id"));
                Map<String, Object> d = MemberModule.pick(config(), "web_site_tel", "share_title", "share_content", "share_url", "copyright", "company_name");
                d.put("account", m == null ? "" : m.get("account"));
                d.putAll(RegisterLogModule.person(m));
                return Reply.ok(d);
            }
            default:
                return Reply.fail("unknown action");
        }
    }

    /** The site settings: the one row of table "config". */
    static Map<String, Object> config() {
        return State.get().table("config").isEmpty() ? new LinkedHashMap<String, Object>() : State.get().table("config").get(0);
    }
}
