package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import libs.nwork.Hwj_HttpUtils;
import libs.utils.Hwj_AbSharedUtil;

import stubserver.StubServer;
import ydv.ints.Hwb_SplashAct;

/**
 * Runs the app's own code against one stand-in server for the whole test JVM; the setting that
 * points the app at it is set before any app class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Started once per JVM on a free port (0) and shared by every test class.
     */
    protected static final StubServer server;

    static {
        try {
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // This property is set in the static block, before any app class reads it, so the app
        // talks to this server.
        System.setProperty("fjtljy.server", "http://localhost:" + server.port());
    }

    /** The app keeps its models in singletons; each test starts with none. */
    @Before
    public void resetSingletons() throws Exception {
        for (String name : new String[]{"libs.model.Hwh_UserModel", "libs.model.Hwh_MessageModel",
                "libs.model.Hwh_PayModel", "libs.nwork.Hwj_HttpUtils", "libs.nwork.Hwj_PicManager"}) {
            // Each listed class must keep a static field named mInstance; renaming it breaks every
            // test here.
            java.lang.reflect.Field f = Class.forName(name).getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The RongIMClient singleton is cleared as well, so a client from one test does not reach
        // the next.
        java.lang.reflect.Field rong = Class.forName("io.rong.imlib.RongIMClient").getDeclaredField("sInstance");
        rong.setAccessible(true);
        rong.set(null, null);
    }

    /** A call to the stand-in, as the test's own client; form is key, value, ... (none: a GET). */
    protected static String call(String path, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/api/v1/" + path).openConnection();
        if (token != null) c.setRequestProperty("Authentication", token);
        if (form.length > 0) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) s.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            c.setDoOutput(true);
            c.getOutputStream().write(s.toString().getBytes("UTF-8"));
        }
        // Any non-2xx answer makes getInputStream throw, which fails the test.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** A session token of the stand-in for uid, whose password is the default. */
    protected static String token(String uid) throws Exception {
        return field(call("user/login", null, "name", uid, "password", "YOUR_DEFAULT_PASSWORD"), "token");
    }

    /** Starts the app from the splash with uid and pwd stored, as after an earlier login; returns the screen it opens. */
    protected static Activity logIn(String uid, String pwd) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Hwj_AbSharedUtil.putBoolean(ctx, "RuleMark", true);
        Hwj_AbSharedUtil.putString(ctx, "Self_UserID", uid);
        Hwj_AbSharedUtil.putString(ctx, "InfoPwd", pwd);
        return next(Robolectric.buildActivity(Hwb_SplashAct.class).setup().get());
    }

    /** The last fragment of that type that act holds. */
    protected static Fragment frag(Activity act, Class<?> type) {
        // Returns null when none matches; with several matches, the last in the manager's list
        // wins.
        Fragment found = null;
        for (Fragment f : ((FragmentActivity) act).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = f;
        }
        return found;
    }

    /** The string value of key in a JSON answer. */
    protected static String field(String json, String key) {
        // key goes into the regex unquoted, so it must be a plain name. Only string values match,
        // and the first occurrence wins, however deeply nested.
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /**
     * Runs the main looper, its clock included, while the stand-in answers, until done is true.
     * The clock waits for the app's requests in flight, as on a quick network, so a busy machine
     * does not make the app's timers overtake its answers.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        java.lang.reflect.Field client = client();
        // Up to 300 rounds of at least 100 ms of looper time, about 30 s of app time before timing
        // out.
        for (int i = 0; i < 300; i++) {
            // The client is read anew each round because loseNetwork may have replaced it.
            Dispatcher calls = ((OkHttpClient) client.get(Hwj_HttpUtils.getmInstance())).dispatcher();
            // Waits up to 250 × 20 ms = 5 s of real time for running requests before the clock
            // moves on.
            for (int j = 0; j < 250 && calls.runningCallsCount() > 0; j++) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the activity that act starts, and starts it as the system would. */
    protected static Activity next(final Activity act) throws Exception {
        final Intent[] started = new Intent[1];
        // Intents without a component, such as the permission request, are passed over.
        waitFor(() -> (started[0] = shadowOf(act).getNextStartedActivity()) != null && started[0].getComponent() != null);
        // The started intent is passed along so the new activity sees its extras.
        return Robolectric.buildActivity(classOf(started[0]), started[0]).setup().get();
    }

    /**
     * volatile because the interceptor reads it on network threads while tests write it on the
     * test thread.
     */
    private static volatile String lost;

    /** From now on the app's requests whose path ends with path fail as on a lost network; null: none fail. */
    protected static void loseNetwork(String path) throws Exception {
        lost = path;
        java.lang.reflect.Field client = client();
        OkHttpClient app = (OkHttpClient) client.get(Hwj_HttpUtils.getmInstance());
        // Each call adds another interceptor to a rebuilt client. All of them read the same field,
        // so the latest path applies.
        client.set(Hwj_HttpUtils.getmInstance(), app.newBuilder().addInterceptor(chain -> {
            String p = lost;
            if (p != null && chain.request().url().encodedPath().endsWith(p)) throw new java.io.IOException("network lost");
            return chain.proceed(chain.request());
        }).build());
    }

    /** The field that holds the app's OkHttp client. */
    private static java.lang.reflect.Field client() throws Exception {
        java.lang.reflect.Field client = Hwj_HttpUtils.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        return client;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
