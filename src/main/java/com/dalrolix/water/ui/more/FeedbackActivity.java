/*
 * Lets the user type feedback, posts it with the logged-in account to the feedback endpoint, and
 * keeps a local history of what was sent. Each successful post saves a DbFeedBack row through
 * dbUtils, then reloads every saved row and shows them newest first. The same reversed reload runs
 * once when the views are created. Tapping a history row opens FeedbackDetail with that row's
 * reply id.
 */
package com.dalrolix.water.ui.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.FeedbackAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.DbFeedBack;
import com.dalrolix.water.entity.Feedback;
import com.dalrolix.water.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 意见反馈
 * **/
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	//constants
	private static final HttpUtils http = WaterApp.getHttpUtils();

	//context
	private LinearLayout backLayout;
	/**
	 * Shows the feedbacks list through feedbackAdapter; rows are in the reversed order that
	 * loadHistory and the submit callback build.
	 */
	private ListView historyList;
	private Button submitButton;
	private EditText contentInput;

	//datas
	private FeedbackAdapter feedbackAdapter;
	/**
	 * The same list object is given to the adapter, so it is cleared and refilled in place and
	 * never reassigned.
	 */
	private List<DbFeedBack> feedbacks;
	/**
	 * Created anew for each submit, and dismissed by whichever of the two callbacks runs.
	 */
	private Dialog progressDialog;

	private Feedback feedback = new Feedback();
	/**
	 * Read from the input when Submit is tapped and read again in the success callback, so the
	 * text saved locally is the text that was sent.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_fankui);
		// Registers the activity with AppManager, which the back button uses to close the top
		// activity.
		AppManager.getInstance().pushActivity(this);
		this.initViews();
	}

	/**
	 * 初始化各组件
	 * **/
	private void initViews(){
		backLayout = (LinearLayout) findViewById(R.id.iv_feedback);
		historyList = (ListView) findViewById(R.id.lv_history);
		submitButton = (Button) findViewById(R.id.btfankui);
		contentInput = (EditText) findViewById(R.id.et_fankuicontent);

		feedbacks = new ArrayList<DbFeedBack>();

		backLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		feedbackAdapter = new FeedbackAdapter(this,feedbacks);
		historyList.setAdapter(feedbackAdapter);
		historyList.setOnItemClickListener(this);
		//加载历史
		this.loadHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_feedback:
				AppManager.getInstance().finishTopActivity();
				break;
			case R.id.btfankui:
				content = contentInput.getText().toString();
				// Only an empty string is rejected; text made only of spaces is still sent.
				if(content == null || "".equals(content)){
					Toasts.show(this,R.string.fb_inputfbcontent);
					return;
				}
				this.submitFeedback();
				break;
			default:
				break;
		}
	}

	/**
	 * 加载历史信息
	 * **/
	private void loadHistory(){
		// A DbException is only printed, and the history list stays as it was.
		try {
			List<DbFeedBack> savedFeedbacks = dbUtils.findAll(Selector.from(DbFeedBack.class));
			// When nothing is saved, the list and the adapter are left untouched.
			if(savedFeedbacks.size() > 0){
				feedbacks.clear();
				// Walks from the end, so the row findAll returns last is shown first: [A, B, C]
				// becomes [C, B, A].
				for(int i=savedFeedbacks.size()-1;i>=0;i--){
					feedbacks.add(savedFeedbacks.get(i));
				}
				feedbackAdapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交意见反馈
	 * **/
	private void submitFeedback(){
		progressDialog = Dialogs.createProgressDialog(this,R.string.msg_submit);
		progressDialog.show();

		RequestParams params = new RequestParams();
		// Builds a query-style text of the url, account and content only for the console print;
		// the request itself sends these values as body parameters.
		StringBuffer sb = new StringBuffer(1024);
		String url = ServerHost.url("http://203.0.113.10:9200/water-service/system/feedback");
		sb.append(url).append("?");

		// Without a logged-in user the account is sent as an empty string, and the same rule is
		// applied again when the local row is saved.
		if(WaterApp.getLoginUser() != null){
			params.addBodyParameter("account", WaterApp.getLoginUser().getAccount());
			sb.append("account=");
			sb.append(WaterApp.getLoginUser().getAccount());
		}else{
			params.addBodyParameter("account","");
			sb.append("account=");
			sb.append("");
		}
		params.addBodyParameter("content",content);
		sb.append("&content=").append(content);
		System.out.println(sb.toString());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// On success the data field is a string, which is stored as the reply id that
				// FeedbackDetail later requests.
				ResultOne<String> one = ResultOne.fromJson(info.result, new TypeReference<ResultOne<String>>() {});
				if("success".equals(one.getResult())){
					DbFeedBack feedBack = new DbFeedBack();
					if(WaterApp.getLoginUser() != null){
						feedBack.setAccount(WaterApp.getLoginUser().getAccount());
					}else{
						feedBack.setAccount("");
					}
					feedBack.setContent(content);
					feedBack.setReplyId(one.getData());
					Date date = new Date();
					// The creation time is stored as local text in the "yyyy-MM-dd HH:mm:ss"
					// pattern, not as the server's time.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					feedBack.setCreateTime(sdf.format(date));
					try {
						dbUtils.save(feedBack);

						// Reloads every saved row after the save; an empty result counts as a
						// failure and leaves the input text in place.
						List<DbFeedBack> savedFeedbacks = dbUtils.findAll(Selector.from(DbFeedBack.class));
						if(savedFeedbacks.size() > 0){
							Toasts.show(FeedbackActivity.this, R.string.fb_submitsuccess);
							contentInput.setText("");

							feedbacks.clear();
							for(int i=savedFeedbacks.size()-1;i>=0;i--){
								feedbacks.add(savedFeedbacks.get(i));
							}
							feedbackAdapter.notifyDataSetChanged();
						}else{
							Toasts.show(FeedbackActivity.this, R.string.fb_submitfail);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{
					// A failed result shows the server's message only when it is non-empty;
					// otherwise the user sees no toast.
					if(!TextUtils.isEmpty(one.getMessage())) {
						Toasts.show(FeedbackActivity.this, one.getMessage());
					}
				}
				// Runs on both result branches, and a DbException is caught above it, so those
				// paths do not skip closing the dialog.
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toasts.show(FeedbackActivity.this, R.string.msg_network_error);
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,FeedbackDetail.class);
		// position indexes the list the adapter shows, so the reply id belongs to the tapped row.
		intent.putExtra("feedBackid",feedbacks.get(position).getReplyId());
		startActivity(intent);
	}
}
