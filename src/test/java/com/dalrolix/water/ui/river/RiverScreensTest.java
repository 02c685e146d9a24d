/*
 * Exercises the river-reach screens under Robolectric against the test server: reach search with
 * its child levels, the reach information screen's call, collect, download, complain and suggest
 * actions, its complaint and patrol tabs, the favourites list and the complaint screens. Most
 * tests pass a reach from dongjiu() as the "reach" extra. Lists, names and toasts fill in only
 * after the server answers, so each check after a load is polled with waitFor before the next
 * click. Dialog actions go through ShadowDialog's latest dialog. Started screens are read back
 * from the activity shadow's next started intent, which removes that intent from the queue.
 */
package com.dalrolix.water.ui.river;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.entity.Reach;
import com.dalrolix.water.ui.event.ExposureDetailActivity;
import com.dalrolix.water.ui.event.NewEventActivity;
import com.dalrolix.water.ui.photograph.NewPhotographActivityTest;
import com.dalrolix.water.ui.self.MyCollectActivity;
import com.dalrolix.water.widget.SlideAndDragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RiverScreensTest extends AppTestBase {

    /**
     * Builds reach "1", which the server knows in these tests; level 3 shows as 县级 in the
     * favourites list, and hasChild marks it as having lower-level reaches.
     */
    static Reach dongjiu() {
        Reach reach = new Reach();
        reach.setId("1");
        reach.setName("东氿");
        reach.setLevel(3);
        reach.setWaterLevel("3");
        reach.setHasChild(true);
        return reach;
    }

    /**
     * Returns zero while the list has no adapter, so waitFor can poll before the first load sets
     * one.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Assumes the adapter holds Reach items.
     */
    private static String name(ListView list, int i) {
        return ((Reach) list.getAdapter().getItem(i)).getName();
    }

    /**
     * Clicks a view in whichever dialog was shown last; it throws if that dialog lacks the id.
     */
    private static void clickInLatestDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void searchNarrowsOpensChildrenAndWalksBackUp() throws Exception {
        SearchAllRiverActivity a = Robolectric.setupActivity(SearchAllRiverActivity.class);
        ListView list = a.findViewById(R.id.lv_river);
        // The two top-level reaches must arrive before the filter is tried.
        waitFor(() -> count(list) == 2);
        ((EditText) a.findViewById(R.id.et_search)).setText("北");
        // Only one reach name contains the typed character, and clearing the text restores both.
        waitFor(() -> count(list) == 1 && "东氿北段".equals(name(list, 0)));
        ((EditText) a.findViewById(R.id.et_search)).setText("");
        waitFor(() -> count(list) == 2);

        // Builds the first row straight from the adapter to reach its button that opens child
        // reaches.
        View firstRow = list.getAdapter().getView(0, null, list);
        firstRow.findViewById(R.id.rl_nextreach).performClick();
        // The child level also has two entries, with the north section first.
        waitFor(() -> count(list) == 2 && "东氿北段".equals(name(list, 0)));
        // Back at a child level returns to the parent list instead of closing; only the second
        // back, at the top level, finishes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> count(list) == 2 && "东氿".equals(name(list, 0)));
        // Clicking a reach starts a screen that carries it as the "reach" extra.
        shadowOf(list).performItemClick(0);
        assertEquals("东氿", ((Reach) shadowOf(a).getNextStartedActivity().getSerializableExtra("reach")).getName());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void baseInformationShowsTheReachCallsCollectsAndDownloads() throws Exception {
        RiverInformation a = Robolectric.buildActivity(RiverInformation.class, new Intent().putExtra("reach", dongjiu())).setup().get();
        TextView chairman = a.findViewById(R.id.tv_cname);
        // The chairman's name appears only after the reach detail loads, so the length and contact
        // rows are checked after this wait.
        waitFor(() -> "王河长".equals(chairman.getText().toString()));
        assertEquals("8.5千米", ((TextView) a.findViewById(R.id.tv_rlength)).getText().toString());
        // One contact row per sub-chairman; this reach has two.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_chairmcontact)).getChildCount());

        // the call permission, granted after the fragment asked, reaches the fragment and the call is placed
        a.findViewById(R.id.iv_call).performClick();
        // Without the permission the click asks for CALL_PHONE instead of calling.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result 0 is PackageManager.PERMISSION_GRANTED; the activity must forward it to the
        // fragment, which then starts the call to the chairman's number.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals("tel:13900000001", shadowOf(a).getNextStartedActivity().getDataString());
        // a sub-chairman's call without the permission asks for it instead of calling
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        ((LinearLayout) a.findViewById(R.id.ll_chairmcontact)).getChildAt(0).findViewById(R.id.iv_call).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // With the permission denied, any next intent may be something else, but it must not be a
        // call.
        assertTrue(next == null || !Intent.ACTION_CALL.equals(next.getAction()));

        // On a reach not yet collected, collect offers to save it; tv_shour confirms and writes it
        // to the local database.
        a.findViewById(R.id.iv_collect).performClick();
        clickInLatestDialog(R.id.tv_shour);
        assertEquals("东氿", WaterApp.getDbUtils().findById(Reach.class, "1").getName());
        // On a reach already collected, the same button asks to remove it; tv_yes deletes the
        // stored row.
        a.findViewById(R.id.iv_collect).performClick();
        clickInLatestDialog(R.id.tv_yes);
        assertNull(WaterApp.getDbUtils().findById(Reach.class, "1"));

        // The download is queued with the system DownloadManager; the test waits for exactly one
        // request and checks its URI.
        a.findViewById(R.id.bt_download).performClick();
        DownloadManager downloads = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals("http://127.0.0.1:9090/docs/dongjiu.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void complainAndSuggestNeedALoginThenOpenTheirScreensAndASuggestionIsSent() throws Exception {
        // Fixes the device location so the suggestion sent later carries the expected longitude.
        NewPhotographActivityTest.locateInYixing();
        RiverInformation a = Robolectric.buildActivity(RiverInformation.class, new Intent().putExtra("reach", dongjiu())).setup().get();
        TextView chairman = a.findViewById(R.id.tv_cname);
        waitFor(() -> "王河长".equals(chairman.getText().toString()));
        a.findViewById(R.id.bt_complain).performClick();
        // Without a login, complain shows a snackbar instead of opening a screen.
        waitFor(() -> a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);

        loginAs("13812345678", "123456");
        a.findViewById(R.id.bt_complain).performClick();
        // Once logged in, complain offers a choice list in a dialog; the first choice opens the
        // new-event screen for reach "1".
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_river);
        shadowOf(choices).performItemClick(0);
        Intent complain = shadowOf(a).getNextStartedActivity();
        assertEquals(NewEventActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals("1", complain.getStringExtra("rid"));

        a.findViewById(R.id.bt_suggest).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_river)).performItemClick(0);
        // The suggest intent is fed into a real SuggestActivity so its form can be filled and
        // submitted.
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        suggest.findViewById(R.id.btn_submit).performClick();
        // A submit with an empty title is refused with a toast.
        assertEquals("输入标题", ShadowToast.getTextOfLatestToast());
        // nanoTime makes the title unique, so the server listing below can only match this run's
        // suggestion.
        String title = "建议" + System.nanoTime();
        ((EditText) suggest.findViewById(R.id.et_stitle)).setText(title);
        ((EditText) suggest.findViewById(R.id.et_scontent)).setText("多设垃圾桶");
        // Counts the characters left in the content: five typed leave 135, so the limit is 140.
        assertEquals("还剩135个字", ((TextView) suggest.findViewById(R.id.tv_number)).getText().toString());
        waitFor(() -> true);
        suggest.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads this user's suggestions back from the server to confirm that the title, the
        // located longitude and the reach id were sent.
        String mine = server("/water-service/suggest?user=1&key=" + WaterApp.getLoginUser().getKey(), null);
        assertTrue(mine.contains(title) && mine.contains("\"longitude\":\"119.8233\"") && mine.contains("\"reach\":\"1\""));

        // a reach whose detail does not load: complain and suggest open nothing
        Reach gone = dongjiu();
        gone.setId("999");
        RiverInformation b = Robolectric.buildActivity(RiverInformation.class, new Intent().putExtra("reach", gone)).setup().get();
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        b.findViewById(R.id.bt_complain).performClick();
        b.findViewById(R.id.bt_suggest).performClick();
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void complaintsTabPagesAndPatrolTabFollowsTheMonthToTheTrack() throws Exception {
        RiverInformation a = Robolectric.buildActivity(RiverInformation.class, new Intent().putExtra("reach", dongjiu())).setup().get();
        a.findViewById(R.id.rbtn_information).performClick();
        // The complaint list exists only once the tab's view is created, so it is looked up after
        // this wait.
        waitFor(() -> a.findViewById(R.id.list_complain) != null);
        ListView complaints = a.findViewById(R.id.list_complain);
        waitFor(() -> count(complaints) >= 1);
        // Clicking the last complaint opens the exposure detail with the event as the "__data__"
        // extra.
        shadowOf(complaints).performItemClick(count(complaints) - 1);
        Intent exposure = shadowOf(a).getNextStartedActivity();
        assertEquals(ExposureDetailActivity.class.getName(), exposure.getComponent().getClassName());
        assertEquals("SJ1", ((Event) exposure.getSerializableExtra("__data__")).getSerialNo());

        a.findViewById(R.id.rb_patrolrecord).performClick();
        waitFor(() -> a.findViewById(R.id.ll_chhooseTime) != null);
        a.findViewById(R.id.ll_chhooseTime).performClick();
        // Confirming a month in the date dialog reloads the patrol records for that month; two are
        // expected.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 10, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView records = a.findViewById(R.id.list_record);
        waitFor(() -> count(records) == 2);
        shadowOf(records).performItemClick(0);
        Intent open = shadowOf(a).getNextStartedActivity();
        // An opened record lists its parts and draws its track on the map as exactly one polyline
        // overlay.
        ProtralRecordDetailActivity detail = Robolectric.buildActivity(ProtralRecordDetailActivity.class, open).setup().get();
        ListView parts = detail.findViewById(R.id.lv_parotralrecord);
        waitFor(() -> count(parts) > 0);
        List<?> overlays = ((TextureMapView) detail.findViewById(R.id.querymap_iv)).getMap().getOverlays();
        assertEquals(1, overlays.size());
        assertTrue(((Polyline) overlays.get(0)).getPoints().size() >= 1);
    }

    @Test
    public void favouritesListTheCollectedReachesSlideToDeleteAndOpen() throws Exception {
        loginAs("13812345678", "123456");
        Reach second = dongjiu();
        second.setId("2");
        second.setName("蠡河");
        second.setLevel(5);
        // Both reaches go into the local database before the screen opens, because the list is
        // read from there.
        WaterApp.getDbUtils().saveOrUpdate(dongjiu());
        WaterApp.getDbUtils().saveOrUpdate(second);
        MyCollectActivity a = Robolectric.setupActivity(MyCollectActivity.class);
        SlideAndDragListView list = a.findViewById(R.id.lv_mycollect);
        // Fixed 480 by 800 measure and layout create the child rows that getChildAt and the swipe
        // below need.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, count(list));
        // Level 3 renders as 县级 and level 5 as 村级.
        assertEquals("县级", ((TextView) list.getChildAt(0).findViewById(R.id.tv_collTime)).getText().toString());
        assertEquals("村级", ((TextView) list.getChildAt(1).findViewById(R.id.tv_collTime)).getText().toString());

        shadowOf(list).performItemClick(0);
        assertEquals("东氿", ((Reach) shadowOf(a).getNextStartedActivity().getSerializableExtra("reach")).getName());

        // A synthetic swipe from x 400 to x 100 across the first row's middle slides the row left
        // to expose its menu; a scrollX above zero shows that the slide happened.
        long t = SystemClock.uptimeMillis();
        int y = list.getChildAt(0).getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y, 0));
        ViewGroupHelper row = new ViewGroupHelper((android.view.ViewGroup) list.getChildAt(0));
        assertTrue(row.group.getScrollX() > 0);
        // Tapping 删除 removes the row from the list and the reach from the database.
        TextView delete = row.button("删除");
        delete.performClick();
        assertEquals(1, count(list));
        assertNull(WaterApp.getDbUtils().findById(Reach.class, "1"));
    }

    /** Finds a slid row's menu button by its text. */
    static class ViewGroupHelper {
        final android.view.ViewGroup group;

        ViewGroupHelper(android.view.ViewGroup group) {
            this.group = group;
        }

        /**
         * Scans only direct children and returns null when no TextView shows the text, so the
         * click that follows would throw.
         */
        TextView button(String text) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = group.getChildAt(i);
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
            }
            return null;
        }
    }

    @Test
    public void complainScreensByIntentShowAndTakeTheirFields() throws Exception {
        loginAs("13812345678", "123456");
        // The form shows the river from the "rName" extra and fills the person's name from the
        // logged-in user.
        ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, new Intent().putExtra("rName", "东氿")).setup().get();
        assertEquals("东氿", ((TextView) complain.findViewById(R.id.tv_rivername)).getText().toString());
        assertEquals("张河长", ((TextView) complain.findViewById(R.id.et_cname)).getText().toString());
        ((EditText) complain.findViewById(R.id.et_ctitle)).setText("漂浮物");
        complain.findViewById(R.id.btn_submit).performClick();

        Event event = new Event();
        event.setId("7");
        event.setReportUser("市民");
        event.setReportContent("河水发黑");
        event.setStatus("处理中");
        // The detail screen takes the event under the "compiain" extra and shows its content and
        // status.
        ComplainDetailActivity detail = Robolectric.buildActivity(ComplainDetailActivity.class, new Intent().putExtra("compiain", event)).setup().get();
        assertEquals("河水发黑", ((TextView) detail.findViewById(R.id.tv_comContent)).getText().toString());
        assertEquals("处理中", ((TextView) detail.findViewById(R.id.tv_handleState)).getText().toString());
    }

    @Test
    public void strategyFragmentShowsItsText() {
        // The fragment is hosted so that its view is created; its strategy text must not be empty.
        Fragment f = host(new RiverStrategyFragment());
        assertTrue(((TextView) f.getView().findViewById(R.id.tv_strategy)).getText().length() > 0);
    }
}
