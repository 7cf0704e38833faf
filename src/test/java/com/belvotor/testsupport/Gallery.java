package com.belvotor.testsupport;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.belvotor.R;
import com.belvotor.gui.Avatar.AvatarList;
import com.belvotor.gui.GenericList.GenericListActivity;

/** The way to a chassis' photos: the session home's "Châssis" list, then a tap on the row's thumbnail. */
public final class Gallery {

    public static AvatarList open(AppHost host, String vin) {
        host.tapModule("Châssis");
        ListView list = host.waitFor(GenericListActivity.class).findViewById(R.id.menu_listview);
        assertTrue(host.until(() -> row(list, vin) != null));
        row(list, vin).findViewById(R.id.img).performClick();
        return host.waitFor(AvatarList.class);
    }

    private static View row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View one = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(one).toString().contains(text)) return one;
        }
        return null;
    }
}
