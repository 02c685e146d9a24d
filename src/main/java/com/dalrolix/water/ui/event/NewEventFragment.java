/*
 * Builds and submits a water event report from a form that collects region, reach, event type,
 * address, contact details, text, up to eight photos, one audio clip and one video, with extra
 * tabs for dialling a hotline and sending an SMS report. A location callback fills the address and
 * coordinates and starts a reach lookup by coordinates, while the city picker starts a lookup by
 * region name; both refill the same reach list that feeds the reach picker. Photos from the camera
 * or the gallery come back through onActivityResult and are added to three parallel lists, whose
 * bitmap list keeps an "add" placeholder as its last item. submitReport checks the fields in a
 * fixed order, posts a multipart request carrying every media file, and on success saves a DbEvent
 * locally, deletes temporary files and resets most of the form. The anonymous listeners, network
 * callbacks and click handlers all work on shared fields of the fragment.
 */
package com.dalrolix.water.ui.event;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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
import com.dalrolix.water.ui.photograph.ShowPhotographActivity;
import com.dalrolix.water.ui.self.LoginActivity;
import com.dalrolix.water.ui.self.MyComplain;
import com.dalrolix.water.widget.CityPickerFragment;
import com.dalrolix.water.widget.CommonPickerFragment;
import com.dalrolix.water.widget.EventTypePickerFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click listener for several views, the photo grid's item click listener
 * and the photo adapter's delete listener, so onClick picks its branch by view id.
 */
@SuppressLint("ResourceAsColor")
public class NewEventFragment extends Fragment implements OnClickListener,
        OnItemClickListener, OnPhotoDeleteListener {
    /**
     * One static HttpUtils from WaterApp sends every request in this fragment; its callbacks
     * update the fields and views of this instance.
     */
    private static final HttpUtils httpUtils = WaterApp.getHttpUtils();

    public static boolean needRefresh;

    private View rootView;
    /**
     * onlineView, hotlineView and smsView are the tab headers; their selected state is switched
     * together in onClick so that one tab at a time is marked.
     */
    private View viewOnline, onlineView, smsView, hotlineView;
    /**
     * Both panels stay null until their tab is first opened, because they are inflated from
     * ViewStubs on demand; code that hides them checks for null first.
     */
    private View hotlinePanel, smsPanel;

    private LinearLayout riverLayout;

    private ScrollView scrollView;

    private TextView regionText;
    private TextView reachText;
    private TextView eventTypeText;
    private TextView addressText;
    private TextView hotlineText1, hotlineText2;
    private TextView smsAddressText;
    private TextView smsContentText;
    private TextView onlineTabText, smsTabText, hotlineTabText;
    private TextView riverNameText;
    private LinearLayout reportLayout;
    private EditText contentEdit, reportUserEdit, phoneEdit;
    private GridView photoGrid;
    private Button smsSendButton;

    /**
     * Created on the first submit and reused by later submits; each network callback dismisses it.
     */
    private Dialog progressDialog;
    private final DbUtils dbUtils = WaterApp.getDbUtils();
    /**
     * Built in initViews; every action that needs a login shows it and returns early, and its
     * action button opens LoginActivity.
     */
    private Snackbar loginSnackbar;

    private RelativeLayout recordLayout;
    private Button audioButton;
    private ImageView audioIcon;
    private Button videoButton;
    private ImageView videoIcon;
    private TextView recordingTimeText;
    private ImageView recordingIcon;
    /**
     * Shows the microphone level icon and the elapsed time while the audio button is held down.
     */
    private PopupWindowHelper recordPopup;

    /**
     * Started on touch down and stopped on touch up in setupVoiceRecording; its listener reports
     * amplitude while recording and the saved file path at the end.
     */
    private AudioRecorder audioRecorder;

    private AppManager appManager = AppManager.getInstance();
    private CameraPhotoAdapter photoAdapter;
    private EventTypePickerFragment eventTypePicker;
    private CityPickerFragment cityPicker;
    private CommonPickerFragment reachPicker;
    /**
     * Replaced on every tap of the audio icon after the previous player is released, and released
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Collects location data from locationListener and the address, content and user from
     * submitReport; the success callback reads these values back to build the stored DbEvent.
     */
    private Event event = new Event();
    /**
     * Filled by loadEventTypes; while it is empty the event type field shows a toast instead of
     * opening the picker.
     */
    private List<EventType> eventTypes = new ArrayList<>(8);

    /**
     * photoNames, photoPaths and photoBitmaps run in parallel: photo i sits at index i in each,
     * and photoBitmaps also has the placeholder at its end. With two photos, the names and paths
     * hold 2 entries, the bitmaps hold 3, and the placeholder is at index 2.
     */
    private List<String> photoNames = new ArrayList<>(8);
    private List<Bitmap> photoBitmaps = new ArrayList<>(8);
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Fetched when the SMS tab is opened while still null; it is the destination number for
     * sendTextMessage.
     */
    private String smsNumber;
    int count = 0;

    /**
     * Each holds at most one attached file path; a new recording or pick replaces the old one, and
     * an empty value means nothing is attached.
     */
    private String videoPath;
    private String audioPath;

    /**
     * Created in initViews and refilled in place by both reach loaders. The picker is built from
     * the names in this list's order, so a picker position maps straight to an index here.
     */
    private List<Reach> reachList;
    private Reach selectedReach;
    /**
     * Formatted coordinates that are null until a location arrives. onItemClick won't add photos
     * while either is null, and both are embedded in every generated photo file name.
     */
    private String longitudeText;
    private String latitudeText;

    /**
     * Set by the event type picker, required by submitReport and cleared after a successful
     * submit.
     */
    private String eventTypeId;
    private String eventTypeName;

    /**
     * 拍照等待任务，等待拍照完成后执行
     */
    private Handler photoHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 9999) {
                String name = new StringBuffer(128)
                        .append(System.currentTimeMillis()).append('_')
                        .append(longitudeText).append('_').append(latitudeText)
                        .append(".jpg").toString();
                String output = AppPaths.photoPath + name;
                // The helper gets the temporary capture path and the destination path; when it
                // returns null, the photo is dropped and all three lists stay unchanged.
                Bitmap bitmap = Bitmaps
                        .zoomOutBitmapAndOutput(AppPaths.tmpPhotoFile, output);
                if (bitmap != null) {
                    photoPaths.add(output);
                    photoNames.add(name);
                    // Inserting at size minus one keeps the placeholder last: [A, plus] has size
                    // 2, so B goes in at index 1, giving [A, B, plus].
                    photoBitmaps.add(photoBitmaps.size() - 1, bitmap);
                    photoAdapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 河道选择监听器
     */
    CommonPickerFragment.OnSelectedListener reachSelectListener = new CommonPickerFragment.OnSelectedListener() {

        @Override
        public void onSelected(int position) {
            selectedReach = reachList.get(position);
            reachText.setText(selectedReach.getName());
        }
    };

    /**
     * 事件类型选择监听器
     */
    EventTypePickerFragment.OnEventTypeSelectedListener eventTypeListener = new EventTypePickerFragment.OnEventTypeSelectedListener() {

        @Override
        public void onEventTypeSelected(String parentCode, String parentName,
                                        String code, String name) {
            // The child code is what gets submitted as eventType, and the label shows parent and
            // child names through a format string resource.
            eventTypeId = code;
            eventTypeName = name;
            eventTypeText.setText(getResources().getString(R.string.event_eventtype, parentName, name));
        }
    };

    /**
     * 定位成功监听器
     */
    private OnLocationSuccess locationListener = new OnLocationSuccess() {

        @Override
        public void onLocationSuccess(double latitude, double longitude,
                                      String province, String cityName, String region, String address) {

            // A null region becomes an empty string, so the region later copied into DbEvent is
            // not null.
            if (region == null) {
                region = "";
            }

            // These values land in the shared event; latitude and longitude become the coordinates
            // sent on submit unless formatting them yields null.
            event.setReportAddress(address);
            event.setReportRegion(region);
            event.setLongitude(longitude);
            event.setLatitude(latitude);
            // The label is what submitReport reads as the address, so a place chosen later on the
            // map replaces this text.
            addressText.setText(address);
            longitudeText = Numbers.formatDouble(longitude);
            latitudeText = Numbers.formatDouble(latitude);


            //根据位置加载河道信息
            loadReachesByLocation(longitude, latitude);
        }
    };

    /**
     * 定位 位置 到完成拍摄成功后
     */
    private OnLocationSuccess photoLocationListener = new OnLocationSuccess() {

        @Override
        public void onLocationSuccess(double latitude, double longitude,
                                      String province, String cityName, String region, String address) {
            longitudeText = Numbers.formatDouble(longitude);
            latitudeText = Numbers.formatDouble(latitude);
        }
    };

    /**
     * 城市选择器监听器
     */
    CityPickerFragment.OnCityChangedListener cityListener = new CityPickerFragment.OnCityChangedListener() {

        @Override
        public void onCityChanged(String provinceCode, String provinceName,
                                  String cityCode, String cityName, String districtCode,
                                  String districtName) {
            regionText.setText(provinceName + cityName + districtName);
            String cityCodeName = null;
            // Picks the most specific name whose own code and parent codes are all non-empty.
            // Province and city codes set with an empty district code gives the city name; with no
            // province code, the name stays null, defaultRegion is unchanged and null is passed to
            // the loader.
            if (districtCode != null && !"".equals(districtCode) && cityCode != null && !"".equals(cityCode) && provinceCode != null && !"".equals(provinceCode)) {
                cityCodeName = districtName;
            } else if (cityCode != null && !"".equals(cityCode) && provinceCode != null && !"".equals(provinceCode)) {
                cityCodeName = cityName;
            } else if (provinceCode != null && !"".equals(provinceCode)) {
                cityCodeName = provinceName;
            }
            // defaultRegion is what submitReport sends as region, so the last valid city picker
            // choice decides the submitted region.
            if (cityCodeName != null) defaultRegion = cityCodeName;

            loadReachesByRegion(cityCodeName);
        }
    };

    private String unusedText = null;
    /**
     * When not null, submitReport sends this value as the reach instead of the selected reach's
     * id.
     */
    private String reachIdOverride = null;
    /**
     * The region sent on submit until the city picker supplies a name; it starts as the first
     * entry of AppData.cityNames.
     */
    private String defaultRegion = AppData.cityNames[0];

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so later calls return it without repeating the location
        // request or initViews, and lists and selections survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_event_new, null);

            WaterApp.requestLocation(locationListener);

            initViews();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from LoginActivity, and overwrites the user and
        // phone fields with the logged-in user's values.
        if (WaterApp.isLoggedIn()) {
            reportUserEdit.setText(WaterApp.getLoginUser().getUsername());
            phoneEdit.setText(WaterApp.getLoginUser().getPhone());
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Attached to the activity's decor view so it can show whatever layout the fragment is in.
        loginSnackbar = Snackbar.make(getActivity().getWindow().getDecorView(), "请先登录", Snackbar.LENGTH_LONG)
                .setAction("登录", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                });

        riverLayout = (LinearLayout) rootView.findViewById(R.id.ll_river);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        regionText = (TextView) rootView.findViewById(R.id.tv_region);
        reachText = (TextView) rootView.findViewById(R.id.tv_reach);
        riverNameText = (TextView) rootView.findViewById(R.id.tv_riverName);
        onlineTabText = (TextView) rootView.findViewById(R.id.tv_online);
        smsTabText = (TextView) rootView.findViewById(R.id.tv_sms);
        // The SMS tab label starts invisible.
        smsTabText.setVisibility(View.INVISIBLE);
        hotlineTabText = (TextView) rootView.findViewById(R.id.tv_hotline);
        reportLayout = (LinearLayout) rootView.findViewById(R.id.ll_report);
        reportLayout.setOnClickListener(this);
        onlineView = rootView.findViewById(R.id.rl_online);
        onlineView.setOnClickListener(this);

        hotlineView = rootView.findViewById(R.id.rl_hotline);
        hotlineView.setOnClickListener(this);
        smsView = rootView.findViewById(R.id.rl_sms);
        // The online report tab starts selected, matching the form being visible.
        onlineView.setSelected(true);
        eventTypeText = (TextView) rootView.findViewById(R.id.tv_eventtype);
        eventTypeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each of the three picker openers checks the login first and shows the snackbar
                // instead of a picker.
                if (!WaterApp.isLoggedIn()) {
                    loginSnackbar.show();
                    return;
                }
                // The type picker opens when types have loaded; the other two pickers are hidden
                // so that one picker at a time is open.
                if (eventTypes != null && eventTypes.size() > 0) {
                    eventTypePicker.showChildren();
                    cityPicker.hideChildren();
                    reachPicker.hideChildren();
                } else {
                    Toasts.show(getActivity(), R.string.event_notyple);
                }
            }
        });
        regionText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!WaterApp.isLoggedIn()) {
                    loginSnackbar.show();
                    return;
                }
                cityPicker.showChildren();
                reachPicker.hideChildren();
                eventTypePicker.hideChildren();
            }
        });
        reachText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!WaterApp.isLoggedIn()) {
                    loginSnackbar.show();
                    return;
                }

                // The reach picker opens only when reaches have loaded, but the other two pickers
                // are hidden either way.
                if (reachList != null && reachList.size() > 0) {
                    reachPicker.showChildren();
                }
                cityPicker.hideChildren();
                eventTypePicker.hideChildren();
            }
        });

        viewOnline = rootView.findViewById(R.id.view_online);
        addressText = (TextView) rootView.findViewById(R.id.tv_address);

        addressText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EventMapActivity.class);
                // Request code 2001 comes back in onActivityResult, which copies the address extra
                // into addressText.
                startActivityForResult(intent, 2001);

            }
        });
        phoneEdit = (EditText) rootView.findViewById(R.id.edt_phone);
        reportUserEdit = (EditText) rootView.findViewById(R.id.edt_report_user);
        contentEdit = (EditText) rootView.findViewById(R.id.edt_content);

        // Fills user and phone at creation; onResume repeats this on each resume.
        if (WaterApp.isLoggedIn()) {

            reportUserEdit.setText(WaterApp.getLoginUser().getUsername());
            phoneEdit.setText(WaterApp.getLoginUser().getPhone());
        }


        photoGrid = (GridView) rootView.findViewById(R.id.gv_photo);
        // The placeholder is the grid's single item at first; onItemClick treats the last item as
        // the add button.
        photoBitmaps.add(BitmapFactory.decodeResource(getResources(),
                R.drawable.jia));
        photoAdapter = new CameraPhotoAdapter(getActivity(), photoBitmaps);
        photoAdapter.setOnPhotoDeleteListener(this);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(this);
        // Must exist before the reach loaders' success callbacks clear and refill it.
        reachList = new ArrayList<>();
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        audioIcon = (ImageView) rootView.findViewById(R.id.iv_audio);
        videoIcon = (ImageView) rootView.findViewById(R.id.iv_video);
        audioButton = (Button) rootView.findViewById(R.id.btn_audio);
        audioButton.setOnClickListener(this);
        videoButton = (Button) rootView.findViewById(R.id.btn_video);
        audioIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        videoButton.setOnClickListener(this);

        View recordView = View.inflate(getActivity(),
                R.layout.layout_microphone, null);
        recordingIcon = (ImageView) recordView.findViewById(R.id.iv_recording_icon);
        recordingTimeText = (TextView) recordView.findViewById(R.id.tv_recording_time);
        recordPopup = new PopupWindowHelper(getActivity(), recordView);

        audioRecorder = new AudioRecorder();
        // Handles the recorder's two events: amplitude during recording and the saved path at the
        // end.
        audioRecorder.setListener(new AudioRecorder.AmplitudeListener() {

            @Override
            public void onAmplitude(double amplitude, long time) {
                // The icon level is 3000 + 6000 × amplitude / 100 using double arithmetic, then
                // cut to int: amplitude 0 gives 3000, 50 gives 6000 and 100 gives 9000.
                recordingIcon.getDrawable().setLevel(
                        (int) (3000 + 6000 * amplitude / 100));
                recordingTimeText.setText(Dates.long2String(time));
            }

            @Override
            public void onFileSaved(String file) {
                // Resets the time label to zero, keeps the file path for upload and reveals the
                // audio icon so it can be played back.
                recordingTimeText.setText(Dates.long2String(0));
                audioPath = file;
                audioIcon.setVisibility(View.VISIBLE);
            }
        });

        // The press-and-hold recording handler is attached here when permissions are already
        // granted, or later from onRequestPermissionsResult.
        checkRecordPermission();

        // The three pickers are child fragments declared in the layout; each gets its listener
        // before the user can open it.
        eventTypePicker = (EventTypePickerFragment) getChildFragmentManager()
                .findFragmentById(R.id.fgmt_typepicker);
        eventTypePicker.setOnEventTypeSelectedListener(eventTypeListener);
        eventTypePicker.hide();
        // Loads asynchronously; the type picker receives the list in the success callback.
        loadEventTypes();

        cityPicker = (CityPickerFragment) getChildFragmentManager()
                .findFragmentById(R.id.fgmt_citypicker);
        cityPicker.setOnCityChangedListener(cityListener);
        cityPicker.hide();

        reachPicker = (CommonPickerFragment) getChildFragmentManager()
                .findFragmentById(R.id.fgmt_reachpicker);
        reachPicker.setOnSelectedListener(reachSelectListener);
        // The reach picker is closed with hideChildren, while the other two use hide.
        reachPicker.hideChildren();
    }

    /**
     * 事件上报
     */
    private void submitReport() {
        // Checks run in this order: login, user, reach, event type, phone, address, content,
        // emoji, at least one photo. Each failure shows a toast and returns before any request is
        // made.
        if (!WaterApp.isLoggedIn()) {
            loginSnackbar.show();
            return;
        }

        String reportUser = null;

        String user = String.valueOf(reportUserEdit.getText()).trim();
        if (TextUtils.isEmpty(user)) {
            Toasts.show(getActivity(), R.string.event_userisnull);

            return;
        }

        reportUser = user;
        String reach = null;
        // The reach override wins over the picker choice; with neither set, reach stays null and
        // the empty check stops the submit.
        if (reachIdOverride != null) {
            reach = reachIdOverride;
        } else if (selectedReach != null) {
            reach = selectedReach.getId();
        }
        if (TextUtils.isEmpty(reach)) {
            Toasts.show(getActivity(), "河道不能为空");

            return;
        }
        //事件类型id
        if (eventTypeId == null || "".equals(eventTypeId)) {
            Toasts.show(getActivity(), "事件类型不能为空");

            return;
        }

        //手机号码
        String contact = String.valueOf(phoneEdit.getText()).trim();


        if (TextUtils.isEmpty(contact)) {
            Toasts.show(getActivity(), "联系人号码不能为空");

            return;
        }

        String address = String.valueOf(addressText.getText()).trim();
        if (TextUtils.isEmpty(address)) {
            Toasts.show(getActivity(), R.string.event_inputplace);

            return;
        }
        String content = String.valueOf(contentEdit.getText()).trim();


        if (TextUtils.isEmpty(content)) {
            Toasts.show(getActivity(), R.string.event_contentisnull);

            return;
        }

        //验证是否包含表情符号
        if (Util.isEmoji(content) || Util.isEmoji(address) || Util.isEmoji(user)) {
            Toasts.show(getActivity(), "本版本暂不支持表情");
            return;
        }

        // Address and content are written into event before the photo check, so a submit stopped
        // there still leaves them in event.
        event.setReportAddress(address);
        event.setReportContent(content);

        // photoNames counts real photos only, without the grid placeholder, so this requires at
        // least one.
        if (photoNames.size() == 0) {
            Toasts.show(getActivity(), R.string.phone_min_1);
            return;
        }
        event.setReportUser(reportUser);

        if (progressDialog == null) {
            progressDialog = Dialogs.createProgressDialog(getActivity(),
                    R.string.msg_submit);
        }

        progressDialog.show();
        RequestParams params = new RequestParams();

        // The login key identifies the user, and account carries the name typed in the user field.
        params.addBodyParameter("key", WaterApp.getLoginUser().getKey());
        params.addBodyParameter("account", event.getReportUser());
        params.addBodyParameter("content", event.getReportContent());
        params.addBodyParameter("address", event.getReportAddress());
        params.addBodyParameter("phone", contact);
        // The region sent is defaultRegion from the city picker, not the region from the location
        // callback.
        params.addBodyParameter("region", defaultRegion);
        //河道代码
        params.addBodyParameter("reach", reach);
        params.addBodyParameter("eventType", eventTypeId);
        // Captured once so that the sent reportTime and the stored DbEvent date are the same
        // instant, for example "2024-01-31 08:05:09" in the device's default time zone.
        final long submitTime = System.currentTimeMillis();
        params.addBodyParameter("reportTime", new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(submitTime));

        // When either formatted coordinate is null, both are sent as "0".
        if (Numbers.formatDouble(event.getLongitude()) != null && Numbers.formatDouble(event.getLatitude()) != null) {
            params.addBodyParameter("longitude",
                    Numbers.formatDouble(event.getLongitude()));
            params.addBodyParameter("latitude",
                    Numbers.formatDouble(event.getLatitude()));
        } else {
            params.addBodyParameter("longitude", "0");
            params.addBodyParameter("latitude", "0");
        }


        // Every file shares the body key "files": photos first, then the audio clip as audio/mpeg,
        // then the video as video/3gpp.
        String photoKey = "files";
        if (photoNames.size() > 0) {
            for (String photoName : photoNames) {
                params.addBodyParameter(photoKey, photoFile(photoName),
                        "image/jpg");
            }
        }
        if (!TextUtils.isEmpty(audioPath)) {
            params.addBodyParameter(photoKey, audioFile(audioPath), "audio/mpeg");
        }
        if (!TextUtils.isEmpty(videoPath)) {
            params.addBodyParameter(photoKey, videoFile(videoPath), "video/3gpp");
        }
        httpUtils.send(
                HttpMethod.POST,
                ServerHost.url("http://203.0.113.10:9200/water-service/event/report"),
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response body is parsed into a ResultMore of strings; the result
                        // field decides success.
                        ResultMore<String> result = ResultMore.fromJson(
                                responseInfo.result,
                                new TypeReference<ResultMore<String>>() {
                                });

                        // On success the data list holds the event id at index 0, a password at
                        // index 1 and image names after that. For [e1, p1, a.jpg, b.jpg], images
                        // becomes "a.jpg;b.jpg"; with exactly two entries it is empty.
                        if ("success".equals(result.getResult())) {
                            List<String> ids = result.getData();

                            String eventId = ids.get(0);
                            String password = ids.get(1);

                            StringBuffer sb = new StringBuffer(512);
                            if (ids.size() > 2) {
                                for (int i = 2; i < ids.size(); i++) {
                                    sb.append(ids.get(i)).append(";");
                                }
                                // Removes the trailing semicolon that the loop adds after the last
                                // name.
                                sb.deleteCharAt(sb.length() - 1);
                            }

                            DbEvent dbEvent = new DbEvent();
                            dbEvent.setId(eventId);

                            // The account is stored only while a user is still logged in when the
                            // response arrives.
                            if (WaterApp.isLoggedIn()) {
                                dbEvent.setUser(WaterApp.getLoginUser().getAccount());
                            }
                            dbEvent.setContent(event.getReportContent());
                            dbEvent.setRegion(event.getReportRegion());
                            dbEvent.setAddress(event.getReportAddress());
                            dbEvent.setDate(new Date(submitTime));
                            dbEvent.setImages(sb.toString());
                            dbEvent.setLongitude(event.getLongitude());
                            dbEvent.setLatitude(event.getLatitude());
                            dbEvent.setPassword(password);
                            // A failed save is printed and the flow goes on, so the dialog closes
                            // and the form resets anyway.
                            try {
                                dbUtils.save(dbEvent);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                            clearTempFiles();

                            // Result code 1002 is set on the host activity.
                            getActivity().setResult(1002);

                            //清空数据
                            reachText.setText("");
                            eventTypeText.setText("");
                            contentEdit.setText("");
                            photoNames.clear();
                            photoPaths.clear();
                            selectedReach = null;
                            eventTypeId = null;
                            audioPath = null;
                            videoPath = null;
                            audioIcon.setVisibility(View.GONE);
                            videoIcon.setVisibility(View.GONE);
                            // The bitmap list is rebuilt with a new placeholder so that it again
                            // holds one more item than the now-empty name and path lists.
                            photoBitmaps.clear();
                            photoBitmaps.add(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.jia));
                            photoAdapter.notifyDataSetChanged();

                            Toasts.show(getActivity(), "上报成功");
                            // After success the user is taken to MyComplain.
                            Intent intent = new Intent(getActivity(), MyComplain.class);
                            startActivity(intent);

                        } else {
                            // On a server-side failure the message is shown if present and the
                            // form is kept as entered.
                            if (!TextUtils.isEmpty(result.getMessage())) Toasts.show(getActivity(), result.getMessage());
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        Toasts.show(getActivity(), R.string.msg_network_error);

                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * 构建文件对象
     *
     * @param fileName 文件名称
     * @return File对象
     */
    private File photoFile(String fileName) {
        // Resolves a stored photo name under AppPaths.photoPath; an empty or null name yields
        // null.
        if (!TextUtils.isEmpty(fileName)) {
            return new File(AppPaths.photoPath + fileName);
        }

        return null;
    }

    /**
     * 发送成功后，清除临时文件
     */
    private void clearTempFiles() {
        // Deletes each entry directly inside AppPaths.tempPath; the results of delete are ignored,
        // and nothing happens if the path is missing or isn't a directory.
        File file = new File(AppPaths.tempPath);
        if (file.exists() && file.isDirectory()) {
            String[] fileNames = file.list();
            for (int i = 0; i < fileNames.length; i++) {
                File f = new File(file, fileNames[i]);
                f.delete();
            }
        }
    }

    /**
     * 加载短信上报手机号码
     */
    private void loadSmsNumber() {
        System.out.println();
        // On success stores the number from the data field. Failure changes nothing, so smsNumber
        // stays null and the next visit to the SMS tab requests it again.
        httpUtils.send(HttpMethod.GET, ServerHost.url("http://203.0.113.10:9200/water-service/system/sms"),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ResultOne<String> resultOne = ResultOne.fromJson(
                                responseInfo.result,
                                new TypeReference<ResultOne<String>>() {
                                });
                        if ("success".equals(resultOne.getResult())) {
                            smsNumber = resultOne.getData();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    /**
     * 加载事件类型
     */
    private void loadEventTypes() {
        // On success the list is replaced in place and handed to the type picker; on failure it
        // stays as it was, so an empty list keeps the picker closed.
        httpUtils.send(HttpMethod.GET, ServerHost.url("http://203.0.113.10:9200/water-service/event/eventType"),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ResultMore<EventType> result = ResultMore.fromJson(
                                responseInfo.result,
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
     * 加载河道列表
     *
     * @param city 城市名称
     */
    private void loadReachesByRegion(String city) {
        // Posts the region name as UTF-8 form data; a null name from the city listener is passed
        // through as given.
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("region", city);
        httpUtils.send(HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/reach"), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ResultMore<Reach> result = ResultMore.fromJson(
                                responseInfo.result,
                                new TypeReference<ResultMore<Reach>>() {
                                });
                        if ("success".equals(result.getResult())) {
                            // The list is cleared and refilled rather than replaced, so the picker
                            // positions and reachSelectListener keep using the same list object.
                            reachList.clear();
                            reachList.addAll(result.getData());

                            if (reachList != null && reachList.size() != 0) {
                                String[] reaches = new String[reachList.size()];
                                for (int i = 0; i < reachList.size(); i++) {

                                    reaches[i] = reachList.get(i).getName();
                                }

                                // Names go in at the same indexes as reachList, which onSelected
                                // relies on.
                                reachPicker.initData(reaches);
                            } else {
                                // With no reaches, the label shows a no-reach message and the
                                // picker keeps its earlier names, but the empty list keeps it from
                                // opening.
                                reachText.setText(R.string.photograph_no_reach);

                            }
                            System.out.println("reachList:" + String.valueOf(reachList));
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Request errors show a service toast and leave reachList as it was.
                        Toasts.show(getActivity(), R.string.msg_serviceunusual);
                    }
                });
    }

    /**
     * 加载河道列表
     *
     * @param longitude 经度
     * @param latitude   纬度
     */
    private void loadReachesByLocation(double longitude, double latitude) {
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("longitude", String.valueOf(longitude));
        params.addBodyParameter("latitude", String.valueOf(latitude));
        // Same flow as loadReachesByRegion but queried by coordinates, with a nearby-specific
        // message when none are found.
        httpUtils.send(HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/location/reach"), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ResultMore<Reach> result = ResultMore.fromJson(
                                responseInfo.result,
                                new TypeReference<ResultMore<Reach>>() {
                                });
                        if ("success".equals(result.getResult())) {
                            reachList.clear();
                            reachList.addAll(result.getData());
                            if (reachList != null && reachList.size() != 0) {
                                String[] reaches = new String[reachList.size()];
                                for (int i = 0; i < reachList.size(); i++) {

                                    reaches[i] = reachList.get(i).getName();
                                }

                                reachPicker.initData(reaches);
                            } else {
                                reachText.setText("附近没有河道");

                            }
                            System.out.println("reachList:" + String.valueOf(reachList));
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toasts.show(getActivity(), R.string.msg_serviceunusual);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The last item is the placeholder: with 3 photos the bitmaps hold 4, so tapping position
        // 3 matches 3 + 1 == 4.
        if (position + 1 == photoBitmaps.size()) {      //点击最后一个添加按钮
            if (longitudeText != null && latitudeText != null) {
                // Requests a fresh location so the coordinates in the new photo's name are
                // current.
                WaterApp.requestLocation(photoLocationListener);
                // Position 8 means eight photos already sit before the placeholder, so eight is
                // the most that can be added.
                if (position >= 8) {
                    Toasts.show(getActivity(), R.string.msg_photomore_8);

                } else {
                    checkCameraPermission();
                }
            } else {
                Toasts.show(getActivity(), R.string.msg_location_now);
            }
        } else {
            //查看大图
            Intent intent = new Intent(getActivity(),
                    ShowPhotographActivity.class);
            intent.putExtra("atphone", "111");

            intent.putExtra("position", position);
            intent.putStringArrayListExtra("photos",
                    (ArrayList<String>) photoPaths);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 摄像头
        if (requestCode == 9999 && resultCode != Activity.RESULT_CANCELED) {
            photoHandler.obtainMessage(9999).sendToTarget();
        }

        //录像
        if (requestCode == 1006 && data != null) {
            videoPath = data.getStringExtra("videourl");

            videoIcon.setVisibility(View.VISIBLE);
        }
        //视频 相册
        if (requestCode == 1000 && data != null) {
            final Uri uri = data.getData();
            // Code 1000 is a gallery video; UriFiles turns the content Uri into a file path for
            // upload.
            videoPath = UriFiles.getPath(getActivity(), uri);
            videoIcon.setVisibility(View.VISIBLE);
        }

        // 相册
        if (requestCode == 1001 && data != null) {
            Uri uri = data.getData();
            String input = UriFiles.getPath(getActivity(), uri);


            String name = new StringBuffer(128)
                    .append(System.currentTimeMillis()).append('_')
                    .append(longitudeText).append('_').append(latitudeText)
                    .append(".jpg").toString();
            String output = AppPaths.photoPath + name;
            Bitmap bitmap = Bitmaps.zoomOutBitmapAndOutput(input, output);
            if (bitmap != null) {
                photoPaths.add(output);
                photoNames.add(name);
                photoBitmaps.add(photoBitmaps.size() - 1, bitmap);
                photoAdapter.notifyDataSetChanged();
            }

        }

        //从地图选择位置
        if (requestCode == 2001 && data != null) {

            addressText.setText(data.getStringExtra("address"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View view) {
        // Dispatches by view id for the tabs, recording, media playback, SMS send and report
        // buttons.
        switch (view.getId()) {
            case R.id.btn_video: //录像
                showVideoSourceDialog();
                break;
            case R.id.ibtn_back:
                appManager.removeActivity(getActivity());
                break;

            // Online tab: highlights its label, shows the form and the report button, and hides
            // any panel already inflated.
            case R.id.rl_online:
                onlineTabText.setTextColor(getResources().getColor(
                        android.R.color.white));
                hotlineTabText.setTextColor(getResources().getColor(
                        android.R.color.black));
                smsTabText.setTextColor(getResources().getColor(
                        android.R.color.black));
                onlineView.setSelected(true);
                hotlineView.setSelected(false);
                smsView.setSelected(false);
                scrollView.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.VISIBLE);

                if (hotlinePanel != null) {
                    hotlinePanel.setVisibility(View.GONE);
                }

                if (smsPanel != null) {
                    smsPanel.setVisibility(View.GONE);
                }
                break;

            // Hotline tab: hides the report button, inflates the hotline panel on first use and
            // hides the form.
            case R.id.rl_hotline:
                reportLayout.setVisibility(View.GONE);
                onlineTabText.setTextColor(getResources().getColor(
                        android.R.color.black));
                hotlineTabText.setTextColor(getResources().getColor(
                        android.R.color.white));
                smsTabText.setTextColor(getResources().getColor(
                        android.R.color.black));
                onlineView.setSelected(false);
                hotlineView.setSelected(true);
                smsView.setSelected(false);
                // The ViewStub can be inflated just once, so the panel and its dial listeners are
                // set up on first visit and reused after.
                if (hotlinePanel == null) {
                    hotlinePanel = ((ViewStub) rootView
                            .findViewById(R.id.vs_hotline)).inflate();
                    hotlineText1 = (TextView) hotlinePanel.findViewById(R.id.tv_hotline1);
                    hotlineText2 = (TextView) hotlinePanel.findViewById(R.id.tv_hotline2);



                    hotlineText1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL opens the dialer with the number shown in the label; the
                            // user still has to place the call.
                            Intent phone = new Intent("android.intent.action.DIAL");
                            phone.setData(Uri.parse("tel:"
                                    + hotlineText1.getText().toString()));
                            startActivity(phone);
                        }
                    });
                    hotlineText2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent phone = new Intent("android.intent.action.DIAL");
                            phone.setData(Uri.parse("tel:"
                                    + hotlineText2.getText().toString()));
                            startActivity(phone);
                        }
                    });
                }
                hotlinePanel.setVisibility(View.VISIBLE);
                if (scrollView != null) {
                    scrollView.setVisibility(View.GONE);
                }

                break;
            // SMS tab: inflates its panel on first use, fetches the number if still missing, and
            // hides the online view and the hotline panel.
            case R.id.rl_sms:

                onlineTabText.setTextColor(getResources().getColor(
                        android.R.color.black));
                hotlineTabText.setTextColor(getResources().getColor(
                        android.R.color.black));
                smsTabText.setTextColor(getResources().getColor(
                        android.R.color.white));
                onlineView.setSelected(false);
                hotlineView.setSelected(false);
                smsView.setSelected(true);
                if (smsPanel == null) {
                    smsPanel = ((ViewStub) rootView.findViewById(R.id.vs_sms))
                            .inflate();
                    smsAddressText = (TextView) smsPanel
                            .findViewById(R.id.tv_sms_address);
                    smsContentText = (TextView) smsPanel
                            .findViewById(R.id.tv_sms_content);
                    smsSendButton = (Button) smsPanel.findViewById(R.id.btn_sms_send);
                    // The send button routes back into this onClick through the btn_sms_send case.
                    smsSendButton.setOnClickListener(this);
                }
                if (smsNumber == null) {
                    loadSmsNumber();
                }
                smsPanel.setVisibility(View.VISIBLE);
                if (viewOnline != null) {
                    viewOnline.setVisibility(View.GONE);
                }

                if (hotlinePanel != null) {
                    hotlinePanel.setVisibility(View.GONE);
                }
                break;

            // Sends one text of the form address|content to smsNumber; the address isn't trimmed,
            // the content is.
            case R.id.btn_sms_send:// 短信上报
                String address = String.valueOf(smsAddressText.getText());
                if (TextUtils.isEmpty(address)) {
                    Toasts.show(getActivity(), R.string.event_inputplace);
                    return;
                }

                String content = String.valueOf(smsContentText.getText())
                        .trim();
                if (TextUtils.isEmpty(content)) {
                    Toasts.show(getActivity(), R.string.event_describepollute);
                    return;
                }

                // 发送短信
                SmsManager.getDefault().sendTextMessage(smsNumber, null, address + "|"
                        + content, null, null);
                Toasts.show(getActivity(), R.string.event_smssend);
                // Both SMS fields are cleared once the send call returns.
                smsAddressText.setText("");
                smsContentText.setText("");
                break;

            // When a video is attached, its size is checked before submitReport; a result over 100
            // blocks the submit, and the message gives the limit as 100M.
            case R.id.ll_report:// 上报
                if (!TextUtils.isEmpty(videoPath)) {
                    if (FileSizeUtil.getFileSize(videoPath, 3) > 100) {
                        Toast.makeText(getActivity(),
                                "视频不允许超过100M，请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                submitReport();
                break;
            // Shows the playing icon, releases any previous player, plays audioPath from the start
            // and restores the audio file icon on completion.
            case R.id.iv_audio:
                Glide.with(this)
                        .load(R.drawable.paly)
                        .into(audioIcon);
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(audioPath));

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.start();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Glide.with(NewEventFragment.this)
                                .load(R.drawable.audio_file)
                                .into(audioIcon);
                    }
                });
                break;

            // Opens MediaPlayActivity with the current video path under the url extra.
            case R.id.iv_video:
                //开始播放
                Intent intent = new Intent(getActivity(),
                        MediaPlayActivity.class);
                intent.putExtra("url", videoPath);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPhotoDeleted(int position) {
        photoNames.remove(position);
        photoBitmaps.remove(position);
        photoPaths.remove(position);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * 显示选择照片来源对话框
     */
    private void showPhotoSourceDialog() {
        // Item 0 takes a photo with the camera, item 1 picks an image from the gallery under
        // request code 1001, and item 2 closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(
                new String[]{"拍照", "图库", "取消"},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        switch (index) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);

                                startActivityForResult(intent, 1001);
                                break;
                            case 2:
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 显示选择视频来源对话框
     */
    private void showVideoSourceDialog() {
        // Item 0 records with VideoRecordActivity under code 1006, item 1 picks a video file under
        // code 1000, and item 2 closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(
                new String[]{"录像", "本地图库", "取消"},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        switch (index) {
                            case 0:
                                Intent intent1 = new Intent(getActivity(),
                                        VideoRecordActivity.class);
                                startActivityForResult(intent1, 1006);
                                break;
                            case 1:
                                Intent intent = new Intent();
                                intent.setType("video/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);

                                startActivityForResult(intent, 1000);
                                break;
                            case 2:
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 检测拍照权限
     */

    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermission() {
        // With camera permission granted, the source dialog opens; otherwise code 1005 is
        // requested, and a later grant goes straight to takePhoto without the dialog.
        int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {//有权限
            showPhotoSourceDialog();
        } else {//没有权限，申请权限。
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1005);
        }
    }

    /**
     * 创建相机
     */
    public void takePhoto() {
        // The camera writes to the fixed temporary file given in EXTRA_OUTPUT, which photoHandler
        // reads after request code 9999 returns.
        Uri uri = Uri.fromFile(new File(AppPaths.tmpPhotoFile));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 9999);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void checkRecordPermission() {
        int hasRecordingPermission = ContextCompat
                .checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

        int hasCameraPermission = ContextCompat
                .checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        if (hasRecordingPermission == PackageManager.PERMISSION_GRANTED && hasCameraPermission == PackageManager.PERMISSION_GRANTED) {//有权限
            setupVoiceRecording();
        } else {//没有权限，申请权限。
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA}, 200);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Code 1005 follows the camera request and code 200 the recording request; for 200 only
        // the first result is checked before recording is set up.
        if (requestCode == 1005) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(getActivity(), "已拒绝权限！", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupVoiceRecording();
            }
        }
    }

    /**
     * 设置语音录制
     */
    public void setupVoiceRecording() {
        // Touch down shows the popup and starts recording; touch up stops it and closes the popup.
        // Returning true consumes the touch, so the button's click listener does not fire.
        audioButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordPopup.show(recordLayout, Gravity.CENTER, 0, 0);
                        audioRecorder.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        audioRecorder.stop();
                        recordPopup.dismiss();
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Wraps a non-empty path in a File for upload; an empty or null path yields null.
     */
    public File videoFile(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            return new File(videoPath);
        }

        return null;
    }

    /**
     * Same as videoFile, applied to the recorded audio path.
     */
    public File audioFile(String audioPath) {
        if (!TextUtils.isEmpty(audioPath)) {
            return new File(audioPath);

        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }
}
