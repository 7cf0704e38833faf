/*
 * Backs a list view with one row for each map in the supplied list. getCount reports the list
 * size, and getItem and getItemId both return the position itself. Each getView call inflates the
 * reserve row layout afresh and returns it with no map values bound.
 */
package com.belvotor.gui.reserve;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentManager;

import com.belvotor.R;

import java.util.ArrayList;
import java.util.Map;

public class ReserveListAdapter extends BaseAdapter implements View.OnClickListener {
    public String TAG ="xxxx";
    private Activity activity;
    private ArrayList<Map<String, String>> data;
    private FragmentReserve fragmentRes;
    private FragmentManager fragtmngr;
    private Context mContext ;
    /**
     * Static, so all instances share it; each constructor call replaces it with an inflater from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * Holds the row most recently returned by getView and is rewritten on every call.
     */
    private View vi;


    /**
     * data_ must be non-null, because its size is logged before anything else runs.
     */
    public ReserveListAdapter ( FragmentManager fragtmngr_, Activity mContext_, ArrayList<Map<String, String>> data_) {
    mContext = mContext_;
    activity = mContext_;
        Log.d("xxxx","Taille de mix_list dans ReserveListAdapter: "+data_.size());

        Log.d(TAG, "Contenu de mix_list " + data_);

    data = data_;
    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    fragtmngr = fragtmngr_;
    }

    @Override
    public int getCount() {
        int size =data.size();
        Log.d(TAG, "getCount : "+size);
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        Log.d(TAG, "getItem : "+position);
        // Returns the position boxed as an Integer, not the map at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        Log.d(TAG, "getItemId position : "+position);

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        vi = convertView;
        Log.d(TAG,"ReserveListAdapter getView => "+position);
        // convertView is overwritten, so each call inflates a new row; with attachToRoot false the
        // row gets the parent's layout params but is not added to it.
        vi = inflater.inflate(R.layout.reserve_list_simple_listitem, parent, false);
        return vi;
    }

    @Override
    public void onClick(View v) {
    }

}
