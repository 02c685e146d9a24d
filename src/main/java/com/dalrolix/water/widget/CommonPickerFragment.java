/*
 * Provides a single-wheel picker fragment with cancel and OK buttons. The caller fills it through
 * initData with a string array and may set a title and starting position. When OK is pressed, the
 * caller receives the selected wheel index through OnSelectedListener. The views are looked up in
 * onCreateView, so initData, setTitle and setPosition must be called after the view has been
 * created. Both buttons hide the fragment with the slide animations.
 */
package com.dalrolix.water.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrolix.water.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CommonPickerFragment extends Fragment implements View.OnClickListener {

	private TextView tvTitle;
	private WheelView wvCommon;
	private Button btnCancel;
	private Button btnOk;

	private OnSelectedListener onSelectedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_commonpicker, container, false);
		tvTitle = (TextView)v.findViewById(R.id.tv_title);
		btnCancel = (Button)v.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnOk = (Button)v.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		wvCommon = (WheelView)v.findViewById(R.id.wv_common);



		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Replaces the adapter on each call; the index later reported by onSelected refers to this
	 * array.
	 */
	public void initData(String[] source) {
		wvCommon.setViewAdapter(new ArrayWheelAdapter<String>(this.getActivity(), source));
	}

	public void setTitle(int resId) {
		tvTitle.setText(resId);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * The position is an index into the array last passed to initData.
	 */
	public void setPosition(int position) {
		wvCommon.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			hide();
			break;

		case R.id.btn_ok:

			if(onSelectedListener != null) {
				// Reports only the index, not the string, so the caller must keep its own source
				// array to resolve the choice.
				onSelectedListener.onSelected(wvCommon.getCurrentItem());
			}

			// Hides after notifying, whether or not a listener is set.
			hide();

			break;
		}
	}

	public interface OnSelectedListener {
		void onSelected(int index);
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

	/**
	 * Hides through an animated transaction; the fragment must be attached, since it uses
	 * getFragmentManager.
	 */
	public void hide() {
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
				.hide(this).commit();
	}

	public void show() {
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
				.show(this).commit();
	}

	/**
	 * Same transaction as hide.
	 */
	public void hideChildren() {
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
				.hide(this).commit();
	}

	/**
	 * Same transaction as show.
	 */
	public void showChildren() {
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
				.show(this).commit();
	}

}
