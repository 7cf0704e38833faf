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
import com.belvotor.mymodelsqlite.mymodel_json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RecyclerView adapter over a JSONArray of mask rows.
 */
@SuppressLint("LongLogTag")
public class MaskImageAdapter extends RecyclerView.Adapter<MaskImageAdapter.ViewHolder> {
    static String TAG = "LoaderImageAdapter";

    private JSONArray data;
    JSONObject mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    View itemViewR;
    Activity activity;
    private String tpl_tbl_name;
    private int  Position;


    // data is passed into the constructor
    MaskImageAdapter(Activity mActR, JSONArray dataArray, String tpl_table_name) {
        this.mInflater = LayoutInflater.from(mActR);
        this.activity= mActR;
        this.data = dataArray;
        this.tpl_tbl_name = tpl_table_name;
        Log.i(TAG, "MaskImageAdapter ok ");
        Log.i(TAG, "data : " + data);

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The last inflated view is kept in a field; binding replaces it with the
        // holder's own view before drawing.
        View view = mInflater.inflate(R.layout.listview_row_mak, parent, false);
        this.itemViewR = view;
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Draws into the holder's own view, so rebinding a holder updates that row.
        this.itemViewR = holder.itemView;
        load_my_image(position);

    }

    public void load_my_image(final int position){

        mData = mymodel_json.ObjIsInArrayIndex(data,position);
        this.Position = position;

        AdapterFunctionMask.MFct(activity, itemViewR, mData, tpl_tbl_name, position);

    }

    @Override
    public int getItemCount() {
        int mnb = mymodel_json.LengthJSonArray(data);
        return mnb;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {






        ViewHolder(View itemView) {
            super(itemView);
            Log.v(TAG,"ViewHolder start, position : "+Position);
            itemView.setOnClickListener(this);
            // Turned off so every row gets its own inflated view.
            this.setIsRecyclable(false);


        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be NO_POSITION while the list is changing.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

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
