package com.belvotor.testsupport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.gui.GenericList.GenericListActivity;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.gui.home.HomeActivity2;

/** What a user taps on the homes: module tiles, and a session's "Ouvrir" in the Sessions list. */
public final class Modules {

    /** Taps the module tile with this title on a home screen. */
    public static void tap(AppHost host, Activity home, String title) {
        GridView grid = home.findViewById(R.id.gridview);
        assertTrue(host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(R.id.grid_item_text)).getText().toString().equals(title)) {
                grid.performItemClick(cell, i, i);
                host.step();
                return;
            }
        }
        throw new AssertionError("no module " + title + " on " + home);
    }

    /** From Home: Sessions, then "Ouvrir" on the row showing this session name; returns the session home. */
    public static HomeActivity2 openSession(AppHost host, String name) {
        tap(host, host.waitFor(HomeActivity.class), "Sessions");
        ListView rows = host.waitFor(GenericListActivity.class).findViewById(R.id.menu_listview);
        assertTrue(host.until(() -> row(rows, name) != null));
        ((ViewGroup) row(rows, name).findViewWithTag("tb_session_open")).getChildAt(0).performClick();
        return host.waitFor(HomeActivity2.class);
    }

    /** The view of the list row showing this text, or null. */
    public static View row(ListView list, String text) {
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View one = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(one).toString().contains(text)) return one;
        }
        return null;
    }
}
