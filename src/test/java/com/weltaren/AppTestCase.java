package com.weltaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.google.gson.Gson;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.utils.GsonUtils;
import com.tencent.mmkv.MMKV;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the tests: the stand-in server on a free loopback port (its data reset before
 * each test; it is the object store's endpoint too), and small helpers to wait for the server's
 * replies and to read toasts.
 */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Keeps the stand-in server out of Robolectric's sandboxes, so every sandbox talks to the one server. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver").build();
        }
    }

    @Before
    public void startServer() {
        if (System.getProperty("weltaren.baseUrl") == null) {
            int port = StandInServer.start(0);
            System.setProperty("weltaren.baseUrl", "http://127.0.0.1:" + port + "/api/");
            System.setProperty("weltaren.ossEndpoint", "http://127.0.0.1:" + port);
        }
        StandInServer.reset();
    }

    @After
    public void dropEventBus() throws Exception {
        controllers.clear();
        // activities a test left open must not receive the next test's events
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            showVideo();
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Like waitUntil, but lets the clock run in 50 ms steps (timers, typing, delayed posts). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            showVideo();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Stands in for the screen, which Robolectric does not draw: the player that is preparing gets
     * a surface for its video, and a prepared one is told that its first frame shows.
     */
    private static void showVideo() {
        Jzvd player = Jzvd.CURRENT_JZVD;
        if (player == null || player.textureView == null) return;
        TextureView view = player.textureView;
        if (player.state == Jzvd.STATE_PREPARING && view.getSurfaceTexture() == null) {
            SurfaceTexture texture = new SurfaceTexture(0);
            view.setSurfaceTexture(texture);
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        } else if (player.state == Jzvd.STATE_PREPARED) {
            MediaPlayer engine = ((JZMediaSystem) player.mediaInterface).mediaPlayer;
            if (engine != null) shadowOf(engine).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in on the server as a seeded phone and keeps the user as the app does after login. */
    protected static UserInfo signIn(String phone) {
        String json = post("userLogin", "phone=" + phone + "&password=123456");
        UserInfo user = new Gson().fromJson(new Gson().fromJson(json, com.google.gson.JsonObject.class).get("data"), UserInfo.class);
        AppHolder.getInstance().setUserInfo(user);
        MMKV.defaultMMKV().encode("com.weltaren_sp_cache_user_info", GsonUtils.getInstance().toJson(user));
        return user;
    }

    /** A direct call to the stand-in server, to check what it holds. */
    protected static String post(String name, String form) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("weltaren.baseUrl") + name))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form)).build();
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Closes a launched activity as Android does, so its timers and event subscriptions end. */
    protected static void close(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The activity the given one started last, created and resumed. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        view.performClick();
        idle();
    }
}
