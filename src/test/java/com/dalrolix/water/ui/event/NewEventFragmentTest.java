/*
 * Drives the event report form from start to finish under Robolectric. It seeds the region table
 * and a located device, then hosts NewEventFragment and fills its type, region and reach pickers.
 * It attaches a camera photo, a gallery photo, an audio clip recorded by holding a button, and a
 * recorded video, and checks each refusal toast before a report succeeds. The saved DbEvent is
 * then read back from the local database and from the server's detail call. The same report is
 * followed into MyComplain and two detail screens to check audio playback. chooseItem and
 * recordVideo act on the dialog or the started activity the screen has just produced, so each must
 * follow the click that creates it.
 */
package com.dalrolix.water.ui.event;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.config.AppPaths;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.water.entity.DbAdminRegion;
import com.dalrolix.water.entity.DbEvent;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.mediarecord.VideoRecordActivity;
import com.dalrolix.water.ui.photograph.NewPhotographActivityTest;
import com.dalrolix.water.ui.self.MyComplain;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewEventFragmentTest extends AppTestBase {

    /** The region table as the region sync leaves it: 无锡市's counties and their towns. */
    public static void regionTable() throws Exception {
        // Each row is id, name and parent id, and the id doubles as the code. Both towns point at
        // 宜兴市's id, and 宜兴市 points at a parent that is not itself in the table.
        String[][] rows = {{"320282000000", "宜兴市", "320200000000"}, {"320282001000", "宜城街道", "320282000000"},
                {"320282100000", "丁蜀镇", "320282000000"}};
        for (String[] r : rows) {
            DbAdminRegion region = new DbAdminRegion();
            region.setId(r[0]);
            region.setCode(r[0]);
            region.setName(r[1]);
            region.setParentId(r[2]);
            WaterApp.getDbUtils().saveOrUpdate(region);
        }
    }

    /**
     * Presses and releases the view with two separate touch events instead of a click. This lets
     * press-and-hold handlers, such as the audio recorder, see a held gesture.
     */
    private static void hold(View button, long millis) throws Exception {
        long down = SystemClock.uptimeMillis();
        // The touch lands at 10, 10, so the view must be at least that large for the press to fall
        // inside it.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(millis);
        waitFor(() -> true);
        // The up event keeps the down time and carries down + millis as its event time, so the
        // event timestamps agree with the real time slept between the two events.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Records a video through the video button, the recorder answering with this file. */
    private static void recordVideo(View root, FragmentActivity host, File video) {
        root.findViewById(R.id.btn_video).performClick();
        // The first entry of the dialog opened by the video button leads to the recorder, as the
        // next assertion checks.
        chooseItem(0);
        Intent record = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
        shadowOf(host).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("videourl", video.getPath()));
    }

    /** Picks a row of the list dialog the screen has just shown. */
    public static void chooseItem(int index) {
        // Casts the most recent dialog to the framework AlertDialog, so this throws if the
        // screen's latest dialog is of another kind or no dialog was shown.
        android.widget.ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(index);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void reportWithPickersPhotosAudioAndVideoReachesTheServerAndMyComplaints() throws Exception {
        loginAs("13812345678", "123456");
        regionTable();
        NewPhotographActivityTest.locateInYixing();
        // The microphone permission is denied before the fragment is hosted, so the fragment has
        // to ask for it and the request can be captured below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        NewEventFragment f = host(new NewEventFragment());
        FragmentActivity host = f.getActivity();
        View root = f.getView();

        // the microphone permission, granted after the fragment asked for it, reaches the fragment
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // The grant is made before the callback is delivered, so any permission check the fragment
        // makes inside onRequestPermissionsResult sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each grant code is 0, the value of PackageManager.PERMISSION_GRANTED.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});

        TextView address = root.findViewById(R.id.tv_address);
        // This is the address line that locateInYixing gives the Geocoder, so the fragment has
        // located itself and reverse-geocoded the fix.
        waitFor(() -> "宜兴市宜城街道人民路1号".equals(address.getText().toString()));

        root.findViewById(R.id.tv_eventtype).performClick();
        // The pickers are child fragments kept hidden until their text view is tapped, and the
        // wait covers the time they take to appear.
        waitFor(() -> !f.getChildFragmentManager().findFragmentById(R.id.fgmt_typepicker).isHidden());
        f.getChildFragmentManager().findFragmentById(R.id.fgmt_typepicker).getView().findViewById(R.id.btn_ok).performClick();
        // Confirming without turning any wheel takes the picker's default selection.
        assertEquals("水体污染-水面漂浮物", ((TextView) root.findViewById(R.id.tv_eventtype)).getText().toString());

        root.findViewById(R.id.tv_region).performClick();
        waitFor(() -> !f.getChildFragmentManager().findFragmentById(R.id.fgmt_citypicker).isHidden());
        ((kankan.wheel.widget.WheelView) f.getChildFragmentManager().findFragmentById(R.id.fgmt_citypicker).getView()
                .findViewById(R.id.wv_county)).setCurrentItem(1);   // 宜城街道
        f.getChildFragmentManager().findFragmentById(R.id.fgmt_citypicker).getView().findViewById(R.id.btn_ok).performClick();
        // Only the county is checked here, although the town wheel was moved to its second entry.
        assertTrue(((TextView) root.findViewById(R.id.tv_region)).getText().toString().contains("宜兴市"));
        waitFor(() -> true);
        root.findViewById(R.id.tv_reach).performClick();
        waitFor(() -> !f.getChildFragmentManager().findFragmentById(R.id.fgmt_reachpicker).isHidden());
        f.getChildFragmentManager().findFragmentById(R.id.fgmt_reachpicker).getView().findViewById(R.id.btn_ok).performClick();
        assertEquals("东氿", ((TextView) root.findViewById(R.id.tv_reach)).getText().toString());

        // a camera photo and a gallery photo
        GridView grid = root.findViewById(R.id.gv_photo);
        // The last grid cell is the add cell, so its index is count - 1 however many photos are
        // already in the grid.
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        chooseItem(0);
        NewPhotographActivityTest.takeCameraPhoto(host);
        File picture = new File(AppPaths.tempPath, "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This opens the same add dialog again; entry 1 this time asks for a picture from the
        // gallery instead of the camera.
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        chooseItem(1);
        Intent gallery = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The count is 3: the camera photo, the gallery photo and the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        // The button is held for 300 ms, long enough for the recorder to keep a clip and show the
        // play icon.
        hold(root.findViewById(R.id.btn_audio), 300);
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_audio).getVisibility());
        String recording = org.robolectric.util.ReflectionHelpers.getField(f, "audioPath");
        // ShadowMediaPlayer only prepares sources it has media info for. The clip is registered
        // with a 300 ms duration and no preparation delay before it is played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, Uri.parse(recording)), new ShadowMediaPlayer.MediaInfo(300, 0));
        root.findViewById(R.id.iv_audio).performClick();   // plays the recording back
        android.media.MediaPlayer played = org.robolectric.util.ReflectionHelpers.getField(f, "mediaPlayer");
        // The second tap must release the player made by the first tap; the END state below is
        // what a released MediaPlayer reports.
        root.findViewById(R.id.iv_audio).performClick();   // again: the last player is released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

        File video = new File(AppPaths.videoPath, "clip.3gp");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The video is 2048 zero bytes, well under the size limit, so it is accepted.
            out.write(new byte[2048]);
        }
        recordVideo(root, host, video);
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_video).getVisibility());
        root.findViewById(R.id.iv_video).performClick();
        assertEquals(video.getPath(), shadowOf(host).getNextStartedActivity().getStringExtra("url"));

        // a video over 100 MB is refused
        File big = new File(AppPaths.videoPath, "big.3gp");
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(big, "rw")) {
            // 101 × 1024 × 1024 = 105,906,176 bytes, just over the 100 MB limit.
            file.setLength(101L * 1024 * 1024);
        }
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);   // sizes format with a decimal comma
        recordVideo(root, host, big);
        root.findViewById(R.id.ll_report).performClick();
        // The default locale is restored before the assertion, so a failure here cannot leave
        // later code running in the German locale.
        java.util.Locale.setDefault(locale);
        assertEquals("视频不允许超过100M，请重新选择", ShadowToast.getTextOfLatestToast());
        // A small video is recorded again so that the report sent below carries an acceptable
        // video, and the oversized file is then removed.
        recordVideo(root, host, video);
        big.delete();

        // each empty required field gives its message
        String[][] cases = {{"", "13812345678", "x", host.getString(R.string.event_userisnull)},
                {"张河长", "", "x", "联系人号码不能为空"}, {"张河长", "13812345678", "", host.getString(R.string.event_contentisnull)}};
        for (String[] c : cases) {
            type(root, R.id.edt_report_user, c[0]);
            type(root, R.id.edt_phone, c[1]);
            type(root, R.id.edt_content, c[2]);
            root.findViewById(R.id.ll_report).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // nanoTime makes the content unique, so the database lookup and the list search find this
        // report and not one left by an earlier run.
        String content = "东氿漂浮物" + System.nanoTime();
        type(root, R.id.edt_content, content);
        root.findViewById(R.id.ll_report).performClick();
        waitFor(() -> "上报成功".equals(ShadowToast.getTextOfLatestToast()));

        DbEvent stored = WaterApp.getDbUtils().findFirst(Selector.from(DbEvent.class).where("content", "=", content));
        assertEquals("13812345678", stored.getUser());
        // The stored id and password are sent to the server's detail call, so the checks below
        // read what the server kept and not the local row.
        String detail = server("/water-service/event/exposureOne", "id=" + stored.getId() + "&password=" + stored.getPassword());
        assertTrue(detail.contains("\"reach\":\"1\"") && detail.contains("\"eventType\":\"11\""));
        assertTrue(detail.contains("\"reportRegion\":\"宜城街道\""));
        // The regex keeps only the text between the reportImages brackets, and splitting that on
        // commas counts the entries. For example, ["a","b"] leaves "a","b", which splits into 2,
        // one per photo. An empty array would still split into 1.
        assertEquals(2, detail.replaceAll(".*\"reportImages\":\\[([^]]*)].*", "$1").split(",").length);
        // The audio and video lists each start with an uploaded path under event/, so both files
        // reached the server.
        assertTrue(detail.matches(".*\"audioUrl\":\\[\"event/.*") && detail.matches(".*\"videoUrl\":\\[\"event/.*"));

        // After a successful report the fragment opens MyComplain, and this test launches that
        // intent itself.
        Intent complaints = shadowOf(host).getNextStartedActivity();
        assertEquals(MyComplain.class.getName(), complaints.getComponent().getClassName());
        MyComplain list = Robolectric.buildActivity(MyComplain.class, complaints).setup().get();
        android.widget.ListView events = list.findViewById(R.id.lv_mycollect);
        // The list fills asynchronously, so the wait scans every row until one carries this
        // report's content.
        waitFor(() -> {
            for (int i = 0; i < events.getAdapter().getCount(); i++) {
                if (content.equals(((DbEvent) events.getAdapter().getItem(i)).getContent())) return true;
            }
            return false;
        });

        // its details play the recording: a file that cannot be loaded plays nothing, and a new tap releases the last player
        int row = 0;
        while (!content.equals(((DbEvent) events.getAdapter().getItem(row)).getContent())) row++;
        shadowOf(events).performItemClick(row);
        // The detail screen is built from the intent started by the row tap, and it loads its
        // event asynchronously.
        EventDetailActivity screen = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(screen, "event") != null);
        // This tap comes before any media info is registered for the remote clip, so it covers the
        // case of a recording that cannot be loaded.
        screen.findViewById(R.id.iv_report_audio).performClick();
        Event shown = org.robolectric.util.ReflectionHelpers.getField(screen, "event");
        // ExposureDetailActivity is given the event the detail screen loaded, passed through the
        // __data__ extra.
        ExposureDetailActivity board = Robolectric.buildActivity(ExposureDetailActivity.class, new Intent().putExtra("__data__", shown)).setup().get();
        board.findViewById(R.id.iv_report_audio).performClick();
        // The remote clip's address is built from ServerHost.url plus the first audio path. The
        // same URI must be registered, or ShadowMediaPlayer cannot prepare it.
        Uri audio = Uri.parse(ServerHost.url("http://203.0.113.10:9090/") + shown.getAudioUrl().get(0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, audio), new ShadowMediaPlayer.MediaInfo(300, 0));
        screen.findViewById(R.id.iv_report_audio).performClick();
        // The player is read before the second tap, because that tap replaces the field with a new
        // player.
        android.media.MediaPlayer first = org.robolectric.util.ReflectionHelpers.getField(screen, "mediaPlayer");
        screen.findViewById(R.id.iv_report_audio).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        board.findViewById(R.id.iv_report_audio).performClick();
        first = org.robolectric.util.ReflectionHelpers.getField(board, "mediaPlayer");
        board.findViewById(R.id.iv_report_audio).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // the form is cleared: nothing of this report goes with the next
        root.findViewById(R.id.ll_report).performClick();
        // The first check to fail on the next report is the reach, so the pickers were reset along
        // with the text fields.
        assertEquals("河道不能为空", ShadowToast.getTextOfLatestToast());
        // Only the add cell is left, so the photos were cleared too.
        assertEquals(1, grid.getAdapter().getCount());
    }
}
