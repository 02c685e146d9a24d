/*
 * Checks the micro detail screen and the two statistics popups against server data. The detail
 * screen gets a locally built Micro through its intent and fills the rest from a later load, while
 * the popups load totals and rows for the city code set in AppConfig.
 */
package com.dalrolix.water.ui.micro;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.common.util.AppConfig;
import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.Micro;
import com.dalrolix.water.widget.GridViewNoScroll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MicroTest extends AppTestBase {

    @Test
    public void detailShowsTheServersFieldsAndPhotos() throws Exception {
        Micro micro = new Micro();
        micro.setId("1");
        micro.setName("宜城小河浜");
        micro.setCounty("宜兴市");
        micro.setTown("宜城街道");
        micro.setState(1);
        // Only the id, name, area and state are given locally; the factor and photos asserted
        // below are not set here.
        MicroDetailActivity a = Robolectric.buildActivity(MicroDetailActivity.class, new Intent().putExtra("Micro", micro)).setup().get();
        TextView factor = a.findViewById(R.id.tv_micro_factor);
        // The factor is not among the fields set above, so its appearance shows the screen's own
        // load has finished.
        waitFor(() -> "氨氮".equals(factor.getText().toString()));
        // The area text is the county followed directly by the town, with no separator.
        assertEquals("宜兴市宜城街道", ((TextView) a.findViewById(R.id.tv_micro_area)).getText().toString());
        // A state of 1 is displayed as this text.
        assertEquals("已灭灾", ((TextView) a.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(1, ((GridViewNoScroll) a.findViewById(R.id.gv_report_photo)).getAdapter().getCount());
        assertEquals(1, ((GridViewNoScroll) a.findViewById(R.id.gv_close_photo)).getAdapter().getCount());
        // The close-photo row is shown because the loaded Micro has a close photo.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_close_photo).getVisibility());
    }

    @Test
    public void statisticsFragmentsShowTheRegionsTotalsAndRows() throws Exception {
        // This is the same code the region table gives 宜兴市, and both popups query by it.
        AppConfig.getInstance().setCityCode(320282000000L);
        MicroPopupScheduleFragment schedule = host(new MicroPopupScheduleFragment());
        TextView percent = schedule.getView().findViewById(R.id.tv_micro_percent);
        // The popup loads asynchronously, and the percentage is the last field waited on before
        // its sibling fields are read.
        waitFor(() -> "33".equals(percent.getText().toString()));
        assertEquals("3", ((TextView) schedule.getView().findViewById(R.id.tv_micro_oldcount)).getText().toString());
        assertEquals(3, ((ListView) schedule.getView().findViewById(R.id.lv_micropopup)).getAdapter().getCount());

        MicroPopupSpreadFragment spread = host(new MicroPopupSpreadFragment());
        ListView rows = spread.getView().findViewById(R.id.lv_micropopup);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("3", ((TextView) spread.getView().findViewById(R.id.tv_micro_count)).getText().toString());
    }
}
