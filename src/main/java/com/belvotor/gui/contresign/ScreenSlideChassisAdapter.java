/*
 * Feeds a ViewPager from a JSONArray of chassis entries, with one page per array element. Each
 * page is a new ScreenSlideChassisFragment whose arguments carry that element, serialized as a
 * JSON string under "chassisArrayp", plus its index under "pos".
 */
package com.belvotor.gui.contresign;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSlideChassisAdapter extends FragmentStatePagerAdapter {
    private final String TAG = "SLIDECHASSADAPT";
    private JSONArray chassisArrayp;

    public ScreenSlideChassisAdapter(FragmentManager fm, JSONArray chassisArrayp) {
        super(fm);
        this.chassisArrayp = chassisArrayp;
    }

    @Override
    public Fragment getItem(int position) {
        Log.v(TAG, "ScreenSlideChassisAdapter getItem "+position);
        Fragment Fragment  = new ScreenSlideChassisFragment();

        Bundle bundle = new Bundle();
        JSONObject DATAjo = new JSONObject();
        // If the element at this position is not a JSON object, the JSONException leaves DATAjo
        // empty and the page receives "{}". For example, with three elements getCount is 3, and
        // getItem(1) passes element 1 with pos 1.
        try {
            DATAjo = this.chassisArrayp.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            bundle.putSerializable("chassisArrayp", DATAjo.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putInt("pos", position);

        Fragment.setArguments(bundle);
        return Fragment;
    }

    @Override
    public int getCount() {
        return chassisArrayp.length();
    }
}
