package com.belvotor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belvotor.app.MainApp;
import com.belvotor.gui.loginSqlite.LoginSqliteActivity;
import com.belvotor.testsupport.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (mvn -B test -Pstart): the stand-in server on the manifest's server_url, then the
 * launcher activity; the app runs its own flow (incoming sync, file download, login screen). Each
 * screen's texts are printed as they change, and a PNG of each screen is saved in target/start/
 * where Robolectric's native graphics can draw.
 */
@RunWith(Start.Runner.class)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

    /** Native graphics where Robolectric has its native runtime for this OS and processor. */
    public static class Runner extends RobolectricTestRunner {
        static final String os = System.getProperty("os.name").toLowerCase().startsWith("mac") ? "mac"
                : System.getProperty("os.name").toLowerCase().startsWith("windows") ? "windows" : "linux";
        static final String arch = System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : System.getProperty("os.arch");
        static final String ext = os.equals("windows") ? "dll" : os.equals("mac") ? "dylib" : "so";
        // the native runtime comes with android-all (libandroid_runtime) or with nativeruntime-dist-compat
        static final boolean drawable = Runner.class.getClassLoader().getResource("native/" + os + "/" + arch + "/libandroid_runtime." + ext) != null
                || Runner.class.getClassLoader().getResource("native/" + os + "/" + arch + "/" + (os.equals("windows") ? "" : "lib") + "robolectric-nativeruntime." + ext) != null;

        static {
            if (drawable) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }
    }

    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        int port = URI.create(MainApp.server_url).getPort();
        AppHost host;
        try {
            host = new AppHost(port);
        } catch (java.net.BindException e) {
            System.out.println("port " + port + " is taken: the stand-in takes a free one and MainApp.set_server points the app at it");
            host = new AppHost(0);
        }
        host.server.verbose = true;
        System.out.println("stand-in server: " + MainApp.server_url + " (data stubs/data)");
        if (!Runner.drawable) {
            System.out.println("no PNG: Robolectric has no native graphics for " + Runner.os + "/" + Runner.arch + " (only text is printed)");
        }
        try {
            host.launch();
            Activity shown = null;
            List<String> texts = null;
            int screen = 0;
            long settled = 0;
            long end = System.currentTimeMillis() + 120000;
            while (System.currentTimeMillis() < end) {
                host.step();
                Activity now = host.current();
                List<String> now_texts = AppHost.texts(now);
                if (now != shown) {
                    shown = now;
                    screen++;
                    System.out.println("== screen " + screen + ": " + now.getClass().getSimpleName());
                }
                if (!now_texts.equals(texts)) {
                    texts = now_texts;
                    settled = System.currentTimeMillis();
                    System.out.println("   " + String.join(" | ", texts).replace("\n", " "));
                    try {
                        png(now, screen);
                    } catch (Exception | Error e) {
                        System.out.println("   (no PNG of this screen: " + e + ")");
                    }
                }
                if (now instanceof LoginSqliteActivity && System.currentTimeMillis() - settled > 1500) break;
                Thread.sleep(20);
            }
            assertTrue("the app did not reach its login screen", host.current() instanceof LoginSqliteActivity);
            System.out.println("== the app waits on its login screen (users and passwords: stubs/data/README.md)");
            String[] pngs = out.list();
            if (Runner.drawable && pngs != null) {
                java.util.Arrays.sort(pngs);
                System.out.println("screens drawn in " + out + ": " + String.join(", ", pngs));
            }
        } finally {
            host.stop();
        }
    }

    /** Draws the activity's window into target/start/<n>-<Activity>.png. */
    private void png(Activity act, int screen) throws Exception {
        if (!Runner.drawable) return;
        View decor = act.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(out, screen + "-" + act.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
