/*
 * StoreServer: a stand-in for the store's server (the "mobiconnect" API under /wp-json/mobiconnect/), written from
 * the app's requests (Ced_MageNative_Network/GetDataService, the viewmodel classes) and from the code that reads each
 * answer (the activities and adapters). Every endpoint is computed from the request, the catalogue
 * (stubs/catalogue.json, or the file named by the system property store.data) and the state kept in memory (Store).
 * It also serves what its answers point to: /img/NAME-RRGGBB.png (a solid-colour PNG), /checkout-page (the web
 * checkout, whose script calls window.Android.ContinueShopping), /order-received/ID, /files/KEY/ID/NAME (downloads),
 * /product/ID and /page/NAME.
 */
package store;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;
import static store.Store.*;

/**
 * Serves every request through one handler on a four-thread daemon pool. Query fields and, for
 * POST, body fields are merged into one form, with body fields winning on a shared key. The path
 * then picks one of four answers: the JSON API dispatch, a cached generated PNG, a purchase
 * download, or an HTML page. Each API call, download lookup and page build runs while holding the
 * Store's monitor, and the checkout_webview and review setters take the same lock. An unknown API
 * route gives a 404 JSON error, and any exception gives a 500 carrying the exception's text.
 */
public final class StoreServer {
    static final String BASE = "/wp-json/mobiconnect/", JS = "Android";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    private StoreServer(HttpServer http, ExecutorService pool, Store store) { this.http = http; this.pool = pool; this.store = store; }

    /** Starts on 127.0.0.1:port (0 = a free port), with the catalogue read from store.data or stubs/catalogue.json. */
    public static StoreServer start(int port) {
        try {
            Path data = Paths.get(System.getProperty("store.data", "stubs/catalogue.json"));
            if (!Files.exists(data) && Files.exists(Paths.get("catalogue.json"))) data = Paths.get("catalogue.json");
            HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "store-server"); t.setDaemon(true); return t; });
            StoreServer s = new StoreServer(h, pool, new Store(new String(Files.readAllBytes(data), UTF_8), "http://127.0.0.1:" + h.getAddress().getPort()));
            h.createContext("/", s::handle);
            h.setExecutor(pool);
            h.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + BASE; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Turns the theme's checkout_webview on or off (the data file has it off). */
    public void setCheckoutWebview(boolean on) { synchronized (store) { store.set.addProperty("checkout_webview", on); } }

    /** Sets one of the store's review settings (enable-star-review-required, only-verified-review, review_logged_in, ...). */
    public void setReviewSetting(String key, String value) { synchronized (store) { store.set.getAsJsonObject("reviews").addProperty(key, value); } }

    public static void main(String[] args) throws InterruptedException {
        StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    JsonElement api(String p, Req f) {
        Store s = store;
        return switch (p) {
            case "get_theme_setting" -> s.theme(f);
            case "get_homepage_details" -> s.home(f);
            case "category/get_main_categories" -> s.categories();
            case "get_all_cat_products" -> s.catProducts(f);
            case "getsearchedproducts" -> s.search(f);
            case "autosuggestions" -> s.suggest(f);
            case "get_single_product" -> s.product(f);
            case "fetchrelatedproducts" -> s.linked(f, "related", "related_products");
            case "fetchcrosssell" -> s.linked(f, "cross_sell", "cross_sell_products");
            // Ced_ProductView reads the up-sell answer under cross_sell_products.
            case "fetchupsell" -> s.linked(f, "upsell", "cross_sell_products", "upsell_products");
            case "set_user_wishlist" -> s.toggleWish(f);
            case "fetch_user_wishlist" -> s.wishlist(f);
            case "checkout/addtocart" -> s.addtocart(f);
            case "checkout/viewcart" -> s.viewcart(f);
            case "checkout/updatecart" -> s.updatecart(f, false);
            case "checkout/removecart" -> s.updatecart(f, true);
            case "checkout/deletecart" -> s.deletecart(f);
            case "checkout/applycoupon" -> s.coupon(f, true);
            case "checkout/removecoupon" -> s.coupon(f, false);
            case "checkout/getsavedaddress" -> s.savedAddress(f);
            case "checkout/saveuseraddress" -> s.saveAddress(f);
            case "checkout/fetchstates" -> s.states(f);
            case "checkout/checkoutdetailpage" -> s.shipping(f);
            case "checkout/changeshipping" -> s.changeShipping(f);
            case "checkout/processcheckout" -> s.checkout(f);
            case "checkout/orderstatus" -> s.orderStatus(f);
            case "checkout/webview_redirect" -> s.webviewUrl(f);
            case "checkout/empty_paypal_cart" -> s.clearCart(f);
            case "fetch_user_orderslist" -> s.orderList(f);
            case "fetch_user_ordersdetails" -> s.orderDetails(f);
            case "fetch_downloadables" -> s.downloads(f);
            case "getdownloadlink" -> s.downloadLink(f);
            case "customer_account/login" -> s.login(f);
            case "customer_account/register" -> s.register(f);
            case "customer_account/social_login" -> s.socialLogin(f);
            case "customer_account/forgotPassword" -> s.forgot(f);
            case "customer_account/fetch_userprofile" -> s.profile(f);
            case "customer_account/updateProfile" -> s.updateProfile(f);
            case "customer_account/savetokenid" -> s.saveToken(f);
            case "customer_account/notificationcenter" -> s.notifications();
            case "fetchproductreview" -> s.fetchReviews(f);
            case "productreview" -> s.addReview(f);
            case "all_languages" -> s.data.get("stores");
            default -> null;
        };
    }

    static Req form(String q) {
        Req m = new Req();
        if (q != null) for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req f = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) f.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            if (path.startsWith(BASE)) {
                JsonElement r;
                synchronized (store) { r = api(path.substring(BASE.length()), f); }
                if (r == null) send(ex, 404, "application/json", GSON.toJson(o("status", "error", "message", "No route " + path)));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", pngs.computeIfAbsent(path, StoreServer::png));
            } else if (path.startsWith("/files/")) {
                String[] p = path.split("/");
                JsonObject[] pu;
                synchronized (store) { pu = p.length >= 5 ? store.purchase(p[2], p[3]) : null; }
                if (pu == null) send(ex, 404, "text/plain", "No such download");
                else {
                    ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + s(pu[2], "file") + "\"");
                    send(ex, 200, "application/octet-stream", s(pu[2], "content"));
                }
            } else {
                String html;
                synchronized (store) { html = page(path, f); }
                if (html == null) send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1></body></html>");
                else send(ex, 200, "text/html; charset=utf-8", html);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** A solid-colour PNG; the colour is the name's last "-RRGGBB" part, or else drawn from its hash. */
    static byte[] png(String path) {
        String n = path.substring(5, path.length() - 4);
        String hex = n.substring(n.lastIndexOf('-') + 1);
        int rgb = hex.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(hex, 16) : n.hashCode() & 0xffffff;
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, rgb);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** The script calls the JavaScript interface that Ced_Payment_Webview registers (Ced_WebAppInterface, as "Android"). */
    static String tell(String msg) { return "<script>window.onload=function(){if(window." + JS + ")" + JS + ".ContinueShopping(\"" + msg + "\");};</script>"; }

    static String rows(JsonObject o, String items, String name, String qty) {
        return arr(o, items).stream().map(e -> "<li>" + esc(s(e, name)) + " &times; " + s(e, qty) + "</li>").collect(Collectors.joining("", "<ul>", "</ul>"));
    }

    String page(String path, Req f) {
        Store st = store;
        String k = f.getOrDefault("cart", ""), q = "?cart=" + URLEncoder.encode(k, UTF_8), cancel = "Cancelled Redirecting to Cart";
        String[] p = path.split("/");
        if (path.equals("/checkout-page")) {
            JsonObject c = st.viewcart(k), d = c.getAsJsonObject("data");
            return d == null ? html("Checkout", "<p>Your cart is empty.</p>" + tell(cancel)) : html("Checkout", rows(d, "products", "product_name", "quantity")
                    + "<p>Total: " + esc(st.cur + s(d, "cart_total")) + "</p><form method=\"post\" action=\"/checkout-page/pay" + q
                    + "\"><button id=\"pay\">Pay now</button></form><p><a id=\"cancel\" href=\"/checkout-page/cancel" + q + "\">Cancel</a></p>");
        }
        if (path.equals("/checkout-page/pay")) {
            JsonObject ord = st.payWeb(k);
            return ord == null ? html("Checkout", "<p>Your cart is empty.</p>" + tell(cancel))
                    : html("Payment received", "<p>Your order #" + s(ord, "id") + " has been paid.</p>" + tell("Continue Shopping"));
        }
        if (path.equals("/checkout-page/cancel")) return html("Payment cancelled", "<p>Returning to your cart.</p>" + tell(cancel));
        JsonObject ord = p.length == 3 && p[1].equals("order-received") ? st.findOrder(p[2]) : null,
                pg = p.length == 3 && p[1].equals("page") ? st.data.getAsJsonObject("pages").getAsJsonObject(p[2]) : null;
        if (ord != null && s(ord, "key").equals(f.get("key")))
            return html("Order #" + s(ord, "id"), "<p>Status: " + s(ord, "status") + "</p>" + rows(ord, "items", "name",
                    "qty") + "<p>Total: " + esc(st.cur + s(ord, "total")) + "</p>");
        JsonObject pr = p.length == 3 && p[1].equals("product") ? st.prods.get(p[2]) : null;
        if (pr != null) return html(s(pr, "name"), "<p>" + esc(st.cur + f2(st.minPrice(pr))) + "</p>" + s(pr, "desc"));
        return pg == null ? null : html(s(pg, "title"), s(pg, "body"));
    }
}
