package com.belvotor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.gui.logout.LogoutActivity;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.testsupport.LocalData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The history kept by GenericActivity's resumes, and the way back through it. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    private static String shown(LogoutActivity act) {
        return ((TextView) act.findViewById(R.id.text_info)).getText().toString();
    }

    @Test
    public void back_returns_to_the_previous_page_of_the_history() throws Exception {
        Context c = LocalData.reset();
        LocalData.pages(c, LocalData.page("P1", "T1", "{text_logout_fr:'Page un'}"),
                LocalData.page("P3", "T1", "{text_logout_fr:'Page trois'}"));
        LocalData.sql(c, "CREATE TABLE smartphone_tpl (id TEXT, package_name TEXT, remove_history TEXT)",
                "INSERT INTO smartphone_tpl VALUES ('T1', 'gui.logout.LogoutActivity', '')");

        LogoutActivity first = LocalData.logout(c, "P1");
        mymodel_tpl.data_tpl_to_intent_id(first, "P3");
        LogoutActivity second = Robolectric.buildActivity(LogoutActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        assertEquals("Page trois", shown(second));

        // AppService asks which screen is on top of the task
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = second.getComponentName();
        shadowOf(c.getSystemService(ActivityManager.class)).setTasks(List.of(top));
        second.findViewById(R.id.btn_ko).performClick();

        Intent back = shadowOf(second).getNextStartedActivity();
        assertEquals("Page un", shown(Robolectric.buildActivity(LogoutActivity.class, back).setup().get()));
        assertEquals(1, mymodel_history.HistoryLoad(c).length());
    }
}
