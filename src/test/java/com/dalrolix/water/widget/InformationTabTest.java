package com.dalrolix.water.widget;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.common.util.AppConfig;
import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.Notice;
import com.dalrolix.water.entity.Photograph;
import com.dalrolix.water.ui.notice.NoticeDetailActivity;
import com.dalrolix.water.ui.photograph.DetailPhotographActivity;
import com.dalrolix.water.ui.photograph.ShowPhotographActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationTabTest extends AppTestBase {

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void noticesListPageOlderAfterARefreshAndOpenTheDetail() throws Exception {
        InformationFragment tab = host(new InformationFragment());
        ListView list = tab.getView().findViewById(R.id.lv_notice);
        waitFor(() -> list.getAdapter().getCount() == 10);

        NoticeFragment notices = (NoticeFragment) tab.getChildFragmentManager().findFragmentById(R.id.infor_fl);
        notices.onRefresh();   // nothing newer than the top notice
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        notices.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        notices.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);   // before the answer
        waitFor(() -> list.getAdapter().getCount() >= 12);
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(12, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        NoticeDetailActivity screen = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
        Notice top = (Notice) detail.getSerializableExtra("__data__");
        assertEquals(top.getTitle(), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("宜兴市河长办", ((TextView) screen.findViewById(R.id.tv_publisher)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_content)).getText().toString().startsWith(top.getTitle()));

        Object receiver = org.robolectric.util.ReflectionHelpers.getField(tab, "mRefreshBroadcastReceiver");
        tab.getFragmentManager().beginTransaction().remove(tab).commitNow();
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver() == receiver));
    }

    @Test
    public void photoTabListsTheRegionsPostsAndOpensDetailAndViewer() throws Exception {
        AppConfig.getInstance().setCityCode(320282000000L);
        PhotographFragment early = new PhotographFragment();
        Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class).getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, early).commitNow();
        early.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);   // the first page has not come yet
        InformationFragment tab = host(new InformationFragment());
        tab.getView().findViewById(R.id.rbtn_notice).performClick();
        waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.infor_fl) instanceof PhotographFragment);
        ListView list = tab.getView().findViewById(R.id.lv_photograph);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(!((Photograph) list.getAdapter().getItem(i)).getRegionName().equals("滨湖区"));
        }
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
        DetailPhotographActivity screen = Robolectric.buildActivity(DetailPhotographActivity.class, detail).setup().get();
        GridViewNoScroll photos = screen.findViewById(R.id.gv_photo);
        assertEquals(((Photograph) detail.getSerializableExtra("photograph")).getPhotos().size(), photos.getAdapter().getCount());
        assertTrue(photos.getChildCount() > 0 && photos.getHeight() > 0);

        shadowOf(photos).performItemClick(0);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        ShowPhotographActivity show = Robolectric.buildActivity(ShowPhotographActivity.class, viewer).setup().get();
        View loading = show.findViewById(R.id.pb_load);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
