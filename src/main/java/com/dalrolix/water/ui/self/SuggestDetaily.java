/*
 * Shows the details of one Suggest passed in the launching intent, then looks up a reach name in
 * the background. onCreate reads the "suggest" extra and closes the screen through AppManager if
 * it is missing. Otherwise initViews fills the text views and calls loadReachName. That method
 * sends a GET with the suggest's reach as the id, parses the JSON reply and posts one Message to
 * handler. On the main thread, handler updates reachView only for what 1001 with a non-empty name.
 */
package com.dalrolix.water.ui.self;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.Suggest;
import com.dalrolix.water.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 意见建议详情
 */
public class SuggestDetaily extends BaseActivity implements View.OnClickListener {
	
	private TextView reachView;//堤段名称
	private TextView publicView;//公开or匿名
	private TextView timeView;//意见建议时间
	private TextView titleView;//内容标题
	private TextView contentView;//内容
	private TextView replyTimeView;//回复时间
	private TextView replyContentView;//回复内容
	private TextView newResultView;//最新处理结果
	private RelativeLayout resultLayout;
	private LinearLayout goBackLayout;
	/**
	 * Base endpoint for the reach lookup; loadReachName appends the suggest's reach as the id
	 * query parameter.
	 */
	private String urlString = ServerHost.url("http://203.0.113.10:9200/water-service/reach/detail");
	
	/**
	 * Set once in onCreate from the intent extra; the early return there means initViews and
	 * loadReachName only ever run with it non-null.
	 */
	private Suggest suggest=null;
	private AppManager appManager = AppManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_suggest_detaily);
		appManager.pushActivity(this);
		suggest= (Suggest) getIntent().getSerializableExtra("suggest");
		// Without the extra there is nothing to show, so the activity is finished through the
		// AppManager stack and initViews is skipped.
		if(suggest==null){
			Toasts.show(this, "数据获取失败");
			appManager.finishTopActivity();
			return;
		}
		initViews();
	}

	private void initViews() {
		goBackLayout=(LinearLayout) findViewById(R.id.iv_goback);
		goBackLayout.setOnClickListener(this);
		reachView=(TextView) findViewById(R.id.tv_reach);
		publicView=(TextView) findViewById(R.id.tv_gongkai);
		timeView=(TextView) findViewById(R.id.tv_time);
		titleView=(TextView) findViewById(R.id.tv_title);
		contentView=(TextView) findViewById(R.id.tv_content);
		replyTimeView=(TextView) findViewById(R.id.tv_replytime);
		replyContentView=(TextView) findViewById(R.id.tv_replycontent);
		newResultView=(TextView) findViewById(R.id.tv_newresult);
		resultLayout=(RelativeLayout) findViewById(R.id.rl_result);
		
		// Only a value of 0 reads as public; any other value is shown as anonymous.
		if(suggest.getIsanonymous()==0){
			publicView.setText("公开");
		}else{
			publicView.setText("匿名");
		}
		// When the time is null, the view keeps whatever text the layout gives it.
		if(null!=suggest.getCreatetime()){
			timeView.setText(Dates.formatDate(suggest.getCreatetime(),"yyyy-MM-dd HH:mm"));
		}
		titleView.setText(suggest.getTitle());
		contentView.setText(suggest.getContent());
		// The reply block is shown only when the suggest's id is non-null and non-empty; otherwise
		// the heading and the reply layout are both set to GONE.
		if(suggest.getId()!=null && !"".equals(suggest.getId())){
			newResultView.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.VISIBLE);
			if(null!=suggest.getReplytime()){
				replyTimeView.setText(Dates.formatDate(suggest.getReplytime(),"yyyy-MM-dd HH:mm"));
			}
			replyContentView.setText(suggest.getReplycontent());
		}else{
			newResultView.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
		}
		// Called last, after every view is bound, because the handler writes to reachView when the
		// lookup returns.
		loadReachName();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and may touch views in response to messages sent from the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {				
			case 1001: {			
				String reachName=(String) msg.obj;
				// A failed lookup arrives as what 1002 and falls through the switch. A success
				// with no name gives a null or empty obj. In both cases reachView keeps its
				// current text.
				if(reachName!=null && !"".equals(reachName)){
					reachView.setText(reachName);
				}
				break;
			}
		}}};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goback:
			appManager.finishTopActivity();
			break;
		default:
			break;
		}
		
	}
	
	private void loadReachName(){
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Starts as the failure code and becomes 1001 only after the response reports
				// result "success".
				msg.what = 1002;
				String retString="";
				String url=urlString+"?id="+suggest.getReach();
				Log.w("===urlString====", url);
				retString = fetchContent(url);
				if(!retString.equals("failure")){
					JSONObject jsonobjs=null;
					try {
						jsonobjs=new JSONObject(retString);
						String result=jsonobjs.getString("result");
						
						if("success".equals(result)){
							JSONObject dataObject=jsonobjs.getJSONObject("data");
							String reachName="";
							msg.what = 1001;
							// In org.json, get throws when the key is missing, so the catch takes
							// over. At that point msg.what is already 1001 but obj is still null,
							// which the handler ignores.
							if(dataObject.get("reach")!=null){
								reachName = dataObject.getJSONObject("reach").getString("name");
							}
							msg.obj = reachName;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Sent in every outcome, including parse errors, so each lookup delivers exactly
				// one message.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * 根据URL获取该URL中的内容
	 * @param urlStr URL
	 * @return 该URL中的内容，请求失败时返回"failure"
	 */     
	public static String fetchContent(String urlStr) {          
		// Callers compare against this "failure" sentinel. Any exception while connecting or
		// reading resets the result to it and discards partial content.
		String retStr = "failure";          
		StringBuffer sb = new StringBuffer();          
		try {              
			// Only spaces are percent-encoded; every other character in the query passes through
			// unchanged.
			URL url = new URL(urlStr.replaceAll(" ", "%20"));              
			HttpURLConnection mHttpURLConnection = (HttpURLConnection) url
					.openConnection();              
			mHttpURLConnection.setConnectTimeout(30 * 1000);              
			mHttpURLConnection.setReadTimeout(30 * 1000);              
			mHttpURLConnection.setDoInput(true);              
			mHttpURLConnection.setRequestMethod("GET");              
			mHttpURLConnection.connect();              
			BufferedReader mBufferedReader = new BufferedReader(
					new InputStreamReader(
							mHttpURLConnection.getInputStream(),"UTF-8"));              
			String line = "";              
			// readLine drops line terminators, so a multi-line body comes back as one joined
			// string.
			while ((line = mBufferedReader.readLine()) != null) {   
				sb.append(line);          
				}              
			retStr = sb.toString();              
			// 关闭失败时仍返回已读取的内容
			try {
				mBufferedReader.close();              
				mHttpURLConnection.disconnect();          
			} catch (Exception e) {
				e.printStackTrace();
			}
			} catch (Exception e) {              
			e.printStackTrace();              
			retStr = "failure";          
			}
			return retStr; 
		}
}
