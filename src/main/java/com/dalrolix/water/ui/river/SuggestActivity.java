/*
 * Lets a signed-in user submit a complaint or suggestion about one reach, whose name and id come
 * from the "rName" and "rid" intent extras. The name and phone fields start filled from the
 * logged-in user. A counter shows how many of 140 characters remain, and the anonymous checkbox
 * swaps a tip line. A location request started in onCreate fills the latitude and longitude
 * strings through a listener. Submit reads the form, checks that four fields are non-empty, and
 * POSTs it. On success it toasts and calls AppManager.finishTopActivity().
 */
package com.dalrolix.water.ui.river;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Numbers;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.callback.OnLocationSuccess;
import com.dalrolix.water.ui.BaseActivity;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {
    private TextView wordCountView, guestTipView, riverNameView;
    private LinearLayout submitButton;
    private EditText titleEdit, nameEdit, phoneEdit, contentEdit;
    private String riverName;

    /**
     * These stay null until the location callback fires; submitSuggestion sends "0" for them when
     * no fix has come.
     */
    private String longitude = null;
    private String latitude = null;
    private AppManager appManager = AppManager.getInstance();
    private LinearLayout feedbackButton;
    private CheckBox anonymousCheckBox;
    private String userName;
    private String userPhone;

    /**
     * Snapshots of the form taken when submit is pressed, and read later by submitSuggestion.
     */
    private String title;
    private String content;
    private String reachId = null;
    private boolean anonymous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        riverName = getIntent().getStringExtra("rName");
        reachId = getIntent().getStringExtra("rid");

        // Without a river name the method returns before any layout, registration or location
        // request, so the activity shows nothing.
        if (riverName == null || riverName.equals("")) {
            return;
        }
        appManager.pushActivity(this);
        setContentView(R.layout.activity_suggest);
        initViews();
        WaterApp.requestLocation(locationListener);
    }

    private void initViews() {
        AppManager.getInstance().pushActivity(this);
        feedbackButton = (LinearLayout) findViewById(R.id.iv_feedback);
        feedbackButton.setOnClickListener(this);
        riverNameView = (TextView) findViewById(R.id.tv_rivername);
        riverNameView.setText(riverName);// 设置河道名

        wordCountView = (TextView) findViewById(R.id.tv_number);
        nameEdit = (EditText) findViewById(R.id.et_sname);
        phoneEdit = (EditText) findViewById(R.id.et_sphone);
        titleEdit = (EditText) findViewById(R.id.et_stitle);
        contentEdit = (EditText) findViewById(R.id.et_scontent);
        // getLoginUser() must return a user here, since its name and phone are read without a
        // check.
        nameEdit.setText(WaterApp.getLoginUser().getUsername());
        phoneEdit.setText(WaterApp.getLoginUser().getPhone());
        guestTipView = (TextView) findViewById(R.id.tv_guesscontent);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The count is 140 minus the current length and is not clamped: 30 characters
                // shows 110, and 150 shows -10.
                content = contentEdit.getText().toString();
                int number = content.length();
                wordCountView.setText("还剩" + (140 - number) + "个字");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        anonymousCheckBox = (CheckBox) findViewById(R.id.cb_guest);
        anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the tip text changes here; the checked state itself is read again at submit
                // time.
                if (isChecked) {
                    guestTipView.setText("(温馨提示:你的投诉/建议将被匿名提交，不会向责任河长公布)");
                } else {
                    guestTipView.setText("(温馨提示:你取消了匿名提交)");

                }
            }
        });
        submitButton = (LinearLayout) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_submit:
                // Checks run in the order name, phone, title, content, and the first empty one
                // stops with a toast. A field of only spaces passes, since only the empty string
                // is rejected.
                userName = nameEdit.getText().toString();
                userPhone = phoneEdit.getText().toString();
                title = titleEdit.getText().toString();
                content = contentEdit.getText().toString();
                anonymous = anonymousCheckBox.isChecked();
                if (userName == null || userName.equals("")) {
                    Toasts.show(this, "输入姓名");
                    return;
                }
                if (userPhone == null || userPhone.equals("")) {
                    Toasts.show(this, "输入号码");
                    return;
                }
                if (title == null || title.equals("")) {
                    Toasts.show(this, "输入标题");
                    return;
                }
                if (content == null || content.equals("")) {
                    Toasts.show(this, "输入内容");
                    return;
                }
                submitSuggestion();
                break;

            case R.id.iv_feedback:
                AppManager.getInstance().removeActivity(this);
                break;

            default:
                break;
        }
    }

    private void submitSuggestion() {
        // A new dialog for each submit, held in a final local so the callbacks can dismiss it.
        final Dialog progressDialog = Dialogs.createProgressDialog(this, "数据提交中...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        // The logged-in user's id and key are sent with every submission, even an anonymous one.
        params.addBodyParameter("userid", WaterApp.getLoginUser().getId());
        params.addBodyParameter("key", WaterApp.getLoginUser().getKey());
        params.addBodyParameter("username", userName);
        params.addBodyParameter("userphone", userPhone);
        params.addBodyParameter("title", title);
        params.addBodyParameter("content", content);
        params.addBodyParameter("reach", reachId);
        // The checkbox state is sent as "1" for anonymous and "0" otherwise.
        if (anonymous) {
            params.addBodyParameter("anonymous", "1");
        } else {
            params.addBodyParameter("anonymous", "0");
        }
        // 未取得定位时经纬度按0提交
        if (longitude == null || latitude == null) {
            // Once set to "0" the fields are no longer null, but a later location callback still
            // overwrites them with real values.
            longitude = "0";
            latitude = "0";
        }
        params.addBodyParameter("longitude", longitude);
        params.addBodyParameter("latitude", latitude);
        Log.w("====提交建议=====", "http://203.0.113.1:9200/water-service/suggest?" + "userid = " + WaterApp.getLoginUser().getId() + "&username="
                + userName + "&userphone=" + userPhone + "&title=" + title + "&content=" + content + "&reach="
                + reachId + "&anonymous=1" + "&longitude="
                + longitude
                + "&latitude="
                + latitude);
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                ServerHost.url("http://203.0.113.1:9200/water-service/suggest"),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toasts.show(SuggestActivity.this, "服务器异常");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog closes before the body is parsed, so it is gone whatever the
                        // response holds.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ResultOne<String> data =
                                ResultOne.fromJson(responseInfo.result,
                                        new TypeReference<ResultOne<String>>() {
                                        });
                        if (data.getResult().equals("success")) {
                            Toasts.show(SuggestActivity.this, "提交成功");
                            // On failure, the server message is shown and the form stays filled,
                            // so the user can press submit again.
                            appManager.finishTopActivity();
                        } else {
                            Toasts.show(SuggestActivity.this, data.getMessage());
                        }
                    }
                });
    }

    /**
     * Registered through WaterApp.requestLocation in onCreate. Each call stores both coordinates
     * as strings formatted by Numbers.formatDouble, and the latest call wins.
     */
    private OnLocationSuccess locationListener = new OnLocationSuccess() {

        @Override
        public void onLocationSuccess(double latitude, double longitude, String province, String city,
                                      String district, String addrs) {
            SuggestActivity.this.longitude = Numbers.formatDouble(longitude);
            SuggestActivity.this.latitude = Numbers.formatDouble(latitude);
        }
    };
}
