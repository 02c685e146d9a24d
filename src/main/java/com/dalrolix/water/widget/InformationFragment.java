/*
 * Hosts an information screen that swaps two child fragments, NoticeFragment and
 * PhotographFragment, into the infor_fl container according to the checked radio button. The view
 * is built once and then cached. On that first build it registers a receiver for the shared
 * refresh action and shows NoticeFragment by default. Switching tabs also shows or hides the
 * container around the new icon, whose click opens NewPhotographActivity.
 */
package com.dalrolix.water.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.ui.photograph.NewPhotographActivity;

/**
 * 信息发布
 */
public class InformationFragment extends Fragment implements View.OnClickListener {
    private final HttpUtils httpUtils = WaterApp.getHttpUtils();
    private final String URL = ServerHost.url("http://203.0.113.10:9200/water-service/region");

    private Dialog dialog;

    private TextView tvChooseCity;
    private RadioGroup radioGroup;
    /**
     * Child fragments are created on first use and kept, so switching back reuses the same
     * instance.
     */
    private NoticeFragment fgmtNotices;
    private PhotographFragment fgmtPhotos;

    private ImageView mIvNew;

    private View view;
    //注册的广播接收者，收到广播时不做处理
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caching the view means listeners, the receiver and the default fragment are set up only
        // on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_information, null);

            tvChooseCity = (TextView) view.findViewById(R.id.tv_city);
            mIvNew = (ImageView) view.findViewById(R.id.iv_complain);

            mIvNew.setOnClickListener(this);

            radioGroup = (RadioGroup) view.findViewById(R.id.rgp_menu_info);
            radioGroup.setOnCheckedChangeListener(onchange);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("demo.broadcast.action");
            getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
            setDefaultFragment();  //首次创建时默认显示通知页
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Unregisters only when the view exists, because registration happens during view
        // creation.
        if (view != null) getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroy();
    }

    //首次创建时默认显示通知页
    private void setDefaultFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (fgmtNotices == null) {
            fgmtNotices = new NoticeFragment();
        }
        // The default page is committed without addToBackStack, so back does not return to an
        // empty container.
        transaction.replace(R.id.infor_fl, fgmtNotices);
        transaction.commit();
    }

    RadioGroup.OnCheckedChangeListener onchange = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            switch (checkedId) {

                // This button shows NoticeFragment and hides the new icon's parent view, not just
                // the icon.
                case R.id.rbtn_exposure:
                    if (null == fgmtNotices) {
                        fgmtNotices = new NoticeFragment();
                    }
                    transaction.replace(R.id.infor_fl, fgmtNotices);
                    // Each tab switch goes on the back stack, so pressing back returns the
                    // container to the previous child fragment.
                    transaction.addToBackStack(null);
                    ((View) mIvNew.getParent()).setVisibility(View.GONE);
                    break;

                // This button shows PhotographFragment and makes the new icon's container visible
                // again.
                case R.id.rbtn_notice:
                    if (null == fgmtPhotos) {
                        fgmtPhotos = new PhotographFragment();
                    }

                    transaction.replace(R.id.infor_fl, fgmtPhotos);
                    transaction.addToBackStack(null);
                    ((View) mIvNew.getParent()).setVisibility(View.VISIBLE);
                    break;

            }
            // One commit serves both cases; an id with no case commits an empty transaction.
            transaction.commit();

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_complain:
                // The icon opens NewPhotographActivity with no extras.
                Intent intent = new Intent(getContext(), NewPhotographActivity.class);

                startActivity(intent);
                break;


        }
    }

}
