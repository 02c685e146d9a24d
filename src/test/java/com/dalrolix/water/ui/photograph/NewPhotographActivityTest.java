/*
 * Tests the photo post flow from the information tab, from the composer to the server.
 * locateInYixing and takeCameraPhoto set up the device's place and answer the camera request;
 * other tests reuse them too. The test opens the composer from the tab and waits for its address
 * and pickers. It fills the grid with eight camera photos and checks the cap. It then views one
 * photo, pinching and dragging it, and submits a post. Finally the post is checked on the server
 * and in the tab's list, where it must appear once.
 */
package com.dalrolix.water.ui.photograph;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.dalrolix.common.ResultMore;
import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.MediaScannerProvider;
import com.dalrolix.water.R;
import com.dalrolix.common.util.AppConfig;
import com.dalrolix.water.config.AppPaths;
import com.dalrolix.water.widget.InformationFragment;
import com.dalrolix.water.entity.Photograph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPhotographActivityTest extends AppTestBase {

    /** Puts the device at a place in 宜兴市 for LocationManager and Geocoder. */
    public static void locateInYixing() {
        // Grants camera, storage, location and microphone permissions and gives the GPS provider a
        // fresh last-known fix. The Geocoder read from the application is made to answer with a
        // single 宜兴市 address.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.3406);
        location.setLongitude(119.8233);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("江苏省");
        address.setLocality("无锡市");
        address.setSubLocality("宜兴市");
        address.setAddressLine(0, "宜兴市宜城街道人民路1号");
        // A MediaScannerProvider is registered under the media authority before any screen needs
        // it.
        Robolectric.setupContentProvider(MediaScannerProvider.class, "media");
        shadowOf((Geocoder) ReflectionHelpers.getField(app, "geocoder")).setFromLocation(Collections.singletonList(address));
    }

    /** A touch event with a pointer at each x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Takes one pointer for each x, y pair; an odd trailing value is ignored by the integer
        // division.
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0. The pointer count comes from the pairs, with no meta or
        // button state, and x and y precision of 1.
        return MotionEvent.obtain(0, 0, action, pointers.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Answers the camera request the screen has just made with a photo written where it asked. */
    public static void takeCameraPhoto(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The photo is filled with a solid colour so that it is not an empty bitmap.
        photo.eraseColor(0xff3366cc);
        // The photo is written to AppPaths.tmpPhotoFile, the file the result handler reads. The
        // result intent itself carries no data.
        try (FileOutputStream out = new FileOutputStream(AppPaths.tmpPhotoFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> true);
    }

    @Test
    public void newPostLoadsPickersTakesUpToEightPhotosAndSendsThemAll() throws Exception {
        locateInYixing();
        // The region code here is the one the tab uses to query for posts, and the server check
        // below uses the same region.
        AppConfig.getInstance().setCityCode(320282000000L);
        InformationFragment tab = host(new InformationFragment());
        tab.getView().findViewById(R.id.rbtn_notice).performClick();
        waitFor(() -> tab.getView().findViewById(R.id.lv_photograph) != null);
        ListView posts = tab.getView().findViewById(R.id.lv_photograph);
        // The list must hold at least two posts, so the new post later has existing rows to sit
        // above.
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() >= 2);

        tab.getView().findViewById(R.id.ibtn_new).performClick();
        Intent newPost = shadowOf(tab.getActivity()).getNextStartedActivity();
        NewPhotographActivity a = Robolectric.buildActivity(NewPhotographActivity.class, newPost).setup().get();
        TextView address = a.findViewById(R.id.tv_address);
        waitFor(() -> "宜兴市宜城街道人民路1号".equals(address.getText().toString()));
        WheelView tags = a.getSupportFragmentManager().findFragmentById(R.id.fgmt_tagpicker).getView().findViewById(R.id.wv_common);
        WheelView reaches = a.getSupportFragmentManager().findFragmentById(R.id.fgmt_reachpicker).getView().findViewById(R.id.wv_common);
        waitFor(() -> tags.getViewAdapter() != null && reaches.getViewAdapter() != null);
        // The tag wheel offers three tags once its adapter has loaded.
        assertEquals(3, tags.getViewAdapter().getItemsCount());

        a.findViewById(R.id.btn_submit).performClick();
        // Submitting with no photo attached is refused with the phone_min_1 toast.
        assertEquals(a.getString(R.string.phone_min_1), ShadowToast.getTextOfLatestToast());

        GridView grid = a.findViewById(R.id.gv_image);
        // Each round taps the add cell, always the last cell, and answers the camera request.
        for (int i = 0; i < 8; i++) {
            shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
            takeCameraPhoto(a);
        }
        // The count is 9: eight photos plus the add cell, which stays after the eighth photo.
        assertEquals(9, grid.getAdapter().getCount());
        // Index 8 is the add cell. Tapping it at eight photos shows the msg_photomore_8 toast
        // instead of opening the camera.
        shadowOf(grid).performItemClick(8);
        assertEquals(a.getString(R.string.msg_photomore_8), ShadowToast.getTextOfLatestToast());

        // full-size camera photos open in the viewer scaled to the screen
        Bitmap full = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        for (String path : (java.util.List<String>) ReflectionHelpers.getField(a, "photoPaths")) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                full.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(grid).performItemClick(0);
        ShowPhotographActivity viewer = Robolectric.buildActivity(ShowPhotographActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ZoomImageView zoom = viewer.findViewById(R.id.img_photo);
        waitFor(() -> ReflectionHelpers.getField(zoom, "bitmap") != null);
        assertTrue(((Bitmap) ReflectionHelpers.getField(zoom, "bitmap")).getWidth() <= viewer.getResources().getDisplayMetrics().widthPixels);
        // zoomed in and dragged, the photo stays where the drag put it when it is drawn again
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888));
        zoom.draw(canvas);
        // The pointer-down action is shifted by pointer index 1, so it means a second finger going
        // down. The fingers start at 100 and 200, 100 pixels apart.
        zoom.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // Spreading the fingers to 50 and 250 doubles the gap to 200, which zooms the photo in.
        zoom.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        zoom.draw(canvas);
        // With one finger left, moving from 160 to 150 drags the photo 10 pixels to the left.
        zoom.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 100));
        zoom.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 100));
        zoom.draw(canvas);
        float dragged = ReflectionHelpers.getField(zoom, "translateX");
        zoom.draw(canvas);
        // An extra draw with no touch between must leave translateX exactly where the drag put it.
        assertEquals(dragged, (float) ReflectionHelpers.getField(zoom, "translateX"), 0f);

        a.findViewById(R.id.tv_tag).performClick();
        a.getSupportFragmentManager().findFragmentById(R.id.fgmt_tagpicker).getView().findViewById(R.id.btn_ok).performClick();
        // Confirming the tag picker without turning its wheel takes its default tag.
        assertEquals("美丽河道活动", ((TextView) a.findViewById(R.id.tv_tag)).getText().toString());
        String description = "新帖" + System.nanoTime();
        ((EditText) a.findViewById(R.id.et_description)).setText(description);
        a.findViewById(R.id.btn_submit).performClick();
        // The composer finishes once the post is sent, and its result is then delivered to the
        // tab's activity by hand.
        waitFor(a::isFinishing);
        shadowOf(tab.getActivity()).receiveResult(newPost, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

        // Fetching from timestamp 0 with forward 0 returns a list whose first entry must be this
        // new post.
        Photograph post = ResultMore.fromJson(server("/water-service/photograph?timestamp=0&forward=0&region=320282000000", null),
                new TypeReference<ResultMore<Photograph>>() {}).getData().get(0);
        assertEquals(description, post.getDescription());
        assertEquals("美丽河道活动", post.getTagName());
        assertEquals("宜兴市", post.getRegionName());
        // All eight photos are kept on the server copy of the post.
        assertEquals(8, post.getPhotos().size());
        waitFor(() -> description.equals(((Photograph) posts.getAdapter().getItem(0)).getDescription()));
        // The pause and the extra wait let any later refresh of the list land before the rows are
        // counted, so a duplicated post would be caught.
        Thread.sleep(300);
        waitFor(() -> true);
        int shown = 0;
        for (int i = 0; i < posts.getAdapter().getCount(); i++) {
            if (description.equals(((Photograph) posts.getAdapter().getItem(i)).getDescription())) shown++;
        }
        assertEquals(1, shown);
    }
}
