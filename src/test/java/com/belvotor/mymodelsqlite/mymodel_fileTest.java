package com.belvotor.mymodelsqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvotor.Service.Util;
import com.belvotor.app.MainApp;
import com.belvotor.testsupport.LocalData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class mymodel_fileTest {

    /** The folders the camera writes to and the upload scan (Util.ArrayArbo) reads are mkdirspec's. */
    @Test
    public void a_table_gets_one_folder_per_session_and_one_outside_sessions() throws Exception {
        Context c = LocalData.reset();
        File in_session = mymodel_file.mkdirspec(c, "RESERVES", "S1");
        assertTrue(in_session.isDirectory());
        assertEquals(mymodel_image.PATHdirspec(c, "RESERVES", "S1", MainApp.use_storage_in), in_session);
        assertTrue(new File(in_session, "p1.jpg").createNewFile());
        assertEquals("S1", Util.ArrayArbo(c).getJSONObject("RESERVES").getJSONObject("p1").getString("_id_session"));

        File outside = mymodel_file.mkdirspec(c, "RESERVES", "");
        assertTrue(outside.isDirectory());
        assertEquals(new File(mymodel_file.mkdirspec(c, "OTHER_ROOT", ""), "RESERVES"), outside);
    }
}
