/*
 * Base class for Robolectric tests. It runs one MockWebServer, shared across tests through static
 * fields, that answers each request from a per-test override map or else from files under
 * stubs/server/data, and records every request for assertions. setUpDevice resets that shared
 * state and the app's statics before each test; stopDevice closes opened screens and the watchdog
 * after it. The helpers drive the app as the host would: typing and clicking on screens, running
 * started IntentServices synchronously, advancing the main looper, running scheduled timer tasks
 * on demand, and reading or writing private fields by reflection.
 */
package com.qualatra.android.player.music2;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import com.cydeno.GlobalFuns;
import com.qualatra.android.player.music2.activities.MainActivity;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.synchronizer.Synchronizer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app on an RK3288 board with storage and granted permissions, and the
 * content server answered by a MockWebServer that serves the stand-in server's sample data
 * (stubs/server/data) unless a test sets its own answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Started once in the static block below and never shut down here. Its port changes between
     * runs, which is why sample JSON has {port} replaced.
     */
    protected static final MockWebServer SERVER = new MockWebServer();
    /**
     * Per-test overrides keyed by method, a space and the encoded path without query, e.g. GET
     * /files/music2.json. It is a concurrent map because the dispatcher reads it on server
     * threads.
     */
    protected static final Map<String, MockResponse> ANSWERS = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order. It is appended from server threads while tests read it,
     * hence a copy-on-write list; it is cleared before each test.
     */
    protected static final List<RecordedRequest> REQUESTS = new CopyOnWriteArrayList<>();
    /**
     * A relative path, so it resolves against the directory the tests run in.
     */
    private static final File SAMPLE = new File("stubs/server/data");

    static {
        // The dispatcher records first, then answers, so a request shows in REQUESTS even if
        // building its answer fails. An override always wins over the sample data.
        SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                REQUESTS.add(request);
                MockResponse answer = ANSWERS.get(request.getMethod() + " " + request.getRequestUrl().encodedPath());
                return answer != null ? answer : sample(request);
            }
        });
        try {
            // A static initializer cannot throw checked exceptions, so a start failure is rethrown
            // unchecked; the class then fails to load and every subclass test errors.
            SERVER.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Both properties get the server root with a trailing slash. They are set while the class
        // loads, before any test method runs.
        System.setProperty("com.qualatra.player.services.url", SERVER.url("/").toString());
        System.setProperty("com.qualatra.player.updates.url", SERVER.url("/").toString());
    }

    /**
     * The application of the current test, cast to ConfigurationUtil and set anew in each
     * setUpDevice.
     */
    protected ConfigurationUtil app;

    @Before
    public void setUpDevice() throws Exception {
        // Shared static state is cleared first, so answers, requests and logs from an earlier test
        // never satisfy this test's assertions.
        ANSWERS.clear();
        REQUESTS.clear();
        ShadowLog.clear();
        app = (ConfigurationUtil) RuntimeEnvironment.getApplication();
        // Grants every permission the package requests, so the app's permission checks pass.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The base folder's file system reports 1<<20 = 1,048,576 blocks in total, with 524,288
        // each free and available, so free-space checks see half the storage free.
        ShadowStatFs.registerStats(ConfigurationUtil.getBaseFolder(), 1 << 20, 1 << 19, 1 << 19);
        // Every media source reports a duration of 2000 ms and no preparation delay, so any path
        // can be prepared without real media files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // These statics survive between tests, so the board identifier is set again and
        // Synchronizer's instance field is cleared to null, dropping whatever an earlier test left
        // there.
        setStatic(GlobalFuns.class, "SYSTEM_VERSION", "RK3288");
        setStatic(Synchronizer.class, "instance", null);
        // IS_RUNNING starts false in every test; tests that need it true set it themselves.
        ConfigurationUtil.IS_RUNNING = false;
    }

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Opens a screen; it is stopped after the test, as its timers would act in later tests. */
    protected <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // fully shown.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Screens, timers and the watchdog feeder left running would act in later tests. */
    @After
    public void stopDevice() {
        // Screens are closed in opening order through pause, stop and destroy, the lifecycle order
        // after resume.
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (Throwable ignored) {
                // a screen that never got its content cannot stop cleanly; its timers are gone anyway
            }
        }
        // Called in every test, whether or not the test started the watchdog feeder.
        app.stopWatchdog();
    }

    /** Like the stand-in server: device and playlist JSON for POSTs, files for GETs, 200 for the rest. */
    private static MockResponse sample(RecordedRequest request) {
        // The encoded path, without its query string, decides which sample applies.
        String path = request.getRequestUrl().encodedPath();
        try {
            // Both fields carry the current time as dd/MM/yyyy HH:mm:ss, built per request, so the
            // device always sees the server's clock as now.
            if (path.startsWith("/api/v2/devices/update-info/")) {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                return json("{\"lastUpdate\":\"" + format.format(new Date()) + "\",\"systemDate\":\"" + format.format(new Date()) + "\"}");
            }
            // A POST to /api/v2/devices/1001 maps to devices/1001.json under SAMPLE, while a GET
            // of /files/player.apk maps to files/player.apk.
            File file = new File(SAMPLE, request.getMethod().equals("POST") ? path.substring("/api/v2/".length()) + ".json" : path.substring(1));
            // With no such file, a GET answers 404, and any other method, such as PUT or POST,
            // answers 200 with an empty body.
            if (!file.isFile()) {
                return new MockResponse().setResponseCode(request.getMethod().equals("GET") ? 404 : 200);
            }
            String name = file.getName();
            // JSON files go through sampleJson so their {port} markers become this server's port.
            // The path passed is relative to SAMPLE, e.g. devices/1001.json.
            if (name.endsWith(".json")) {
                return json(sampleJson(file.getPath().substring(SAMPLE.getPath().length() + 1)));
            }
            // The content type comes from the file extension, with application/octet-stream for
            // anything not listed.
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg"
                    : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            // The ETag is the file length in quotes, e.g. "2048" for 2048 bytes, so it changes
            // only when the size does. The whole file is read into the body.
            return new MockResponse().setHeader("Content-Type", type).setHeader("ETag", "\"" + file.length() + "\"")
                    .setBody(new okio.Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            // A read failure becomes a 500 answer instead of an exception on the dispatcher
            // thread.
            return new MockResponse().setResponseCode(500);
        }
    }

    /** A file of the sample data, with this server's port in its URLs. */
    protected static String sampleJson(String path) throws IOException {
        // The file is read as UTF-8 and every {port} is replaced, so on port 50123 a URL written
        // with localhost:{port} becomes localhost:50123.
        return new String(Files.readAllBytes(new File(SAMPLE, path).toPath()), StandardCharsets.UTF_8).replace("{port}", String.valueOf(SERVER.getPort()));
    }

    protected static MockResponse json(String body) {
        // Used both for sample JSON and for the answers tests set themselves.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    protected static void answer(String methodAndPath, MockResponse response) {
        // Replaces any earlier answer for the same key. The key has no query string, so one answer
        // covers every query on that path, and the same MockResponse is served to each matching
        // request.
        ANSWERS.put(methodAndPath, response);
    }

    protected static List<String> requests(String methodAndPathStart) {
        // Each request is rendered as method, path with query, and UTF-8 body, separated by
        // spaces, then matched by prefix. The body buffer is cloned, so reading it leaves the
        // recorded request intact for later calls.
        return REQUESTS.stream().map(r -> r.getMethod() + " " + r.getPath() + " " + r.getBody().clone().readUtf8())
                .filter(r -> r.startsWith(methodAndPathStart)).collect(Collectors.toList());
    }

    protected static String logs(String tag) {
        // Messages of one tag are joined by newlines, so contains() finds text inside any single
        // message.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    /** The setup screen with a device number typed and saved. */
    protected MainActivity setupWithDevice(String number) {
        // The screen stays open and tracked, so stopDevice closes it after the test.
        MainActivity setup = open(MainActivity.class);
        ((EditText) setup.findViewById(R.id.etSpeakerCode)).setText(number);
        setup.findViewById(R.id.saveButton).performClick();
        return setup;
    }

    /** Device 1001 saved and synchronized, as after its first sync. */
    protected void synchronizeDevice() throws Exception {
        // Clicking synchronize only queues services. They are run next, and then the main looper
        // runs the tasks already due.
        setupWithDevice("1001").findViewById(R.id.synchronizeButton).performClick();
        runStartedServices();
        idle(0);
        // Activities started during synchronization are discarded, so later nextStarted checks see
        // only what happens afterwards.
        shadowOf(app).clearNextStartedActivities();
    }

    /** The host's part: each service the app started handles its intent, here and now. */
    protected void runStartedServices() throws Exception {
        // Pops started services one at a time until none is left; a service started while another
        // is being handled is picked up by the same loop.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            handle(type, intent);
        }
    }

    protected static void handle(Class<? extends IntentService> type, Intent intent) throws Exception {
        // Only create runs on the service, not onStartCommand, so IntentService's own worker
        // thread never starts and the intent is handled on the calling thread.
        onHandleIntent(Robolectric.buildService(type, intent).create().get(), intent);
    }

    protected static void onHandleIntent(IntentService service, Intent intent) throws Exception {
        // onHandleIntent is protected on IntentService, so it is looked up there and opened by
        // reflection; invoke dispatches to the subclass override. An exception from the service
        // arrives wrapped in InvocationTargetException.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }

    /** What the app broadcast so far; the feeder adds to the list from its own thread. */
    protected List<Intent> broadcasts() {
        while (true) {
            try {
                // Copying walks the shadow's list while the feeder may be appending to it, so the
                // copy is retried until one pass completes.
                return new ArrayList<>(shadowOf(app).getBroadcastIntents());
            } catch (ConcurrentModificationException busy) {
                // read again
            }
        }
    }

    /** The values of the board's watchdog broadcasts: 1 start, 2 kick, 0 stop. */
    protected List<Integer> watchdog() {
        // An intent without the val extra shows as -1.
        return broadcasts().stream().filter(i -> "android.intent.action.watchdog".equals(i.getAction()))
                .map(i -> i.getIntExtra("val", -1)).collect(Collectors.toList());
    }

    protected static void idle(double seconds) {
        // Seconds become milliseconds by truncation, e.g. 1.5 gives 1500 ms. The looper's clock
        // advances by that much and runs every task that falls due; idle(0) runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Lets background threads work, keeping the main looper going, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fifteen seconds of wall time from the call. The condition is checked
        // before each sleep, so one that already holds returns at once without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails the test with the message timed out instead of waiting forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Main-looper tasks due now run between polls, so work that background threads post to
            // the main thread can complete.
            idle(0);
        }
    }

    /** The installed app signed with one key, and the package at the update path signed with another (or the same). */
    protected String signUpdate(String installedKey, String updateKey) {
        // The installed package's signatures are replaced in the shadow package manager, so
        // signature comparisons see installedKey.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(installedKey)};
        PackageInfo update = new PackageInfo();
        update.packageName = app.getPackageName();
        update.signatures = new Signature[]{new Signature(updateKey)};
        // The update path is the base folder plus /update.apk, made absolute; tests compare it
        // with the path in the install command.
        String apk = new File(ConfigurationUtil.getBaseFolder() + "/update.apk").getAbsolutePath();
        // From now on, an archive lookup of that path returns the prepared info signed with
        // updateKey, whether or not a file exists there.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, update);
        return apk;
    }

    protected static Intent nextStarted(Activity activity) {
        // Pops the next started activity, so repeated calls walk through them in order and return
        // null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs now, on a thread of its own as the executor would, the task that the app scheduled on the executor held in that field. */
    protected static void runTimerNow(Object owner, String field) throws Exception {
        // The field is looked up on owner's class or its superclasses.
        Object executor = read(owner, field);
        // If the field does not hold the executor itself, its field e is read instead and must
        // hold it; otherwise the cast below throws ClassCastException.
        if (!(executor instanceof ScheduledThreadPoolExecutor)) {
            executor = read(executor, "e");
        }
        BlockingQueue<Runnable> queue = ((ScheduledThreadPoolExecutor) executor).getQueue();
        for (Runnable task : queue) {
            // remove returns false if the executor's own thread took the task meanwhile, so each
            // task runs at most once here; a removed task no longer waits for its delay.
            if (queue.remove(task)) {
                // Each task runs to completion on a new thread before the next starts, so code
                // that checks whether it is on the main thread behaves as it would under the
                // executor.
                Thread timer = new Thread(task);
                timer.start();
                timer.join();
            }
        }
    }

    protected static Object read(Object owner, String name) throws Exception {
        // Reads an instance field by name, private or inherited, without checking its type.
        return field(owner.getClass(), name).get(owner);
    }

    protected static void write(Object owner, String name, Object value) throws Exception {
        // The value must match the field's type, or IllegalArgumentException is thrown; primitive
        // fields take boxed values.
        field(owner.getClass(), name).set(owner, value);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // A null owner selects the static field. A static final field cannot be set this way and
        // throws IllegalAccessException.
        field(type, name).set(null, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks from the given class up to Object, so private fields declared in a superclass are
        // found. The first match wins, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
