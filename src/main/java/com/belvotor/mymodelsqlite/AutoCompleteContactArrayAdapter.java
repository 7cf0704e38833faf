/*
 * An ArrayAdapter for autocomplete that filters a list of strings by a case-insensitive substring
 * match. fullList is what getCount and getItem return, while mOriginalValues keeps an unfiltered
 * copy that every filtering pass reads from. The filter runs on a worker thread, and
 * publishResults then swaps fullList for the matches and notifies the view, so the dropdown shows
 * only filtered entries while the originals stay intact.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteContactArrayAdapter extends ArrayAdapter<String> implements Filterable {


    private ArrayList<String> mOriginalValues; // Original Values
    private ArrayList<String> fullList;
    private ArrayFilter mFilter;
    private Context mContext;

    public AutoCompleteContactArrayAdapter(Context context, int resource,
                                           int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        // The list passed in must be an ArrayList or null, otherwise this cast throws
        // ClassCastException.
        this.fullList = (ArrayList<String>) objects;
        if (fullList != null) {
            // A separate copy, so replacing fullList with filter results never loses entries.
            this.mOriginalValues = new ArrayList<String>(fullList);
        }

    }

    @Override
    public int getCount() {
        // The count comes from fullList rather than the superclass's list, so the filtered list is
        // what the dropdown shows.
        return fullList.size();
    }

    @Override
    public String getItem(int position) {
        return fullList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        view = super.getView(position, view, parent);
        return view;
    }

    @Override
    public Filter getFilter() {
        // A single filter is created lazily and reused.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();

            // Takes the snapshot from the current list when the constructor had no list to copy.
            if (mOriginalValues == null) {
                synchronized (lock) {
                    mOriginalValues = new ArrayList<String>(fullList);
                }
            }

            // An empty or null prefix returns a copy of all original values.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<String> list = new ArrayList<String>(
                            mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<String> values = mOriginalValues;
                int count = values.size();

                ArrayList<String> newValues = new ArrayList<String>(count);

                for (int i = 0; i < count; i++) {
                    String item = values.get(i);
                    // The match is a substring match, not a prefix match, and an exact match is
                    // dropped. Typing "an" keeps "Jean" and "ANNA", but typing "anna" leaves
                    // "Anna" out.
                    if (item.toLowerCase().contains(prefixString) && !item.toLowerCase().equals(prefixString)) {
                        newValues.add(item);
                    }

                }

                results.values = newValues;
                results.count = newValues.size();

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            //noinspection unchecked
            if (results.values != null) {
                // Replaces the displayed list with the matches, or with an empty list when there
                // are no values.
                fullList = (ArrayList<String>) results.values;
            } else {
                fullList = new ArrayList<String>();
            }
            // No matches leads to notifyDataSetInvalidated, otherwise the view is told the data
            // changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }
}
