/*
 * Downloads administrative regions page by page from the server into the local t_adminregion table
 * while a progress dialog is shown. onPreExecute shows the dialog, doInBackground syncs only when
 * the network is connected, and onPostExecute dismisses it. The constructor captures the login
 * key, the user_data preferences and the database that the sync opens and closes.
 */
package com.dalrolix.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.base.SpatialDb;
import com.dalrolix.water.WaterApp;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncLocationDataTaskForFirst extends AsyncTask<Void, Void, Void> {
    private SharedPreferences config;
    private Dialog dialog;
    private Context context;
    private String key;
    private  String region;
    private int eventCount = 0;
    private  int EventNum = 0;
    private  int userLevel = 0;
    private SpatialDb db;
    public SyncLocationDataTaskForFirst( Context context) {
        this.context = context;
        this.config = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        this.key = WaterApp.getLoginUser().getKey();
        this.db = new SpatialDb(context.getDatabasePath("water"));
    }
    @Override
    protected Void doInBackground(Void... voids) {
        if (WaterApp.getNetwork().isConnected()) {
            syncAdminRegion(); //这里添加行政目录
        }
    return null;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created on first use; if it is already showing, the method returns early
        // without calling super.
        if (this.dialog == null) {
            this.dialog = Dialogs.createProgressDialog(this.context, "正在同步数据");
        } else if (this.dialog.isShowing())
            return;
        this.dialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (this.dialog != null && this.dialog.isShowing())
            this.dialog.dismiss();
        super.onPostExecute(aVoid);
    }

    private void syncAdminRegion() {
        long ver = 0;
        JSONObject result;
        StringBuffer sql = new StringBuffer(10 * 1024);
        this.db.openDatabase();
        // Seeded with the page size so the loop runs at least once.
        int totData = 400;
        try {
            // pages of 400 rows; stops once a page comes back with a different size or the request fails
            for (int i = 0; totData == 400; ++i) {
                // One buffer is reused for every page, so it is cleared and the statement prefix
                // rewritten before each request.
                if (sql.length() > 0) sql.delete(0, sql.length());
                sql.append("replace into t_adminregion ("
                        + "id,recVer,code,name,parentId,parents,regionLevel"
                        + ") values ");
                String response = ToolUtil.getWebGetData(ServerHost.url("http://203.0.113.10:9200/water-service//region/sync?key=")
                                + this.key + "&begin="
                                + i * 400 + "&end="
                                + (i + 1) * 400);
                // A "failure" response ends the loop, and pages already written stay in the table.
                if (!"failure".equals(response)) {
                    result = new JSONObject(response);
                    totData = result.getInt("size");
                    if (totData > 0) {
                        ver = result.getLong("version");
                        // The data string is appended right after VALUES, so it must already hold
                        // the value tuples; replace into overwrites rows with matching keys.
                        sql.append(result.getString("data"));
                        System.out.println(sql.toString());
                        this.db.execNonQuery(sql.toString());
                    }
                } else {
                    break;
                }
            }
            // ver stays 0 when no page returned rows, leaving the stored region_version unchanged.
            if (ver > 0) {
                config.edit().putLong("region_version", ver).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            this.db.closeDatabase();
        }
    }
}
