package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server: serves /index.php/Api/<Module>/<action> of every host on 127.0.0.1,
 * reached through the JVM's HTTP proxy properties; state starts from stubs/server/data/*.json.
 */
public final class StubServer {
    private static StubServer running;
    private static boolean loaded;
    private final Map<String, Module> modules = new HashMap<>();
    private final State state = State.get();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });

    private StubServer() throws IOException {
        // accounts and wallet
        modules.put("RegisterLog", new RegisterLogModule());
        modules.put("Member", new MemberModule());
        modules.put("Check", new CheckModule());
        modules.put("Msg", new MsgModule());
        modules.put("Article", new ArticleModule());
        modules.put("Vip", new VipModule());
        modules.put("Upgrade", new UpgradeModule());
        modules.put("RechargeGold", new RechargeGoldModule());
        modules.put("Pay", new PayModule());
        // the shop: Index, GroupBuy, Auction, Cart, Order, Comment, ExchangeGoods
        modules.put("Index", new IndexModule());
        modules.put("GroupBuy", new GroupBuyModule());
        modules.put("Auction", new AuctionModule());
        modules.put("Cart", new CartModule());
        modules.put("Order", new OrderModule());
        modules.put("Comment", new CommentModule());
        modules.put("ExchangeGoods", new ExchangeGoodsModule());
        // the community: Post
        modules.put("Post", new PostModule());
        if (!loaded) {
            state.load(new File("stubs/server/data"));
            loaded = true;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server once (later calls return the running one) and points the JVM's HTTP proxy at it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(running.port()));
            // SDKs that call out over HTTPS (the Alipay SDK) reach this server too, never the outside
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(running.port()));
        }
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            pool.shutdown();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            if (running == this) running = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        System.err.println("stubserver: " + ex.getRequestMethod() + " " + uri);
        try {
            byte[] body = read(ex.getRequestBody());
            String[] seg = path.split("/");
            if (path.startsWith("/index.php/Api/") && seg.length == 5) {
                String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
                Req req = new Req(host, seg[3], seg[4], uri.getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
                Module m = modules.get(seg[3]);
                String json;
                synchronized (state) {
                    json = (m == null ? Reply.fail("unknown module") : m.handle(seg[4], req)).json();
                }
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/uploads/") && state.upload(path.substring(9)) != null) {
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, type == null ? "application/octet-stream" : type, state.upload(path.substring(9)));
            } else if (path.startsWith("/static/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(8)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", Reply.fail("服务器错误: " + e).json().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour taken from the name's hash. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
