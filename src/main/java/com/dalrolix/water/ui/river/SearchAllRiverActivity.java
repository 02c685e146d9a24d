/*
 * Shows the reaches of a region, filtered by the text in the search box, and lets the user drill
 * down into child reaches or open one reach's details. Typing, the search icon and the first
 * layout all send a POST with the current text. The adapter's child callback pushes a parent code
 * onto searchHistory and loads that parent's children by GET. The back icon and the back key both
 * pop that history to step back up. Both loaders refill one shared list in place and share one
 * lazily created progress dialog.
 */
package com.dalrolix.water.ui.river;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultMore;
import com.dalrolix.common.util.AppConfig;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.SearchReachAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.callback.OnChildrenReachListener;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.Reach;
import com.dalrolix.water.ui.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchAllRiverActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnChildrenReachListener {
    private ListView lvRiver;
    private EditText searchEdit;
    private SearchReachAdapter reachAdapter;
    /**
     * Created on the first load that starts with an empty list and then reused by both loaders;
     * each callback dismisses it only if it is showing.
     */
    private Dialog progressDialog;
    /**
     * The one list handed to the adapter. Loaders clear and refill it rather than replacing it, so
     * the adapter keeps showing this same object, and onItemClick indexes into it directly.
     */
    private List<Reach> reaches;
    private TextView tvCity;
    private AppManager appManager;
    private ImageView goBackButton, searchButton;
    /**
     * A stack of parent codes: its last element is the parent whose children are listed, and an
     * empty stack means the top-level filtered list is shown.
     */
    public LinkedList<String> searchHistory = new LinkedList<String>();
    // DbUtils
    private final DbUtils dbUtils = WaterApp.getDbUtils();
    // HttpUtils
    private final HttpUtils httpUtils = WaterApp.getHttpUtils();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchall);
        appManager = AppManager.getInstance();
        appManager.pushActivity(this);
        initViews();

    }

    public void initViews() {
        goBackButton = (ImageView) findViewById(R.id.iv_goback);
        goBackButton.setOnClickListener(this);
        lvRiver = (ListView) findViewById(R.id.lv_river);
        lvRiver.setOnItemClickListener(this);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvCity.setText(AppConfig.getInstance().getCityName());
        tvCity.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends a full request with the whole current text. Nothing here
                // cancels an earlier one, so several requests can be in flight while the user
                // types, and each success overwrites the list.
                loadRivers(searchEdit.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        reaches = new ArrayList<Reach>(16);
        reachAdapter = new SearchReachAdapter(this, reaches);
        reachAdapter.setOnChildrenReachListener(this);
        lvRiver.setAdapter(reachAdapter);
        // Runs after the adapter is set, because the success callback calls
        // reachAdapter.notifyDataSetChanged().
        loadRivers(searchEdit.getText().toString());
    }

    private void loadRivers(String condition) {
        // The dialog only appears when nothing is listed yet, such as on the first load; later
        // searches refresh the list without it.
        if (reaches.size() <= 0) {
            if (progressDialog == null) {
                progressDialog = Dialogs.createProgressDialog(SearchAllRiverActivity.this, R.string.msg_load_data);
            }
            progressDialog.show();
        }
        RequestParams params = new RequestParams();
        // The region is the first entry of AppData.regionCodes, and the condition is the raw box
        // text, which may be empty.
        params.addBodyParameter("region", String.valueOf(AppData.regionCodes[0]));
        params.addBodyParameter("condition", condition);
        Log.w("获取所有河道", "http://203.0.113.1:9200/water-service/reach/region?" + "region= "
                + AppConfig.getInstance().getCityCode() + "& condition =" + condition
        );
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                ServerHost.url("http://203.0.113.1:9200/water-service/reach/region"),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        exception.printStackTrace();
                        Toasts.show(SearchAllRiverActivity.this, R.string.msg_network_error);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ResultMore<Reach> data =
                                ResultMore.fromJson(responseInfo.result,
                                        new TypeReference<ResultMore<Reach>>() {
                                        });
                        // Only a "success" result replaces the list. Any other result keeps the
                        // old rows and toasts the server message if it has one. The dialog is
                        // closed on both paths.
                        if ("success".equals(data.getResult())) {
                            reaches.clear();
                            reaches.addAll(data.getData());
                            reachAdapter.notifyDataSetChanged();
                        } else {
                            if (!TextUtils.isEmpty(data.getMessage())) {
                                Toasts.show(SearchAllRiverActivity.this, data.getMessage());
                            }
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    private void loadChildren(String parent) {

        // Same dialog rule as loadRivers: shown only while the list is empty.
        if (reaches.size() <= 0) {
            if (progressDialog == null) {
                progressDialog = Dialogs.createProgressDialog(SearchAllRiverActivity.this, R.string.msg_load_data);
            }
            progressDialog.show();
        }
        RequestParams params = new RequestParams();
        // The parent code goes in the query string of a GET, unlike the body parameters of
        // loadRivers.
        params.addQueryStringParameter("parent", parent);
        Log.w("URL", "http://203.0.113.1:9200/water-service/reach/region?" + "parent=" + parent);
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                ServerHost.url("http://203.0.113.1:9200/water-service/reach/children"),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        exception.printStackTrace();
                        Toasts.show(SearchAllRiverActivity.this, R.string.msg_network_error);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ResultMore<Reach> result =
                                ResultMore.fromJson(responseInfo.result,
                                        new TypeReference<ResultMore<Reach>>() {
                                        });
                        // A non-success result leaves the current list as it is and shows no
                        // message.
                        if ("success".equals(result.getResult())) {
                            reaches.clear();
                            reaches.addAll(result.getData());
                            reachAdapter.notifyDataSetChanged();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_goback:
                // For example, with history [A, B] a press removes B and loads A's children. With
                // [A] it removes A and reloads the filtered list for the current text. With [] it
                // removes this activity through AppManager.
                if (searchHistory.size() == 0) {
                    AppManager.getInstance().removeActivity(this);
                } else if (searchHistory.size() == 1) {
                    searchHistory.removeLast();
                    loadRivers(searchEdit.getText().toString());
                } else {
                    searchHistory.removeLast();
                    loadChildren(searchHistory.getLast());

                }
                break;
            case R.id.iv_search:
                loadRivers(searchEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same stepping as the back icon in onClick; the method returns false for every key, back
        // or not.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchHistory.size() == 0) {
                AppManager.getInstance().removeActivity(this);
            } else if (searchHistory.size() == 1) {// 当搜索历史为1的时候，加载所有河道
                searchHistory.removeLast();
                loadRivers(searchEdit.getText().toString());
            } else {
                searchHistory.removeLast();// 返回上一次的操作

                loadChildren(searchHistory.getLast());
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into reaches because the adapter was built over this same
        // list.
        Reach river = reaches.get(position);
        Intent i = new Intent(this, RiverInformation.class);
        // Passing the Reach object as an extra needs Reach to be Serializable or Parcelable.
        i.putExtra("reach", river);
        startActivity(i);
    }

    @Override
    public void onChildrenReached(String parent) {
        // Pushing before loading lets back return here; tapping the same parent twice pushes it
        // twice.
        searchHistory.add(parent);//当点击遍历其子分支时，将其添加到集合中
        this.loadChildren(parent);
    }
}
