package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for the app's server: Index (home page, goods lists and search, goods detail, packages); goods helpers of the shop modules. */
public final class IndexModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        State s = State.get();
        String mId = q.param("m_id");
        int p = q.intParam("p", 1);
        Map<String, Object> d = new LinkedHashMap<>();
        List<Map<String, Object>> all = s.table("goods");
        switch (action) {
            case "hotWord":
                return Reply.ok(s.table("hot_word"));
            case "index": {
                d.put("not_read_msg", unread(mId));
                d.put("advert_list", s.findAll("advert", "position", "index"));
                List<Map<String, Object>> menu = new ArrayList<>(), floors = new ArrayList<>();
                for (Map<String, Object> t : s.findAll("goods_type", "parent_id", "0")) {
                    Map<String, Object> m = MemberModule.pick(t, "goods_type_icon", "goods_type_name", "goods_type_id", "parent_id", "type_logo");
                    m.put("type", "0");
                    menu.add(m);
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Map<String, Object> g : all) {
                        if (t.get("goods_type_id").equals(parent(g)) && list.size() < 4) list.add(item(g));
                    }
                    Map<String, Object> floor = new LinkedHashMap<>(m);
                    floor.put("goods_list", list);
                    floors.add(floor);
                }
                menu.addAll(s.table("index_menu"));
                d.put("goods_type", menu);
                promotions(d);
                d.put("top_goods_type", floors);
                d.put("goods_list", State.page(items(all), p, MemberModule.PAGE));
                return Reply.ok(d);
            }
            case "promoteList": {
                d.put("cart_num", CartModule.count(mId));
                List<Map<String, Object>> list = promotions(d);
                d.put("promote_list", State.page(list, p, MemberModule.PAGE));
                return Reply.ok(d);
            }
            case "newGoodsList":
            case "topGoodsList":
            case "hotGoodsList": {
                String kind = action.substring(0, 3), flag = kind.equals("new") ? "is_new" : kind.equals("top") ? "is_best" : "is_hot";
                List<Map<String, Object>> list = items(all);
                list.removeIf(g -> !"1".equals(g.get(flag)));
                if (kind.equals("hot")) list.sort(Comparator.comparingLong(g -> -State.num(g.get("sale"))));
                else if (kind.equals("new")) list.sort(Comparator.comparingLong(g -> -State.num(g.get("goods_id"))));
                Map<String, Object> ad = s.find("advert", "position", kind);
                d.put("jump_type", ad == null ? "0" : ad.get("jump_type"));
                d.put("goods_id", ad == null ? "" : ad.get("goods_id"));
                d.put("advert_pic", ad == null ? "" : ad.get("ad_pic"));
                d.put("cart_num", CartModule.count(mId));
                d.put(kind.equals("hot") ? "hot_list" : "new_list", State.page(list, p, MemberModule.PAGE));
                return Reply.ok(d);
            }
            case "goodsTypeList": {
                List<Map<String, Object>> types = new ArrayList<>();
                for (Map<String, Object> t : s.findAll("goods_type", "parent_id", "0")) {
                    Map<String, Object> m = MemberModule.pick(t, "goods_type_id", "goods_type_name");
                    m.put("sec_g_t_list", s.findAll("goods_type", "parent_id", t.get("goods_type_id")));
                    types.add(m);
                }
                d.put("not_read_msg", unread(mId));
                d.put("goods_type", types);
                return Reply.ok(d);
            }
            case "goodsList":
                return goodsList(q, d);
            case "goodsInfo": {
                Map<String, Object> g = goods(q.param("goods_id"));
                if (g == null) return Reply.fail("商品不存在");
                d.putAll(g);
                Map<String, Object> pr = promotion(g);
                d.put("is_in_promote", pr == null ? "0" : "1");
                d.put("promote_price", pr == null ? g.get("goods_price") : pr.get("promote_price"));
                shop(d, mId);
                d.put("url", d.get("share_url"));
                boolean collect = false;
                for (Map<String, Object> c : s.findAll("collect", "m_id", mId)) collect |= g.get("goods_id").equals(c.get("goods_id"));
                d.put("is_collect", collect ? "1" : "0");
                d.put("comment_list", CommentModule.latest(g.get("goods_id")));
                List<Map<String, Object>> groups = rows(g.get("price_attr_new_list"));
                d.put("price_attr_list", groups.isEmpty() ? groups : groups.get(0).get("attr_group"));
                List<Map<String, Object>> packs = packages(g.get("goods_id"));
                d.put("package_count", packs.size());
                d.put("package_list", packs);
                return Reply.ok(d);
            }
            case "packageList":
                d.put("cart_num", CartModule.count(mId));
                d.put("package_list", packages(q.param("goods_id")));
                return Reply.ok(d);
            default:
                return Reply.fail("unknown action");
        }
    }

    /** goodsList: sort 1 default, 2 price up, 3 price down, 4 sales; brand_list and sec_g_t_list describe the type/keyword result. */
    private static Reply goodsList(Req q, Map<String, Object> d) {
        State s = State.get();
        String fir = q.param("fir_g_t_id"), sec = q.param("sec_g_t_id"), key = q.param("keywords").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        Set<Object> brands = new LinkedHashSet<>(), types = new LinkedHashSet<>();
        for (Map<String, Object> g : s.table("goods")) {
            if (!fir.isEmpty() && !fir.equals(parent(g)) || !key.isEmpty() && !(g.get("goods_name") + " " + g.get("goods_brief")).contains(key)) continue;
            brands.add(g.get("brand_id"));
            types.add(g.get("goods_type_id"));
            Map<String, Object> it = item(g);
            if ((sec.isEmpty() || sec.equals(g.get("goods_type_id"))) && (q.param("brand_id").isEmpty() || q.param("brand_id").equals(g.get("brand_id")))
                    && !(q.param("is_movie").equals("1") && it.get("is_movie").equals("0"))) list.add(it);
        }
        String sort = q.param("sort");
        if (sort.equals("2") || sort.equals("3")) list.sort(Comparator.comparingDouble(g -> (sort.equals("2") ? 1 : -1) * dbl(g.get("goods_price"))));
        if (sort.equals("4")) list.sort(Comparator.comparingLong(g -> -State.num(g.get("sale"))));
        List<Map<String, Object>> brandList = new ArrayList<>(), typeList = new ArrayList<>();
        for (Object b : brands) if (s.find("brand", "brand_id", b) != null) brandList.add(s.find("brand", "brand_id", b));
        for (Object t : types) {
            Map<String, Object> row = s.find("goods_type", "goods_type_id", t);
            if (row == null) continue;
            Map<String, Object> m = MemberModule.pick(row, "goods_type_name");
            m.put("g_t_id", t);
            typeList.add(m);
        }
        d.put("cart_num", CartModule.count(q.param("m_id")));
        d.put("brand_list", brandList);
        d.put("sec_g_t_list", typeList);
        d.put("goods_list", State.page(list, q.intParam("p", 1), MemberModule.PAGE));
        return Reply.ok(d);
    }

    /** Puts promote_start_time/promote_end_time of the running promotions; returns their goods rows. */
    private static List<Map<String, Object>> promotions(Map<String, Object> d) {
        List<Map<String, Object>> list = new ArrayList<>();
        d.put("promote_start_time", "");
        d.put("promote_end_time", "");
        for (Map<String, Object> pr : State.get().table("promote")) {
            Map<String, Object> g = goods(pr.get("goods_id"));
            if (g == null || promotion(g) != pr) continue;
            if (list.isEmpty()) d.putAll(MemberModule.pick(pr, "promote_start_time", "promote_end_time"));
            Map<String, Object> it = item(g);
            it.put("promote_price", pr.get("promote_price"));
            list.add(it);
        }
        d.put("promote_list", list);
        return list;
    }

    /** The running promotion of the goods (a row of "promote" whose unix-seconds window holds now), or null. */
    static Map<String, Object> promotion(Map<String, Object> g) {
        long now = State.num(State.get().now());
        for (Map<String, Object> pr : State.get().findAll("promote", "goods_id", g.get("goods_id"))) {
            if (State.num(pr.get("promote_start_time")) <= now && now < State.num(pr.get("promote_end_time"))) return pr;
        }
        return null;
    }

    /** Unit price before specs: the promotion's price while one runs, else goods_price. */
    static double price(Map<String, Object> g) {
        Map<String, Object> pr = promotion(g);
        return dbl((pr == null ? g : pr).get(pr == null ? "goods_price" : "promote_price"));
    }

    /**
     * The SKU of a goods: {unit price incl. spec prices, spec text, row holding product_number (the product, or the goods
     * itself when it has no products)}; null when product_id is not one of the goods'.
     */
    static Object[] sku(Map<String, Object> g, String productId) {
        List<Map<String, Object>> products = rows(g.get("product_list"));
        if (products.isEmpty()) return productId.equals("0") ? new Object[]{price(g), "", g} : null;
        Map<String, Object> pr = null;
        for (Map<String, Object> x : products) if (productId.equals(x.get("product_id"))) pr = x;
        if (pr == null) return null;
        List<String> ids = Arrays.asList(String.valueOf(pr.get("goods_attr_id_str")).split("\\|\\|"));
        double price = price(g);
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> group : IndexModule.<Map<String, Object>>rows(g.get("price_attr_new_list"))) {
            for (Map<String, Object> a : IndexModule.<Map<String, Object>>rows(group.get("attr_group"))) {
                if (!ids.contains(String.valueOf(a.get("goods_attr_id")))) continue;
                price += dbl(a.get("attr_price"));
                text.append(text.length() == 0 ? "" : " ").append(group.get("attr_name")).append(':').append(a.get("attr_value"));
            }
        }
        return new Object[]{price, text.toString(), pr};
    }

    /** Packages holding the goods. */
    static List<Map<String, Object>> packages(Object goodsId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pk : State.get().table("package")) if (rows(pk.get("goods")).contains(goodsId)) out.add(pack(pk));
        return out;
    }

    /** A package row as shown: {pack_id, pack_name, pack_price, reduce_price, goods:[{goods_id, goods_logo, goods_name, original_price}]}. */
    static Map<String, Object> pack(Map<String, Object> pk) {
        List<Map<String, Object>> list = new ArrayList<>();
        double sum = 0;
        for (Object id : rows(pk.get("goods"))) {
            Map<String, Object> g = goods(id);
            if (g == null) continue;
            Map<String, Object> m = MemberModule.pick(g, "goods_id", "goods_logo", "goods_name");
            m.put("original_price", g.get("goods_price"));
            sum += dbl(g.get("goods_price"));
            list.add(m);
        }
        Map<String, Object> m = MemberModule.pick(pk, "pack_id", "pack_name", "pack_price");
        m.put("reduce_price", money(Math.max(0, sum - dbl(pk.get("pack_price")))));
        m.put("goods", list);
        return m;
    }

    /** A goods as list screens read it: stored fields plus is_movie and is_postage. */
    static Map<String, Object> item(Map<String, Object> g) {
        Map<String, Object> m = MemberModule.pick(g, "goods_id", "goods_logo", "goods_name", "goods_brief", "goods_price", "sale", "comment_num",
                "goods_type_id", "is_new", "is_hot", "is_best");
        m.put("parent_id", parent(g));
        Map<String, Object> t = State.get().find("goods_type", "goods_type_id", g.get("goods_type_id"));
        m.put("goods_type_name", t == null ? "" : t.get("goods_type_name"));
        m.put("is_movie", String.valueOf(g.get("movie_link")).isEmpty() ? "0" : "1");
        m.put("is_postage", "0".equals(g.get("delivery_fee")) ? "1" : "0");
        return m;
    }

    private static List<Map<String, Object>> items(List<Map<String, Object>> goods) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : goods) out.add(item(g));
        return out;
    }

    /** The first-level type of a goods (the parent of its type). */
    private static Object parent(Map<String, Object> g) {
        Map<String, Object> t = State.get().find("goods_type", "goods_type_id", g.get("goods_type_id"));
        return t == null ? "" : t.get("parent_id");
    }

    static Map<String, Object> goods(Object goodsId) {
        return State.get().find("goods", "goods_id", goodsId);
    }

    /** Puts what every shop detail page carries: the customer-service chat account, the shop phone, the share link and cart_num. */
    static void shop(Map<String, Object> d, String mId) {
        Map<String, Object> cfg = ArticleModule.config();
        d.putAll(MemberModule.pick(cfg, "service_account", "service_head_pic", "share_url"));
        d.put("mobile_order", cfg.get("web_site_tel"));
        d.put("sms_order", cfg.get("web_site_tel"));
        d.put("cart_num", CartModule.count(mId));
    }

    private static Object unread(String mId) {
        Map<String, Object> m = State.get().member(mId);
        return m == null ? "0" : MemberModule.record(m).get("not_read_msg");
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> rows(Object nested) {
        return nested instanceof List ? (List<T>) nested : new ArrayList<T>();
    }

    /** The decimal value of a field ("" or bad -> 0). */
    static double dbl(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}
