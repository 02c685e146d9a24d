/*
 * Shows one patrol record on a map with its details listed below. The record id comes in as the
 * "protral" extra and the track as the "coords" extra. onCreate starts the detail request before
 * initViews, so the async response relies on initViews having already set records, recordAdapter
 * and baiduMap. On success the records fill the list, and the track JSON is converted from GPS to
 * Baidu coordinates and drawn as a blue polyline centered on its first point.
 */
package com.dalrolix.water.ui.river;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultMore;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.PatrolRecordAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.PatrolRecord;
import com.dalrolix.water.entity.TrailPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:列表巡查记录 -- 地图模式
 */
public class ProtralRecordDetailActivity extends Activity {

    private String protralId;
    private String coords;
    private Dialog progressDialog;
    private LinearLayout backButton;
    private PatrolRecordAdapter recordAdapter;
    private ListView recordList;

    private TextureMapView mapView;
    private BaiduMap baiduMap;
    private List<PatrolRecord> records;
    private final HttpUtils http = WaterApp.getHttpUtils();
    private List<LatLng> latLngs = new ArrayList<LatLng>();
    private List<TrailPoint> trailPoints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Baidu map SDK must be initialized before setContentView inflates the TextureMapView.
        SDKInitializer.initialize(getApplication());
        setContentView(R.layout.activity_protral_record_detail);
        protralId = getIntent().getStringExtra("protral");
        coords = getIntent().getStringExtra("coords");
        // Without an id only a toast is shown; neither the request nor the view setup runs.
        if ("".equals(protralId) || protralId == null) {
            Toasts.show(this, "数据获取失败");
        } else {
            AppManager.getInstance().pushActivity(this);
            loadDetail();
            initViews();
        }
    }

    /**
     * 根据id 加载巡查记录详情
     **/
    private void loadDetail() {
        if (progressDialog == null) {
            progressDialog = Dialogs.createProgressDialog(this, R.string.msg_load_data);
        }
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", protralId);
        http.send(HttpRequest.HttpMethod.GET, ServerHost.url("http://203.0.113.10:9200/water-service/patrol/detail"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultMore<PatrolRecord> resultMore = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<PatrolRecord>>() {
                });
                if ("success".equals(resultMore.getResult())) {
                    // records is created in initViews, which runs in onCreate right after this
                    // request is sent and before the response can arrive.
                    records.addAll(resultMore.getData());
                    recordAdapter.notifyDataSetChanged();
                    List<Integer> colorList = new ArrayList<>();
                    CoordinateConverter converter = new CoordinateConverter();
                    LatLng firstPoint = null ;
                    try {
                        // coords is a JSON array of objects whose "x" is longitude, "y" is
                        // latitude and "t" the collect time. A malformed string lands in the
                        // JSONException catch, so nothing is drawn.
                        JSONArray array = new JSONArray(coords);
                        if (array.length() > 0) {
                            trailPoints.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                TrailPoint point = new TrailPoint();
                                point.setLng(o.optDouble("x"));
                                point.setLat(o.optDouble("y"));
                                point.setCollectTime(o.optLong("t"));
                                // Each point is marked as GPS input, so convert() returns Baidu
                                // map coordinates that line up with the map tiles.
                                converter.from(CoordinateConverter.CoordType.GPS);
                                if (i==0){
                                    firstPoint = converter.coord(new LatLng(point.getLat(), point.getLng())).convert() ;
                                }
                                latLngs.add(converter.coord(new LatLng(point.getLat(), point.getLng())).convert());                  //GPS坐标转换为百度坐标
                                colorList.add(Color.BLUE);
                            }
                            //绘制折线
                            PolylineOptions ooPolyline = new PolylineOptions().width(10).colorsValues(colorList).points(latLngs);
                            baiduMap.addOverlay(ooPolyline);
                            // The camera centers on the first converted point at zoom level 10;
                            // this only happens when the array has at least one point, so
                            // firstPoint is never null here.
                            MapStatusUpdate msUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(firstPoint).zoom(10.0F).build());
                            baiduMap.setMapStatus(msUpdate);
                            recordAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed only after the track is drawn, or after a parse
                    // failure is caught.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                } else {
                    if (!TextUtils.isEmpty(resultMore.getMessage())) Toasts.show(ProtralRecordDetailActivity.this, resultMore.getMessage());
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toasts.show(ProtralRecordDetailActivity.this, R.string.msg_network_error);
            }
        });
    }

    private void initViews() {
        mapView = (TextureMapView) findViewById(R.id.querymap_iv);
        baiduMap = mapView.getMap();
        recordList = (ListView) findViewById(R.id.lv_parotralrecord);

        backButton = (LinearLayout) findViewById(R.id.iv_goback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().removeActivity(ProtralRecordDetailActivity.this);
            }
        });
        // records starts empty, and the adapter shows whatever loadDetail adds to it later.
        records = new ArrayList<>();
        recordAdapter = new PatrolRecordAdapter(this, records);
        recordList.setAdapter(recordAdapter);
    }
}
