package com.dalrolix.water;

import android.os.Looper;

import com.alibaba.fastjson.TypeReference;
import com.dalrolix.common.ResultOne;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.User;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server (stubs/server) once, and waits for the app's answers on the main looper. */
public abstract class AppTestBase {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null || portOpen()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/WaterServer.java").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        for (int i = 0; i < 300 && !portOpen(); i++) Thread.sleep(100);
    }

    private static boolean portOpen() {
        try (Socket ignored = new Socket("127.0.0.1", 9200)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void resetLogin() {
        AppData.flag = false;
        WaterApp.setUser(null);
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds (an answer has arrived), for at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** A GET or form POST straight to the stand-in server, for setting up and checking its state. */
    public static String server(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9200" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Registers a new account on the server and returns its phone (also its account). */
    public static String registerOnServer(String password) throws Exception {
        String phone = newPhone();
        server("/water-service/user/register?account=" + phone + "&password=" + password + "&username=u" + phone
                + "&phone=" + phone, "");
        return phone;
    }

    /** Logs in on the server as the app does, and makes that user the app's user. */
    public static User loginAs(String account, String password) throws Exception {
        ResultOne<User> result = ResultOne.fromJson(
                server("/water-service/user/login", "account=" + account + "&password=" + password),
                new TypeReference<ResultOne<User>>() {});
        User user = result.getData();
        user.setPassword(password);
        WaterApp.setUser(user);
        AppData.flag = true;
        return user;
    }

    /** Hosts a fragment in a plain FragmentActivity, as a screen that nothing else hosts is shown. */
    public static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Every URL the app opens, query included, as Java's HTTP client hands it to the proxy selector. */
    public static final List<URI> opened = new CopyOnWriteArrayList<>();

    static {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                opened.add(uri);
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }
}
