/*
 * Shows one reach across two swipeable pages: a base-information page and a
 * complaints-and-patrol-records page, both given the same "reach" argument bundle. If the
 * launching intent carries no reach, the screen closes at once with a message. A ViewPager and a
 * RadioGroup of tabs are kept in step in both directions, with currentIndex stopping each side
 * from re-triggering the other. The back row hands the activity to AppManager.
 */
package com.dalrolix.water.ui.river;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.Reach;

import java.util.ArrayList;

/**
 * 河道信息
 */
@SuppressLint("NewApi")
public class RiverInformation extends FragmentActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private ArrayList<Fragment> fragments;
    /**
     * Index of the page being shown, starting at 0 for the first page.
     */
    private int currentIndex = 0;
    private RadioButton baseButton;
    private RadioButton infoButton;
    private Reach reach;
    private Bundle args;
    private RiverBaseFragment baseFragment;
    private RiverInformationFragment informationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reach = (Reach) getIntent().getSerializableExtra("reach");
        // Without a reach neither page has data, so the activity shows a message, finishes and
        // returns before the layout is inflated.
        if (reach == null) {
            Toasts.show(this, "数据获取失败");
            finish();
            return;
        }
        setContentView(R.layout.activity_river_information);

        // One bundle is shared by both fragments as their arguments.
        args = new Bundle();
        args.putSerializable("reach", reach);

        baseFragment = new RiverBaseFragment();
        baseFragment.setArguments(args);

        informationFragment = new RiverInformationFragment();
        informationFragment.setArguments(args);

        fragments = new ArrayList<>();

        // The order here sets the page order. It must match the order of the tab buttons in the
        // RadioGroup, because pages and tabs are matched by index.
        fragments.add(baseFragment);
        fragments.add(informationFragment);


        backLayout = (LinearLayout) findViewById(R.id.ll_goback);
        backLayout.setOnClickListener(this);

        tabGroup = (RadioGroup) findViewById(R.id.rgp_river_info);
        viewPager = (ViewPager) findViewById(R.id.vp_river);

        tabGroup.setOnCheckedChangeListener(checkedListener);

        baseButton = (RadioButton) findViewById(R.id.rbtn_baseinformation);
        infoButton = (RadioButton) findViewById(R.id.rbtn_information);

        // The fragments list is filled above, before the adapter is attached, because getCount
        // reads it.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is recorded first so that the check below, which fires
                // checkedListener, finds the index equal to currentIndex and does not set the page
                // again. Swiping to page 1 checks tab 1, the listener sees 1 == 1 and only
                // recolours the tabs.
                currentIndex = position;
                ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 返回按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goback:
                //返回
                AppManager.getInstance().removeActivity(this);
                break;

            default:
                break;
        }
    }

    /**
     * 监听radioGroup改变事件
     */
    @SuppressLint("ResourceAsColor")
    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The checked tab gets white text and the other gets black.
            View radioButton = group.findViewById(checkedId);
            switch (radioButton.getId()) {
                case R.id.rbtn_baseinformation:
                    infoButton.setTextColor(getResources().getColor(R.color.black));
                    baseButton.setTextColor(getResources().getColor(R.color.white));
                    break;
                case R.id.rbtn_information:
                    infoButton.setTextColor(getResources().getColor(R.color.white));
                    baseButton.setTextColor(getResources().getColor(R.color.black));
                    break;
            }
            // The tab's position in the group is the page index. The page moves only when this
            // index differs from the page shown: tapping tab 1 while on page 0 sets page 1 and
            // makes currentIndex 1.
            int index = group.indexOfChild(radioButton);
            if (currentIndex != index) {
                viewPager.setCurrentItem(index);
                currentIndex = index;
            }
        }
    };
    /**
     * Serves the fragments list by position. The list is read at call time, so it only has to be
     * filled before the ViewPager asks for it.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    };
}
