/*
 * Shows one notice passed in through the launching Intent. onCreate reads the Notice, registers
 * the screen with AppManager, and initViews copies its title, date, publisher and content into the
 * layout. The back control hands the activity to AppManager for removal instead of calling finish
 * directly.
 */
package com.dalrolix.water.ui.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.common.util.Util;
import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.Notice;
import com.dalrolix.water.ui.BaseActivity;

public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout goBackLayout;

	private TextView titleView, pubdateView, publisherView, contentView;

	private Notice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Notice must arrive as a Serializable extra under "__data__". If it is absent, the
		// screen shows a toast and finishes before any layout is set or the activity is pushed, so
		// initViews never runs with a null notice.
		notice = (Notice) getIntent().getSerializableExtra("__data__");
		if (notice == null) {
			Toasts.show(app, R.string.msg_data_error);
			finish();
			return;
		}
		setContentView(R.layout.activity_notice_detail);
		// 将当前Activity推入栈中
		AppManager.getInstance().pushActivity(this);
		initViews();
	}

	private void initViews() {
		goBackLayout = (LinearLayout) findViewById(R.id.iv_goback);
		goBackLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		pubdateView = (TextView) findViewById(R.id.tv_pubdate);
		publisherView = (TextView) findViewById(R.id.tv_publisher);
		contentView = (TextView) findViewById(R.id.tv_content);

		titleView.setText(notice.getTitle());
		// Only the day is shown, because the yyyy-MM-dd pattern drops the time of publication.
		pubdateView.setText(Dates.formatDate(notice.getPubdate(), "yyyy-MM-dd"));
		publisherView.setText(notice.getPublisher());
		contentView.setText(Util.ToDBC(notice.getContent()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goback:
			// 关闭当前页面，并将当前Activity从栈中移除
			AppManager.getInstance().removeActivity(this);
			break;
		}
	}

}
