package com.belvotor.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvotor.R;
import com.belvotor.gui.Avatar.AvatarList;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Gallery;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.size.Size;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainCamActivityTest {

    private AppHost host;
    private MainCamActivity cam;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // the user has let the camera work (CameraView asks for the microphone too)
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        host.openSession("controleur", "ctrl2024", "Dépôt de Lyon");
        Gallery.open(host, "VF3LCYHZPJS123456");
        host.tapButton("tb_gallery_camera");
        cam = host.waitFor(MainCamActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The cell at position, laid out as the screen shows it. */
    private View cell(int id_strip, int position) {
        RecyclerView strip = cam.findViewById(id_strip);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 1080, strip.getMeasuredHeight());
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(RecyclerView strip) {
        return strip.getVisibility() == View.VISIBLE && strip.getAdapter() != null ? strip.getAdapter().getItemCount() : 0;
    }

    /** A 640x480 JPEG, as the sensor gives it. */
    private static byte[] jpeg() throws Exception {
        return jpeg(640, 480);
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** What the camera engine calls once the picture is taken (the shadow camera takes none). */
    private void deliver(byte[] data) throws Exception {
        CameraView view = cam.findViewById(R.id.camera);
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        Constructor<PictureResult.Stub> stub_new = PictureResult.Stub.class.getDeclaredConstructor();
        stub_new.setAccessible(true);
        PictureResult.Stub stub = stub_new.newInstance();
        stub.data = data;
        ((CameraEngine.Callback) callbacks.get(view)).dispatchOnPictureTaken(stub);
    }

    private JSONArray photos() {
        return mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(host.app, "SELECT * FROM CHASSIS_file WHERE article_id = 'CH003' ORDER BY created_on");
    }

    @Test
    public void a_picture_taken_becomes_a_jpeg_with_its_exif_and_a_row_and_shows_in_the_thumbnails() throws Exception {
        RecyclerView thumbs = cam.findViewById(R.id.lvItems);
        assertEquals(3, count(thumbs));
        assertEquals(List.of("Retour", "Photo", "Flash"), AppHost.texts(cam));

        host.tapButton("tb_camera_take");
        deliver(jpeg());
        assertTrue(host.until(() -> photos().length() == 4 && count(thumbs) == 4));

        JSONObject row = photos().getJSONObject(3);
        assertEquals("jpg", row.getString("ext"));
        assertEquals("S002", row.getString("_id_session"));
        assertEquals("", row.getString("deleted_on"));
        File file = new File(mymodel_file.mkdirspec(host.app, "CHASSIS", "S002"), row.getString("id") + ".jpg");
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        String description = new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
        assertEquals("CH003", mymodel_json.StrIsInObj(mymodel_json.ObjIsInObj(new JSONObject(description), "data_parent"), "id"));
        // back in the chassis' photos, the new one is there
        host.tapButton("tb_camera_back");
        GridView grid = host.waitFor(AvatarList.class).findViewById(R.id.menu_listview);
        assertTrue(host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
    }

    /** The last fix the GPS service wrote is in the photo's EXIF GPS tags, with its hemispheres. */
    @Test
    public void a_picture_carries_the_last_gps_fix_in_its_exif() throws Exception {
        mymodel_pref.put_my_value_string_preference(host.app, "mylat", "43.2965");
        mymodel_pref.put_my_value_string_preference(host.app, "mylng", "-5.3698");
        host.tapButton("tb_camera_take");
        deliver(jpeg());
        assertTrue(host.until(() -> photos().length() == 4));

        File file = new File(mymodel_file.mkdirspec(host.app, "CHASSIS", "S002"), photos().getJSONObject(3).getString("id") + ".jpg");
        float[] latlng = new float[2];
        assertTrue(new ExifInterface(file.getPath()).getLatLong(latlng));
        assertEquals(43.2965f, latlng[0], 0.0001f);
        assertEquals(-5.3698f, latlng[1], 0.0001f);
    }

    @Test
    public void the_masks_are_listed_one_chosen_is_laid_over_the_preview_and_kept_on_the_photo_and_the_flash_cycles() throws Exception {
        RecyclerView masks = cam.findViewById(R.id.lvMask);
        assertEquals(2, count(masks));
        ImageView first = (ImageView) ((ViewGroup) cell(R.id.lvMask, 0).findViewById(R.id.image_zone)).getChildAt(0);
        assertNotNull("the mask's picture", first.getDrawable());

        // a second after opening, the first mask is applied
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        host.step();
        assertEquals("Face avant", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) cell(R.id.lvMask, 1).findViewById(R.id.image_zone)).getChildAt(0).performClick();
        host.step();
        assertEquals("Profil gauche", ShadowToast.getTextOfLatestToast());
        ImageView overlay = cam.findViewById(R.id.ImageMask);
        assertEquals(160, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getWidth());

        host.tapButton("tb_camera_take");
        deliver(jpeg());
        assertTrue(host.until(() -> photos().length() == 4));
        assertEquals("MP02", photos().getJSONObject(3).getString("_id_masque"));

        // the flash button goes through on, auto, torch and back to off
        CameraView view = cam.findViewById(R.id.camera);
        Flash[] cycle = {Flash.ON, Flash.AUTO, Flash.TORCH, Flash.OFF};
        String[] names = {"Mode flash activé", "Mode flash auto.", "Mode torche", "Mode flash désactivé"};
        for (int i = 0; i < cycle.length; i++) {
            host.tapButton("tb_camera_flash");
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
            assertEquals(cycle[i], view.getFlash());
        }
    }

    /** A camera that lacks the default 2160 × 3840 size still gets a picture size: its own. */
    @Test
    public void a_camera_without_the_default_size_keeps_its_own_sizes() throws Exception {
        Field engine = CameraView.class.getDeclaredField("mCameraEngine");
        engine.setAccessible(true);
        CameraEngine camera = (CameraEngine) engine.get(cam.findViewById(R.id.camera));
        assertEquals(List.of(new Size(3000, 4000)), camera.getPictureSizeSelector().select(List.of(new Size(3000, 4000))));
    }

    /** Two pictures taken before the first is saved: each is saved once, none is lost. */
    @Test
    public void two_pictures_taken_in_a_row_are_both_saved() throws Exception {
        RecyclerView thumbs = cam.findViewById(R.id.lvItems);
        assertEquals(3, count(thumbs));
        // the saves wait until both pictures are taken, as on a slow phone
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        host.tapButton("tb_camera_take");
        deliver(jpeg(640, 480));
        host.step();
        host.tapButton("tb_camera_take");
        deliver(jpeg(480, 640));
        host.step();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Executor saves = Executors.newSingleThreadExecutor();
        held.forEach(saves::execute);
        assertTrue(host.until(() -> photos().length() == 5));

        // one landscape picture and one portrait picture
        List<Boolean> landscape = new ArrayList<>();
        for (int i = 3; i < 5; i++) {
            JSONObject row = photos().getJSONObject(i);
            BufferedImage saved = ImageIO.read(new File(mymodel_file.mkdirspec(host.app, "CHASSIS", "S002"), row.getString("id") + ".jpg"));
            landscape.add(saved.getWidth() > saved.getHeight());
        }
        assertTrue(landscape.toString(), landscape.contains(true) && landscape.contains(false));
    }
}
