package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: Check (daily sign-in, which gives integral and experience). */
public final class CheckModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        Map<String, Object> m = s.member(q.param("m_id"));
        if (m == null) return Reply.fail("请先登录");
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> month = new ArrayList<>();
        boolean signed = false;
        for (Map<String, Object> c : s.findAll("check_log", "m_id", m.get("m_id"))) {
            LocalDate day = Instant.ofEpochSecond(State.num(c.get("check_time"))).atZone(ZoneId.systemDefault()).toLocalDate();
            if (day.withDayOfMonth(1).equals(today.withDayOfMonth(1))) month.add(MemberModule.pick(c, "check_time"));
            signed |= day.equals(today);
        }
        switch (action) {
            case "checkLog":
                return Reply.ok(month);
            case "addCheckLog": {
                if (signed) return Reply.fail("今天已经签到过了");
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("m_id", m.get("m_id"));
                c.put("check_time", s.now());
                s.insert("check_log", c);
                Map<String, Object> cfg = ArticleModule.config();
                long integral = State.num(cfg.get("check_integral"));
                State.add(m, "integral", integral);
                State.add(m, "experience", State.num(cfg.get("check_experience")));
                m.put("degree", MemberModule.level(State.num(m.get("experience"))).get("degree"));
                Map<String, Object> log = new LinkedHashMap<>();
                log.put("m_id", m.get("m_id"));
                log.put("type", "1");
                log.put("title", "签到");
                log.put("integral", integral);
                log.put("create_time", c.get("check_time"));
                s.insert("integral_log", log);
                return Reply.ok("签到成功，获得" + integral + "积分", null);
            }
            default:
                return Reply.fail("unknown action");
        }
    }
}
