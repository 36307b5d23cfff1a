package com.garvinex.library.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.garvinex.library.model.UpgradeInfo;
import com.garvinex.library.preference.VersionPreference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The upgrade strategy of UpgradeHelper.check against the installed versionCode (1, from the
 * manifest) and the ignored version, with the upgrade answer served on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeHelperTest {

    private Context context;
    private HttpServer server;
    private volatile String answer;
    private volatile long answeredAt;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/upgrade/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
                answeredAt = System.currentTimeMillis();
            }
        });
        server.start();
        System.setProperty("countdown.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("countdown.server");
        server.stop(0);
    }

    // The result check(byType) reports for an offer, or null when it reports nothing
    private Integer check(String type, int version) throws InterruptedException {
        answer = "{\"version\":" + version + ",\"desc\":\"new\",\"url\":\"http://127.0.0.1/app.apk\",\"type\":\"" + type + "\"}";
        answeredAt = 0;
        final Integer[] result = {null};
        UpgradeHelper.check(context, true, new UpgradeHelper.CheckListener() {
            @Override
            public void onResult(int code, UpgradeInfo info) {
                result[0] = code;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < deadline
                && (answeredAt == 0 || System.currentTimeMillis() < answeredAt + 1000)) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void ignoreOffersANewerVersionUnlessItIsTheIgnoredOne() throws InterruptedException {
        assertEquals(Integer.valueOf(1), check("IGNORE", 2));
        assertEquals(Integer.valueOf(0), check("IGNORE", 1));
        VersionPreference.get(context).setIgnoredVersion(2);
        assertNull(check("IGNORE", 2));
        assertEquals(Integer.valueOf(1), check("IGNORE", 3));
    }
}
