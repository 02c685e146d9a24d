/*
 * Builds the complaint form for one river, passed in as the "rName" extra, and keeps a grid of up
 * to eight location-stamped photos beside it. Location fixes from WaterApp fill latitude and
 * longitude. A tap on the last grid cell starts takePhoto, and only once a fix exists. When the
 * camera result with request code 9999 comes back, the activity posts message 9999 to
 * photoHandler, which scales the temporary photo into a named file and adds it to the grid.
 * bitmaps and photoPaths move together, so a photo's grid position is also its index in
 * photoPaths.
 */
package com.dalrolix.water.ui.river;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolix.common.util.Bitmaps;
import com.dalrolix.common.util.Numbers;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.CameraPhotoAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.callback.OnLocationSuccess;
import com.dalrolix.water.callback.OnPhotoDeleteListener;
import com.dalrolix.water.config.AppPaths;
import com.dalrolix.water.ui.BaseActivity;
import com.dalrolix.water.ui.photograph.ShowPhotographActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:意见投诉建议
 */

public class ComplainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnPhotoDeleteListener {

    private TextView riverNameText;
    private String riverName;
    private LinearLayout feedbackView;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText titleEdit;
    private EditText contentEdit;
    private String submittedName;
    private String submittedPhone;
    private String submittedTitle;
    private String submittedContent;
    private TextView gpsContentText;
    private TextView guessContentText;
    private CheckBox guestCheckBox;
    private CheckBox gpsCheckBox;
    private boolean isGuest;
    private boolean isGps;
    // 提交按钮
    private Button submitButton;
    //拍摄的图片
    private GridView imageGrid;
    /**
     * Photo thumbnails in grid order. initViews puts the "add" placeholder in first, and new
     * photos are inserted before it, so the placeholder stays last and the list holds one more
     * entry than photoPaths.
     */
    private List<Bitmap> bitmaps = new ArrayList<>(8);
    private List<String> photoPaths = new ArrayList<>();
    private CameraPhotoAdapter imageAdapter;
    /**
     * Runs on the main thread, so the bitmap work and the adapter refresh below happen on the UI
     * thread once onActivityResult posts message 9999.
     */
    private Handler photoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 9999) {
                // The file name is the current time, latitude and longitude joined by underscores,
                // such as "1700000000000_30.1_120.2.jpg", so each saved photo records where and
                // when it was taken.
                String photoFileName=new StringBuffer(128)
                        .append(System.currentTimeMillis())
                        .append('_')
                        .append(latitude)
                        .append('_')
                        .append(longitude)
                        .append(".jpg")
                        .toString();
                String filePath = AppPaths.photoPath +photoFileName ;
                // Reads the camera's temporary file, writes a scaled copy to filePath and returns
                // the bitmap; on null nothing is added, so both lists stay aligned.
                Bitmap bitmap = Bitmaps.zoomOutBitmapAndOutput(AppPaths.tmpPhotoFile,filePath);
                if (bitmap != null) {
                    photoPaths.add(filePath);
                    // Inserting at size() - 1 puts the photo just before the placeholder: with two
                    // photos plus the placeholder, a third photo goes in at index 2 and the
                    // placeholder moves to index 3.
                    bitmaps.add(bitmaps.size() - 1, bitmap);
                    imageAdapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Both stay null until the first location fix arrives; onItemClick will not start the camera
     * while either is null.
     */
    private String latitude;
    private String longitude;
    private OnLocationSuccess locationCallback = new OnLocationSuccess() {

        @Override
        public void onLocationSuccess(double latitude, double longitude, String province, String city, String district, String street) {
            ComplainActivity.this.latitude = Numbers.formatDouble(latitude);
            ComplainActivity.this.longitude = Numbers.formatDouble(longitude);
        }
    };
    /**
     * Requested on each tap of the add cell, so the coordinates used in the next photo's file name
     * are refreshed.
     */
    private OnLocationSuccess submitLocationCallback = new OnLocationSuccess() {

        @Override
        public void onLocationSuccess(double latitude, double longitude, String province, String city, String district, String street) {
            ComplainActivity.this.latitude = Numbers.formatDouble(latitude);
            ComplainActivity.this.longitude = Numbers.formatDouble(longitude);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        riverName = getIntent().getStringExtra("rName");
        // Without a river name the activity returns before setContentView, leaving an empty
        // screen, and none of the views or listeners are set up.
        if ("".equals(riverName) || riverName == null) {
            return;
        } else {
            setContentView(R.layout.activity_complain);
            initViews();
        }
    }

    private void initViews() {
        // Location is requested first, so a fix may already be in by the time the user taps the
        // add cell.
        WaterApp.requestLocation(locationCallback);

        riverNameText = (TextView) findViewById(R.id.tv_rivername);                    //获取河道名称
        riverNameText.setText(riverName);
        AppManager.getInstance().pushActivity(this);
        feedbackView = (LinearLayout) findViewById(R.id.iv_feedback);
        feedbackView.setOnClickListener(this);

        nameEdit = ((EditText) findViewById(R.id.et_cname));
        phoneEdit = ((EditText) findViewById(R.id.et_cphone));
        titleEdit = ((EditText) findViewById(R.id.et_ctitle));
        contentEdit = ((EditText) findViewById(R.id.et_ccontent));
        // Fills name and phone from the logged-in user only when both values are present;
        // otherwise both fields are left for the user to type.
        if (WaterApp.getLoginUser().getUsername() != null && WaterApp.getLoginUser().getPhone() != null) {
            nameEdit.setText(WaterApp.getLoginUser().getUsername());
            phoneEdit.setText(WaterApp.getLoginUser().getPhone());
        }
        guessContentText = (TextView) findViewById(R.id.tv_guesscontent);
        gpsContentText = (TextView) findViewById(R.id.tv_gpscontent);
        guestCheckBox = (CheckBox) findViewById(R.id.cb_guest);
        gpsCheckBox = (CheckBox) findViewById(R.id.cb_gps);
        guestCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    guessContentText.setText("(温馨提示:你的投诉/建议将被匿名提交，不会想责任河长公布)");
                } else {
                    guessContentText.setText("(温馨提示:你取消了匿名提交)");
                }
            }
        });
        gpsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gpsContentText.setText("(温馨提示:你都gps定位将提价到服务器)");
                } else {
                    gpsContentText.setText("(温馨提示:你取消了定位)");
                }
            }
        });

        //提交按钮
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        //拍摄的照片
        imageGrid = (GridView) findViewById(R.id.gv_image);
        // The placeholder image that acts as the add-photo cell; it must be the first entry so
        // that later inserts at size() - 1 land before it.
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.jia));
        imageAdapter = new CameraPhotoAdapter(this, bitmaps);
        imageAdapter.setOnPhotoDeleteListener(this);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_feedback:
                AppManager.getInstance().removeActivity(this);
                break;
            case R.id.btn_submit:
                // Submitting copies the text fields and both check states into fields. Nothing in
                // this method sends them anywhere.
                submittedName = nameEdit.getText().toString();
                submittedPhone = phoneEdit.getText().toString();
                submittedTitle = titleEdit.getText().toString();
                submittedContent = contentEdit.getText().toString();
                isGuest = guestCheckBox.isChecked();
                isGps = gpsCheckBox.isChecked();

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the last cell, the placeholder, starts capture; every other cell is an existing
        // photo.
        if ((position + 1) == bitmaps.size()) {
            if (latitude != null && longitude != null) {
                WaterApp.requestLocation(submitLocationCallback);
                // Here position equals the number of photos taken, so with eight photos (bitmaps
                // size 9) a tap on position 8 shows the limit message instead of opening the
                // camera.
                if (position >= 8) {
                    Toasts.show(getApplicationContext(), R.string.msg_photomore_8);
                } else {
                    takePhoto();
                }
            } else {
                Toasts.show(getApplicationContext(), R.string.msg_location_now);
            }
        } else {
            // Opens the full-size viewer at the tapped index, passing every saved path; the cast
            // works because photoPaths is created as an ArrayList.
            Intent intent = new Intent(ComplainActivity.this, ShowPhotographActivity.class);
            intent.putExtra("atphone", "111");
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("photos", (ArrayList<String>) photoPaths);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //检查意外情况
        if (requestCode == 9999 && resultCode != RESULT_CANCELED) {
            photoHandler.obtainMessage(9999).sendToTarget();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhotoDeleted(int position) {
        // The same index is removed from both lists, so the adapter must report only photo
        // positions and never the placeholder's.
        bitmaps.remove(position);
        photoPaths.remove(position);
        imageAdapter.notifyDataSetChanged();
    }

}
