package com.belvotor.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belvotor.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does on the module grids, the lists, the toolbars and the popups. */
public final class Screens {

    private Screens() {
    }

    /** Taps the module of this title on a home grid. */
    public static void openModule(AppHost host, Activity home, String title) {
        GridView grid = home.findViewById(R.id.gridview);
        assertTrue(host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppHost.texts(cell).contains(title)) {
                grid.performItemClick(cell, i, i);
                host.step();
                return;
            }
        }
        throw new AssertionError("no module " + title);
    }

    /** The list of a list screen once it shows count rows. */
    public static ListView rows(AppHost host, Activity list, int count) {
        ListView rows = list.findViewById(R.id.menu_listview);
        if (!host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count && rows.getVisibility() == View.VISIBLE)) {
            throw new AssertionError("rows " + (rows.getAdapter() == null ? 0 : rows.getAdapter().getCount()) + " instead of " + count);
        }
        return rows;
    }

    /** The position of the row showing this text, or -1. */
    public static int position(AdapterView<?> rows, String text) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            if (AppHost.texts(rows.getAdapter().getView(i, null, rows)).toString().contains(text)) return i;
        }
        return -1;
    }

    /** The row showing this text. */
    public static View row(AdapterView<?> rows, String text) {
        int i = position(rows, text);
        if (i < 0) throw new AssertionError("no row " + text);
        return rows.getAdapter().getView(i, null, rows);
    }

    /** Taps the view of this tag under root (a toolbar button: its frame's button). */
    public static void tap(AppHost host, View root, String tag) {
        View view = root.findViewWithTag(tag);
        if (view == null) throw new AssertionError("no " + tag);
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) view = ((ViewGroup) view).getChildAt(0);
        view.performClick();
        host.step();
    }

    /** The form shown in a screen's fooFragment, or null. */
    public static View form(FragmentActivity screen) {
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.fooFragment);
        return form == null ? null : form.getView();
    }

    /** Opens a form field's list picker; returns the labels it offers. */
    public static List<String> choices(AppHost host, FragmentActivity screen, View form, String name) {
        form.findViewWithTag(name + "_type_value").performClick();
        host.step();
        ListView list = picker(screen);
        assertTrue(host.until(() -> list.getAdapter() != null));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(AppHost.texts(list.getAdapter().getView(i, null, list)).toString());
        return labels;
    }

    /** Picks the label in the open list picker. */
    public static void pick(AppHost host, FragmentActivity screen, String label) {
        ListView list = picker(screen);
        int i = position(list, label);
        list.performItemClick(row(list, label), i, i);
        host.step();
    }

    private static ListView picker(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.headlines_fragment).getView().findViewById(R.id.listView);
    }

    /** Saves a reserve form: without a photo the app asks first; answer is the button to tap. */
    public static void saveReserve(AppHost host, View form, String answer) {
        tap(host, form, "tb_reserve_save");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<String> texts = AppHost.texts(ask.getWindow().getDecorView());
        assertEquals("Aucune photo pour cette réserve. L'enregistrer quand même ?", texts.get(0));
        ask.getWindow().getDecorView().findViewById(texts.indexOf(answer) - 1).performClick();
        host.step();
    }

    /** The popup window shown last. */
    public static View popup(AppHost host) {
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup.getContentView();
    }

    /** Taps this day of the month the date popup shows; returns the date as yyyy-MM-dd. */
    public static String pickDay(View popup, int day) throws Exception {
        MaterialCalendarView calendar = popup.findViewById(R.id.calendarView);
        CalendarDay month = calendar.getCurrentDate();
        for (View view : views(calendar)) {
            if (!(view instanceof CheckedTextView)) continue;
            Method date = view.getClass().getMethod("getDate");
            date.setAccessible(true);
            CalendarDay d = (CalendarDay) date.invoke(view);
            if (d.getYear() == month.getYear() && d.getMonth() == month.getMonth() && d.getDay() == day) {
                view.performClick();
                return String.format("%04d-%02d-%02d", d.getYear(), d.getMonth() + 1, day);
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** root and every view under it, in tree order. */
    public static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
