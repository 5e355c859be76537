package com.mivorio.dev86290.app252483;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubhost.StubHosts;

/**
 * The host's part that Robolectric leaves out: it resolves started service intents through the
 * manifest, creates each service once (shared with Robolectric's real bindings), delivers
 * onStartCommand, runs IntentService workers and AsyncTasks to the end, and gives every MediaPlayer
 * data source a duration. Tests and the start command call start() first and pump() after each step.
 */
final class Host {
    /** The duration the stand-in decoder reports for every data source, in milliseconds. */
    static final int DURATION = 90000;

    private static final AtomicInteger RUNNING = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static int startId;

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stub hosts and hooks the media player, the AsyncTask executor and service binding. */
    static void start() throws Exception {
        StubHosts.start();
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            RUNNING.incrementAndGet();
            POOL.execute(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
    }

    /** Runs the app until the main looper, the started services and the background work are idle. */
    static void pump() throws Exception {
        for (int round = 0; round < 400; round++) {
            boolean busy = step();
            for (Object record : records().values().toArray()) {
                Service service = (Service) get(record, "service");
                if (service instanceof IntentService) {
                    Looper looper = (Looper) get(service, IntentService.class, "mServiceLooper");
                    if (!shadowOf(looper).isIdle()) {
                        shadowOf(looper).idle();
                        busy = true;
                    }
                }
                // As Android does, a service that stopped itself and has no bindings is destroyed.
                if (service != null && shadowOf(service).isStoppedBySelf() && ((Set<?>) get(record, "connections")).isEmpty()) {
                    service.onDestroy();
                    records().values().remove(record);
                    busy = true;
                }
            }
            if (RUNNING.get() > 0) {
                Thread.sleep(20);
                busy = true;
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    /** Idles the main looper and delivers the started service intents, leaving background work running. */
    static boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        boolean delivered = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            deliver(intent);
            delivered = true;
        }
        return delivered;
    }

    /** The running instance of a service, created as Android would when it is first started or bound. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T service(Class<T> type) throws Exception {
        ComponentName name = new ComponentName(app(), type);
        Object record = records().get(name);
        if (record == null) {
            Class<?> recordType = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord");
            Constructor<?> constructor = recordType.getDeclaredConstructor(ComponentName.class);
            constructor.setAccessible(true);
            record = constructor.newInstance(name);
            Method create = recordType.getDeclaredMethod("create");
            create.setAccessible(true);
            create.invoke(record);
            records().put(name, record);
        }
        // A binding made a moment ago creates its service on the main looper.
        if (get(record, "service") == null) shadowOf(Looper.getMainLooper()).idle();
        return (T) get(record, "service");
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) throws Exception {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            if (info == null) throw new IllegalStateException("No service in the manifest for " + intent);
            name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        Service service = service((Class<? extends Service>) Class.forName(name.getClassName()));
        service.onStartCommand(intent, 0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> records() throws Exception {
        Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
        Object bound = get(instrumentation, "realBoundServices");
        return (Map<ComponentName, Object>) get(bound, "records");
    }

    private static Object get(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                return get(target, type, name);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object get(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
