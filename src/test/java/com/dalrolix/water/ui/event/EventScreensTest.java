/*
 * Robolectric tests of the event screens, run against the local server. They cover a river report
 * with and without a login, the map address, the hotline call and SMS report, the user's lists of
 * complaints, participation and suggestions with their detail screens, the exposure and news
 * boards, and video recording and playback. Location and camera helpers come from
 * NewPhotographActivityTest. List tests wait until the server's rows reach the adapter, click a
 * row, and then build the detail activity from the captured intent, so the screen after it is
 * checked as well.
 */
package com.dalrolix.water.ui.event;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.common.util.AppConfig;
import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.DbEvent;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.mediarecord.MediaPlayActivity;
import com.dalrolix.water.mediarecord.VideoRecordActivity;
import com.dalrolix.water.ui.photograph.NewPhotographActivityTest;
import com.dalrolix.water.ui.self.MyComplain;
import com.dalrolix.water.ui.self.MyPartActivity;
import com.dalrolix.water.ui.self.MySuggestActivity;
import com.dalrolix.water.ui.self.SuggestDetaily;
import com.dalrolix.water.widget.EventFragment;
import com.dalrolix.water.widget.ExposureFragment;
import com.dalrolix.water.widget.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest extends AppTestBase {

    /**
     * A report for one river, with type, name and id extras. The name is expected back in
     * tv_riverName.
     */
    private static Intent riverReport() {
        return new Intent().putExtra("type", "river").putExtra("rName", "东氿").putExtra("rid", "1");
    }

    /**
     * A list whose adapter is not set yet counts as empty, so waitFor conditions can poll before
     * any data arrives.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void riverReportNeedsALoginAndStopsWithoutOne() throws Exception {
        // A fixed location is set so that the address lookup has a result.
        NewPhotographActivityTest.locateInYixing();
        NewEventActivity a = Robolectric.buildActivity(NewEventActivity.class, riverReport()).setup().get();
        assertEquals("东氿", ((TextView) a.findViewById(R.id.tv_riverName)).getText().toString());
        a.findViewById(R.id.btn_report).performClick();
        View decor = a.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("请先登录", ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // Without a login the report stops at a snackbar, and no toast is shown.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        loginAs("13812345678", "123456");
        NewEventActivity logged = Robolectric.buildActivity(NewEventActivity.class, riverReport()).setup().get();
        TextView address = logged.findViewById(R.id.edt_address);
        // Waits until the located address has filled in.
        waitFor(() -> address.getText().length() > 0);
        TextView type = logged.findViewById(R.id.tv_eventtype);
        // The click is retried each step until the latest toast is still null. Since an earlier
        // toast would stay the latest one, this ends only if no click has shown a toast.
        waitFor(() -> { type.performClick(); return ShadowToast.getTextOfLatestToast() == null; });
        // Confirms the type picker with its current choice.
        logged.getSupportFragmentManager().findFragmentById(R.id.fgmt_typepicker).getView().findViewById(R.id.btn_ok).performClick();
        android.widget.GridView grid = logged.findViewById(R.id.gv_photo);
        // A click on the first photo cell starts the camera, and takeCameraPhoto answers it.
        shadowOf(grid).performItemClick(0);
        NewPhotographActivityTest.takeCameraPhoto(logged);
        // The nanoTime suffix makes the content unique, so the server query below finds this
        // report rather than one from an earlier run.
        String content = "河面垃圾" + System.nanoTime();
        ((TextView) logged.findViewById(R.id.edt_content)).setText(content);
        logged.findViewById(R.id.btn_report).performClick();
        waitFor(logged::isFinishing);
        // A successful report finishes the screen with result code 1002.
        assertEquals(1002, shadowOf(logged).getResultCode());
        // The server is asked directly for its exposure list, which must now hold the new content.
        String mine = server("/water-service/event/exposure?timestamp=0&forward=0&reach=1", "");
        assertTrue(mine.contains(content));
    }

    @Test
    public void mapScreenReturnsTheLocatedAddress() throws Exception {
        NewPhotographActivityTest.locateInYixing();
        EventMapActivity map = Robolectric.setupActivity(EventMapActivity.class);
        TextView address = map.findViewById(R.id.edt_address);
        // Waits until the located address shows, then returns it under the extra name address.
        waitFor(() -> "宜兴市宜城街道人民路1号".equals(address.getText().toString()));
        map.findViewById(R.id.btn_ok).performClick();
        assertEquals("宜兴市宜城街道人民路1号", shadowOf(map).getResultIntent().getStringExtra("address"));
    }

    @Test
    public void hotlineTabShowsAndCallsTheServersNumberAndSmsTabSendsTheReport() throws Exception {
        NewEventActivity a = Robolectric.buildActivity(NewEventActivity.class, riverReport()).setup().get();
        a.findViewById(R.id.rl_hotline).performClick();
        // Looking up tv_hotline inside the hotline button's parent limits the search to that
        // panel.
        View panel = ((View) a.findViewById(R.id.btn_hotline).getParent());
        TextView number = panel.findViewById(R.id.tv_hotline);
        // The number comes from the server; the call button then starts ACTION_CALL with a tel:
        // URI.
        waitFor(() -> "0510-87900000".equals(number.getText().toString()));
        a.findViewById(R.id.btn_hotline).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0510-87900000", call.getDataString());

        a.findViewById(R.id.rl_sms).performClick();
        ((TextView) a.findViewById(R.id.tv_sms_address)).setText("蠡河桥");
        a.findViewById(R.id.btn_sms_send).performClick();
        // With the content empty, pressing send shows the describe-pollution prompt and nothing is
        // sent.
        assertEquals(a.getString(R.string.event_describepollute), ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.tv_sms_content)).setText("河水发黑");
        Thread.sleep(300);
        waitFor(() -> true);
        a.findViewById(R.id.btn_sms_send).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690510", sms.getDestinationAddress());
        // The SMS joins the address and the content with a pipe and goes to the fixed number
        // checked above.
        assertEquals("蠡河桥|河水发黑", sms.getText());
    }

    @Test
    public void myComplaintsOpenTheDetailWithTimelineVideoAndReply() throws Exception {
        loginAs("13812345678", "123456");
        MyComplain list = Robolectric.setupActivity(MyComplain.class);
        ListView events = list.findViewById(R.id.lv_mycollect);
        // Waits until the last row is the event with id 1. The intent that row starts must carry
        // the password extra 111111.
        waitFor(() -> count(events) > 0 && "1".equals(((DbEvent) events.getAdapter().getItem(count(events) - 1)).getId()));
        shadowOf(events).performItemClick(count(events) - 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("111111", open.getStringExtra("password"));

        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        LinearLayout timeline = detail.findViewById(R.id.ll_tache);
        // The detail must show three timeline entries, the closed status and the result panel.
        waitFor(() -> timeline.getChildCount() == 3);
        assertEquals("已结案", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_result).getVisibility());

        detail.findViewById(R.id.ibtn_reply).performClick();
        Intent reply = shadowOf(detail).getNextStartedActivity();
        EventReplyActivity replyScreen = Robolectric.buildActivity(EventReplyActivity.class, reply).setup().get();
        ((TextView) replyScreen.findViewById(R.id.edt_evaluation)).setText("处理及时");
        replyScreen.findViewById(R.id.btn_submit).performClick();
        waitFor(replyScreen::isFinishing);
        // Activities built separately are not linked to each other, so the reply screen's result
        // is handed to the detail screen by hand with code 1000. The detail screen then shows the
        // new evaluation.
        shadowOf(detail).receiveResult(reply, 1000, null);
        TextView evaluation = detail.findViewById(R.id.tv_replycontent);
        waitFor(() -> "处理及时".equals(evaluation.getText().toString()));
    }

    @Test
    public void myPartAndTheEventListOpenTheDetail() throws Exception {
        loginAs("13812345678", "123456");
        MyPartActivity part = Robolectric.setupActivity(MyPartActivity.class);
        ListView events = part.findViewById(R.id.lv_event);
        waitFor(() -> count(events) > 0);
        shadowOf(events).performItemClick(0);
        Intent open = shadowOf(part).getNextStartedActivity();
        // Any row opens the detail with a password extra, and the detail screen stays open. The
        // hosted EventFragment list must behave the same way.
        assertTrue(open.getStringExtra("password") != null);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        assertTrue(!detail.isFinishing());

        EventFragment fragment = host(new EventFragment());
        ListView list = fragment.getView().findViewById(R.id.lv_event);
        waitFor(() -> count(list) > 0);
        shadowOf(list).performItemClick(0);
        assertTrue(shadowOf(fragment.getActivity()).getNextStartedActivity().getStringExtra("password") != null);
    }

    @Test
    public void mySuggestionsOpenTheDetailWithTheReachName() throws Exception {
        loginAs("13812345678", "123456");
        MySuggestActivity a = Robolectric.setupActivity(MySuggestActivity.class);
        ListView list = a.findViewById(R.id.lv_mycollect);
        waitFor(() -> count(list) > 0);
        shadowOf(list).performItemClick(0);
        SuggestDetaily detail = Robolectric.buildActivity(SuggestDetaily.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView reach = detail.findViewById(R.id.tv_reach);
        // The reach name fills in after loading, and the title comes from the same suggestion.
        waitFor(() -> "东氿".equals(reach.getText().toString()));
        assertEquals("增设垃圾桶", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void exposureBoardsListTheRegionsEventsAndOpenTheirDetail() throws Exception {
        // The city code set here decides which region's events the exposure board loads.
        AppConfig.getInstance().setCityCode(320282000000L);
        ExposureFragment board = host(new ExposureFragment());
        ListView list = board.getView().findViewById(R.id.lv_exposure);
        waitFor(() -> count(list) >= 2);
        shadowOf(list).performItemClick(count(list) - 1);
        Intent open = shadowOf(board.getActivity()).getNextStartedActivity();
        // The last row's intent must carry an Event under the extra name __data__, with id 1.
        assertEquals("1", ((Event) open.getSerializableExtra("__data__")).getId());
        ExposureDetailActivity detail = Robolectric.buildActivity(ExposureDetailActivity.class, open).setup().get();
        LinearLayout timeline = detail.findViewById(R.id.ll_tache);
        waitFor(() -> timeline.getChildCount() == 3);
        // Removing the fragment must unregister its refresh receiver. This is checked by identity
        // against the application's registered receivers.
        Object receiver = org.robolectric.util.ReflectionHelpers.getField(board, "mRefreshBroadcastReceiver");
        board.getFragmentManager().beginTransaction().remove(board).commitNow();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver() == receiver));

        NewsFragment news = host(new NewsFragment());
        ListView newsList = news.getView().findViewById(R.id.lv_news);
        // The news board must list at least two items.
        waitFor(() -> count(newsList) >= 2);
    }

    @Test
    public void videoIsRecordedToAFileThatPlays() throws Exception {
        VideoRecordActivity video = Robolectric.setupActivity(VideoRecordActivity.class);
        // The first click starts recording. The second stops it, returns the file path in videourl
        // and finishes the screen.
        video.findViewById(R.id.btn_record).performClick();
        video.findViewById(R.id.btn_record).performClick();
        String path = shadowOf(video).getResultIntent().getStringExtra("videourl");
        assertTrue(new File(path).exists());
        assertTrue(video.isFinishing());

        Intent play = new Intent().putExtra("url", path);
        // The player must open the recorded file without finishing.
        assertTrue(!Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get().isFinishing());
    }
}
