/*
 * Implements a screen for reporting a water event, with three modes chosen by tabs: an online
 * form, a hotline call and an SMS message. onCreate reads the "type" extra to show either the
 * region and reach pickers or one fixed river, then asks for a location fix and wires the views.
 * Pickers fill the region, reach and event type, while the camera, a press-and-hold audio recorder
 * and a video chooser attach media. submitEvent checks the form and posts it with its photos,
 * audio and video as one multipart request; on success it saves a DbEvent row locally, clears
 * temporary photos and closes the screen. Three lists hold photo file names, full paths and
 * thumbnails at matching indexes.
 */
package com.dalrolix.water.ui.event;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultMore;
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Bitmaps;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Numbers;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.common.util.Util;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.CameraPhotoAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.callback.OnLocationSuccess;
import com.dalrolix.water.callback.OnPhotoDeleteListener;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.config.AppPaths;
import com.dalrolix.water.entity.DbEvent;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.entity.EventType;
import com.dalrolix.water.entity.Reach;
import com.dalrolix.water.mediarecord.AudioRecorder;
import com.dalrolix.water.mediarecord.MediaPlayActivity;
import com.dalrolix.water.mediarecord.PopupWindowHelper;
import com.dalrolix.water.mediarecord.VideoRecordActivity;
import com.dalrolix.water.ui.BaseActivity;
import com.dalrolix.water.ui.photograph.ShowPhotographActivity;
import com.dalrolix.water.ui.self.LoginActivity;
import com.dalrolix.water.widget.CityPickerFragment;
import com.dalrolix.water.widget.CommonPickerFragment;
import com.dalrolix.water.widget.EventTypePickerFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上报事件
 */
@SuppressLint("ResourceAsColor")
public class NewEventActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnPhotoDeleteListener,
        CityPickerFragment.OnCityChangedListener, EventTypePickerFragment.OnEventTypeSelectedListener {
    public static boolean active;
    private TextView tvRegion;
    private TextView tvReach;
    private TextView tvEventType;
    private EditText etReportUser;
    private EditText etPhone;
    private EditText etAddress;
    private EditText etContent;
    private GridView gvPhoto;

    private Dialog progressDialog;

    private Snackbar snackbar;
    /**
     * Set only by onEventTypeSelected; submitEvent refuses to send while it is null or empty.
     */
    private String eventTypeId;
    //现在的坐标
    private String longitudeText;
    private String latitudeText;
    private String eventTypeName;
    private CameraPhotoAdapter photoAdapter;
    private EventTypePickerFragment eventTypePicker;
    private CityPickerFragment cityPicker;
    private CommonPickerFragment reachPicker;

    private TextView tvHotline;
    private Button btnHotline;

    /**
     * Reach chosen in the reach picker, used as the reach parameter only when no riverId came with
     * the intent.
     */
    private Reach selectedReach;
    private MediaPlayer mediaPlayer;
    private String hotlineNumber;

    private TextView tvSmsAddress;
    private TextView tvSmsContent;

    private TextView tvOnline;
    private TextView tvSms;
    private TextView tvHotlineTab;
    private Button btnSmsSend;
    private String smsNumber;


    /**
     * Filled only in "river" mode from the intent extras; a non-null riverId takes precedence over
     * selectedReach when submitting.
     */
    private String riverName = null;
    private String riverId = null;
    private LinearLayout llRiver;
    private TextView tvRiverName;

    /**
     * Starts as the first entry of AppData.cityNames and is replaced by onCityChanged whenever a
     * non-null name is resolved; sent as the region parameter.
     */
    private String region = AppData.cityNames[0];
    /**
     * Same list instance is cleared and refilled by requestReaches, so picker indexes from
     * reachSelectedListener map straight into it.
     */
    private List<Reach> reachList;

    private Button btnVideo;
    private Button btnAudio;
    private ImageView ivRecordingIcon;
    private ImageView ivAudio;
    private ImageView ivVideo;
    private TextView tvRecordingTime;
    private RelativeLayout rlRoot;
    private PopupWindowHelper microphoneRecorder;
    private AudioRecorder audioRecorder;
    private String videoPath;
    private String audioPath;

    private View rlOnline;
    private View rlHotline;
    private View rlSms;
    private View viewOnline;
    private View hotlineView;
    private View smsView;
    private LinearLayout btnBack;
    private LinearLayout btnReport;

    /**
     * Collects address, content, region and coordinates from the location callback and the form
     * before they are posted and copied into the local DbEvent.
     */
    private Event event = new Event();
    /**
     * Shared with the event type picker through setTypeList; the type tab stays blocked until it
     * holds at least one entry.
     */
    private List<EventType> eventTypes = new ArrayList<EventType>(8);
    /**
     * Photo file names without directory; their count decides whether submitEvent accepts the
     * report.
     */
    private List<String> photoPaths = new ArrayList<String>(8);
    /**
     * Thumbnails shown in the grid, plus one trailing add tile added in initViews, so it always
     * holds one more entry than photoPaths.
     */
    private List<Bitmap> photoBitmaps = new ArrayList<Bitmap>(8);
    private AppManager appManager = AppManager.getInstance();
    /**
     * Full paths of the saved photos, passed to the viewer; index i matches photoPaths and
     * photoBitmaps at i.
     */
    private List<String> photoUris = new ArrayList<>();

    int photoIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise the platform throws
        // when the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event_new);
        // Registers this screen with AppManager; the back button and a successful report later
        // call removeActivity on this same instance.
        appManager.pushActivity(this);
        String type = getIntent().getStringExtra("type");
        // Without a "type" extra the screen keeps only its layout: no location request and no view
        // wiring, so none of the click handlers are attached.
        if (type == null) {
            return;
        }
        llRiver = (LinearLayout) findViewById(R.id.ll_river);
        tvRegion = (TextView) findViewById(R.id.tv_region);
        tvReach = (TextView) findViewById(R.id.tv_reach);
        tvRegion.setText("请选择事件发生地");
        tvReach.setText("请选择河道");
        tvRiverName = (TextView) findViewById(R.id.tv_riverName);
        // Event mode: the user picks a region and then a reach, so the fixed river row is hidden.
        if (type.equals("event")) {
            //上报事件
            llRiver.setVisibility(View.GONE);
            tvRegion.setVisibility(View.VISIBLE);
            tvReach.setVisibility(View.VISIBLE);
        } else if (type.equals("river")) {
            //上报河流
            tvRegion.setVisibility(View.GONE);
            tvReach.setVisibility(View.GONE);
            riverName = getIntent().getStringExtra("rName");
            riverId = getIntent().getStringExtra("rid");
            tvRiverName.setText(riverName);
            llRiver.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        // The location callback fills the event fields, the address box and the coordinate strings
        // that the camera check depends on.
        WaterApp.requestLocation(locationListener);
        initViews();
    }
    private void initViews() {
        tvOnline = (TextView) findViewById(R.id.tv_online);
        tvSms = (TextView) findViewById(R.id.tv_sms);
        tvSms.setVisibility(View.INVISIBLE);
        tvHotlineTab = (TextView) findViewById(R.id.tv_hotline);
        btnReport = (LinearLayout) findViewById(R.id.btn_report);
        rlOnline = findViewById(R.id.rl_online);
        rlHotline = findViewById(R.id.rl_hotline);
        rlSms = findViewById(R.id.rl_sms);
        // The online tab starts selected; the hotline and SMS views are inflated only when their
        // tabs are first tapped.
        rlOnline.setSelected(true);


        eventTypePicker = (EventTypePickerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fgmt_typepicker);
        eventTypePicker.setOnEventTypeSelectedListener(this);
        eventTypePicker.hide();
        // The type picker starts empty and is filled when this request succeeds; until then the
        // type tab shows a toast instead.
        requestEventTypes();

        cityPicker = (CityPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_citypicker);
        cityPicker.setOnCityChangedListener(this);
        cityPicker.hide();
        reachPicker = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_reachpicker);
        reachPicker.setOnSelectedListener(reachSelectedListener);
        reachPicker.hide();
        tvEventType = (TextView) findViewById(R.id.tv_eventtype);
        tvEventType.setOnClickListener(this);
        tvRegion.setOnClickListener(this);
        tvReach.setOnClickListener(this);
        viewOnline = findViewById(R.id.view_online);
        btnBack = (LinearLayout) findViewById(R.id.ibtn_back);
        btnBack.setOnClickListener(this);

        etAddress = (EditText) findViewById(R.id.edt_address);
        etPhone = (EditText) findViewById(R.id.edt_phone);
        etReportUser = (EditText) findViewById(R.id.edt_report_user);
        etContent = (EditText) findViewById(R.id.edt_content);
        // Prefills reporter name and phone from the logged-in user; both stay editable and are
        // checked again on submit.
        if (WaterApp.isLoggedIn()) {
            etReportUser.setText(WaterApp.getLoginUser().getUsername());
            etPhone.setText(WaterApp.getLoginUser().getPhone());
        }

        gvPhoto = (GridView) findViewById(R.id.gv_photo);
        // The add tile must stay as the last entry, because onItemClick treats a tap on the last
        // position as a request for a new photo.
        photoBitmaps.add(BitmapFactory.decodeResource(getResources(),
                R.drawable.jia));
        photoAdapter = new CameraPhotoAdapter(this, photoBitmaps);
        photoAdapter.setOnPhotoDeleteListener(this);
        gvPhoto.setAdapter(photoAdapter);
        gvPhoto.setOnItemClickListener(this);

        btnReport = (LinearLayout) findViewById(R.id.btn_report);
        btnReport.setOnClickListener(this);

        // Prompt for login
        snackbar = Snackbar
                .make(getWindow().getDecorView(), "请先登录",
                        Snackbar.LENGTH_LONG).setAction("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Go to login activity
                        Intent intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intent);
                    }
                });

        reachList = new ArrayList<Reach>();
        rlRoot = (RelativeLayout) findViewById(R.id.rl);
        ivAudio = (ImageView) findViewById(R.id.iv_audio);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        btnAudio = (Button) findViewById(R.id.btn_audio);
        btnAudio.setOnClickListener(this);
        btnVideo = (Button) findViewById(R.id.btn_video);
        ivAudio.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        View microphoneLayout = View.inflate(this, R.layout.layout_microphone, null);
        ivRecordingIcon = (ImageView) microphoneLayout.findViewById(R.id.iv_recording_icon);
        tvRecordingTime = (TextView) microphoneLayout.findViewById(R.id.tv_recording_time);
        microphoneRecorder = new PopupWindowHelper(this, microphoneLayout);
        audioRecorder = new AudioRecorder();
        // Drives the recording popup: amplitude updates move the microphone icon level and timer,
        // and the saved file becomes the audio attachment.
        audioRecorder.setListener(new AudioRecorder.AmplitudeListener() {
            @Override
            public void onAmplitude(double amplitude, long time) {
                // Maps the amplitude into drawable levels from 3000 upward; for example, amplitude
                // 50 gives 3000 + 6000 * 50 / 100 = 6000, and 100 gives 9000.
                ivRecordingIcon.getDrawable().setLevel((int) (3000 + 6000 * amplitude / 100));
                tvRecordingTime.setText(Dates.long2String(time));
            }

            @Override
            public void onFileSaved(String uri) {
                tvRecordingTime.setText(Dates.long2String(0));
                audioPath = uri;
                ivAudio.setVisibility(View.VISIBLE);
            }
        });


        // Press-and-hold recording is wired only once both the audio and camera permissions are
        // granted.
        checkRecordPermission();

    }

    // Submit report
    private void submitEvent() {
        // Check if not login, then ask user to login firstly
        if (!WaterApp.isLoggedIn()) {
            snackbar.show();
            return;
        }

        String reportUser = String.valueOf(etReportUser.getText()).trim();
        if (TextUtils.isEmpty(reportUser)) {
            Toasts.show(getApplicationContext(), R.string.event_userisnull);
            return;
        }
        // A fixed river from the intent wins over the picker choice; with neither set the report
        // stops here.
        String reach = null;
        if (riverId != null) {
            reach = riverId;
        } else if (selectedReach != null) {
            reach = selectedReach.getId();
        }
        if (TextUtils.isEmpty(reach)) {
            Toasts.show(getApplicationContext(), "河道不能为空");
            return;
        }
        if (eventTypeId == null || eventTypeId.equals("")) {
            Toasts.show(getApplicationContext(), "事件类型不能为空");
            return;
        }
        String phone = String.valueOf(etPhone.getText()).trim();
        if (TextUtils.isEmpty(phone)) {
            Toasts.show(getApplicationContext(), "联系人号码不能为空");
            return;
        }
        String address = String.valueOf(etAddress.getText()).trim();

        if (TextUtils.isEmpty(address)) {
            Toasts.show(getApplicationContext(), R.string.event_inputplace);
            return;
        }

        String content = String.valueOf(etContent.getText()).trim();
        if (TextUtils.isEmpty(content)) {
            Toasts.show(getApplicationContext(), R.string.event_contentisnull);
            return;
        }
        // Reporter, address and content are each checked with Util.isEmoji; any match stops the
        // report with a toast.
        if (Util.isEmoji(content) || Util.isEmoji(address) || Util.isEmoji(reportUser)) {
            Toasts.show(getApplicationContext(), "本版本暂不支持表情");
            return;
        }

        // Address and content are written into event before the photo check, so they stay set even
        // when the report stops for lack of a photo.
        event.setReportAddress(address);
        event.setReportContent(content);

        // At least one photo is required; this is checked after every text field, so text errors
        // are reported first.
        if (photoPaths.size() == 0) {
            // 至少上传一张照片
            Toasts.show(this, R.string.phone_min_1);
            return;
        }

        event.setReportUser(reportUser);

        // Show progressdialog
        if (progressDialog == null) {
            progressDialog = Dialogs.createProgressDialog(this, R.string.msg_submit);
        }
        progressDialog.show();

        // Prepare request params
        RequestParams params = new RequestParams();
        // The login user's key travels with the form; login was confirmed at the top of this
        // method.
        params.addBodyParameter("key", WaterApp.getLoginUser().getKey());
        params.addBodyParameter("account", event.getReportUser());
        params.addBodyParameter("content", event.getReportContent());
        params.addBodyParameter("address", event.getReportAddress());
        params.addBodyParameter("phone", phone);//联系方式
        params.addBodyParameter("region", region);
        params.addBodyParameter("reach", reach);
        params.addBodyParameter("eventType", eventTypeId);

        // Captured once so the posted reportTime and the date saved in the local record are the
        // same instant.
        final long now = System.currentTimeMillis();
        params.addBodyParameter("reportTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        // Coordinates are sent only when both format to non-null strings; otherwise both are sent
        // as "0" so the parameters are always present.
        if (Numbers.formatDouble(event.getLongitude()) != null && Numbers.formatDouble(event.getLatitude()) != null) {
            params.addBodyParameter("longitude", Numbers.formatDouble(event.getLongitude()));
            params.addBodyParameter("latitude", Numbers.formatDouble(event.getLatitude()));
        } else {
            params.addBodyParameter("longitude", "0");
            params.addBodyParameter("latitude", "0");
        }

          /*
         * 照片（读取文件的数据转变为Httpbody再上传）
         */
        if (photoPaths.size() > 0) {
            // Each photo is added as another part under the same name "files", the same name used
            // for the audio and video parts below.
            for (String path : photoPaths) {
            params.addBodyParameter("files",getStorageFile(path),"image/jpg");
            }
        }

         /*
         * 音频上传
         * */
        if (!TextUtils.isEmpty(audioPath)) {
            params.addBodyParameter("files", toAudioFile(audioPath), "audio/mpeg");
        }


          /* 视频上传
         */
        if (!TextUtils.isEmpty(videoPath)) {

            params.addBodyParameter("files", toVideoFile(videoPath), "video/3gpp");
        }
        // Submit event
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/event/report"), params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response is parsed as a list of strings; only a result of "success" counts
                // as accepted.
                ResultMore<String> result = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<String>>() {
                });
                if ("success".equals(result.getResult())) {
                    // 上报事件成功后，获取服务器端分配的事件ID，将其中的照片，路径和ID保存到本地数据库中
                    List<String> data = result.getData();
                    // The data list holds the new event id at index 0, a password at index 1 and
                    // image names after that; for example ["E7","pw","a.jpg","b.jpg"] gives
                    // "a.jpg;b.jpg".
                    String eventId = data.get(0);
                    String password = data.get(1);

                    StringBuffer sb = new StringBuffer(512);
                    // The trailing separator is removed only when at least one name was appended,
                    // so an empty buffer is never trimmed.
                    if (data.size() > 2) {
                        for (int i = 2; i < data.size(); i++) {
                            sb.append(data.get(i)).append(";");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    // 保存到本地数据库
                    DbEvent dbEvent = new DbEvent();
                    dbEvent.setId(eventId);
                    if (WaterApp.isLoggedIn()) {
                        dbEvent.setUser(WaterApp.getLoginUser().getAccount());
                    }
                    dbEvent.setContent(event.getReportContent());
                    dbEvent.setRegion(event.getReportRegion());
                    dbEvent.setAddress(event.getReportAddress());
                    dbEvent.setDate(new Date(now));
                    dbEvent.setImages(sb.toString());
                    dbEvent.setLongitude(event.getLongitude());
                    dbEvent.setLatitude(event.getLatitude());
                    dbEvent.setPassword(password);

                    // A failed local save is only logged; the report already succeeded on the
                    // server, so the screen still finishes.
                    try {
                        dbUtils.save(dbEvent);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // 隐藏进度框，显示成功后，退出本页面
                    progressDialog.dismiss();
                    //上报完成后将tmp文件夹的相片全部清除
                    deleteTempPhotos();
                    // The result code is set before the activity is removed so it is in place when
                    // the screen closes.
                    setResult(1002);
                    Toasts.show(getApplicationContext(), "上报成功");
                    appManager.removeActivity(NewEventActivity.this);

                } else {
                    //如果不成功则提示错误信息
                    if (!TextUtils.isEmpty(result.getMessage())) Toasts.show(getApplicationContext(), result.getMessage());
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failure keeps all form state; only the dialog is dismissed.
                error.printStackTrace();
                Toasts.show(NewEventActivity.this, R.string.msg_network_error);
                progressDialog.dismiss();
            }
        });

    }

    // 删除临时照片
    private void deleteTempPhotos() {
        // Deletes the entries directly inside the temp directory without recursing; File.delete
        // returns false for a non-empty subdirectory, so such folders stay.
        File dirFile = new File(AppPaths.tempPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        String[] paths = dirFile.list();
        for (int i = 0; i < paths.length; i++) {
            new File(dirFile, paths[i]).delete();
        }

    }

    /**
     * Called only from the hotline tab after its stub is inflated, so tvHotline exists when the
     * response arrives. A failure leaves hotlineNumber null, so the next tap on the tab asks
     * again.
     */
    private void requestHotline() {

        httpUtils.send(HttpRequest.HttpMethod.GET, ServerHost.url("http://203.0.113.10:9200/water-service/system/hotline"), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultOne<String> result = ResultOne.fromJson(responseInfo.result,
                        new TypeReference<ResultOne<String>>() {
                        });
                if ("success".equals(result.getResult())) {
                    hotlineNumber = result.getData();
                    tvHotline.setText(hotlineNumber);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Stores the SMS target number for the send button; on failure smsNumber stays null and
     * reopening the SMS tab asks again.
     */
    private void requestSmsNumber() {
        System.out.println();

        httpUtils.send(HttpRequest.HttpMethod.GET, ServerHost.url("http://203.0.113.10:9200/water-service/system/sms"), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultOne<String> result = ResultOne.fromJson(responseInfo.result,
                        new TypeReference<ResultOne<String>>() {
                        });
                if ("success".equals(result.getResult())) {
                    smsNumber = result.getData();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Replaces the contents of eventTypes rather than the list, so the picker and the type tab
     * check see the same instance.
     */
    private void requestEventTypes() {
        httpUtils.send(HttpRequest.HttpMethod.GET, ServerHost.url("http://203.0.113.10:9200/water-service/event/eventType"), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultMore<EventType> result = ResultMore.fromJson(responseInfo.result,
                        new TypeReference<ResultMore<EventType>>() {
                        });
                if ("success".equals(result.getResult())) {
                    eventTypes.clear();
                    eventTypes.addAll(result.getData());
                    eventTypePicker.setTypeList(eventTypes);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }

        });
    }

    /**
     * Loads the reaches for a region name. The picker gets an array of names whose index i matches
     * reachList at i, so choosing "B" from ["A","B"] selects reachList.get(1).
     */
    private void requestReaches(String region) {
        // The utf-8 charset is passed so region names in non-ASCII text are encoded correctly in
        // the body.
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("region", region);

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/reach"), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ResultMore<Reach> result = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<Reach>>() {
                        });
                        if ("success".equals(result.getResult())) {
                            reachList.clear();
                            reachList.addAll(result.getData());
                            // With no reaches the reach label shows a notice and the picker keeps
                            // its previous names.
                            if (reachList == null || reachList.size() == 0) {
                                tvReach.setText(R.string.photograph_no_reach);
                            } else {
                                String[] reachNames = new String[reachList.size()];
                                for (int i = 0; i < reachList.size(); i++) {
                                    reachNames[i] = reachList.get(i).getName();
                                }
                                reachPicker.initData(reachNames);
                            }
                            System.out.println("reachList:" + reachList);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toasts.show(NewEventActivity.this, R.string.msg_serviceunusual);
                    }
                });

    }

    /**
     * The add tile is the last grid item; with three photos the list size is 4, so a tap at
     * position 3 satisfies 3 + 1 == 4.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position + 1 == photoBitmaps.size()) {// 点击加号图片
            // A photo needs coordinates for its file name, so the camera is blocked until the
            // first location fix arrives.
            if (longitudeText == null || latitudeText == null) {
                Toasts.show(getApplicationContext(), R.string.msg_location_now);
                return;
            }
            // 重新获取经纬度
            WaterApp.requestLocation(locationCoordListener);
            // The tile sits at position 8 once eight photos are present, so a ninth is refused.
            if (position >= 8) {
                Toasts.show(getApplicationContext(), R.string.msg_photomore_8);
            } else {
                checkCameraPermission();
            }
        } else {
            // Any other tap opens the viewer at that index with the full paths of all photos.
            Intent intent = new Intent(this, ShowPhotographActivity.class);
            intent.putExtra("atphone", "111");
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("photos", (ArrayList<String>) photoUris);
            startActivity(intent);
        }
    }

    /**
     * Each request code matches a launch in this class: 9999 for the camera, 1006 for the recorder
     * and 1000 for the gallery.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the camera result to photoHandler with the same value 9999, which scales and
        // stores the picture.
        if (requestCode == 9999 && resultCode != RESULT_CANCELED) {
            photoHandler.obtainMessage(9999).sendToTarget();
        }
        // The recorder returns its file path in the "videourl" extra; a new clip replaces any
        // earlier one.
        if (requestCode == 1006 && data != null) {
            videoPath = data.getStringExtra("videourl");
            ivVideo.setVisibility(View.VISIBLE);
        }
        if (requestCode == 1000 && data != null) {
            // A gallery pick returns a content Uri, which is converted to a file path so it can be
            // sent as a File.
            Uri uri = data.getData();
            videoPath = UriFiles.getPath(this, uri);
            ivVideo.setVisibility(View.VISIBLE);
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the camera's temporary file into a stored photo and adds it to all three photo lists
     * at the same index.
     */
    private Handler photoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // bitmap 转 file
            if (msg.what == 9999) {
                StringBuffer sb = new StringBuffer(128);
                // The name is built as millis_longitude_latitude.jpg, for example
                // 1700000000000_120.1_30.2.jpg.
                sb.append(System.currentTimeMillis()).append('_').append(longitudeText).append('_')
                        .append(latitudeText).append(".jpg");
                final String photoName = sb.toString();
                String path = AppPaths.photoPath + photoName;
                // Scales the temporary camera file and writes it to the photo directory; when it
                // yields null nothing is added, so the three lists stay aligned.
                Bitmap bitmap = Bitmaps.zoomOutBitmapAndOutput(AppPaths.tmpPhotoFile, path);
                if (bitmap != null) {
                    photoUris.add(path);
                    photoPaths.add(photoName);
                    // Inserted at size - 1 so the new thumbnail goes just before the add tile,
                    // which stays last.
                    photoBitmaps.add(photoBitmaps.size() - 1, bitmap);
                    photoAdapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }


    };
    /**
     * The picker reports an index into the names built by requestReaches, which is the same index
     * in reachList.
     */
    CommonPickerFragment.OnSelectedListener reachSelectedListener = new CommonPickerFragment.OnSelectedListener() {
        @Override
        public void onSelected(int value) {
            selectedReach = reachList.get(value);
            tvReach.setText(selectedReach.getName());
        }
    };

    /**
     * Handles every tab, picker, media and submit click by view id; the hotline and SMS buttons
     * are wired only after their stubs are inflated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                appManager.removeActivity(this);
                break;


            case R.id.iv_video:
                Intent video = new Intent(this, MediaPlayActivity.class);
                video.putExtra("url", videoPath);
                startActivity(video);
                break;
            case R.id.iv_audio:
                // Switches to the playing icon and restores the file icon when playback completes;
                // a new MediaPlayer is created on each tap.
                Glide.with(this).load(R.drawable.paly).into(ivAudio);
                mediaPlayer = MediaPlayer.create(this, Uri.parse(audioPath));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Glide.with(NewEventActivity.this).load(R.drawable.audio_file).into(ivAudio);
                    }
                });
                break;
            case R.id.btn_report:
                // A chosen video larger than 100 by FileSizeUtil.getFileSize with unit selector 3
                // blocks submission with a toast naming the 100M limit.
                if (!TextUtils.isEmpty(videoPath)) {
                    double fileSize = FileSizeUtil.getFileSize(videoPath, 3);
                    if (fileSize > 100) {
                        Toast.makeText(this, "视频不允许超过100M，请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                submitEvent();
                break;

            case R.id.btn_sms_send:
                String smsAddress = String.valueOf(tvSmsAddress.getText());
                // The address is checked without trimming, so text of only spaces passes, while
                // the content is trimmed first.
                if (TextUtils.isEmpty(smsAddress)) {
                    Toasts.show(this, R.string.event_inputplace);
                    return;
                }
                String smsContent = String.valueOf(tvSmsContent.getText()).trim();
                if (TextUtils.isEmpty(smsContent)) {
                    Toasts.show(this, R.string.event_describepollute);
                    return;
                }
                SmsManager smsManager = SmsManager.getDefault();
                // The message is address and content joined by "|", for example "North bank|oil on
                // water", sent to the number from requestSmsNumber.
                smsManager.sendTextMessage(smsNumber, null, smsAddress + "|" + smsContent, null, null);
                Toasts.show(this, R.string.event_smssend);
                tvSmsAddress.setText("");
                tvSmsContent.setText("");
                break;
            case R.id.btn_video:
                showVideoChooser();
                break;

            // Shows the online form and submit button and hides whichever of the lazily inflated
            // hotline and SMS views exists.
            case R.id.rl_online:
                tvOnline.setTextColor(getResources().getColor(android.R.color.white));
                tvHotlineTab.setTextColor(getResources().getColor(android.R.color.black));
                tvSms.setTextColor(getResources().getColor(android.R.color.black));
                rlOnline.setSelected(true);
                rlHotline.setSelected(false);
                rlSms.setSelected(false);

                viewOnline.setVisibility(View.VISIBLE);
                btnReport.setVisibility(View.VISIBLE);
                if (hotlineView != null) hotlineView.setVisibility(View.GONE);
                if (smsView != null) smsView.setVisibility(View.GONE);
                break;
            case R.id.tv_region:
                // Only one picker is shown at a time, so opening the city picker hides the reach
                // picker.
                cityPicker.show();
                reachPicker.hide();
                break;
            case R.id.rl_hotline:
                btnReport.setVisibility(View.GONE);
                tvOnline.setTextColor(getResources().getColor(android.R.color.black));
                tvHotlineTab.setTextColor(getResources().getColor(android.R.color.white));
                tvSms.setTextColor(getResources().getColor(android.R.color.black));

                rlOnline.setSelected(false);
                rlHotline.setSelected(true);
                rlSms.setSelected(false);

                // A ViewStub can be inflated only once because inflation replaces it in the
                // layout, so the inflated view is kept and reused.
                if (hotlineView == null) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.vs_hotline);
                    hotlineView = viewStub.inflate();
                    tvHotline = (TextView) hotlineView.findViewById(R.id.tv_hotline);
                    btnHotline = (Button) hotlineView.findViewById(R.id.btn_hotline);
                    btnHotline.setOnClickListener(this);
                }
                if (hotlineNumber == null) requestHotline();
                hotlineView.setVisibility(View.VISIBLE);
                if (viewOnline != null) viewOnline.setVisibility(View.GONE);
                if (smsView != null) smsView.setVisibility(View.GONE);
                break;
            case R.id.tv_reach:
                // The region label still showing its placeholder text means no region was picked,
                // so there are no reaches to choose from yet.
                if ((tvRegion.getText()).equals("请选择事件发生地")) {
                    Toasts.show(this, "请选择事件发生地");
                    return;
                }
                // The reach picker opens only after requestReaches has loaded at least one reach.
                if (reachList != null && reachList.size() > 0) {
                    reachPicker.show();
                }
                cityPicker.hide();
                break;
            //电话拨打
            case R.id.btn_hotline:
                // Dials only once a hotline number has been loaded; before that the tap does
                // nothing.
                if (!TextUtils.isEmpty(hotlineNumber)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotlineNumber));
                    startActivity(intent);
                }
                break;
            case R.id.rl_sms:
                tvOnline.setTextColor(getResources().getColor(android.R.color.black));
                tvHotlineTab.setTextColor(getResources().getColor(android.R.color.black));
                tvSms.setTextColor(getResources().getColor(android.R.color.white));

                rlOnline.setSelected(false);
                rlHotline.setSelected(false);
                rlSms.setSelected(true);
                // Inflated on first use like the hotline view; the send button is wired here
                // because it exists only after inflation.
                if (smsView == null) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.vs_sms);
                    smsView = viewStub.inflate();
                    tvSmsAddress = (TextView) smsView.findViewById(R.id.tv_sms_address);
                    tvSmsContent = (TextView) smsView.findViewById(R.id.tv_sms_content);
                    btnSmsSend = (Button) smsView.findViewById(R.id.btn_sms_send);
                    btnSmsSend.setOnClickListener(this);
                }
                if (smsNumber == null) requestSmsNumber();
                smsView.setVisibility(View.VISIBLE);
                if (viewOnline != null) viewOnline.setVisibility(View.GONE);
                if (hotlineView != null) hotlineView.setVisibility(View.GONE);
                break;
            case R.id.tv_eventtype:
                // Event types must be loaded first
                if (eventTypes == null || eventTypes.size() <= 0) {
                    Toasts.show(this, R.string.event_notyple);
                    return;
                }
                eventTypePicker.show();
                break;

            default:
                break;
        }

    }

    /**
     * Removes the same index from all three lists, relying on them being aligned; the add tile
     * moves down and stays last.
     */
    @Override
    public void onPhotoDeleted(int position) {
        photoPaths.remove(position);// 文件名
        photoUris.remove(position);
        photoBitmaps.remove(position);//bitmap
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the child type id for submission and shows parent and child names together in the
     * type label.
     */
    @Override
    public void onEventTypeSelected(String parentId, String parentName, String id,
                                    String name) {
        eventTypeId = id;
        eventTypeName = name;
        tvEventType.setText(getResources().getString(R.string.event_eventtype, parentName, name));
    }

    /**
     * Queries reaches by the name of the finest level chosen. With province and city codes set but
     * the district code empty, the city name is used.
     */
    @Override
    public void onCityChanged(String provinceCode, String provinceName, String cityCode, String cityName,
                              String districtCode, String districtName) {
        tvRegion.setText(provinceName + cityName + districtName);

        // 以所选最细一级的名称查询河道
        if (districtCode != null && !"".equals(districtCode) && cityCode != null && !"".equals(cityCode)
                && provinceCode != null && !"".equals(provinceCode)) {
            // The provinceCode parameter is reused to carry the chosen name from here on.
            provinceCode = districtName;
        } else if (cityCode != null && !"".equals(cityCode)
                && provinceCode != null && !"".equals(provinceCode)) {
            provinceCode = cityName;
        } else if (provinceCode != null && !"".equals(provinceCode)) {
            provinceCode = provinceName;
        } else {
            provinceCode = null;
        }
        // region changes only when a name was resolved; requestReaches is still called with null
        // when no code was set.
        if (provinceCode != null) region = provinceCode;

        requestReaches(provinceCode);

    }

    /**
     * Offers recording, picking from the gallery, or cancel; the first two launch with request
     * codes 1006 and 1000, which onActivityResult handles.
     */
    private void showVideoChooser() {
        AlertDialog.Builder videoBuilder = new AlertDialog.Builder(this);
        videoBuilder.setItems(new String[]{"录像", "本地图库", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent video = new Intent(NewEventActivity.this, VideoRecordActivity.class);
                        startActivityForResult(video, 1006);
                        break;

                    case 1:
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        /* 使用Intent.ACTION_GET_CONTENT这个Action */
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        /* 取得视频后返回本画面 */
                        startActivityForResult(intent, 1000);
                        break;

                    default:
                        break;
                }
            }
        });
        videoBuilder.create().show();
    }

    /**
     * Opens the camera at once when permission is already granted; otherwise the request with code
     * 1005 resumes in onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void checkCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1005);
        }
    }

    /**
     * Recording needs both microphone and camera; both are asked for together under request code
     * 200.
     */
    @TargetApi(23)
    private void checkRecordPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int videoResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED && videoResult == PackageManager.PERMISSION_GRANTED) {
            setupRecordTouch();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 200);
        }
    }

    /**
     * Code 1005 continues to the camera once granted; for code 200 only the first result, the
     * audio permission, decides whether recording is wired.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1005) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupRecordTouch();
            } else {
                Toast.makeText(this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Press shows the microphone popup and starts recording, release stops it and hides the popup.
     * Returning true consumes the down event, which is needed to receive the matching up event.
     */
    public void setupRecordTouch() {
        btnAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        microphoneRecorder.show(rlRoot, Gravity.CENTER, 0, 0);
                        audioRecorder.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        audioRecorder.stop();
                        microphoneRecorder.dismiss();
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Returns null for an empty path; submitEvent calls it only with a non-empty path.
     */
    public File toVideoFile(String url) {
        if (!TextUtils.isEmpty(url)) {
            return new File(url);
        }
        return null;
    }


    public File toAudioFile(String url) {
        if (!TextUtils.isEmpty(url)) {
            return new File(url);
        }
        return null;
    }

    /**
     * Stops and releases the last created player so its audio resources are freed with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
        }
    }


    /**
     * The first fix fills the report region, address box and coordinates; a null province is
     * stored as an empty string.
     */
    private OnLocationSuccess locationListener = new OnLocationSuccess() {
        @Override
        public void onLocationSuccess(double latitude, double longitude, String province, String city,
                                      String district, String address) {
            province = province == null ? "" : province;
            event.setReportAddress(address);
            event.setReportRegion(province);
            event.setLongitude(longitude);
            event.setLatitude(latitude);

            // Overwrites whatever the user typed in the address box whenever this callback runs.
            etAddress.setText(address);
            longitudeText = Numbers.formatDouble(longitude);
            latitudeText = Numbers.formatDouble(latitude);
        }
    };

    // 获取经纬度
    private OnLocationSuccess locationCoordListener = new OnLocationSuccess() {
        @Override
        public void onLocationSuccess(double latitude, double longitude, String province, String city,
                                      String district, String address) {
            longitudeText = Numbers.formatDouble(longitude);
            latitudeText = Numbers.formatDouble(latitude);
        }
    };


}
