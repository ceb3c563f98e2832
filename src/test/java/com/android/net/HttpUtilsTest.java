package com.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.io.DownloadUtils;
import com.android.io.OnDownloadListener;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private String result;
    private String failure;
    private final OnHttpListener listener = new OnHttpListener() {
        @Override
        public void onHttpSucceed(Response response, String string) {
            result = string;
        }

        @Override
        public void onHttpFailure(Request request, String exception) {
            failure = exception;
        }
    };

    private void await() throws InterruptedException {
        for (int i = 0; i < 200 && result == null && failure == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsFieldsAndFilesAndDeliversTheReply() throws Exception {
        final String[] body = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body[0] = exchange.getRequestMethod() + " " + out.toString("UTF-8");
            byte[] reply = "{\"code\":\"200\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream os = exchange.getResponseBody();
            os.write(reply);
            os.close();
        });
        server.start();
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write("file-content".getBytes(StandardCharsets.UTF_8));
            fos.close();
            RequestParameter parameter = new RequestParameter();
            parameter.addParameter("m_id", "12");
            parameter.addParameter("empty", (String) null);
            parameter.addParameter("upload", file);
            HttpUtils.getInstance().post("http://127.0.0.1:" + server.getAddress().getPort() + "/x",
                    parameter, listener);
            await();
            assertEquals("{\"code\":\"200\"}", result);
            assertTrue(body[0].startsWith("POST "));
            assertTrue(body[0].contains("name=\"m_id\"") && body[0].contains("12"));
            assertTrue(body[0].contains("name=\"empty\""));
            assertTrue(body[0].contains("filename=\"note.txt\"") && body[0].contains("file-content"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void reportsAFailedConnection() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id", "1");
        HttpUtils.getInstance().post("http://127.0.0.1:" + port + "/x", parameter, listener);
        await();
        assertNotNull(failure);
    }

    @Test
    public void deliversBareRequestsAndNon2xxReplies() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            RequestParameter empty = new RequestParameter();
            empty.addParameter("m_id", "1");
            empty.getStringParameter().clear();
            HttpUtils.getInstance().get(base + "/x", empty, listener);
            await();
            assertEquals("GET /x", result);
            result = null;
            HttpUtils.getInstance().post(base + "/y", new RequestParameter(), listener);
            await();
            assertEquals("POST /y", result);
            result = null;
            HttpUtils.getInstance().get(base + "/missing", null, listener);
            await();
            assertTrue(failure, failure.contains("code=404"));
            failure = null;
            RequestParameter parameter = new RequestParameter();
            parameter.addParameter("m_id", "1");
            HttpUtils.getInstance().post(base + "/missing", parameter, listener);
            await();
            assertTrue(failure, failure.contains("code=404"));
            failure = null;
            new DownloadUtils().download(base + "/missing", "missing.jpg", new OnDownloadListener() {
                public void onDownloading(long total, long downloading) {
                }

                public void onDownloadSucceed(File file) {
                    result = file.getName();
                }

                public void onDownloadFailure(String error) {
                    failure = error;
                }
            });
            await();
            assertTrue(failure, failure.contains("code=404"));
        } finally {
            server.stop(0);
        }
    }
}
