package it.rds.rdsnext.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * The host's part, for the start and the screen tests (Robolectric is the app's host here): it
 * starts the stand-in server and points the app at it, hands each service start that Robolectric
 * only records to the real service, and runs the main looper while background callbacks arrive.
 */
public final class AppHost {
    private static final long STEP_MILLIS = 50;

    private static final Map<String, Service> services = new HashMap<>();
    private static Application servicesApp;
    private static int startId;

    private AppHost() {
    }

    /** Starts the stand-in server on a free loopback port and sets rds.api.host and rds.covers.host to it. */
    public static ApiServer startServer() throws IOException {
        ApiServer server = ApiServer.start(0);
        System.setProperty("rds.api.host", server.getBaseUrl());
        System.setProperty("rds.covers.host", server.getBaseUrl());
        return server;
    }

    /**
     * Destroys the services still running, as the end of the host's process would, so that none
     * plays on into the next test, then stops the stand-in server.
     */
    public static void stopServer() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
        ApiServer.stop();
        System.clearProperty("rds.api.host");
        System.clearProperty("rds.covers.host");
    }

    /**
     * Hands each recorded start to the real service, created once per class and kept while it
     * runs, as the system does; a recorded stop destroys it.
     */
    public static void drainServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesApp != app) {
            services.clear();
            servicesApp = app;
        }
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            service(className(app, intent)).onStartCommand(intent, 0, ++startId);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            Service stopped = services.remove(className(app, intent));
            if (stopped != null) {
                stopped.onDestroy();
            }
        }
    }

    /** The class that intent names, or else the one Android resolves it to. */
    private static String className(Application app, Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
    }

    private static Service service(String className) {
        Service service = services.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(className, service);
        }
        return service;
    }

    /**
     * Lets the app run until done says so or millis of real time have passed: services get their
     * starts, and the main looper's clock moves with real time, so that what is posted for later
     * and what background threads post both run. Returns done's last answer.
     */
    public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            drainServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            drainServices();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(STEP_MILLIS);
        }
    }

    public static void run(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }

    /** The body of a GET of url, with that user's token when authToken isn't null. */
    public static String get(String url, String authToken) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (authToken != null) {
            connection.setRequestProperty("Authorization", "Bearer " + authToken);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts shown under root, in reading order (top to bottom, then left to right). */
    public static List<String> visibleTexts(View root) {
        List<TextView> views = new ArrayList<>();
        collectTexts(root, views);
        views.sort((a, b) -> {
            int[] pa = new int[2];
            int[] pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? pa[1] - pb[1] : pa[0] - pb[0];
        });
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static void collectTexts(View view, List<TextView> views) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            views.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
