package store;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.*;

/**
 * The stand-in store's catalogue (catalogue.json) and its state in memory. Carts are keyed "c-ID" for a customer and
 * "g-ID" for a guest cart_id; a cart is a map "productId:variationId" -> quantity. Each endpoint method answers in the
 * shape the app's reader of that endpoint expects.
 */
final class Store {
    /** A request's form fields and query parameters. */
    static final class Req extends LinkedHashMap<String, String> {}

    final JsonObject data, set;
    final String root, cur;
    final Map<String, JsonObject> prods = new LinkedHashMap<>(), cats = new LinkedHashMap<>(), coupons = new HashMap<>(), custs = new LinkedHashMap<>();
    final Map<String, Map<String, Integer>> carts = new HashMap<>();
    final Map<String, List<String>> applied = new HashMap<>();
    final Map<String, Map<String, String>> addrs = new HashMap<>();
    final Map<String, Set<String>> wish = new HashMap<>();
    final Map<String, Integer> used = new HashMap<>();
    final List<JsonObject> orders = new ArrayList<>(), reviews = new ArrayList<>();
    final List<String> tokens = new ArrayList<>();
    int seq = 1000, cseq;

    Store(String json, String root) {
        data = new Gson().fromJson(json, JsonObject.class);
        set = data.getAsJsonObject("settings");
        this.root = root;
        cur = s(set, "currency_symbol");
        for (JsonObject c : arr(data, "categories")) cats.put(s(c, "id"), c);
        for (JsonObject p : arr(data, "products")) prods.put(s(p, "id"), p);
        for (JsonObject c : arr(data, "coupons")) coupons.put(s(c, "code").toLowerCase(), c);
        for (JsonObject c : arr(data, "customers")) {
            JsonObject k = newCustomer(s(c, "id"), s(c, "email"), s(c, "first_name"), s(c, "last_name"), s(c, "password"));
            if (c.has("password_sha256")) k.addProperty("hash", s(c, "password_sha256"));
            if (c.has("billing")) {
                Map<String, String> a = new HashMap<>(Map.of("ship_to_same", "true"));
                c.getAsJsonObject("billing").entrySet().forEach(b -> a.put("billing_" + b.getKey(), b.getValue().getAsString()));
                addrs.put("c-" + s(k, "id"), a);
            }
            for (JsonObject pu : arr(c, "purchases")) {
                Map<String, Integer> lines = new LinkedHashMap<>();
                for (JsonObject it : arr(pu, "items")) lines.put(s(it, "product_id") + ":" + (it.has("variation_id") ? s(it, "variation_id") : "0"), (int) d(it, "qty"));
                makeOrder("c-" + s(k, "id"), lines, List.of(), "", 0, s(pu, "payment_method"), s(pu, "status")).addProperty("date", s(pu, "date"));
            }
        }
        for (JsonObject r : arr(data, "reviews")) addReview(s(r, "product_id"), s(r, "author"), s(r, "email"),
                (int) d(r, "rating"), s(r, "content"), s(r, "date"));
    }

    // ---- helpers ----
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static double d(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsDouble() : 0; }
    static boolean b(JsonObject o, String k) { return o.has(k) && o.get(k).getAsBoolean(); }
    static String g(Req f, String k) { return f.getOrDefault(k, "").trim(); }

    static JsonObject o(Object... kv) { return put(new JsonObject(), kv); }
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }
    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); ((Collection<?>) v).forEach(x -> a.add(el(x))); return a; }
        if (v instanceof Map) { JsonObject o = new JsonObject(); ((Map<?, ?>) v).forEach((k, x) -> o.add(k.toString(), el(x))); return o; }
        return new JsonPrimitive(v.toString());
    }
    static List<JsonObject> arr(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }
    static List<String> strs(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsString());
        return l;
    }
    static String f2(double v) { return String.format(Locale.US, "%.2f", v); }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }
    static double num(String v, double def) { try { return Double.parseDouble(v.trim()); } catch (Exception e) { return def; } }
    static int page(Req f) { return Math.max(1, (int) num(g(f, "current_page"), 1)); }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }
    static String sha(String v) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    static <T> List<T> cut(List<T> l, int page, int per) { return l.subList(Math.min(l.size(), (page - 1) * per), Math.min(l.size(), page * per)); }
    String url(String v) { return v.startsWith("/") ? root + v : v; }

    // ---- catalogue ----
    static boolean isVar(JsonObject p) { return s(p, "type").equals("variable"); }
    static boolean onSale(JsonObject x) { return x.has("sale"); }
    static double price(JsonObject x) { return onSale(x) ? d(x, "sale") : d(x, "regular"); }
    static boolean stock(JsonObject x) { return !s(x, "stock").equals("outofstock"); }
    static List<JsonObject> vars(JsonObject p) { return arr(p, "variations"); }
    double minPrice(JsonObject p) { return isVar(p) ? vars(p).stream().mapToDouble(Store::price).min().orElse(0) : price(p); }
    boolean inStock(JsonObject p) { return stock(p) && (!isVar(p) || vars(p).stream().anyMatch(Store::stock)); }
    JsonObject variation(JsonObject p, String vid) { return vars(p).stream().filter(v -> s(v, "id").equals(vid)).findFirst().orElse(null); }
    String uid(Req f) { return custs.containsKey(g(f, "user-id")) ? g(f, "user-id") : null; }
    boolean wished(String uid, String pid) { return wish.getOrDefault(uid, Set.of()).contains(pid); }
    int sales(JsonObject p) {
        return (int) d(p, "sales") + orders.stream().filter(x -> !s(x, "status").equals("failed")).flatMap(x -> arr(x, "items").stream())
                .filter(i -> s(i, "product_id").equals(s(p, "id"))).mapToInt(i -> i.get("qty").getAsInt()).sum();
    }
    double rating(JsonObject p) {
        return reviews.stream().filter(r -> s(r, "product_id").equals(s(p, "id")) && s(r, "comment_approved").equals("1") && !s(r, "rating").isEmpty())
                .mapToDouble(r -> num(s(r, "rating"), 0)).average().orElse(0);
    }

    /** A product card as the listing, home, wishlist and related readers take it (prices as display text). */
    JsonObject card(JsonObject p, String uid) {
        JsonObject c = o("product_id", s(p, "id"), "product_name", s(p, "name"), "product_type", s(p, "type"), "product_image", url(s(p, "img")),
                "currency_symbol", cur, "wishlist", wished(uid, s(p, "id")) ? "yes" : "no", "is_in_stock", inStock(p));
        if (!isVar(p)) {
            put(c, "regular_price", cur + f2(d(p, "regular")), "product_price", cur + f2(price(p)));
            return onSale(p) ? put(c, "sale_price", cur + f2(price(p))) : c;
        }
        DoubleSummaryStatistics now = vars(p).stream().mapToDouble(Store::price).summaryStatistics(),
                rg = vars(p).stream().mapToDouble(v -> d(v, "regular")).summaryStatistics();
        return put(c, "product_price_min", f2(now.getMin()), "product_price_max", f2(now.getMax()), "product_price_min_reg", f2(rg.getMin()),
                "product_price_max_reg", f2(rg.getMax()), "sale", vars(p).stream().anyMatch(Store::onSale), "regular_price", cur + f2(rg.getMin()),
                "product_price", cur + f2(now.getMin()));
    }
    List<JsonObject> cards(List<JsonObject> ps, String uid) { return ps.stream().map(p -> card(p, uid)).toList(); }

    Set<String> tree(String cid) {
        Set<String> ids = new HashSet<>(Set.of(cid));
        children(cid).forEach(c -> ids.addAll(tree(s(c, "id"))));
        return ids;
    }
    List<JsonObject> children(String cid) { return cats.values().stream().filter(c -> s(c, "parent").equals(cid)).toList(); }
    List<JsonObject> topCats() {
        return children("0").stream().map(c -> o("category_id", s(c, "id"), "category_name", s(c, "name"), "category_image", url(s(c, "image")),
                "has_child", !children(s(c, "id")).isEmpty())).toList();
    }

    /** Filters by minprice/maxprice, sorts by order-by and cuts out page current_page, into r. */
    JsonObject listing(List<JsonObject> all, Req f, JsonObject r) {
        String ob = g(f, "order-by");
        Comparator<JsonObject> cmp = switch (ob) {
            case "price", "price-desc" -> Comparator.comparingDouble(this::minPrice);
            case "date" -> Comparator.comparing(p -> s(p, "date"));
            case "popularity" -> Comparator.comparingInt(this::sales);
            case "rating" -> Comparator.comparingDouble(this::rating);
            default -> (a, b) -> 0;
        };
        if (!all.isEmpty()) {
            DoubleSummaryStatistics st = all.stream().mapToDouble(this::minPrice).summaryStatistics();
            r.add("filters", o("pricefilter", o("minprice", f2(Math.floor(st.getMin())), "maxprice", f2(Math.ceil(st.getMax())))));
        }
        double lo = num(g(f, "minprice"), -1), hi = num(g(f, "maxprice"), Double.MAX_VALUE);
        List<JsonObject> ps = all.stream().filter(p -> minPrice(p) >= lo && minPrice(p) <= hi)
                .sorted(ob.equals("price") || ob.equals("menu_order") ? cmp : cmp.reversed()).toList();
        int per = set.get("per_page").getAsInt(), pg = page(f);
        List<JsonObject> got = cut(ps, pg, per);
        return put(r, "status", !got.isEmpty(), "message", !got.isEmpty() ? "success" : pg == 1 ? "No products found" : "No more products", "current_page", pg,
                "products", cards(got, uid(f)), "order-by", set.get("order_by"));
    }

    // ---- start, home, categories, listing, search ----
    /** A guest's cart id that the store no longer holds (an order emptied it) gets a cart_data with status false and no data. */
    JsonObject theme(Req f) {
        JsonObject d = set.getAsJsonObject("theme").deepCopy();
        for (String k : new ArrayList<>(d.keySet())) if (k.endsWith("_image")) d.addProperty(k, url(s(d, k)));
        String k = key(f, "customer_id");
        Map<String, Integer> c = cart(k);
        return o("status", "success", "data", put(d, "name", s(set, "name"), "checkout_webview", set.get("checkout_webview")),
                "cart_data", k != null && k.startsWith("g-") && !carts.containsKey(k) ? o("status", false, "message", "Cart not found")
                        : o("status", !c.isEmpty(), "data", o("items_count", c, "lang", data.get("stores"))));
    }

    JsonObject home(Req f) {
        String uid = uid(f);
        int lim = set.get("home_limit").getAsInt();
        List<JsonObject> banners = arr(data, "banners").stream().map(b -> o("status", s(b, "status"), "link_display", s(b, "link_display"), "link_to",
                s(b, "link_to"),
                "link_idd", s(b, "link_to").equals("website") ? url(s(b, "link_idd")) : s(b, "link_idd"), "banner_url", url(s(b, "image")))).toList();
        Stream<JsonObject> feat = prods.values().stream().filter(p -> b(p, "featured")),
                best = prods.values().stream().sorted(Comparator.comparingInt(this::sales).reversed()),
                fresh = prods.values().stream().sorted(Comparator.comparing((JsonObject p) -> s(p, "date")).reversed());
        return o("status", "success", "data", o("all_categories", o("status", "success", "categories", topCats()),
                "home_page_banners", o("status", banners.isEmpty() ? "disabled" : "enabled", "banner", banners),
                "featured_products", o("status", "enable", "products", cards(feat.limit(lim).toList(), uid)),
                "best_selling_products", o("status", "enable", "products", cards(best.limit(lim).toList(), uid)),
                "new_arrival_products", o("status", "enable", "products", cards(fresh.limit(lim).toList(), uid))));
    }

    JsonObject categories() { return o("status", "success", "data", o("categories", topCats())); }

    JsonObject catProducts(Req f) {
        JsonObject c = cats.get(g(f, "category-id"));
        if (c == null) return o("status", false, "message", "Category not found");
        Set<String> ids = tree(s(c, "id"));
        List<JsonObject> subs = children(s(c, "id")).stream().map(k -> o("term_id", s(k, "id"), "name", s(k, "name"),
                "has_child", !children(s(k, "id")).isEmpty())).toList();
        JsonObject r = listing(prods.values().stream().filter(p -> strs(p, "cats").stream().anyMatch(ids::contains)).toList(), f,
                o("cat_name", s(c, "name"), "subcategories", subs));
        return page(f) == 1 ? put(r, "status", true) : r;
    }

    List<JsonObject> matching(String q) {
        List<String> words = q.isEmpty() ? List.of() : List.of(q.toLowerCase().split("\\s+"));
        return prods.values().stream().filter(p -> !words.isEmpty() && words.stream().allMatch(w -> s(p, "name").toLowerCase().contains(w))).toList();
    }
    JsonObject search(Req f) { return listing(matching(g(f, "search")), f, new JsonObject()); }
    JsonObject suggest(Req f) {
        List<JsonObject> ps = matching(g(f, "search"));
        return o("status", "200ok", "message", ps.isEmpty() ? "No products found" : "success",
                "products", ps.stream().limit(10).map(p -> o("product_id", s(p, "id"), "product_name", s(p, "name"))).toList());
    }

    // ---- product page ----
    JsonObject product(Req f) {
        JsonObject p = prods.get(g(f, "product-id"));
        if (p == null) return o("status", "404", "message", "Product not found");
        JsonObject c = card(p, uid(f));
        List<String> gal = strs(p, "gallery").stream().map(this::url).toList();
        JsonObject d = o("id", s(p, "id"), "name", s(p, "name"), "description", s(p, "desc"), "short_description", s(p, "short"),
                "product-type", s(p, "type"), "currency_symbol", cur, "product_image", url(s(p, "img")), "stock_status", inStock(p) ? "instock" : "outofstock",
                "handler", root + "/product/" + s(p, "id"), "enable-review", s(set.getAsJsonObject("reviews"), "enable-review"), "display_customizer_button", false,
                "enable-qrcode", true, "product-gallery-status", !gal.isEmpty(), "product-gallery", gal, "wishlist", s(c, "wishlist"));
        if (p.has("additional")) d.add("additional", p.get("additional"));
        if (!isVar(p)) return o("status", "200Ok", "message", "success", "product_data",
                put(d, "display_price", f2(price(p)), "display_regular_price", f2(d(p, "regular")), "sale_price", onSale(p) ? f2(price(p)) : ""));
        List<JsonObject> vd = vars(p).stream().map(v -> {
            JsonObject at = new JsonObject();
            v.getAsJsonObject("attrs").entrySet().forEach(e -> at.add("attribute_" + e.getKey(), e.getValue()));
            return o("variation_id", s(v, "id"), "attributes", at, "image", o("url", url(s(v, "img"))), "display_price", f2(price(v)),
                    "display_regular_price", f2(d(v, "regular")), "is_in_stock", stock(v));
        }).toList();
        for (String k : List.of("product_price_min", "product_price_max", "product_price_min_reg", "product_price_max_reg", "sale")) d.add(k, c.get(k));
        return o("status", "200Ok", "message", "success", "product_data", put(d, "display_price", s(c, "product_price_min"),
                "display_regular_price", s(c, "product_price_min_reg"), "sale_price", "", "variation_attr", p.get("attrs"), "variation_data", vd));
    }

    JsonObject linked(Req f, String field, String... keys) {
        JsonObject p = prods.get(g(f, "product-id"));
        List<JsonObject> ps = p == null ? List.of() : strs(p, field).stream().map(prods::get).filter(Objects::nonNull).toList();
        JsonObject r = o("status", !ps.isEmpty(), "message", ps.isEmpty() ? "No products" : "success");
        for (String k : keys) r.add(k, el(cards(ps, uid(f))));
        return r;
    }

    // ---- wishlist ----
    JsonObject toggleWish(Req f) {
        String u = uid(f), pid = g(f, "product-id");
        if (u == null || !prods.containsKey(pid)) return o("status", "error", "message", u == null ? "Please log in first" : "Product not found");
        Set<String> w = wish.computeIfAbsent(u, k -> new LinkedHashSet<>());
        String m = w.remove(pid) ? "Product removed from wishlist" : w.add(pid) ? "Product added to wishlist" : "";
        return o("status", "200ok", "message", m, "trans_message", m);
    }

    JsonObject wishlist(Req f) {
        String u = uid(f);
        if (u == null) return o("status", "error", "message", "Please log in first");
        List<JsonObject> ps = wish.getOrDefault(u, Set.of()).stream().map(prods::get).toList();
        return o("status", "200ok", "message", ps.isEmpty() ? "Your wishlist is empty" : "success", "wishlist", cards(ps, u));
    }

    // ---- cart ----
    /** "c-ID" for a known customer id in field custField, else "g-ID" for a cart_id other than ""/"0"; else null. */
    String key(Req f, String custField) {
        if (custs.containsKey(g(f, custField))) return "c-" + g(f, custField);
        String c = g(f, "cart_id");
        return c.isEmpty() || c.equals("0") || c.equals("null") ? null : "g-" + c;
    }
    String key(Req f) { return key(f, "customer_id"); }
    Map<String, Integer> cart(String k) { return k == null ? Map.of() : carts.getOrDefault(k, Map.of()); }
    List<String> coupons(String k) { return applied.getOrDefault(k, List.of()); }

    JsonObject lineProduct(String line) { return prods.get(line.split(":")[0]); }
    JsonObject lineItem(String line) {
        String vid = line.split(":")[1];
        return vid.equals("0") ? lineProduct(line) : variation(lineProduct(line), vid);
    }
    String lineName(String line) {
        JsonObject p = lineProduct(line), v = lineItem(line);
        return v == p ? s(p, "name") : s(p, "name") + " - " + v.getAsJsonObject("attrs").entrySet().stream()
                .map(e -> s(p.getAsJsonObject("attrs").getAsJsonObject(e.getKey()).getAsJsonObject("data"), e.getValue().getAsString()))
                .collect(Collectors.joining(", "));
    }

    /** {subtotal, discount, tax, shipping, total} of some lines with coupons and a shipping cost. */
    double[] totals(Map<String, Integer> lines, List<String> cps, double ship) {
        double sub = r2(lines.entrySet().stream().mapToDouble(e -> price(lineItem(e.getKey())) * e.getValue()).sum()), disc = 0;
        for (String code : cps) {
            JsonObject cp = coupons.get(code.toLowerCase());
            disc += s(cp, "type").equals("percent") ? r2(sub * d(cp, "amount") / 100) : d(cp, "amount");
        }
        disc = Math.min(disc, sub);
        double tax = r2((sub - disc) * d(set, "tax_rate") / 100);
        return new double[]{sub, disc, tax, ship, r2(sub - disc + tax + ship)};
    }
    double[] totals(String k, String shipId) {
        return totals(cart(k), coupons(k), rates(k).stream().filter(r -> s(r, "id").equals(shipId)).mapToDouble(r -> num(s(r, "final_cost"), 0)).sum());
    }

    JsonObject viewcart(String k) {
        Map<String, Integer> c = cart(k);
        if (c.isEmpty()) return o("status", false, "message", "Your cart is empty");
        List<JsonObject> ps = c.entrySet().stream().map(e -> {
            JsonObject it = lineItem(e.getKey());
            return o("product_id", e.getKey().split(":")[0], "variation_id", e.getKey().split(":")[1], "product_name", lineName(e.getKey()),
                    "quantity", e.getValue(),
                    "currency_symbol", cur, "product_subtotal", f2(price(it) * e.getValue()), "product_image", url(s(it, "img")));
        }).toList();
        double[] t = totals(k, "");
        JsonObject d = o("products", ps, "cart_subtotal", f2(t[0]), "taxes_total", f2(t[2]), "cart_total", f2(t[4]),
                "currency_symbol", cur, "tax_label", s(set, "tax_label"), "items_count", c);
        return o("status", true, "data", put(d, "applied_coupons", coupons(k)));
    }
    JsonObject viewcart(Req f) { return viewcart(key(f)); }

    /** The update/remove/coupon reply: Cartupdate.refreshcart takes cart_data.data as a whole viewcart answer. */
    JsonObject cartReply(boolean ok, String msg, String k) {
        JsonObject r = o("cart_id", o("success", ok, "message", msg));
        return ok ? put(r, "cart_data", o("status", true, "data", viewcart(k))) : r;
    }

    JsonObject addtocart(Req f) {
        JsonObject p = prods.get(g(f, "product_id")), v = p == null || !isVar(p) ? p : variation(p, g(f, "variation_id"));
        int qty = (int) num(g(f, "qty"), 0);
        String err = !g(f, "customer_id").isEmpty() && !custs.containsKey(g(f, "customer_id")) ? "Unknown customer" : p == null ? "Product not found"
                : qty < 1 ? "Quantity must be at least 1" : v == null ? "Please choose the product options"
                : !stock(v) || !inStock(p) ? s(p, "name") + " is out of stock" : null;
        if (err != null) return o("cart_id", o("success", false, "message", err));
        String k = key(f);
        if (k == null) k = "g-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        carts.computeIfAbsent(k, x -> new LinkedHashMap<>()).merge(s(p, "id") + ":" + (v == p ? "0" : s(v, "id")), qty, Integer::sum);
        return o("cart_id", o("success", true, "message", s(p, "name") + " has been added to your cart", "cart_id",
                k.startsWith("g-") ? k.substring(2) : "", "items_count", qty));
    }

    JsonObject updatecart(Req f, boolean remove) {
        String k = key(f), line = g(f, "product_id") + ":" + f.getOrDefault("variation_id", "0");
        int qty = remove ? 0 : (int) num(g(f, "qty"), -1);
        if (!cart(k).containsKey(line) || qty < 0) return cartReply(false, qty < 0 ? "Invalid quantity" : "This item is not in your cart", k);
        if (qty == 0) carts.get(k).remove(line); else carts.get(k).put(line, qty);
        if (cart(k).isEmpty()) empty(k);
        return cartReply(true, qty == 0 ? "Item removed from your cart" : "Cart updated", k);
    }

    JsonObject deletecart(Req f) {
        String k = key(f);
        if (k != null) empty(k);
        return o("cart_id", o("success", k != null, "message", k != null ? "Your cart has been emptied" : "Cart not found"));
    }
    void empty(String k) { carts.remove(k); applied.remove(k); }

    JsonObject coupon(Req f, boolean apply) {
        String k = key(f), code = g(f, "coupon_code");
        boolean has = coupons(k).stream().anyMatch(x -> x.equalsIgnoreCase(code));
        if (!apply) {
            if (has) applied.get(k).removeIf(x -> x.equalsIgnoreCase(code));
            return cartReply(has, has ? "Coupon removed" : "Coupon " + code + " is not applied", k);
        }
        JsonObject cp = coupons.get(code.toLowerCase());
        double sub = totals(cart(k), List.of(), 0)[0];
        String err = sub == 0 ? "Your cart is empty" : cp == null ? "Coupon \"" + code + "\" does not exist" : b(cp, "expired") ? "This coupon has expired"
                : sub < d(cp, "min_spend") ? "The minimum spend for this coupon is " + cur + f2(d(cp, "min_spend")) : null;
        if (err != null) return o("status", false, "message", err);
        if (has) return cartReply(false, "Coupon already applied", k);
        applied.computeIfAbsent(k, x -> new ArrayList<>()).add(s(cp, "code"));
        return cartReply(true, "Coupon applied successfully", k);
    }

    // ---- checkout ----
    Map<String, String> addr(String k) { return addrs.getOrDefault(k, Map.of()); }
    /** The shipping zone of the saved address (the billing one when ship_to_same), or null when the store does not ship there. */
    JsonObject zone(String k) {
        Map<String, String> a = addr(k);
        String pre = "true".equals(a.get("ship_to_same")) ? "billing_" : "shipping_", pc = a.getOrDefault(pre + "postcode", "").trim();
        return arr(data, "shipping_zones").stream().filter(z -> strs(z, "countries").contains(a.getOrDefault(pre + "country", ""))
                && (!z.has("states") || strs(z, "states").contains(a.getOrDefault(pre + "state", "")))
                && (!z.has("postcodes") || strs(z, "postcodes").stream().anyMatch(pc::startsWith))).findFirst().orElse(null);
    }
    boolean needsShipping(String k) { return cart(k).keySet().stream().anyMatch(l -> !b(lineProduct(l), "virtual")); }
    List<JsonObject> rates(String k) {
        JsonObject z = zone(k);
        if (z == null || !needsShipping(k)) return List.of();
        int items = cart(k).values().stream().mapToInt(Integer::intValue).sum();
        double sub = totals(cart(k), List.of(), 0)[0];
        return arr(z, "rates").stream().filter(r -> sub >= d(r, "min_amount")).map(r -> o("id", s(r, "id"), "label", s(r, "label"),
                "final_cost", f2(d(r, "cost") + d(r, "per_item") * items))).toList();
    }
    boolean validShip(String k, String id) { return id.isEmpty() ? !needsShipping(k) : rates(k).stream().anyMatch(r -> s(r, "id").equals(id)); }

    JsonObject savedAddress(Req f) {
        String k = key(f);
        if (k == null) return o("data", o("success", false, "message", "No cart"));
        Map<String, String> a = new HashMap<>(addr(k));
        JsonObject cu = custs.get(k.substring(2));
        if (k.startsWith("c-")) for (String n : List.of("first_name", "last_name", "email")) a.putIfAbsent("billing_" + n, s(cu, n));
        JsonObject bi = new JsonObject(), sh = new JsonObject();
        String sp = "true".equals(a.get("ship_to_same")) ? "billing_" : "shipping_";
        for (String n : List.of("first_name", "last_name", "company", "address_1", "address_2", "city", "postcode", "country", "state", "email", "phone")) {
            bi.addProperty(n, a.getOrDefault("billing_" + n, ""));
            if (!n.equals("email") && !n.equals("phone")) sh.addProperty(n, a.getOrDefault(sp + n, ""));
        }
        return o("data", o("success", true, "countries", data.get("countries"), "user_data_status", !a.isEmpty(), "user_data", o("billing", bi, "shipping", sh)));
    }

    JsonObject saveAddress(Req f) {
        String k = key(f);
        boolean same = "true".equals(g(f, "ship_to_same"));
        String miss = Stream.of("billing_first_name", "billing_email", same ? "billing_address_1" : "shipping_address_1", same ? "billing_city" : "shipping_city",
                same ? "billing_postcode" : "shipping_postcode").filter(n -> g(f, n).isEmpty()).findFirst().orElse(null);
        if (k == null || miss != null) return o("success", false, "message", k == null ? "Your cart is empty" : miss + " is required", "data",
                o("allow_checkout", false, "rates_status", false));
        Map<String, String> a = new HashMap<>(Map.of("ship_to_same", String.valueOf(same)));
        f.forEach((n, v) -> { if (n.startsWith("billing_") || n.startsWith("shipping_")) a.put(n, v); });
        addrs.put(k, a);
        boolean full = !cart(k).isEmpty(), ships = !rates(k).isEmpty(), allow = full && (ships || !needsShipping(k));
        return o("success", true, "message", !full ? "Your cart is empty" : allow ? "Address saved" : "We do not ship to this address",
                "data", o("allow_checkout", allow, "rates_status", allow && ships));
    }

    JsonObject states(Req f) {
        JsonObject st = data.getAsJsonObject("states").getAsJsonObject(g(f, "country"));
        return st == null ? o("status", false, "message", "Unknown country") : o("status", true, "message", "success", "states", st);
    }

    JsonObject shipping(Req f) {
        String k = key(f);
        if (cart(k).isEmpty()) return o("success", false, "message", "Your cart is empty");
        JsonObject rates = new JsonObject();
        rates(k).forEach(r -> rates.add(s(r, "id"), r));
        double[] t = totals(k, "");
        return o("success", true, "data", o("rates_status", rates.size() > 0, "rates", rates, "currency_symbol", cur, "cart_subtotal", f2(t[0]),
                "taxes_total", t[2], "cart_total", f2(t[4]), "tax_label", s(set, "tax_label")));
    }

    JsonObject changeShipping(Req f) {
        String k = key(f), id = g(f, "shipping_id");
        if (cart(k).isEmpty() || !validShip(k, id)) return o("success", false, "message", cart(k).isEmpty() ? "Your cart is empty" : "Invalid shipping method");
        double[] t = totals(k, id);
        JsonObject gw = new JsonObject();
        set.getAsJsonObject("gateways").entrySet().forEach(e -> gw.add(e.getKey(), o("title", s(e.getValue().getAsJsonObject(), "title"))));
        return o("success", true, "data", o("gateways", gw, "currency_symbol", cur, "cart_subtotal", f2(t[0]), "taxes_total", t[2], "shipping_total",
                f2(t[3]), "cart_total", f2(t[4])));
    }

    JsonObject makeOrder(String k, Map<String, Integer> lines, List<String> cps, String ship, double shipCost, String gw, String status) {
        double[] t = totals(lines, cps, shipCost);
        JsonObject ord = o("id", String.valueOf(++seq), "key", "wc_order_" + sha(UUID.randomUUID().toString()).substring(0, 13), "cart", k,
                "customer_id", k.startsWith("c-") ? k.substring(2) : "", "status", status, "date", now(), "subtotal", f2(t[0]), "discount", f2(t[1]),
                "tax", f2(t[2]), "shipping", f2(t[3]), "total", f2(t[4]), "shipping_method", ship, "payment_method", gw, "coupons", cps, "address", addr(k),
                "items", lines.entrySet().stream().map(e -> o("product_id", e.getKey().split(":")[0], "variation_id", e.getKey().split(":")[1],
                        "name", lineName(e.getKey()), "image", url(s(lineItem(e.getKey()), "img")), "qty", e.getValue(),
                        "total", f2(price(lineItem(e.getKey())) * e.getValue()))).toList());
        orders.add(ord);
        return ord;
    }
    JsonObject placeOrder(String k, String ship, String gw, String status) {
        return makeOrder(k, new LinkedHashMap<>(cart(k)), new ArrayList<>(coupons(k)), ship, totals(k, ship)[3], gw, status);
    }

    JsonObject checkout(Req f) {
        String k = key(f), gw = g(f, "payment_method"), ship = g(f, "shipping_method");
        JsonObject gate = set.getAsJsonObject("gateways").getAsJsonObject(gw);
        String err = cart(k).isEmpty() ? "Your cart is empty" : addr(k).isEmpty() ? "Please enter your address" : gate == null ? "Unknown payment method"
                : !validShip(k, ship) ? "Invalid shipping method" : null;
        if (err != null) return o("success", false, "message", err);
        JsonObject ord = placeOrder(k, ship, gw, s(gate, "status"));
        ord.addProperty("delivery_date", g(f, "e_deliverydate"));
        String id = s(ord, "id");
        JsonObject r = o("success", true, "orderid", id, "payment_response", o("result", "success", "redirect",
                root + "/order-received/" + id + "?key=" + s(ord, "key")));
        if (gw.equals("payumoney")) return put(r, "message", "Order " + id + " created, awaiting payment", "payudata", set.get("payu"));
        empty(k);
        return put(r, "message", "Your order #" + id + " has been placed");
    }

    JsonObject findOrder(String id) { return orders.stream().filter(x -> s(x, "id").equals(id)).findFirst().orElse(null); }

    JsonObject orderStatus(Req f) {
        JsonObject ord = findOrder(g(f, "order_id"));
        if (ord == null || !s(ord, "cart").equals(key(f))) return o("success", false, "message", "Order not found");
        boolean paid = g(f, "order_status").equals("success");
        put(ord, "status", paid ? "processing" : "failed", "transaction_id", g(f, "transaction_id"));
        if (paid) empty(key(f));
        return o("success", true, "message", paid ? "Payment received" : "Payment failed", "order_status", s(ord, "status"));
    }

    JsonObject webviewUrl(Req f) {
        String k = key(f, "user_id");
        return cart(k).isEmpty() ? o("status", "false", "message", "Your cart is empty") : o("status", "true", "redirect_url", root + "/checkout-page?cart=" + k);
    }
    /** The web checkout page's pay button: the cart becomes a paid order; the app then calls empty_paypal_cart. */
    JsonObject payWeb(String k) {
        List<JsonObject> rs = rates(k);
        return cart(k).isEmpty() ? null : placeOrder(k, rs.isEmpty() ? "" : s(rs.get(0), "id"), "paypal", "processing");
    }
    JsonObject clearCart(Req f) {
        String k = key(f);
        if (k != null) empty(k);
        return o("success", k != null, "message", k != null ? "Cart emptied" : "Cart not found");
    }

    // ---- orders, downloads ----
    List<JsonObject> ordersOf(String uid) {
        List<JsonObject> l = new ArrayList<>(orders.stream().filter(x -> uid != null && s(x, "customer_id").equals(uid)).toList());
        Collections.reverse(l);
        return l;
    }
    static int qty(JsonObject ord) { return arr(ord, "items").stream().mapToInt(i -> i.get("qty").getAsInt()).sum(); }

    JsonObject orderList(Req f) {
        List<JsonObject> got = cut(ordersOf(uid(f)), page(f), set.get("orders_per_page").getAsInt());
        if (got.isEmpty()) return o("status", "error", "message", uid(f) == null ? "Please log in first" : page(f) == 1 ? "No orders yet" : "No more orders");
        return o("status", "200ok", "message", "success", "orders", got.stream().map(x -> o("order-number", s(x, "id"), "order-date", s(x, "date"),
                "order-status", s(x, "status"), "order-total", s(x, "total"), "currency", cur, "total-items", String.valueOf(qty(x)))).toList());
    }

    JsonObject orderDetails(Req f) {
        JsonObject x = findOrder(g(f, "order-id"));
        if (x == null || uid(f) == null || !s(x, "customer_id").equals(uid(f))) return o("status", "error", "message", "Order not found");
        return o("status", "200ok", "message", "success", "orders-data", o("currency_symbol", cur, "order-items", arr(x, "items").stream()
                .map(i -> o("product-id", s(i, "product_id"), "item-name", s(i, "name"),
                        "item-image", s(i, "image"), "item-total", s(i, "total"), "item-qty", s(i, "qty"))).toList()));
    }

    /** Downloads are granted by an order that is not pending, failed or cancelled. */
    boolean grants(JsonObject ord) { return !List.of("pending", "failed", "cancelled").contains(s(ord, "status")); }
    /** Each {order, product, download} that the orders grant. */
    List<JsonObject[]> purchases(List<JsonObject> ords) {
        List<JsonObject[]> l = new ArrayList<>();
        for (JsonObject x : ords) if (grants(x)) for (JsonObject it : arr(x, "items"))
            for (JsonObject dl : arr(prods.get(s(it, "product_id")), "downloads")) l.add(new JsonObject[]{x, prods.get(s(it, "product_id")), dl});
        return l;
    }
    JsonObject[] purchase(String orderKey, String did) {
        return purchases(orders).stream().filter(a -> s(a[0], "key").equals(orderKey) && s(a[2], "id").equals(did)).findFirst().orElse(null);
    }
    String fileUrl(JsonObject[] a) { return root + "/files/" + s(a[0], "key") + "/" + s(a[2], "id") + "/" + s(a[2], "file"); }
    /** Downloads left, or -1 for no limit. */
    int left(JsonObject[] a) {
        return a[1].has("download_limit") ? Math.max(0, (int) d(a[1], "download_limit") - used.getOrDefault(s(a[0], "key") + "/" + s(a[2], "id"), 0)) : -1;
    }

    JsonObject downloads(Req f) {
        if (uid(f) == null) return o("data", o("order", o("status", "error", "message", "Please log in first")));
        return o("data", o("order", o("status", "success", "data", purchases(ordersOf(uid(f))).stream().map(a -> o("download_id", s(a[2], "id"),
                "download_name", s(a[2], "name"), "download_url", fileUrl(a), "file", o("name", s(a[2], "file"), "file", fileUrl(a)), "product_id", s(a[1], "id"),
                "product_name", s(a[1], "name"), "order_id", s(a[0], "id"), "order_key", s(a[0], "key"), "downloads_remaining", left(a) < 0 ? "" : String.valueOf(left(a)),
                "access_expires", d(a[1], "download_expiry_days") > 0 ? s(a[0], "date").substring(0, 10) + " +" + (int) d(a[1], "download_expiry_days") + " days" : null))
                .toList())));
    }

    JsonObject downloadLink(Req f) {
        JsonObject[] a = purchase(g(f, "order_key"), g(f, "download_id"));
        if (a == null || !s(a[1], "id").equals(g(f, "product_id")) || left(a) == 0)
            return o("data", o("status", false, "message", a == null ? "Download not found" : "No downloads remaining"));
        used.merge(s(a[0], "key") + "/" + s(a[2], "id"), 1, Integer::sum);
        return o("data", o("status", true, "download_url", fileUrl(a)));
    }

    // ---- account ----
    JsonObject byEmail(String email) { return custs.values().stream().filter(c -> s(c, "email").equalsIgnoreCase(email.trim())).findFirst().orElse(null); }
    JsonObject newCustomer(String id, String email, String first, String last, String password) {
        if (id.isEmpty()) id = String.valueOf(cseq + 1);
        cseq = Math.max(cseq, Integer.parseInt(id));
        JsonObject c = o("id", id, "email", email, "first_name", first, "last_name", last, "user_name", email.replaceAll("@.*", ""),
                "hash", sha(password), "token", sha(UUID.randomUUID().toString()));
        custs.put(id, c);
        return c;
    }

    /** The login/register/social_login answer; a guest cart_id sent along joins the customer's cart. */
    JsonObject session(JsonObject c, Req f, String msg) {
        Req r = new Req();
        r.put("cart_id", g(f, "cart_id"));
        String g = key(r, ""), k = "c-" + s(c, "id");
        if (g != null && carts.containsKey(g)) carts.remove(g).forEach((l, q) -> carts.computeIfAbsent(k, x -> new LinkedHashMap<>()).merge(l, q, Integer::sum));
        if (g != null && applied.containsKey(g)) applied.computeIfAbsent(k, x -> new ArrayList<>()).addAll(applied.remove(g));
        if (g != null && addrs.containsKey(g)) addrs.putIfAbsent(k, addrs.remove(g));
        return o("status", "success", "message", msg, "data", o("customer_id", s(c, "id"), "hash_key", s(c, "token"), "email", s(c, "email"),
                "first_name", s(c, "first_name"), "last_name", s(c, "last_name"), "name", (s(c, "first_name") + " " + s(c, "last_name")).trim()));
    }

    JsonObject login(Req f) {
        JsonObject c = byEmail(g(f, "email"));
        if (c == null || !s(c, "hash").equals(sha(f.getOrDefault("password", "")))) return o("status", "error", "message", "Invalid email or password");
        return session(c, f, "Login successful");
    }

    static boolean email(String e) { return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    JsonObject register(Req f) {
        String e = g(f, "email");
        String err = !email(e) ? "Please enter a valid email address"
                : g(f, "password").isEmpty() || g(f, "firstname").isEmpty() ? "Please fill in all required fields"
                : byEmail(e) != null ? "An account is already registered with your email address" : null;
        if (err != null) return o("status", "error", "message", err);
        return session(newCustomer("", e, g(f, "firstname"), g(f, "lastname"), f.get("password")), f, "Registration successful");
    }

    JsonObject socialLogin(Req f) {
        String e = g(f, "email");
        if (!email(e)) return o("status", "error", "message", "A valid email is required");
        JsonObject c = byEmail(e);
        if (c != null) return session(c, f, "Login successful");
        String first = g(f, "firstname").isEmpty() ? g(f, "first_name").isEmpty() ? g(f, "name") : g(f, "first_name") : g(f, "firstname");
        return session(newCustomer("", e, first, g(f, "lastname").isEmpty() ? g(f, "last_name") : g(f, "lastname"), UUID.randomUUID().toString()), f,
                "Account created");
    }

    JsonObject forgot(Req f) {
        JsonObject c = byEmail(g(f, "email"));
        return o("data", o("customer", !email(g(f, "email")) ? o("status", "error", "message", "Please enter a valid email address")
                : c == null ? o("status", "error", "message", "There is no account with that email address")
                : o("status", "success", "message", "A password reset link has been sent to your email address")));
    }

    JsonObject profile(Req f) {
        JsonObject c = custs.get(g(f, "user-id"));
        return o("data", c == null ? o("status", "error", "message", "Customer not found") : o("status", "success", "customer",
                o("email", s(c, "email"), "first_name", s(c, "first_name"), "last_name", s(c, "last_name"), "user_name", s(c, "user_name"))));
    }

    JsonObject updateProfile(Req f) {
        JsonObject c = custs.get(g(f, "user-id")), other = byEmail(g(f, "email"));
        String e = g(f, "email"), np = f.getOrDefault("new_password", "");
        String err = c == null ? "Customer not found" : !e.isEmpty() && !email(e) ? "Please enter a valid email address"
                : other != null && other != c ? "This email address is already registered"
                : np.isEmpty() ? null : !s(c, "hash").equals(sha(f.getOrDefault("oldpassword", ""))) ? "Your current password is incorrect"
                : !np.equals(f.get("confirm_password")) ? "New passwords do not match" : null;
        if (err != null) return o("data", o("customer", o("status", "error", "message", err)));
        for (String[] m : new String[][]{{"firstname", "first_name"}, {"lastname", "last_name"}, {"email", "email"}, {"user_name", "user_name"}})
            if (!g(f, m[0]).isEmpty()) c.addProperty(m[1], g(f, m[0]));
        if (!np.isEmpty()) c.addProperty("hash", sha(np));
        return o("data", o("customer", o("status", "success", "message", np.isEmpty() ? "Profile updated" : "Profile and password updated")));
    }

    // ---- reviews ----
    boolean bought(String uid, String pid) {
        return ordersOf(uid).stream().filter(this::grants).anyMatch(x -> arr(x, "items").stream().anyMatch(i -> s(i, "product_id").equals(pid)));
    }

    JsonObject fetchReviews(Req f) {
        String pid = g(f, "product-id");
        if (!prods.containsKey(pid)) return o("status", "404", "message", "Product not found");
        JsonObject d = set.getAsJsonObject("reviews").deepCopy();
        d.remove("rule");
        return o("status", "200Ok", "message", "success", "product_data", put(d, "customer-bought", bought(uid(f), pid), "review-data", reviews.stream()
                .filter(r -> s(r, "product_id").equals(pid) && s(r, "comment_approved").equals("1"))
                .map(r -> { JsonObject x = r.deepCopy(); x.remove("email"); return x; }).toList()));
    }

    /** Stores a review; by the data file's rule, one with a star rating is approved at once, one without waits for moderation. */
    boolean addReview(String pid, String name, String email, int rating, String text, String date) {
        reviews.add(o("comment_ID", String.valueOf(reviews.size() + 1), "product_id", pid, "comment_author", name, "email", email, "rating",
                rating > 0 ? String.valueOf(rating) : "",
                "comment_content", text, "comment_date", date, "comment_approved", rating > 0 ? "1" : "0"));
        return rating > 0;
    }

    JsonObject addReview(Req f) {
        String pid = g(f, "product-id"), text = g(f, "message"), cid = g(f, "customer_id");
        JsonObject rv = set.getAsJsonObject("reviews"), c = custs.get(cid);
        int rating = (int) num(g(f, "rating"), 0);
        String name = c != null ? (s(c, "first_name") + " " + s(c, "last_name")).trim() : g(f, "name"), mail = c != null ? s(c, "email") : g(f, "email");
        String err = !prods.containsKey(pid) ? "Product not found" : !s(rv, "enable-review").equals("yes") ? "Reviews are disabled"
                : text.isEmpty() ? "Please write a review"
                : rating < 0 || rating > 5 ? "Rating must be between 1 and 5"
                : s(rv, "enable-star-review-required").equals("yes") && rating == 0 ? "Please choose a rating"
                : c == null && s(rv, "review_logged_in").equals("1") ? "Please log in to review"
                : s(rv, "only-verified-review").equals("yes") && !bought(c == null ? null : cid, pid) ? "Only verified buyers may review"
                : name.isEmpty() || mail.isEmpty() ? "Name and email are required" : null;
        if (err != null) return o("status", "error", "message", err);
        boolean ok = addReview(pid, name, mail, rating, text, now());
        return o("status", "200ok", "message", ok ? "Your review has been published" : "Your review is awaiting approval");
    }

    // ---- notifications, token ----
    JsonObject notifications() {
        return o("status", "200ok", "message", "success", "data", arr(data, "notifications").stream().map(n -> put(n.deepCopy(), "image", url(s(n, "image")),
                "link_to_data", s(n, "link_to").equals("website") ? url(s(n, "link_to_data")) : s(n, "link_to_data"))).toList());
    }

    JsonObject saveToken(Req f) {
        String t = g(f, "token-id");
        if (!t.isEmpty() && !tokens.contains(t)) tokens.add(t);
        return o("success", !t.isEmpty(), "message", t.isEmpty() ? "Token missing" : "Token saved");
    }
}
