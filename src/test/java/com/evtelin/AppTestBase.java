package com.evtelin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.OTPActivity;
import com.evtelin.activity.OTPSuccessActivity;
import com.evtelin.activity.OTPVerification;
import com.evtelin.apiTraking.RestApiStatistics;
import com.evtelin.obtebex_sdk.ObtebexManager;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.utils.Preference;
import com.obtebex.naviginesdk.ObtebexSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the app's job tests: a fresh backend stand-in on loopback for each test, the
 * launcher started as Android would start it, the services the app starts run, and the main
 * looper turned while the app waits for the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected Application app;
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0, new File("stubs/backend"));
        retrofitAnswersOnMainThread();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopAll() throws Exception {
        for (ServiceController<?> service : services) {
            try { service.destroy(); } catch (RuntimeException ignored) { }
        }
        for (ActivityController<?> activity : activities) {
            try { activity.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        backend.stop();
        endProcess();
    }

    /**
     * The end of a test stands for the end of the app's process: Robolectric keeps the app's classes,
     * and so their statics, from one test to the next, where a process starts without them. The
     * services' timers, the navigation SDK, the database and the call statistics go.
     */
    private void endProcess() throws Exception {
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            for (Field field : Class.forName(service.name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == Timer.class) {
                    field.setAccessible(true);
                    if (field.get(null) != null) ((Timer) field.get(null)).cancel();
                    field.set(null, null);
                }
            }
        }
        ObtebexSDK.finish();
        Field manager = ObtebexManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        YotaDataBase.destroyInstance();
        RestApiStatistics.getInstance().getRestApiHitResults().clear();
    }

    /** Turns the main looper until the condition holds (the app's callbacks come on it). */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Turns the main looper for the given time. */
    protected static void turnFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** Restarts the stand-in from an edited copy of office.json, in a folder without its images. */
    protected void restartBackend(UnaryOperator<String> edit) throws IOException {
        backend.stop();
        File data = new File(Files.createTempDirectory("office").toFile(), "office.json");
        String seed = new String(Files.readAllBytes(new File("stubs/backend/office.json").toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), edit.apply(seed).getBytes(StandardCharsets.UTF_8));
        backend = BackendServer.start(0, data);
    }

    /** Points the app at a server under maintenance, which answers 503 to everything; the caller stops it. */
    protected static HttpServer pointAtMaintenanceServer() throws IOException {
        HttpServer maintenance = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        maintenance.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        maintenance.start();
        Preference.setAPPURL("http://127.0.0.1:" + maintenance.getAddress().getPort() + "/");
        return maintenance;
    }

    /** Runs the services the app starts until the settings from the server are stored. */
    protected void waitForSettings() throws Exception {
        waitFor("the settings", () -> {
            runStartedServices();
            return !Preference.getSettings().isEmpty();
        });
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** The user leaves the screen for another app: it pauses, saves its state and stops. */
    protected void toBackground(Activity activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) controller.pause().saveInstanceState(new Bundle()).stop();
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to be started, got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return launch(type, intent);
    }

    /** Runs a service the app asked to start, as Android would. */
    protected <T extends Service> T runService(Class<T> type, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1);
        services.add(controller);
        return controller.get();
    }

    /** Runs every service the app asked to start since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertTrue("service not declared: " + intent, app.getPackageManager().resolveService(intent, 0) != null);
            runService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Signs in through the launcher with the seeded phone (10 digits after the country code) and its SMS code. */
    protected HomeActivity signIn(String digits) throws Exception {
        OTPActivity otp = launch(OTPActivity.class, new Intent(app, OTPActivity.class));
        type(otp, R.id.app_url, backend.getBaseUrl());
        type(otp, R.id.input_user_number, digits);
        ((android.widget.CheckBox) otp.findViewById(R.id.agreement_accept)).setChecked(true);
        click(otp, R.id.continue_button);
        waitFor("the code screen", () -> otp.isFinishing());
        OTPVerification verification = next(otp, OTPVerification.class);
        type(verification, R.id.sms_code, backend.getLastSmsCode("+7" + digits));
        click(verification, R.id.verify_button);
        waitFor("the code check", () -> verification.isFinishing());
        OTPSuccessActivity success = next(verification, OTPSuccessActivity.class);
        click(success, R.id.startWorking);
        return next(success, HomeActivity.class);
    }

    /**
     * Retrofit delivers its callbacks on the main thread only where java.vm.name is "Dalvik", as on a
     * device; it decides once, when its Platform class starts. Under the host JVM it would call the app
     * back on OkHttp's threads, so the class is started here with that name, and the name put back.
     */
    private static void retrofitAnswersOnMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestBase.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The device's network as Android reports it: its type and, on Wi-Fi, the access point's name. */
    protected void connect(int type, String ssid) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(wifi).setSSID(ssid); // WifiInfo.getSSID() quotes it, as on a device
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }
}
