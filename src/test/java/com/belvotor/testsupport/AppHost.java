package com.belvotor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.app.MainApp;
import com.belvotor.gui.GenericList.GenericListActivity;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.gui.home.HomeActivity2;
import com.belvotor.gui.loginSqlite.LoginSqliteActivity;
import com.belvotor.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app under Robolectric as Android would: the stand-in server on a free port with
 * MainApp pointed at it; every activity the app starts is built and resumed, the one it replaces
 * is paused and stopped (destroyed when finished); the main looper runs while the app's
 * background threads (AsyncTask, Ion) work. With the environment variable HOST_LOG=<file>, the
 * app's log and the server's requests are written out.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppHost() throws Exception {
        this(0);
    }

    /** The stand-in on this port (0: a free one). */
    public AppHost(int port) throws Exception {
        if (System.getenv("HOST_LOG") != null) {
            ShadowLog.stream = new PrintStream(new FileOutputStream(System.getenv("HOST_LOG"), true));
        }
        LocalData.reset();
        File work = Files.createTempDirectory("standin").toFile();
        server = new StandInServer(port, new File("stubs/data"), work);
        server.start();
        server.verbose = System.getenv("HOST_LOG") != null;
        MainApp.set_server("http://127.0.0.1:" + server.getListeningPort());
    }

    public void stop() {
        server.stop();
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Starts the manifest's launcher activity, as a tap on the app icon does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = new Intent(main).setClassName(app, launcher.activityInfo.name);
        start(intent);
        return current();
    }

    /** Launches the app and logs in through the login screen; returns the home screen. */
    public Activity loginAs(String login, String pwd) {
        launch();
        Activity screen = waitFor(LoginSqliteActivity.class);
        type(screen, R.id.Login, login);
        type(screen, R.id.Pwd, pwd);
        screen.findViewById(R.id.ButtonSendFeedback).performClick();
        return waitFor(HomeActivity.class);
    }

    /** Logs in, then opens the session whose row shows session_text from the "Sessions" module; returns the session home. */
    public Activity openSession(String login, String pwd, String session_text) {
        loginAs(login, pwd);
        tapModule("Sessions");
        tapRowButton(waitFor(GenericListActivity.class).findViewById(R.id.menu_listview), session_text, "tb_session_open");
        return waitFor(HomeActivity2.class);
    }

    /** The activity in front, or null. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until the activity in front is of this class. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        if (!until(() -> cls.isInstance(current()))) {
            throw new AssertionError("still on " + current() + " instead of " + cls.getSimpleName() + "; texts " + texts(current()));
        }
        return cls.cast(current());
    }

    /** Runs the main looper and the started activities until cond holds; false after 120 s. */
    public boolean until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            step();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs what is due on the main looper and brings up the activities started meanwhile. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a finished activity in front leaves, uncovering the one behind
        Activity top = current();
        if (top != null && top.isFinishing() && !top.isDestroyed()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            c.pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
        // finished activities behind the front one are destroyed
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) stack.remove(i).destroy();
        }
        publishTask();
    }

    /** The app's task, as ActivityManager.getRunningTasks shows it on a device. */
    private void publishTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        if (!stack.isEmpty()) {
            task.topActivity = current().getComponentName();
            task.baseActivity = stack.get(0).get().getComponentName();
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(stack.isEmpty() ? List.of() : List.of(task));
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> before = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (before != null && !before.get().isDestroyed()) before.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        publishTask();
        if (before != null && !before.get().isDestroyed()) {
            before.stop();
            if (before.get().isFinishing()) {
                before.destroy();
                stack.remove(before);
            }
        }
    }

    /** Taps the module tile with this title on the home screen in front. */
    public void tapModule(String title) {
        GridView grid = current().findViewById(R.id.gridview);
        if (!until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0)) throw new AssertionError("no module on " + current());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (texts(cell).contains(title)) {
                grid.performItemClick(cell, i, i);
                step();
                return;
            }
        }
        throw new AssertionError("no module " + title + " on " + current());
    }

    /** Taps the button id_button (TOOLBAR_CHILDREN.id) of the first row of list that shows row_text. */
    public void tapRowButton(ListView list, String row_text, String id_button) {
        if (!until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0)) throw new AssertionError("empty list on " + current());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toString().contains(row_text)) {
                ((ViewGroup) row.findViewWithTag(id_button)).getChildAt(0).performClick();
                step();
                return;
            }
        }
        throw new AssertionError("no row " + row_text + " on " + current());
    }

    /** The screen in front goes to the background and comes back, as when the phone sleeps and wakes. */
    public void sleepAndWake() {
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        step();
    }

    /** Types into an EditText, as a user does. */
    public static void type(Activity act, int id, String text) {
        EditText field = act.findViewById(id);
        field.setText(text);
    }

    /** Taps the toolbar button with this id (TOOLBAR_CHILDREN.id). */
    public void tapButton(String id_button) {
        // screens draw their toolbars when their background work ends
        until(() -> current().getWindow().getDecorView().findViewWithTag(id_button) != null);
        View frame = current().getWindow().getDecorView().findViewWithTag(id_button);
        if (frame == null) throw new AssertionError("no button " + id_button + " on " + current());
        ((ViewGroup) frame).getChildAt(0).performClick();
        step();
    }

    /** The texts a user sees on the activity: every shown, non-empty TextView (buttons and fields too), in screen order. */
    public static List<String> texts(Activity act) {
        return act == null ? new ArrayList<>() : texts(act.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
