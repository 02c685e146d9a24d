/*
 * Hosts two child fragments for one reach, complaints and patrol records, in a single frame and
 * swaps them as the RadioGroup selection changes. Complaints are shown as soon as the view is
 * created. Each child is built on first use with its own bundle carrying the parent's "reach"
 * argument, then cached. Every swap replaces the frame content and is recorded on the child back
 * stack.
 */
package com.dalrolix.water.ui.river;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrolix.water.R;
import com.dalrolix.water.entity.Reach;

/**
 * 河道投诉与巡查记录信息
 */
public class RiverInformationFragment extends Fragment {
    private RadioGroup group;
    private ComplainFragment complainFragment;
    private ProtralRecordFragment recordFragment;
    private Reach reach;
    private RadioButton complainButton;
    private RadioButton recordButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exposureriverinformation, null);
        group = (RadioGroup) view.findViewById(R.id.rg_quality);
        group.setOnCheckedChangeListener(checkedListener);
        // A "reach" argument is required, because it is passed on to both children.
        reach = (Reach) getArguments().get("reach");
        complainButton = (RadioButton) view.findViewById(R.id.rb_complaio);
        recordButton = (RadioButton) view.findViewById(R.id.rb_patrolrecord);
        // Complaints are shown directly here, since no checked-change event fires at creation.
        showComplainFragment();
        return view;
    }

    /**
     * 默认显示投诉fragment
     */
    private void showComplainFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Built once, then reused on later calls.
        if (complainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("reach", reach);
            complainFragment = new ComplainFragment();
            complainFragment.setArguments(bundle);
        }
        transaction.replace(R.id.fl_informationid, complainFragment);
        // Recorded on the child back stack, like every later swap.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 监听RadioGroup事件
     */
    @SuppressLint("ResourceAsColor")
    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Any other id leaves the transaction empty, but it is still committed below.
            switch (checkedId) {
                case R.id.rb_complaio:
                    if (complainFragment == null) {
                        complainFragment = new ComplainFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reach", reach);
                        complainFragment.setArguments(bundle);
                    }
                    // The selected tab gets white text and the other gets black.
                    complainButton.setTextColor(getResources().getColor(R.color.white));
                    recordButton.setTextColor(getResources().getColor(R.color.black));
                    transaction.replace(R.id.fl_informationid, complainFragment);
                    transaction.addToBackStack(null);
                    break;
                case R.id.rb_patrolrecord:
                    if (recordFragment == null) {
                        // Created lazily and kept, so coming back to this tab reuses the same
                        // instance.
                        recordFragment = new ProtralRecordFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reach", reach);
                        recordFragment.setArguments(bundle);
                    }
                    complainButton.setTextColor(getResources().getColor(R.color.black));
                    recordButton.setTextColor(getResources().getColor(R.color.white));
                    transaction.replace(R.id.fl_informationid, recordFragment);
                    transaction.addToBackStack(null);
                    break;
            }
            transaction.commit();
        }
    };
}
