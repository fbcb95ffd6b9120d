package com.tordetix.xiaobumall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.tordetix.xiaobumall.frame.interact.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import stubserver.ShopServer;

/**
 * Base of the app's tests: the stand-in shop server on a free port of this machine, with the
 * app's NetWork setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = new ShopServer(0, "stubs/stubserver");
            System.setProperty(NetWork.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
        }
    }

    /** The app's requests go back to the shop server after a test that sent them elsewhere. */
    @After
    public void serverBack() {
        System.setProperty(NetWork.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
    }

    /**
     * Sends the app's requests to a server on this machine that answers each with the status and
     * no body, and keeps each request's query (null without one) in the list.
     */
    protected static void answering(final int status, final List<String> queries) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        http.start();
        System.setProperty(NetWork.SERVER_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
    }

    /** FileProvider keeps each authority's roots in a static cache: a new test has new folders. */
    @Before
    public void freshFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    protected static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }
}
