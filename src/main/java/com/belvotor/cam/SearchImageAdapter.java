/*
 * RecyclerView adapter over a list of string maps, one per photo. Each bind passes the holder's
 * view, the row and the table name to AdapterFunction.MFct, which draws the cell and wires its
 * buttons. A tap on the row forwards the view and its adapter position to an optional
 * ItemClickListener.
 */
package com.belvotor.cam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvotor.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("LongLogTag")
public class SearchImageAdapter extends RecyclerView.Adapter<SearchImageAdapter.ViewHolder> {
    /**
     * Shares its log tag with the other image adapters.
     */
    static String TAG = "LoaderImageAdapter";

    /**
     * May be null; getItemCount then reports 0.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * mData, itemViewR and Position hold whichever row or view was handled last, not the row of
     * any one holder.
     */
    HashMap<String, String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    View itemViewR;
    Activity activity;
    private String tpl_tbl_name;
    private int  Position;


    // data is passed into the constructor
    SearchImageAdapter(Activity mActR, ArrayList<HashMap<String, String>> dataArray, String tpl_table_name) {
        this.mInflater = LayoutInflater.from(mActR);
        this.activity= mActR;
        this.data = dataArray;
        this.tpl_tbl_name = tpl_table_name;
        Log.i(TAG, "SearchImageAdapter ok ");
        Log.i(TAG, "data : " + data);

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.listview_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {


        // The list must have an entry at position. A null entry reaches MFct, which stops early.
        mData = data.get(position);
        this.Position = position;

        String id_file = mData.get("id");
        String ext_file = mData.get("ext");
        Log.v(TAG, "onBindViewHolder start");
        Log.v(TAG, "position => " + position);
        Log.v(TAG, "id_file => " + id_file + ", ext_file : " + ext_file + ", position : " + position);

        // holder.itemView is passed rather than itemViewR, so each row draws into its own view
        // even after other holders are created.
        AdapterFunction.MFct(activity, holder.itemView, mData, tpl_tbl_name, position);

    }

    @Override
    public int getItemCount() {
        int mnb=0;
        if(data!=null){
            mnb = data.size();
        }
        return mnb;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {






        ViewHolder(View itemView) {
            super(itemView);

            // Each new holder overwrites this, so it refers to the most recently created row view.
            itemViewR = itemView;
            // Logs the last bound position, not this holder's, because the holder has no row yet.
            Log.v(TAG,"ViewHolder start, position : "+Position);
            // Taps on the image are taken by the image view's own listener from AdapterFunction,
            // so this one fires for the rest of the row.
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a pending layout, and
            // that value is passed on unchanged.
            if (mClickListener != null)mClickListener.onItemClick(view, getAdapterPosition());

        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
