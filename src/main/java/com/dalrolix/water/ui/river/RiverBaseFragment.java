/*
 * Shows one river reach's detail screen. onCreateView reads the Reach from the fragment arguments
 * and starts loadReachDetail, which fetches the reach and its chairmen with httpGet on a worker
 * thread and posts the parsed objects to handler; handler then calls bindData to fill the views.
 * Fields such as chairman, reachDetail, docUrl and chairmanNames are written by that load and read
 * later by the click handlers. Those handlers toggle a local favourite record through dbUtils,
 * open complaint or suggestion screens (login required), dial chairmen, or queue the policy
 * document with DownloadManager. DownloadReceiver is registered in onCreateView and unregistered
 * in onDestroy.
 */
package com.dalrolix.water.ui.river;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.config.AppPaths;
import com.dalrolix.water.entity.Chairman;
import com.dalrolix.water.entity.Reach;
import com.dalrolix.water.entity.ReachDetail;
import com.dalrolix.water.entity.SubChairman;
import com.dalrolix.water.ui.event.NewEventActivity;
import com.dalrolix.water.ui.self.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class RiverBaseFragment extends Fragment implements OnClickListener 
{
	// Inflated layout that every findViewById in this class searches, including the lookups made
	// later in bindChairman and bindSubChairmans.
	private View rootView;
	private TextView cancelText;
	private ListView listView;
	private ReachDetail reachDetail;
	private Chairman chairman;
	// Replaced by chairman.getSubChairmans() in bindSubChairmans, so the value it holds before
	// then is not used.
	private List<SubChairman> subChairmans;
	private Button complainButton, suggestButton;
	private RelativeLayout downloadLayout ;
	private LinearLayout chairmanContainer;
	private FrameLayout snackContainer;
	private Snackbar snackbar;
	private TextView policyText;
	private TextView policyLabel;
	private DownloadReceiver downloadReceiver;
	private Bundle arguments;
	private Reach reach;
	private ImageView collectIcon;
	private TextView collectYesText, collectNoText, collectSaveText;
	private TextView reachNameText, startPointText, endPointText, levelText,
						lengthText, chairmanReachText, chairmanLevelText,
						chairmanNameText,
						subReachNameText, subLevelText, subNameText;
	private ImageView callIcon, subCallIcon;
	// Base endpoint for the detail request; loadReachDetail appends "?id=" plus the reach id.
	private String detailUrl = ServerHost.url("http://203.0.113.10:9200/water-service/reach/detail");
	private Dialog progressDialog = null;
	//收藏吗
	private boolean collected = true;
	// Database used only for favourites: a row for this reach's id means the reach is collected.
	private DbUtils dbUtils = WaterApp.getDbUtils();
	private HttpUtils httpUtils = WaterApp.getHttpUtils();
	// Names offered in the complaint/suggestion picker. initViews resets it to the single entry
	// "本级", and bindSubChairmans appends reach names. A size above 1 is what switches onClick from
	// a direct launch to showChoiceDialog.
	private List<String> chairmanNames = new ArrayList<>();
	// Written by the worker thread in loadReachDetail and read on the handler thread and in
	// onClick. Null or empty means no document, which greys out the download area and makes the
	// button show a toast.
	private String docUrl = null;
	// Fixed base name for the downloaded file; only the extension taken from the URL varies.
	private String fileNamePrefix = "一河一策";
	// Created with no Looper argument, so it binds to the thread that constructs the fragment.
	// When that is the main thread, the reply is handled only after onCreateView returns. That is
	// why the views looked up in initViews exist here even though loadReachDetail is started
	// first.
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (!isAdded()) return;   // the screen was left before the reply came
			// The progress dialog opened by loadReachDetail is closed on both success and failure,
			// before the result is checked.
			if(progressDialog!=null && progressDialog.isShowing()) {
			    progressDialog.dismiss();
            }
			switch (msg.what)
			{
			// 1001 carries a Bundle holding the parsed Chairman and ReachDetail. Both fields are
			// replaced before bindData reads them.
			case 1001:
				Bundle bundle = (Bundle) msg.obj;
				chairman = (Chairman) bundle.getSerializable("chairman");
				reachDetail = (ReachDetail) bundle.getSerializable("reachDetail");
				bindData();
				// docUrl was set by the worker thread while it parsed the reach, so the download
				// area's colours follow whether a document exists.
				if( docUrl == null || "".equals(docUrl) )
				{
					downloadLayout.setBackgroundResource(R.color.downbg_textcolor);
					policyText.setTextColor(getResources().getColor(R.color.down_textcolor));
					policyLabel.setTextColor(getResources().getColor(R.color.downyiheyize_textcolor));
				}
				else
				{
					downloadLayout.setBackgroundResource(R.drawable.download_color);
					policyText.setTextColor(getResources().getColor(R.color.red));
					policyLabel.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			// 1002 covers a network failure, a result other than "success", and any parse
			// exception.
			case 1002:
				Toast.makeText(getActivity(),
						"获取数据失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The null parent means the layout params are not taken from container; returning the view
		// still attaches it.
		rootView = inflater.inflate(R.layout.fragment_riverbase, null);
		// Placeholder so chairman is never null before the reply arrives; handler replaces it with
		// the parsed object.
		chairman = new Chairman();
		arguments = getArguments();
		// The caller must pass a Reach under "reach"; its id drives the request, the favourite
		// lookup and the complaint intent.
		reach = (Reach) arguments.getSerializable("reach");
		loadReachDetail();
		initViews();
		/**
		 * 注册广播接收器
		 */
		IntentFilter  intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		downloadReceiver = new DownloadReceiver();
		// Registered against the activity, so onDestroy must unregister it from the same activity.
		getActivity().registerReceiver(downloadReceiver, intentFilter);//注册监听函数
		return rootView;
	}

	//接口请求
	public static String httpGet(String httpUrl)
	{
		// Blocking GET that returns the whole body. Lines are joined with no separator, so "{\n}"
		// comes back as "{}". Any exception yields the literal "failure", and callers compare
		// against that value to detect an error.
		BufferedReader bufferedReader = null;
		HttpURLConnection urlConnection = null;
		String result = "";
		try
		{
			// Only spaces are escaped, e.g. "a b" becomes "a%20b"; other characters go into URL as
			// given.
			httpUrl = httpUrl.replaceAll(" ", "%20");
			URL url = new URL(httpUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// 30-second limits on both connecting and reading; a timeout throws and ends up in the
			// catch as "failure".
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
			String data;
			while((data = bufferedReader.readLine()) !=null)
			{
				result+=data;
			}
		}
		catch (Exception e)
		{
			// On failure the method returns here, so the close block below runs only after a
			// successful read.
			result = "failure";
			e.printStackTrace();
			return result;
		}
		try {
			// Close errors are only logged; the body already read is still returned.
			bufferedReader.close();
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void loadReachDetail()
	{
		// Created once and reused, so repeated loads show the same dialog. handler dismisses it
		// when the reply arrives.
		if (progressDialog == null)
		{
			progressDialog = Dialogs.createProgressDialog(getActivity(),
					"数据获取中,请稍等..");
		}
		progressDialog.show();
		// Runs the request off the calling thread. Only the Message is handed back, through
		// handler, and views are never touched here.
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				msg.what = 1002;
				// msg.what starts as 1002 and stays 1001 only when the reply's "result" is
				// "success" and it parses, so a network failure, any other result or a reply that
				// does not parse reaches the handler as a failure.
				String data = httpGet(detailUrl + "?id=" + reach.getId());
				// Parsing is skipped for the "failure" sentinel, so msg stays 1002.
				if(!data.equals("failure"))
				{
					try
					{
						JSONObject obj = new JSONObject(data);
						String result = obj.getString("result");
						if("success".equals(result))
						{
							JSONObject dataObj = obj.getJSONObject("data");
							msg.what = 1001;
							Bundle bundle = new Bundle();
							// JSONObject.get throws when the key is absent, and that exception is
							// caught below as 1002. The same applies to every
							// getString/getInt/getJSONArray call, so one missing field fails the
							// whole reply.
							if (dataObj.get("chairman") != null)
							{
								Chairman chairman = new Chairman();
								JSONObject chairmanJson = dataObj.getJSONObject("chairman");
								chairman.setId(chairmanJson.getString("id"));
								chairman.setLevel(chairmanJson.getInt("level"));
								chairman.setName(chairmanJson.getString("name"));
								chairman.setPhone(chairmanJson.getString("phone"));
								chairman.setPoliceName(chairmanJson.getString("policeName"));
								chairman.setPolicePhone(chairmanJson.getString("policePhone"));
								chairman.setUnitMan(chairmanJson.getString("unitMan"));
								chairman.setUnitName(chairmanJson.getString("unitName"));
								chairman.setUnitPhone(chairmanJson.getString("unitPhone"));
								// Every sub-chairman object must carry all seven fields read
								// below, or the whole reply is treated as a failure.
								JSONArray array = chairmanJson.getJSONArray("subChairmans");
								List<SubChairman> subChairmans = new ArrayList<SubChairman>();
								for(int i = 0; i < array.length(); i++)
								{
									SubChairman subChairman = new SubChairman();
									JSONObject subChairmanJson = array.getJSONObject(i);
									subChairman.setId(subChairmanJson.getString("id"));
									subChairman.setLevel(subChairmanJson.getInt("level"));
									subChairman.setName(subChairmanJson.getString("name"));
									subChairman.setPhone(subChairmanJson.getString("phone"));
									subChairman.setReachId(subChairmanJson.getString("reachId"));
									subChairman.setReachLevel(subChairmanJson.getInt("reachLevel"));
									subChairman.setReachName(subChairmanJson.getString("reachName"));
									subChairmans.add(subChairman);
								}
								chairman.setSubChairmans(subChairmans);
								bundle.putSerializable("chairman", chairman);
							}
							if(dataObj.get("reach") != null)
							{
								ReachDetail reachDetail = new ReachDetail();
								JSONObject reachJson = dataObj.getJSONObject("reach");
								reachDetail.setId(reachJson.getString("id"));
								reachDetail.setCn(reachJson.getInt("cn"));
								reachDetail.setDocUrl(reachJson.getString("docUrl"));
								// Stored directly on the fragment field from this worker thread;
								// handler reads it after the message is delivered.
								docUrl = reachDetail.getDocUrl();
								reachDetail.setEndPoint(reachJson.getString("endPoint"));
								reachDetail.setGoal(reachJson.getString("goal"));
								reachDetail.setHasChild(reachJson.getBoolean("hasChild"));
								reachDetail.setLength(reachJson.getString("length"));
								reachDetail.setLevel(reachJson.getInt("level"));
								reachDetail.setLnglat(reachJson.getString("lnglat"));
								reachDetail.setName(reachJson.getString("name"));
								reachDetail.setRegion(reachJson.getString("region"));
								reachDetail.setStartPoint(reachJson.getString("startPoint"));
								reachDetail.setTask(reachJson.getString("task"));
								reachDetail.setWaterLevel(reachJson.getString("waterLevel"));
								bundle.putSerializable("reachDetail", reachDetail);
							}
							// The value is discarded, but get still throws if "sections" is
							// missing, which turns the reply into a 1002 failure.
							dataObj.get("sections");
							msg.obj = bundle;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						msg.what = 1002;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void initViews()
    {
		// Reset on every view creation, so names appended by an earlier bindSubChairmans call do
		// not pile up.
		chairmanNames = new ArrayList<>();
		chairmanNames.add("本级");
		snackContainer = (FrameLayout) rootView.findViewById(R.id.snackshow);
		collectIcon = (ImageView) rootView.findViewById(R.id.iv_collect);
		reachNameText = (TextView) rootView.findViewById(R.id.tv_rname);
		startPointText = (TextView) rootView.findViewById(R.id.tv_rstart);
		endPointText = (TextView) rootView.findViewById(R.id.tv_rend);
		levelText = (TextView) rootView.findViewById(R.id.tv_level);
		lengthText = (TextView) rootView.findViewById(R.id.tv_rlength);
		chairmanReachText = (TextView) rootView.findViewById(R.id.tv_rcname);
		chairmanLevelText = (TextView) rootView.findViewById(R.id.tv_clevel);
		chairmanNameText = (TextView) rootView.findViewById(R.id.tv_cname);
		policyText = (TextView) rootView.findViewById(R.id.tv_yiheyice);
		policyLabel = (TextView) rootView.findViewById(R.id.tv1);
		collectIcon.setOnClickListener(this);
		try
		{
			// A stored row for this reach id means it is a favourite. A DbException leaves
			// collected at its initial true and the icon unset.
			Reach collectedReach = dbUtils.findById(Reach.class, reach.getId());
			if(collectedReach==null)
			{
				// setBackground exists from API 16; older devices use the older
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					collectIcon.setBackground(getResources().getDrawable(R.drawable.collect));
				}
				else {
					collectIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect));
				} // 没收藏
				collected = false;
			}
			else
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					collectIcon.setBackground(getResources().getDrawable(R.drawable.drawer_collert));
				}
				else {
					collectIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_collert));
				}
				collected = true; // 已收藏
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		complainButton = (Button) rootView.findViewById(R.id.bt_complain);
		suggestButton = (Button) rootView.findViewById(R.id.bt_suggest);
		complainButton.setOnClickListener(this);
		suggestButton.setOnClickListener(this);
		downloadLayout = (RelativeLayout) rootView.findViewById(R.id.bt_download);
		downloadLayout.setOnClickListener(this);
    }

	// Runs on the handler thread after a 1001 reply. It fills the reach fields, then the chairman
	// and the sub-chairman rows.
	private void bindData()
	{
		if (reachDetail != null)
		{
			reachNameText.setText(reachDetail.getName());
			startPointText.setText(reachDetail.getStartPoint());
			endPointText.setText(reachDetail.getEndPoint());
			// Levels 1–5 map to levelNames[0]–[4]; e.g. level 3 shows levelNames[2]. Any other
			// level leaves the text as the layout set it.
			if (reachDetail.getLevel() == 1)
			{
				levelText.setText(AppData.levelNames[0]);
			}
			else if (reachDetail.getLevel() == 2)
			{
				levelText.setText(AppData.levelNames[1]);
			}
			else if (reachDetail.getLevel() == 3)
			{
				levelText.setText(AppData.levelNames[2]);
			}
			else if (reachDetail.getLevel() == 4)
			{
				levelText.setText(AppData.levelNames[3]);
			}
			else if (reachDetail.getLevel() == 5)
			{
				levelText.setText(AppData.levelNames[4]);
			}
			lengthText.setText(reachDetail.getLength() + "千米");
			chairmanReachText.setText(reachDetail.getName());
			// The chairman's level label reuses the reach's level, not a level read from the
			// chairman.
			if (reachDetail.getLevel() == 1)
			{
				chairmanLevelText.setText(AppData.levelNames[0]);
			}
			else if (reachDetail.getLevel() == 2)
			{
				chairmanLevelText.setText(AppData.levelNames[1]);
			}
			else if (reachDetail.getLevel() == 3)
			{
				chairmanLevelText.setText(AppData.levelNames[2]);
			}
			else if (reachDetail.getLevel() == 4)
			{
				chairmanLevelText.setText(AppData.levelNames[3]);
			}
			else if (reachDetail.getLevel() == 5)
			{
				chairmanLevelText.setText(AppData.levelNames[4]);
			}
		}
		bindChairman();
		subChairmans = new ArrayList<>();
		bindSubChairmans();
	}

	private void bindChairman()
	{
		// The listener is attached only when chairman is non-null. It re-reads the phone at click
		// time and shows a toast instead of dialling when the phone is empty.
		callIcon = (ImageView) rootView.findViewById(R.id.iv_call);
		if (chairman != null)
		{
			chairmanNameText.setText(chairman.getName());
			callIcon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String chairmanPhone = chairman.getPhone();
					if (!TextUtils.isEmpty(chairmanPhone))
					{
						callChairman();
					}
					else
					{
						Toast.makeText(getActivity(), "暂无手机号，请及时填写", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 拨号方法，直接拨打指定号码
	 */
	private void dial(String number)
	{
		// ACTION_CALL places the call without a confirmation screen and needs the CALL_PHONE
		// permission. Both callers check that permission first.
		Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number));
		startActivity(dialIntent);
	}

	private void bindSubChairmans()
	{
		chairmanContainer = (LinearLayout) rootView
				.findViewById(R.id.ll_chairmcontact);
		// Reads sub-chairmen from chairman, so a 1001 reply must already have replaced chairman.
		subChairmans = chairman.getSubChairmans();
		if (subChairmans != null && subChairmans.size() > 0)
		{
			// Each entry from the second onward gets an inflated row. Its reach name, if
			// non-empty, is also appended to chairmanNames; e.g. three entries with two names give
			// ["本级", name1, name2], which enables the picker.
			for (int i = 1; i < subChairmans.size(); i++)
			{
				if(subChairmans.get(i).getReachName() != null && !subChairmans.get(i).getReachName().equals(""))
				{
					chairmanNames.add( subChairmans.get(i).getReachName() );
				}
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_charim, null);
				subReachNameText = (TextView) view
						.findViewById(R.id.tv_rrname);
				subLevelText = (TextView) view.findViewById(R.id.tv_cclevel);
				subNameText = (TextView) view.findViewById(R.id.tv_ccname);
				// Rows without a reach name hide that label instead of showing an empty line.
				if(subChairmans.get(i).getReachName() == null
						|| "".equals(subChairmans.get(i).getReachName()) )
				{
					subReachNameText.setVisibility(View.GONE);
				}
				else
				{
					subReachNameText.setVisibility(View.VISIBLE);
					subReachNameText
					.setText(subChairmans.get(i).getReachName());
				}
				if (subChairmans.get(i).getLevel() == 1)
				{
					subLevelText.setText(AppData.levelNames[0]);
				}
				else if (subChairmans.get(i).getLevel() == 2)
				{
					subLevelText.setText(AppData.levelNames[1]);
				}
				else if (subChairmans.get(i).getLevel() == 3)
				{
					subLevelText.setText(AppData.levelNames[2]);
				}
				else if (subChairmans.get(i).getLevel() == 4)
				{
					subLevelText.setText(AppData.levelNames[3]);
				}
				else if (subChairmans.get(i).getLevel() == 5)
				{
					subLevelText.setText(AppData.levelNames[4]);
				}
				subNameText.setText(subChairmans.get(i).getName());
				subCallIcon = (ImageView) view.findViewById(R.id.iv_call);
				// Captured as final so each row's listener dials its own sub-chairman, not
				// whichever entry the loop reached last.
				final SubChairman subChairman = subChairmans.get(i);
				subCallIcon.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String subPhone = subChairman.getPhone();
						// Dials at once when CALL_PHONE is held; otherwise it asks with request
						// code 101.
						if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
							dial(subPhone);
						else
							requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 101);
					}
				});
				chairmanContainer.addView(view);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.iv_collect:
			toggleCollect();
			break;
		// Not logged in shows the login snackbar. With more than one picker name it asks which
		// reach to use; otherwise it opens the complaint screen directly, but only once
		// reachDetail has a name.
		case R.id.bt_complain:
			if(!WaterApp.isLoggedIn())
			{
				showLoginPrompt();
			}
			else
			{
				if (chairmanNames != null && chairmanNames.size() > 1){
                    showChoiceDialog("投诉");
                } else {
                    if(reachDetail != null && reachDetail.getName() != null) {
                        Intent intent = new Intent(getActivity(), NewEventActivity.class);
                        intent.putExtra("rName", reachDetail.getName());
                        // The complaint carries the id of the argument Reach plus type "river",
                        // while the suggestion below carries reachDetail's id.
                        intent.putExtra("rid", reach.getId());
						intent.putExtra("type","river");
                        startActivity(intent);
                    }
                }
			}
			break;
		case R.id.bt_suggest:
			if(!WaterApp.isLoggedIn()) {
				showLoginPrompt();
			}
			else
			{
				if (chairmanNames != null && chairmanNames.size() > 1){
                    showChoiceDialog("建议");
                }
                else {
                    if(reachDetail != null && reachDetail.getName() != null) {
                        Intent intent = new Intent(getActivity(), SuggestActivity.class);
                        intent.putExtra("rName", reachDetail.getName());
                        intent.putExtra("rid", reachDetail.getId());
                        startActivity(intent);
                    }
                }
			}
			break;
		case R.id.bt_download :
			// Reaching this branch needs docUrl from a successful load; before that, or with no
			// document, only the toast appears.
			if(docUrl == null || "".equals(docUrl)) {
				Toast.makeText(getActivity(), "暂无一河一策文档", Toast.LENGTH_SHORT).show();
            }
			else {
				downloadFile(docUrl,getActivity());
            }
			break ;
		default:
			break;
		}
	}

	// Queues the document with the system DownloadManager on a worker thread. Completion is
	// reported through DownloadReceiver, not by this method.
	private  void downloadFile(final String filepath, final Context context)
	{
        Toasts.show(context,"正在下载...");
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				try
				{
					// The extension runs from the last dot, e.g. "docs/plan.pdf" gives ".pdf" and
					// the target rootPath/一河一策.pdf. A path with no dot makes substring throw,
					// which the catch below only logs.
					String suffix = filepath.substring(filepath.lastIndexOf("."));
                    Log.w("=="+suffix,"http://203.0.113.10:9090/"+filepath);
					File folder = new File( AppPaths.rootPath );
					if(!folder.exists())
					{
						folder.mkdirs();
					}
					// The same name is reused for each document with a given extension.
					File file = new File(AppPaths.rootPath+"/"+fileNamePrefix+suffix);
					if(!file.exists())
					{
						file.createNewFile();
					}
					// getActivity() is called from the worker thread; if the fragment has detached
					// by then, the call fails inside the try and is only logged.
					DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
					// The relative path from the reply is appended to the server root to form the
					// download URL.
					DownloadManager.Request down = new DownloadManager.Request(Uri.parse(ServerHost.url("http://203.0.113.10:9090/") + filepath));
					down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
					down.setTitle("下载");
					down.setDescription("一河一策正在下载");
					// 漫游时不下载
					down.setAllowedOverRoaming(false);
					down.setDestinationUri(Uri.fromFile(file));
					downloadManager.enqueue(down);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	// Lists chairmanNames; the tapped position chooses the reach name sent on. type "投诉" opens a
	// complaint, and any other value opens a suggestion.
	private void showChoiceDialog(final String type)
	{
		LayoutInflater mInflater = LayoutInflater.from(getActivity().getApplicationContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = mInflater.inflate(R.layout.dialog_complainasuggest, null);
		builder.setView(v);
		final Dialog dialog = builder.create();
		cancelText = (TextView) v.findViewById(R.id.tv_no);
		cancelText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		// The adapter is backed by chairmanNames, so position 0 is always the "本级" entry added in
		// initViews.
		listView = (ListView) v.findViewById(R.id.lv_river);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity()
				.getApplicationContext(),
				android.R.layout.simple_list_item_1, chairmanNames );
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				dialog.dismiss();
				if(type.equals("投诉")) {
					Intent intent = new Intent(getActivity(),NewEventActivity.class);
					intent.putExtra("rName",chairmanNames.get(position));
					intent.putExtra("rid", reach.getId());
					intent.putExtra("type","river");
					startActivity(intent);
				}else {
					Intent intent = new Intent(getActivity(),SuggestActivity.class);
					intent.putExtra("rName",chairmanNames.get(position));
					// Reads reachDetail, which is non-null here only if a load succeeded; the
					// picker appears only after bindData has added names.
					intent.putExtra("rid", reachDetail.getId());
					startActivity(intent);
				}
			}
		});
		dialog.show();
	}

	// Shows a remove-confirmation dialog when collected, or a save dialog otherwise. The flag is
	// flipped at the end, as soon as the dialog opens, so the buttons see the new state.
	private void toggleCollect()
	{

		if (collected)// 收藏后的点击事件
		{
			LayoutInflater mInflater = LayoutInflater.from(getActivity()
					.getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			View v = mInflater.inflate(R.layout.dialog_collectno, null); 
			builder.setView(v); 
			final Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			collectYesText = (TextView) v.findViewById(R.id.tv_yes);
			collectNoText = (TextView) v.findViewById(R.id.tv_no);
			collectYesText.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					
					try
					{
						// Deletes by the Reach entity; a failure is only logged, and the icon
						// still switches to the not-collected image.
						dbUtils.delete(reach);
					}
					catch (DbException e)
					{
						e.printStackTrace();
					}
					collectIcon.setBackground(getResources().getDrawable(
							R.drawable.collect));
					dialog.dismiss();
				}
			});
			collectNoText.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Keeping the favourite undoes the flip made when the dialog opened, restoring
					// collected to true.
					collectIcon.setBackground(getResources().getDrawable(
							R.drawable.drawer_collert));
					collected = !collected;
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		else
		{
			LayoutInflater mInflater = LayoutInflater.from(getActivity()
					.getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			View v = mInflater.inflate(R.layout.dialog_collectyes, null); 
			builder.setView(v); 
			final Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			collectSaveText = (TextView) v.findViewById(R.id.tv_shour);
			collectSaveText.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 添加收藏
					try
					{
						// The icon changes only after a successful save; a DbException leaves the
						// old image while collected already reads true.
						dbUtils.save(reach);
						collectIcon.setBackground(getResources().getDrawable(
								R.drawable.drawer_collert));
					} catch (DbException e)
					{
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		// Runs right after show(), before any button press, e.g. true becomes false while the
		// remove dialog is still open.
		collected = !collected;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void callChairman()
	{
		// Dials at once if CALL_PHONE is held; otherwise it requests the permission with code 100,
		// which onRequestPermissionsResult handles.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
		{
			String chairPhone = chairman.getPhone();
			dial(chairPhone);
		}
		else
		{
			requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 100);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Only code 100, issued by callChairman, is handled here. On a grant it reads chairman's
		// phone again and dials.
		if (requestCode == 100)
		{
			// 调用系统方法请求权限回调
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				String chairPhone = chairman.getPhone();
				dial(chairPhone);
			}
			else
			{
				Toast.makeText(getActivity(), "已拒绝权限！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Colours the Snackbar's message by finding its internal text view through the snackbar_text
	// id.
	public static void setSnackbarTextColor(Snackbar snackbar,int messageColor)
	{
		View view = snackbar.getView();
		TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
		tv.setTextColor(messageColor);
	}
	// Colours the action label through the Snackbar's snackbar_action view id.
	public static void setSnackbarActionColor(Snackbar snackbar,int actionColor)
	{
		View snackbarLayout = snackbar.getView();
		TextView actionText = (TextView) snackbarLayout.findViewById(R.id.snackbar_action);
		actionText.setTextColor(actionColor);
	}

	private void showLoginPrompt() {
		// The snackbar's "登录" action opens LoginActivity with request code 1.
		snackbar = Snackbar.make(snackContainer, "请先登录", Snackbar.LENGTH_LONG).setAction("登录",new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent goLogin = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(goLogin, 1);
			}
		});
		setSnackbarTextColor(snackbar, Color.parseColor("#FFFFFF"));
		setSnackbarActionColor(snackbar, Color.parseColor("#e51c23"));
		snackbar.show();
	}

	/**
	 * 下载完成广播接收器，用于提示下载状态
	 */
	private class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * 如果检测到广播是下载完毕，则提示用户
			 */
			if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
				long download_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				Toasts.show(context,"下载完成,请到文件管理中查看");
			}else if(intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
				Toasts.show(context,"正在下载");
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Guards against onDestroy running when onCreateView never created or registered a
		// receiver.
		if( downloadReceiver != null )
		{
			getActivity().unregisterReceiver(downloadReceiver);
		}
	}

}
