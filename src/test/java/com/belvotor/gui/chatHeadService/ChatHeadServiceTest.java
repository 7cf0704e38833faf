package com.belvotor.gui.chatHeadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.app.MainApp;
import com.belvotor.gui.sync_sqlite.SyncSqliteActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The chat-head bubble drawn over the other apps by ChatHeadService. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {

    private Application app;
    private WindowManager wm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainApp.wcalc = 1080;
        MainApp.ScreenHeight = 1920;
        ChatHeadService s = Robolectric.buildService(ChatHeadService.class).create().get();
        assertSame(s, MainApp.mHeadService);
        wm = (WindowManager) s.getSystemService(Context.WINDOW_SERVICE);
    }

    @Test
    public void the_bubble_shows_moves_goes_when_dragged_up_and_its_tap_opens_the_app() {
        // the service keeps itself alive with a repeating alarm
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(180000, shadowOf(am).getNextScheduledAlarm().interval);

        ViewGroup bubble = show();
        assertEquals("Incident quai 4", ((TextView) bubble.getChildAt(1)).getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) bubble.getLayoutParams()).type);

        touch(bubble, MotionEvent.ACTION_DOWN, 500, 900);
        for (int i = 1; i <= 6; i++) {
            touch(bubble, MotionEvent.ACTION_MOVE, 500, 900 + 50 * i);
        }
        assertEquals(300, ((WindowManager.LayoutParams) bubble.getLayoutParams()).y);
        touch(bubble, MotionEvent.ACTION_MOVE, 500, 100); // above a quarter of the screen: closed
        assertFalse(windows().contains(bubble));

        bubble = show();
        touch(bubble, MotionEvent.ACTION_DOWN, 500, 900);
        touch(bubble, MotionEvent.ACTION_UP, 500, 900);
        assertEquals(SyncSqliteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(windows().contains(bubble));
    }

    /** gestionBubulle on the running service, as its callers reach it through MainApp.mHeadService. */
    private ViewGroup show() {
        MainApp.mHeadService.gestionBubulle("m1", "Incident quai 4", "Camion bloqué", "", "", R.drawable.app_icon);
        for (View v : windows()) {
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 3) {
                return (ViewGroup) v;
            }
        }
        throw new AssertionError("no bubble on screen");
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0)));
    }
}
