package com.belvotor.mymodelsqlite;

import static org.junit.Assert.assertEquals;

import com.belvotor.app.MainApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class mymodel_jsonTest {

    /** Pages are found by attr.id at any depth of the tree; the node lands in MainApp.result_recursive_json. */
    @Test
    public void FindRecursiveJSON_finds_a_page_below_the_first_level() throws Exception {
        JSONObject tree = new JSONObject("{children:[{attr:{id:'home'},data:{t:'a'},children:["
                + "{attr:{id:'list'},data:{t:'b'},children:[{attr:{id:'form'},data:{t:'c'}}]}]}]}");
        mymodel_json.FindRecursiveJSON(null, tree, null, "form", false);
        assertEquals("c", MainApp.result_recursive_json.getJSONObject("data").getString("t"));
    }
}
