/*
 * Runs the app inside Robolectric as an interactive host driven from standard input. The JUnit
 * runner only sets up the Android environment; run() then loops until a quit command. Each pass
 * moves the main looper forward by the wall time elapsed since the last pass. hostWork() then
 * launches what the app started, prints what leaves the app, and plays the media and web
 * callbacks, and only after that is one command read and handed to execute(). The field current
 * holds the foreground activity that commands and hostWork act on. services, workers, seen and
 * playing carry host state from one pass to the next.
 */
package com.qualatra.android.player.music2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.qualatra.android.player.music2.util.ConfigurationUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app here (not a test): it plays the Android host under Robolectric. It starts
 * MainActivity and every activity and service the app starts, keeps the main looper in step with
 * real time, stands in for the media and web engines, prints what the app sends outside itself,
 * and reads commands from standard input (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Used twice: as the duration every media source reports, and as the wall time after which
     * hostWork fires a VideoView's completion listener.
     */
    private static final long MEDIA_MILLIS = 5000;

    /**
     * One Service instance per class, created on the first start and reused for every later start
     * of that class.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * A single-thread executor per service class, so the intents sent to one IntentService are
     * handled one at a time in the order they were started.
     */
    private final Map<Class<?>, ExecutorService> workers = new HashMap<>();
    /**
     * Alarms, VideoViews and WebViews already handled, so each is reported or driven only once; a
     * view that gets a new path or URL later is not driven again.
     */
    private final Set<Object> seen = new HashSet<>();
    /**
     * The wall-clock time at which each VideoView was prepared, kept until its completion fires.
     */
    private final Map<VideoView, Long> playing = new HashMap<>();
    /**
     * Set by the first launch in run(); execute and hostWork call current.get() on every pass, so
     * both depend on that launch having succeeded.
     */
    private ActivityController<? extends Activity> current;
    private Application app;
    /**
     * Index into Robolectric's broadcast list; the list keeps growing, so only entries at or past
     * this index are new.
     */
    private int broadcastsSeen;

    public static void main(String[] args) {
        // Going through JUnitCore lets the Robolectric runner build the Android environment before
        // run() starts.
        JUnitCore.runClasses(Launcher.class);
        // Needed because the service executors' threads are not daemons and would otherwise keep
        // the JVM alive; the exit code is 0 whatever the outcome.
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        // Sends the app's Log output to standard output, alongside the HOST lines and command
        // echoes.
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        // Reads every permission the manifest requests, so that all of them can be granted before
        // the first activity starts.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // Every media source reports a duration of MEDIA_MILLIS, 5000 ms, and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) MEDIA_MILLIS, 0));
        // Registers stats for the base folder of 1,048,576 total blocks with 524,288 free and
        // available, so space checks see half the storage free.
        ShadowStatFs.registerStats(ConfigurationUtil.getBaseFolder(), 1 << 20, 1 << 19, 1 << 19);
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // Reads lines on their own thread so that the main loop never blocks on input and can keep
        // the looper running.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    // put blocks only if the queue is full, which an unbounded LinkedBlockingQueue
                    // never is.
                    commands.put(line.trim());
                }
            } catch (Exception ignored) {
            }
            // End of input or a read error always ends in quit, so closing standard input shuts
            // the host down.
            commands.add("quit");
        });
        // A daemon thread, so a reader still waiting on input does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // The first activity is the activities.MainActivity class under the app's package name.
        launch(new Intent(app, Class.forName(app.getPackageName() + ".activities.MainActivity")));
        long waitUntil = 0;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // Moves the looper forward by the real time since the last pass, so app timers run at
            // about wall-clock speed; for example, a 120 ms pass advances 120 ms.
            idle(now - last);
            last = now;
            hostWork();
            // During a wait, no commands are read, but the looper and hostWork keep running every
            // 50 ms.
            if (now < waitUntil) {
                Thread.sleep(50);
                continue;
            }
            // The 50 ms poll keeps the loop turning when no input arrives; blank lines are
            // skipped.
            String command = commands.poll(50, TimeUnit.MILLISECONDS);
            if (command == null || command.isEmpty()) {
                continue;
            }
            if (command.equals("quit")) {
                System.out.println("> quit");
                return;
            }
            if (command.startsWith("wait ")) {
                // The argument is in seconds and may have a fraction: "wait 2.5" sets waitUntil to
                // now + 2500.
                waitUntil = now + (long) (Double.parseDouble(command.substring(5)) * 1000);
                System.out.println("> " + command);
                continue;
            }
            try {
                // Each command is echoed with its result; exceptions are printed as an error line
                // instead of ending the loop.
                System.out.println("> " + command + ": " + execute(command));
            } catch (Exception e) {
                System.out.println("> " + command + ": error " + e);
            }
        }
    }

    private void idle(long millis) {
        try {
            // At least 1 ms is idled even when no time has passed. Anything thrown by app code on
            // the looper goes to crash, so the loop survives it.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(millis, 1)));
        } catch (Throwable t) {
            crash(t);
        }
    }

    /** An exception out of the app on the main thread goes to its default handler, as on a device. */
    private static void crash(Throwable t) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), t);
        } else {
            t.printStackTrace();
        }
    }

    /**
     * Runs a user action and returns "ok". A RuntimeException goes to the default handler and
     * comes back as "crashed: ..." in the command's result; Errors are not caught here and reach
     * the catch in run().
     */
    private static String perform(Runnable action) {
        try {
            action.run();
            return "ok";
        } catch (RuntimeException e) {
            crash(e);
            return "crashed: " + e;
        }
    }

    private String execute(String command) throws Exception {
        // At most three parts, so in "type name some text" the typed text keeps its spaces.
        String[] parts = command.split(" ", 3);
        Activity activity = current.get();
        switch (parts[0]) {
            case "type":
                ((TextView) find(activity, parts[1])).setText(parts.length > 2 ? parts[2] : "");
                return "ok";
            case "click":
                // The rest after "click " is taken whole, so a view found by its text may contain
                // spaces.
                View view = find(activity, command.substring(6));
                if (view == null) {
                    return "no view " + command.substring(6);
                }
                return perform(view::performClick);
            case "touch":
                // The touch lands at the center of the decor view, with DOWN and UP at the same
                // point and UP 50 ms later in event time.
                View decor = activity.getWindow().getDecorView();
                float x = decor.getWidth() / 2f;
                float y = decor.getHeight() / 2f;
                long time = SystemClock.uptimeMillis();
                return perform(() -> {
                    activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                    activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
                });
            case "start":
                // Resolves the bare class name; a class that is not an Activity is treated as a
                // service.
                Class<?> component = findComponent(parts[1]);
                Intent intent = new Intent(app, component);
                if (Activity.class.isAssignableFrom(component)) {
                    launch(intent);
                } else {
                    startService(intent);
                }
                return "ok";
            case "screen":
                return screen(activity);
            default:
                return "unknown command";
        }
    }

    private Class<?> findComponent(String simpleName) throws Exception {
        // The subpackages are tried in this order, and the first class that loads wins.
        for (String pkg : new String[]{".activities.", ".services.", ".synchronizer."}) {
            try {
                return Class.forName(app.getPackageName() + pkg + simpleName);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(simpleName);
    }

    private View find(Activity activity, String name) {
        // First tries the name as a resource id entry; getIdentifier returns 0 when no such id
        // exists.
        int id = activity.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id != 0 && activity.findViewById(id) != null) {
            return activity.findViewById(id);
        }
        // Otherwise searches the current window for a TextView whose text equals the name exactly,
        // including case.
        return findByText(activity.getWindow().getDecorView(), name);
    }

    /**
     * Depth-first, parents before children, returning the first match or null.
     */
    private View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prints the activity's class name, its visible view tree, the latest dialog only while it is
     * still showing, and the framework fragments held by the activity.
     */
    private String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        describe(activity.getWindow().getDecorView(), out, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n  dialog showing");
            describe(dialog.getWindow().getDecorView(), out, "    ");
        }
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        out.append("\n  fragments:");
        for (Fragment fragment : fragments) {
            out.append(' ').append(fragment.getClass().getSimpleName());
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // Id names that are not found in the resources fall back to "-".
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
        }
        // Anonymous classes have an empty simple name, so their superclass name is printed
        // instead.
        out.append('\n').append(indent).append(id.isEmpty() ? "-" : id).append(' ').append(view.getClass().getSimpleName().isEmpty()
                ? view.getClass().getSuperclass().getSimpleName() : view.getClass().getSimpleName());
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof Checkable) {
            out.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
        }
        if (!view.isEnabled()) {
            out.append(" disabled");
        }
        if (view instanceof WebView) {
            out.append(' ').append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof VideoView) {
            out.append(' ').append(shadowOf((VideoView) view).getVideoPath());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, indent + "  ");
            }
        }
    }

    /**
     * What the system does between commands: start what the app asked for, act as the media and
     * web engines, and print what the app sends outside itself.
     */
    private void hostWork() {
        ShadowApplication shadowApp = shadowOf(app);
        // getNextStartedActivity consumes the queue, so each started intent is handled once. Only
        // explicit intents for this package are launched; the rest are printed.
        for (Intent intent = shadowApp.getNextStartedActivity(); intent != null; intent = shadowApp.getNextStartedActivity()) {
            if (isOwn(intent)) {
                launch(intent);
            } else {
                System.out.println("HOST: activity outside the app " + intent + " " + intent.getExtras());
            }
        }
        for (Intent intent = shadowApp.getNextStartedService(); intent != null; intent = shadowApp.getNextStartedService()) {
            // Every started service goes to startService, whatever package its intent names.
            startService(intent);
        }
        List<Intent> broadcasts = shadowApp.getBroadcastIntents();
        // Only broadcasts aimed outside the app are printed; broadcastsSeen moves past all of them
        // either way.
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent broadcast = broadcasts.get(broadcastsSeen);
            if (!isOwn(broadcast)) {
                System.out.println("HOST: broadcast " + broadcast + " " + broadcast.getExtras());
            }
        }
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // seen.add returns false for an alarm already printed, so each scheduled alarm is
            // reported once.
            if (seen.add(alarm)) {
                System.out.println("HOST: alarm at " + new java.util.Date(alarm.triggerAtTime) + " " + shadowOf(alarm.operation).getSavedIntent());
            }
        }
        // Media and web callbacks are driven only for views under the current activity's window.
        engines(current.get().getWindow().getDecorView());
        long now = System.currentTimeMillis();
        // Fires completion for each video that has played at least MEDIA_MILLIS of wall time and
        // removes it. For example, a video prepared at t is kept at t+4999 and completed at
        // t+5000.
        playing.entrySet().removeIf(entry -> {
            if (now - entry.getValue() < MEDIA_MILLIS) {
                return false;
            }
            MediaPlayer.OnCompletionListener listener = shadowOf(entry.getKey()).getOnCompletionListener();
            if (listener != null) {
                listener.onCompletion(new MediaPlayer());
            }
            return true;
        });
    }

    /**
     * Walks the tree depth-first. A VideoView with a path gets onPrepared once and starts its
     * timer in playing. A WebView with a loaded URL gets onPageStarted followed by onPageFinished
     * once.
     */
    private void engines(View view) {
        if (view instanceof VideoView && shadowOf((VideoView) view).getVideoPath() != null && seen.add(view)) {
            MediaPlayer.OnPreparedListener listener = shadowOf((VideoView) view).getOnPreparedListener();
            if (listener != null) {
                listener.onPrepared(new MediaPlayer());
            }
            playing.put((VideoView) view, System.currentTimeMillis());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null && seen.add(view)) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            WebViewClient client = shadowOf((WebView) view).getWebViewClient();
            if (client != null) {
                client.onPageStarted((WebView) view, url, null);
                client.onPageFinished((WebView) view, url);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                engines(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * True only for explicit intents whose component is in this app's package; implicit intents
     * have no component and count as outside.
     */
    private boolean isOwn(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null && component.getPackageName().equals(app.getPackageName());
    }

    /**
     * Follows the order Android uses for a new activity: the old one pauses, the new one is set up
     * to resumed, and only then does the old one stop. The old activity is stopped but never
     * destroyed.
     */
    private void launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("HOST: starting " + type.getSimpleName());
            ActivityController<? extends Activity> previous = current;
            if (previous != null) {
                previous.pause();
            }
            current = Robolectric.buildActivity(type, intent).setup();
            if (previous != null) {
                previous.stop();
            }
        } catch (Throwable t) {
            crash(t);
        }
    }

    /**
     * One instance and one worker a service, as Android runs an IntentService.
     */
    private void startService(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // The service is built and created only on its first start; onStartCommand is not
            // called.
            if (!services.containsKey(type)) {
                @SuppressWarnings("unchecked")
                Service service = Robolectric.buildService((Class<? extends Service>) type, intent).create().get();
                services.put(type, service);
                workers.put(type, Executors.newSingleThreadExecutor());
            }
            Service service = services.get(type);
            // Only an IntentService gets work: its protected onHandleIntent is called through
            // reflection on that class's worker thread. Other services are only created.
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                workers.get(type).submit(() -> {
                    try {
                        handle.invoke(service, intent);
                    } catch (Throwable t) {
                        // invoke wraps the app's exception in InvocationTargetException, so the
                        // cause is unwrapped before it reaches the default handler.
                        crash(t.getCause() == null ? t : t.getCause());
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
