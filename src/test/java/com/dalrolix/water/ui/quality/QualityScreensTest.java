/*
 * Drives the water-quality detail and standard screens under Robolectric and checks what they
 * render against thresholds kept in the test. The detail test opens the screen with a section
 * extra. It waits until the newest readings and the chart's first line are filled, then checks
 * each reading's text colour against the band its value falls in. It then clicks the indicator and
 * period buttons in a fixed order, waiting each time for the chart's point count, so each click
 * starts from the state the previous one left.
 */
package com.dalrolix.water.ui.quality;

import android.content.Intent;
import android.widget.TextView;

import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QualityScreensTest extends AppTestBase {

    /**
     * Colour resources indexed by band: index 0 is the best band and 5 the worst, and band()
     * returns an index into this array.
     */
    private static final int[] BANDS = {R.color.water_quality_one, R.color.water_quality_two, R.color.water_quality_third,
            R.color.water_quality_four, R.color.water_quality_fif, R.color.water_quality_six};

    /** The band (0-5) of a value that is better when lower, by the upper limits of bands one to five. */
    private static int band(double value, double... limits) {
        // Limits must ascend. Example: 0.15 with limits 0.02, 0.1, 0.2, 0.3, 0.4 is above 0.02 and
        // 0.1 and within 0.2, giving band 2; a value above every limit falls through to 5.
        for (int i = 0; i < limits.length; i++) if (value <= limits[i]) return i;
        return 5;
    }

    /**
     * Point count of the chart's first line; it throws while the chart data has no lines, so it is
     * only called from inside waitFor conditions.
     */
    private static int points(LineChartView chart) {
        return chart.getLineChartData().getLines().get(0).getValues().size();
    }

    @Test
    public void detailColoursTheNewestReadingsByTheirBandsAndChartsEachIndicatorAndPeriod() throws Exception {
        Section section = new Section();
        section.setId("d1");
        section.setName("东氿大桥");
        section.setWaterLevel("3");
        QualityDetailActivity a = Robolectric.buildActivity(QualityDetailActivity.class, new Intent().putExtra("section", section)).setup().get();
        LineChartView chart = a.findViewById(R.id.linechart);
        TextView tp = a.findViewById(R.id.tv_tp), nh3 = a.findViewById(R.id.tv_nh3);
        waitFor(() -> tp.getText().length() > 0 && points(chart) == 7);

        // Keeps only digits and dots, so any label or unit around the reading does not break
        // parsing.
        double tpValue = Double.parseDouble(tp.getText().toString().replaceAll("[^0-9.]", ""));
        double nh3Value = Double.parseDouble(nh3.getText().toString().replaceAll("[^0-9.]", ""));
        assertEquals(a.getResources().getColor(BANDS[band(tpValue, 0.02, 0.1, 0.2, 0.3, 0.4)]), tp.getCurrentTextColor());
        assertEquals(a.getResources().getColor(BANDS[band(nh3Value, 0.15, 0.5, 1.0, 1.5, 2.0)]), nh3.getCurrentTextColor());

        a.findViewById(R.id.rbtn_tp).performClick();
        // Point 6 is the last of the seven daily points and must match the newest phosphorus
        // reading within 0.01.
        waitFor(() -> Math.abs(chart.getLineChartData().getLines().get(0).getValues().get(6).getY() - tpValue) < 0.01);
        a.findViewById(R.id.rbtn_months).performClick();
        // The month view holds a single point; switching back to days restores seven, and the day
        // selector then gives twenty.
        waitFor(() -> points(chart) == 1);
        a.findViewById(R.id.rbtn_days).performClick();
        waitFor(() -> points(chart) == 7);
        a.findViewById(R.id.rl_day).performClick();
        waitFor(() -> points(chart) == 20);
    }

    @Test
    public void standardPageOpensAndCloses() {
        QualityStateActivity a = Robolectric.setupActivity(QualityStateActivity.class);
        a.findViewById(R.id.quality_goback).performClick();
        assertTrue(a.isFinishing());
    }
}
