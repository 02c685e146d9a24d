/*
 * Shows one feedback entry and its reply, loaded by the id passed in the "feedBackid" extra.
 * onCreate reads the id and, only when it is present, sets the layout, registers with AppManager
 * and calls initViews, which looks up the views and starts the request. loadFeedback appends the
 * id to the detail base url and, on a success result, fills the account, time and content, plus
 * each reply field that has a value.
 */
package com.dalrolix.water.ui.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.Feedback;
import com.dalrolix.water.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackDetail extends BaseActivity implements View.OnClickListener{
    //constants
    private static String detailUrl = ServerHost.url("http://203.0.113.10:9200/water-service/system/feedback/");
    private static final HttpUtils http = WaterApp.getHttpUtils();

    //context
    private LinearLayout backLayout;
    private TextView accountView;
    private TextView timeView;
    private TextView contentView;
    private TextView replyUserView;
    private TextView replyTimeView;
    private TextView replyContentView;
    /**
     * Replaced by the object the server returns on each successful load.
     */
    private Feedback feedback = new Feedback();
    private String feedbackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackId = getIntent().getStringExtra("feedBackid");
        // Without an id only a toast is shown: no layout is set, no views are looked up and no
        // request is made.
        if(feedbackId == null){
            Toasts.show(FeedbackDetail.this,R.string.data_error);
        }else{
            this.setContentView(R.layout.activity_fankui_detail);
            AppManager.getInstance().pushActivity(this);
            this.initViews();
        }
    }

    private void initViews(){
        backLayout = (LinearLayout) findViewById(R.id.iv_goback);
        backLayout.setOnClickListener(this);
        accountView = (TextView) findViewById(R.id.tv_fbuser);
        timeView = (TextView) findViewById(R.id.tv_fbtime);
        contentView = (TextView) findViewById(R.id.tv_fbcontent);
        replyUserView = (TextView) findViewById(R.id.tv_reuser);
        replyTimeView = (TextView) findViewById(R.id.tv_retime);
        replyContentView = (TextView) findViewById(R.id.tv_recontent);

        this.loadFeedback(feedbackId);
    }

    /**
     * 加载意见反馈
     **/
    private void loadFeedback(String id) {
        RequestParams params = new RequestParams();
        // For an id of "17", the url is the base url followed by 17.
        String url = detailUrl + id;
        System.out.println(url);
        http.send(HttpRequest.HttpMethod.GET,url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                ResultOne<Feedback> one = ResultOne.fromJson(info.result, new TypeReference<ResultOne<Feedback>>() {});
                if ("success".equals(one.getResult())) {
                    feedback = one.getData();
                    accountView.setText(feedback.getAccount());
                    // createTime is a Date, formatted with the same pattern that is then reused
                    // for the reply time.
                    Date date = feedback.getCreateTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fbTime = sdf.format(date);
                    timeView.setText(fbTime);
                    contentView.setText(feedback.getContent());
                    // The reply user is skipped when it is the literal text "null" or an empty
                    // string, and the view then keeps its layout text.
                    if(!"null".equals(feedback.getReplyUser()) && !"".equals(feedback.getReplyUser())) {
                        replyUserView.setText(feedback.getReplyUser());
                    }
                    // The reply time is formatted only when present, using the same pattern as the
                    // creation time.
                    if(feedback.getReplyTime() != null && !"".equals(feedback.getReplyTime())) {
                        replyTimeView.setText(sdf.format(feedback.getReplyTime()));
                    }
                    if(feedback.getReplyContent() != null && !"".equals(feedback.getReplyContent())) {
                        replyContentView.setText(feedback.getReplyContent());
                    }
                } else {
                    // A failed result shows the server's message only when it is non-empty.
                    if(!TextUtils.isEmpty(one.getMessage())){
                        Toasts.show(FeedbackDetail.this,one.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Any network failure shows the same fixed message.
                Toasts.show(FeedbackDetail.this,"服务出错");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back removes this activity through AppManager instead of calling finish directly.
        if(v.getId() == R.id.iv_goback){
            AppManager.getInstance().removeActivity(this);
        }
    }
}
