/*
 * Screen for rating a handled event. The user picks a satisfaction option and types an evaluation,
 * which is posted with the event's id and password to the event reply address. A "success" result
 * shows a toast, sets result code 1000 and closes the screen. Any other result shows the server's
 * message, and a network failure shows a generic error; both leave the screen open for another
 * try.
 */
package com.dalrolix.water.ui.event;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.TypeReference;
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.ui.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 对已处理事件的评价：满意度和评价内容，成功后返回1000
 */
public class EventReplyActivity extends BaseActivity implements View.OnClickListener {

	private Event event;
	private RadioGroup satisfactionGroup;
	private EditText evaluationEdit;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The event must arrive as the "__data__" extra. Without it the activity finishes before
		// any layout is set, so no view fields are ever touched.
		event = (Event) getIntent().getSerializableExtra("__data__");
		if (event == null) {
			Toasts.show(this, R.string.msg_data_error);
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_reply);
		AppManager.getInstance().pushActivity(this);
		satisfactionGroup = (RadioGroup) findViewById(R.id.rg_satisfaction);
		evaluationEdit = (EditText) findViewById(R.id.edt_evaluation);
		findViewById(R.id.ibtn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_back) {
			AppManager.getInstance().removeActivity(this);
			return;
		}
		// Reached only for the submit button, because back returns above. An empty or all-space
		// evaluation stops here before any request.
		String evaluation = evaluationEdit.getText().toString().trim();
		if (TextUtils.isEmpty(evaluation)) {
			Toasts.show(this, "请输入评价内容");
			return;
		}
		// The dialog is shown before sending and dismissed at the start of both callbacks, so
		// every outcome closes it.
		progressDialog = Dialogs.createProgressDialog(this);
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", event.getId());
		params.addBodyParameter("password", event.getPassword());
		// Assumes an option is checked. The server receives the label text of the checked radio
		// button, not its id.
		params.addBodyParameter("satisfaction",
				((RadioButton) findViewById(satisfactionGroup.getCheckedRadioButtonId())).getText().toString());
		params.addBodyParameter("evaluation", evaluation);
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/event/reply"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						// The body is parsed as a ResultOne with a String payload. Only the exact
						// result "success" counts as success.
						ResultOne<String> result = ResultOne.fromJson(responseInfo.result, new TypeReference<ResultOne<String>>() {
						});
						if ("success".equals(result.getResult())) {
							Toasts.show(EventReplyActivity.this, R.string.msg_submit_success);
							// Code 1000 lets the calling screen tell a submitted evaluation apart
							// from a back press, which sets no result.
							setResult(1000);
							AppManager.getInstance().removeActivity(EventReplyActivity.this);
						} else {
							Toasts.show(EventReplyActivity.this, result.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						Toasts.show(EventReplyActivity.this, R.string.msg_network_error);
					}
				});
	}
}
