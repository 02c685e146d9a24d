/*
 * Shows the details of one complaint, an Event passed in as the "compiain" extra, by copying its
 * id, report time, reporter, content and status into text views. The back control removes the
 * activity through AppManager.
 */
package com.dalrolix.water.ui.river;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.ui.BaseActivity;

/**
 * @Description:意见投诉--详情
 */
public class ComplainDetailActivity extends BaseActivity {

    private LinearLayout backButton;
    private TextView riverNumberText;
    private TextView complainTimeText;
    private TextView complainNameText;
    private TextView complainPhoneText;
    private TextView complainRiverText;
    private TextView complainContentText;
    private TextView handleStateText;
    private TextView handlePersonText;
    private TextView handlerPhoneText;
    private TextView handleTimeText;
    private TextView handleResultText;
    private GridView imageGrid;
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_detail);
        // The layout is already set, so when the extra is missing the screen shows an empty form,
        // the activity is not pushed onto AppManager, and no views are filled.
        event = (Event) getIntent().getSerializableExtra("compiain");
        if (event == null) {
            return;
        } else {
            AppManager.getInstance().pushActivity(this);
            initViews();
        }
    }

    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.iv_goback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().removeActivity(ComplainDetailActivity.this);
            }
        });

        riverNumberText = (TextView) findViewById(R.id.tv_rNumber);
        complainTimeText = (TextView) findViewById(R.id.tv_comTime);
        complainNameText = (TextView) findViewById(R.id.tv_comName);
        complainPhoneText = (TextView) findViewById(R.id.tv_comPhone);
        complainRiverText = (TextView) findViewById(R.id.tv_comRiver);
        complainContentText = (TextView) findViewById(R.id.tv_comContent);
        imageGrid = (GridView) findViewById(R.id.gv_image);
        handleStateText = (TextView) findViewById(R.id.tv_handleState);
        handlePersonText = (TextView) findViewById(R.id.tv_handlePerson);
        handlerPhoneText = (TextView) findViewById(R.id.tv_handlerPhone);
        handleTimeText = (TextView) findViewById(R.id.tv_handleTime);
        handleResultText = (TextView) findViewById(R.id.tv_handleResult);

        riverNumberText.setText(event.getId());
        // The report time goes through String.valueOf, so it is shown in its raw form, not
        // formatted as a date.
        complainTimeText.setText(String.valueOf(event.getReportTime()));
        complainNameText.setText(event.getReportUser());           //投诉人
        // The phone and river rows show fixed label text and are not taken from the event.
        complainPhoneText.setText("投诉人电话");
        complainRiverText.setText("河道");
        complainContentText.setText(event.getReportContent());
        handleStateText.setText(event.getStatus());
    }


}
