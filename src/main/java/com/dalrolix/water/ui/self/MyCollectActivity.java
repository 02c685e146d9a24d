/*
 * Lists the Reach rows saved in the local database and lets the user open a reach or swipe it away
 * to delete it. The rows reload on every resume while a user is logged in. initMenu must run
 * before initViews, because initViews hands deleteMenu to the list view. The adapter and the drag
 * listener share the reaches list, so it is cleared and refilled in place rather than replaced.
 */
package com.dalrolix.water.ui.self;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.ReachAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.Reach;
import com.dalrolix.water.ui.BaseActivity;
import com.dalrolix.water.ui.river.RiverInformation;
import com.dalrolix.water.widget.DragListView;
import com.dalrolix.water.widget.Menu;
import com.dalrolix.water.widget.MenuItem;
import com.dalrolix.water.widget.SlideAndDragListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener, SlideAndDragListView.OnListItemClickListener, DragListView.OnDragListener, SlideAndDragListView.OnMenuItemClickListener {

    private LinearLayout backButton;
    private SlideAndDragListView reachListView;
    private List<Reach> reaches;
    private ReachAdapter reachAdapter;
    private AppManager appManager;
    /**
     * Shared database handle from WaterApp, used both for loading and for deleting by id.
     */
    private final DbUtils dbUtils = WaterApp.getDbUtils();
    private Menu deleteMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mycollect);
        appManager = AppManager.getInstance();
        appManager.pushActivity(this);
        initMenu();
        initViews();
    }

    public void initMenu() {
        // The menu's only item is a red delete button on the right side, twice the configured
        // button width wide.
        deleteMenu = new Menu((int) getResources().getDimension(R.dimen.slv_item_height), new ColorDrawable(Color.WHITE), true);
        deleteMenu.addItem(new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) * 2).setBackground(new ColorDrawable(Color.RED)).setText("删除").setTextColor(Color.WHITE).setDirection(MenuItem.DIRECTION_RIGHT).setTextSize((int) getResources().getDimension(R.dimen.txt_size)).build());
    }


    public void initViews() {
        backButton = (LinearLayout) findViewById(R.id.iv_goback);
        backButton.setOnClickListener(this);
        reachListView = (SlideAndDragListView) findViewById(R.id.lv_mycollect);
        // This one list instance is given to both the adapter and setOnDragListener. Every change
        // must be made on it and followed by notifyDataSetChanged.
        reaches = new ArrayList<>(16);
        reachAdapter = new ReachAdapter(this, reaches);
        reachListView.setMenu(deleteMenu);
        reachListView.setAdapter(reachAdapter);
        reachListView.setOnListItemClickListener(this);
        reachListView.setOnMenuItemClickListener(this);
        reachListView.setOnDragListener(this, reaches);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When nobody is logged in, the list keeps whatever it last showed, which is empty on
        // first launch.
        if (WaterApp.isLoggedIn()) {
            loadReaches();
        }
    }

    /**
     * 从数据库加载需要保存的河道
     */
    private void loadReaches() {
        try {
            // Loads every saved reach with no filter or ordering. A null result leaves the list
            // empty instead of failing.
            List<Reach> allReaches = dbUtils.findAll(Selector.from(Reach.class));
            reaches.clear();
            if (allReaches != null) {
                reaches.addAll(allReaches);
            }
            reachAdapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_goback:
                appManager.removeActivity(this);
                break;
        }
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        int errorType = 0;
        switch (direction) {
            case MenuItem.DIRECTION_RIGHT:
                switch (buttonPosition) {
                    case 0:
                        try {
                            // The row leaves the list even when the database delete throws. A row
                            // whose delete failed therefore shows up again at the next onResume.
                            dbUtils.deleteById(Reach.class, reaches.get(itemPosition).getId());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        reaches.remove(itemPosition);
                        reachAdapter.notifyDataSetChanged();
                        errorType = 1;
                        break;
                    case 1:
                        errorType = 2;
                        break;
                }
                break;
            case MenuItem.DIRECTION_LEFT:
                switch (buttonPosition) {
                    case 0:
                        errorType = 2;
                        break;
                    case 1:
                        errorType = 1;
                        break;
                }
                break;
        }
        return errorType;
    }

    @Override
    public void onListItemClick(View v, int position) {
        Reach reach = reaches.get(position);
        Intent intent = new Intent(this, RiverInformation.class);
        // Reach is put into the intent as an extra, so it must be Serializable or Parcelable.
        intent.putExtra("reach", reach);
        startActivity(intent);
    }

    /**
     * These drag callbacks are required by DragListView.OnDragListener and do nothing here.
     */
    @Override
    public void onDragViewStart(int position) {

    }

    @Override
    public void onDragViewMoving(int position) {

    }

    @Override
    public void onDragViewDown(int position) {

    }
}
