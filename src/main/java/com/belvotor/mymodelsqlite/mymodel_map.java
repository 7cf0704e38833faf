/*
 * Returns the map at index ref_pos in DataMaps, or null when ref_pos is negative or not less than
 * the list size.
 */
package com.belvotor.mymodelsqlite;

import java.util.ArrayList;
import java.util.Map;

public class mymodel_map {


     public static Map<String,String> select_pos_map(ArrayList<Map<String, String>> DataMaps, int ref_pos) {
        Map<String,String> Data_done = null;
        for(int i = 0; i < DataMaps.size(); i ++  )         {
            if(i==ref_pos) {
                Data_done = DataMaps.get(i);
            }
        }
        return Data_done;
    }



}
