/*
 * Shows one Micro record passed in the launching intent, combining its own fields with a
 * MicroDetail fetched from the server. onCreate checks the intent extra, inflates the layout,
 * binds views in initViews and then starts loadDetail. The success callback of loadDetail stores
 * the response in microDetail and fills the screen through showDetail. The two photo grids open a
 * full-screen viewer at the tapped photo, reading their image lists from microDetail.
 */
package com.dalrolix.water.ui.micro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.common.util.Util;
import com.dalrolix.water.R;
import com.dalrolix.water.adapter.PhotoAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.Micro;
import com.dalrolix.water.entity.MicroDetail;
import com.dalrolix.water.ui.BaseActivity;
import com.dalrolix.water.ui.photograph.ShowPhotographActivity;
import com.dalrolix.water.widget.GridViewNoScroll;

import java.util.ArrayList;

public class MicroDetailActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout backButton;
    private TextView nameView;
    private TextView areaView;
    private TextView factorView;
    private TextView reasonView;
    private TextView chairmanNameView;
    private TextView chairmanPhoneView;
    private LinearLayout measureLayout;
    private TextView measureView;
    private TextView finishTimeView;
    private GridViewNoScroll reportPhotoGrid;
    private PhotoAdapter reportPhotoAdapter;
    private GridViewNoScroll closePhotoGrid;
    private PhotoAdapter closePhotoAdapter;
    private TextView statusView;
    private TextView resultTimeView;

    /**
     * micro comes from the intent and is non-null past onCreate's check; microDetail stays null
     * until a successful response arrives.
     */
    private Micro micro;
    private MicroDetail microDetail;
    private TextView dealPhotoView;
    private TextView levelView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a Micro under the "Micro" extra the screen closes at once, before inflating or
        // registering with the app manager.
        this.micro = (Micro) this.getIntent().getSerializableExtra("Micro");
        if(micro == null){
            Toasts.show(app, R.string.msg_data_error);
            this.finish();
            return;
        }
        this.setContentView(R.layout.activity_micro_detail);
        AppManager.getInstance().pushActivity(this);
        // initViews must run before loadDetail so that every view showDetail writes to is already
        // bound when the response arrives.
        initViews();
        loadDetail();
    }

    /**初始化View*/
    private void initViews(){
        backButton = (LinearLayout) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_micro_name);

        areaView = (TextView) findViewById(R.id.tv_micro_area);

        factorView = (TextView) findViewById(R.id.tv_micro_factor);

        reasonView = (TextView) findViewById(R.id.tv_reason);

        chairmanNameView = (TextView) findViewById(R.id.tv_chairmanname);

        chairmanPhoneView = (TextView) findViewById(R.id.tv_chairmanphone);

        measureLayout = (LinearLayout) findViewById(R.id.ll_measure);

        measureView = (TextView) findViewById(R.id.tv_measure);

        finishTimeView = (TextView) findViewById(R.id.tv_finishtime);

        reportPhotoGrid = (GridViewNoScroll) findViewById(R.id.gv_report_photo);
        closePhotoGrid = (GridViewNoScroll) findViewById(R.id.gv_close_photo);
        // Listeners are attached before any data is loaded, but taps can only happen once
        // showDetail gives a grid an adapter, and by then microDetail has been set.
        reportPhotoGrid.setOnItemClickListener(reportPhotoClickListener);
        levelView = (TextView) findViewById(R.id.tv_level);
        statusView = (TextView) findViewById(R.id.tv_status);
        closePhotoGrid.setOnItemClickListener(closePhotoClickListener);
        // The new-result label and reply block are always hidden on this screen, whatever the
        // data.
        findViewById(R.id.tv_newresult).setVisibility(View.GONE);
        findViewById(R.id.rl_reply).setVisibility(View.GONE);
    }

    /**查询微动控详情*/
    private void loadDetail(){
        // Sends the Micro id as the "micro" parameter; only a "success" result is stored and
        // shown. A failure is only printed, leaving the views at their layout defaults.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("micro", String.valueOf(micro.getId()));
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.1:9200/water-service/micro/detail"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultOne<MicroDetail> result = ResultOne.fromJson(responseInfo.result, new TypeReference<ResultOne<MicroDetail>>(){});
                if("success".equals(result.getResult())){
                    microDetail = result.getData();
                    showDetail(microDetail);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
            }
        });
    }

    /**显示微动控详情*/
    private void showDetail(MicroDetail microDetail){
        nameView.setText(micro.getName());
        // The area is built by concatenating city, county, town and village with no separator,
        // skipping empty parts; only city "A" and village "B" gives "AB".
        String area = "";
        if(!TextUtils.isEmpty(micro.getCity())) area +=micro.getCity();
        if(!TextUtils.isEmpty(micro.getCounty())) area += micro.getCounty();
        if(!TextUtils.isEmpty(micro.getTown())) area += micro.getTown();
        if(!TextUtils.isEmpty(micro.getVillage())) area += micro.getVillage();
        areaView.setText(area);
        factorView.setText(microDetail.getFactor());
        reasonView.setText(microDetail.getReason());
        chairmanNameView.setText(micro.getUsername());
        chairmanPhoneView.setText(micro.getCellphone());
        measureView.setText(microDetail.getPlan());
        // A detail state of 1 selects the first of two fixed status labels; any other value
        // selects the second.
        statusView.setText(microDetail.getState()==1?"已灭灾":"未灭灾");
        levelView.setText(Util.waterLevel(microDetail.getControl()));
        // A control value of 5 hides the measure block, while the level text is set from
        // Util.waterLevel for any value.
        if (microDetail.getControl()==5) {
            measureLayout.setVisibility(View.GONE);
        }
        // The completion date is written only when present; otherwise the layout's default text
        // stays.
        if(microDetail.getComplete() != null) finishTimeView.setText(Dates.formatDate(microDetail.getComplete(), "yyyy-MM-dd"));
        // Report photos need a non-empty list with a non-null first entry; otherwise
        // reportPhotoAdapter stays null and the grid is given no adapter, so it shows no items.
        if(microDetail.getWjm() != null && microDetail.getWjm().size() > 0 && microDetail.getWjm().get(0) !=null){
            findViewById(R.id.llayout_report_photo).setVisibility(View.VISIBLE);
            reportPhotoAdapter = new PhotoAdapter(this, microDetail.getWjm());
        }
        reportPhotoGrid.setAdapter(reportPhotoAdapter);

        // This branch reads the state of the Micro from the intent, not the detail's state. State
        // 1 shows the result time and the photo label, and adds close photos when they exist; any
        // other value hides the result block.
        if(micro.getState() == 1){
            resultTimeView = (TextView) findViewById(R.id.tv_resulttime);
            dealPhotoView = (TextView) findViewById(R.id.tv_dealphoto);
            resultTimeView.setVisibility(View.VISIBLE);
            if (microDetail.getDonetime() !=null) {
                resultTimeView.setText(Dates.formatDate(microDetail.getDonetime(),"yyyy-MM-dd"));
            }
            dealPhotoView.setVisibility(View.VISIBLE);

            // Close images follow the same rule as report photos; the grid is looked up again and
            // its listener reattached before the adapter is set.
            if(microDetail.getYjm() != null && microDetail.getYjm().size() > 0 && microDetail.getYjm().get(0) != null){
                findViewById(R.id.ll_close_photo).setVisibility(View.VISIBLE);
                closePhotoAdapter = new PhotoAdapter(this, microDetail.getYjm());
                closePhotoGrid = (GridViewNoScroll) findViewById(R.id.gv_close_photo);
                closePhotoGrid.setOnItemClickListener(closePhotoClickListener);
                closePhotoGrid.setAdapter(closePhotoAdapter);
            }
        }else{
            findViewById(R.id.rl_result).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                // Back is delegated to the app manager; no other view id does anything here.
                AppManager.getInstance().removeActivity(this);
                break;
        }
    }

    AdapterView.OnItemClickListener reportPhotoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MicroDetailActivity.this, ShowPhotographActivity.class);
            intent.putExtra("position", position);
            // The viewer gets the tapped position and the whole report list; the cast requires
            // getWjm to return an ArrayList.
            intent.putStringArrayListExtra("photos", (ArrayList<String>) microDetail.getWjm());
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener closePhotoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MicroDetailActivity.this, ShowPhotographActivity.class);
            intent.putExtra("position", position);
            // Works like the report listener but reads getYjm, with the same ArrayList
            // requirement.
            intent.putStringArrayListExtra("photos", (ArrayList<String>) microDetail.getYjm());
            startActivity(intent);
        }
    };
}
