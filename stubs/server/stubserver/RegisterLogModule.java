package stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the app's server: RegisterLog (verification codes, sign-up, login, passwords, phone binding). */
public final class RegisterLogModule implements Module {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** m_id of the last successful modifyAccountOne: modifyAccountTwo carries no m_id. */
    private String pendingChange;

    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        String account = q.param("account"), verify = q.param("verify");
        Map<String, Object> byAccount = account.isEmpty() ? null : s.find("member", "account", account);
        Map<String, Object> m = s.member(q.param("m_id"));
        switch (action) {
            case "sendVerify": {
                String type = q.param("type");
                if (account.isEmpty()) return Reply.fail("请输入手机号");
                if (type.equals("register") && byAccount != null) return Reply.fail("该手机号已注册");
                if ((type.equals("retrieve") || type.equals("mod_bind")) && byAccount == null) return Reply.fail("该手机号未注册");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                s.table("verify").removeAll(s.findAll("verify", "key", type + ":" + account));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("key", type + ":" + account);
                row.put("code", code);
                s.insert("verify", row);
                System.err.println("stubserver: verification code for " + account + " (" + type + "): " + code);
                return Reply.ok("验证码已发送", null);
            }
            case "register":
                if (byAccount != null) return Reply.fail("该手机号已注册");
                if (!codeOk(account, "register", verify)) return Reply.fail("验证码错误");
                if (q.param("password").isEmpty() || !q.param("password").equals(q.param("confirmPassword"))) return Reply.fail("两次输入的密码不一致");
                return Reply.ok("注册成功", MemberModule.record(newMember(account, q.param("password"), "", "")));
            case "login":
                if (byAccount == null || q.param("password").isEmpty() || !q.param("password").equals(byAccount.get("password"))) {
                    return Reply.fail("账号或密码错误");
                }
                return Reply.ok("登录成功", MemberModule.record(byAccount));
            case "resetPassword":
                if (byAccount == null) return Reply.fail("该手机号未注册");
                if (!codeOk(account, "retrieve", verify)) return Reply.fail("验证码错误");
                if (q.param("password").isEmpty() || !q.param("password").equals(q.param("confirmPassword"))) return Reply.fail("两次输入的密码不一致");
                byAccount.put("password", q.param("password"));
                return Reply.ok("密码已重置", MemberModule.record(byAccount));
            case "editpassword":
                if (byAccount == null) return Reply.fail("该手机号未注册");
                if (!codeOk(account, "retrieve", verify)) return Reply.fail("验证码错误");
                if (!q.param("oldPassword").equals(byAccount.get("password"))) return Reply.fail("原密码错误");
                if (q.param("newPassword").isEmpty()) return Reply.fail("请输入新密码");
                byAccount.put("password", q.param("newPassword"));
                return Reply.ok("修改成功", null);
            case "modifyAccountOne":
                if (m == null || byAccount != m) return Reply.fail("手机号与当前账号不符");
                if (!codeOk(account, "mod_bind", verify)) return Reply.fail("验证码错误");
                pendingChange = q.param("m_id");
                return Reply.ok("验证成功", null);
            case "modifyAccountTwo":
                m = pendingChange == null ? null : s.member(pendingChange);
                if (m == null) return Reply.fail("请先验证原手机号");
                if (account.isEmpty() || byAccount != null) return Reply.fail("该手机号已被使用");
                if (!codeOk(account, "re_bind", verify)) return Reply.fail("验证码错误");
                m.put("account", account);
                pendingChange = null;
                return Reply.ok("绑定成功", null);
            case "isSetPersonPassword":
                return Reply.ok(person(m));
            case "setPersonPassword":
                if (m == null) return Reply.fail("请先登录");
                if (!q.param("personPassword").matches("\\d{6}")) return Reply.fail("请输入6位数字密码");
                m.put("person_password", State.md5(q.param("personPassword")));
                return Reply.ok("设置成功", null);
            case "closePersonPassword":
                if (m == null) return Reply.fail("请先登录");
                if (!State.md5(q.param("oldPersonPassword")).equals(m.get("person_password"))) return Reply.fail("密码错误");
                m.put("person_password", "");
                return Reply.ok("已关闭", null);
            case "threeLogin": {
                if (q.param("openid").isEmpty()) return Reply.fail("登录失败");
                Map<String, Object> bind = null;
                for (Map<String, Object> b : s.findAll("bind", "openid", q.param("openid"))) {
                    if (q.param("type").equals(b.get("type"))) bind = b;
                }
                if (bind == null) {
                    bind = new LinkedHashMap<>();
                    bind.put("type", q.param("type"));
                    bind.put("openid", q.param("openid"));
                    bind.put("m_id", "");
                    s.insert("bind", bind);
                }
                bind.put("nickname", q.param("nickname"));
                if (q.file("head_pic") != null) bind.put("head_pic", s.saveUpload(q.file("head_pic")));
                Map<String, Object> bound = s.member(String.valueOf(bind.get("m_id")));
                Map<String, Object> data = bound == null ? new LinkedHashMap<String, Object>() : MemberModule.record(bound);
                data.put("is_bind_account", bound == null ? "0" : "1");
                data.put("bind_id", bind.get("id"));
                return Reply.ok("登录成功", data);
            }
            case "threeLoginBind": {
                Map<String, Object> bind = s.find("bind", "id", q.param("bind_id"));
                if (bind == null) return Reply.fail("请先使用第三方账号登录");
                if (account.isEmpty()) return Reply.fail("请输入手机号");
                if (!codeOk(account, "re_bind", verify)) return Reply.fail("验证码错误");
                if (byAccount == null) {
                    byAccount = newMember(account, "", String.valueOf(bind.get("nickname")), String.valueOf(bind.getOrDefault("head_pic", "")));
                }
                bind.put("m_id", byAccount.get("m_id"));
                return Reply.ok("绑定成功", MemberModule.record(byAccount));
            }
            case "couponList":
                return m == null ? Reply.fail("请先登录") : MemberModule.coupons(m, q);
            default:
                return Reply.fail("unknown action");
        }
    }

    /** {person_password}: "" or the MD5 of the private password. */
    static Map<String, Object> person(Map<String, Object> m) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("person_password", m == null ? "" : m.get("person_password"));
        return d;
    }

    private static boolean codeOk(String account, String type, String verify) {
        Map<String, Object> row = State.get().find("verify", "key", type + ":" + account);
        return row != null && !verify.isEmpty() && verify.equals(row.get("code"));
    }

    private static Map<String, Object> newMember(String account, String password, String nickname, String headPic) {
        State s = State.get();
        String id = s.nextId("member");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("m_id", id);
        m.put("account", account);
        m.put("password", password);
        m.put("nickname", nickname.isEmpty() ? "用户" + account.substring(Math.max(0, account.length() - 4)) : nickname);
        m.put("head_pic", headPic.isEmpty() ? s.image("head" + id) : headPic);
        for (String f : new String[]{"sex", "age", "gold", "total_gold", "integral", "experience", "is_vip", "vip_end_day"}) m.put(f, "0");
        for (String f : new String[]{"province_id", "city_id", "area_id", "emotion", "contact", "person_password", "lng", "lat"}) m.put(f, "");
        m.put("degree", MemberModule.level(0).get("degree"));
        m.put("easemob_account", "nch" + id);
        m.put("easemob_password", State.md5("nch" + id).substring(0, 12));
        m.put("create_time", s.now());
        return s.insert("member", m);
    }
}
