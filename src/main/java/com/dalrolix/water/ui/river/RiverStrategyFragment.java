/*
 * Shows a fixed block of strategy text: it inflates the layout and fills its text view with a
 * string written in the code.
 */
package com.dalrolix.water.ui.river;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolix.water.R;

public class RiverStrategyFragment extends Fragment {
    private View rootView;
    private TextView strategyText;
    private String strategyContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_strategy, null);
        strategyText = (TextView) rootView.findViewById(R.id.tv_strategy);
        // The content is built in code, not read from arguments or the network, so every reach
        // shows the same text.
        strategyContent = "康桥行开河概况\n" +
                "一、河道基本情况：\n" +
                "为区管三级河道，起止点为模式强和-运河，究竟系长社区，去昂长1449米，睡去面积1.4挖宝吼吼i报告发布功能u，为一整只河道。" +
                "2014买你成为全是5条生态师范河道之一2014买你成为全是5条生态师范河道之一。";
        strategyText.setText(strategyContent);
        return rootView;
    }
}
