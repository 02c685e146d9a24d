/*
 * Shows a two-level picker: a grid of regions from groups and a grid of plates for the chosen
 * region, taken from children at that region's index. init restores the last choice from the name
 * stored in AppConfig, then builds both adapters. Region clicks refill the one plate list both
 * adapters share. Region and plate choices are reported through OnSelectListener. The "全流域" region
 * hides the plate grid and is saved to AppConfig at once.
 */
package com.dalrolix.water.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalrolix.common.util.AppConfig;
import com.dalrolix.water.R;
import com.dalrolix.water.adapter.ChooseAdapter;
import com.dalrolix.water.adapter.RegionChooseAdapter;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.AdminRegion;

import java.util.ArrayList;
import java.util.LinkedList;

public class ViewMiddle extends LinearLayout implements ViewBaseAction {
	private GridView regionListView;		//区域
	private GridView plateListView;			//板块
	private ChooseAdapter areaListViewAdapter;  //区域Adapter
	private RegionChooseAdapter plateListViewAdapter;   //板块Adapter
	private ArrayList<String> groups = new ArrayList<String>();      //存各个区域
	/**
	 * The same list object is handed to the plate adapter, so it is changed in place with
	 * clear/addAll and never reassigned.
	 */
	private LinkedList<AdminRegion> childrenItem = new LinkedList<AdminRegion>();       //存当前区域的板块
	/**
	 * Keyed by region index; lookups are guarded by index < size(), which assumes the keys run
	 * from 0 to size()-1.
	 */
	private SparseArray<LinkedList<AdminRegion>> children = new SparseArray<LinkedList<AdminRegion>>();

	private OnSelectListener mOnSelectListener;

	private int tAreaPosition = 0;                   //区域的位置
	private int tBlockPosition = 0;					 //板块的位置

	private String cityName = AppData.cityNames[0];		//区域的名称
	private long cityCode = AppData.regionCodes[0];			//区域的ID
	private String townName;							//板块的名称
	private long townCode ;								//板块的CODE
	

	private int count = 0;                    // 点击次数

	private long firstTime = 0;

	private long nowTime = 0;
	private String[] cityStrings;

	/**
	 * Does nothing if either argument is null; if city is not in groups, the plate search runs
	 * over the plates already loaded.
	 */
	public void updateShowText(String city,String town) {
		if (city == null || town == null) {
			return;
		}
		for (int i = 0; i < groups.size(); i++) {
			if (!groups.get(i).equals(city)) {
				continue;
			}
			areaListViewAdapter.setSelectedPosition(i);   //选择第i项
			childrenItem.clear();                       //清空版块
			if (i < children.size()) {
				childrenItem.addAll(children.get(i));  //重新获得版块
			}
			tAreaPosition = i;                    //改变tAreaPosition
			break;
		}
		// A plate matches once "全部" is removed from its name and town is trimmed, e.g. town " 东湖 "
		// matches a plate named "东湖全部".
		for (int j = 0; j < childrenItem.size(); j++) {
			if ((childrenItem.get(j).getName().replace("全部", "")
					.equals(town.trim()))) {
				plateListViewAdapter.selectItem(j);   //选择第j项
				tBlockPosition = j;
				break;
			}
		}
		setDefaultSelect();                   // 更新
	}

	/**
	 * groups and children must be set before init, which reads both.
	 */
	public ViewMiddle(Context context, AttributeSet attrs, ArrayList<String> groups, SparseArray<LinkedList<AdminRegion>> children) {
		super(context, attrs);
		this.groups = groups ;
		this.children = children ;
		init(context);
	}

	public ViewMiddle(Context context,ArrayList<String> groups, SparseArray<LinkedList<AdminRegion>> children ) {
		super(context);
		this.groups = groups ;
		this.children = children ;
		init(context);
	}
	private void init(Context context) {
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.view_region, this, true);
		regionListView = (GridView) findViewById(R.id.listView);
		plateListView = (GridView) findViewById(R.id.listView2);

		// With no stored name, the first region in AppData becomes the stored default.
		if("".equals(AppConfig.getInstance().getCityName())||AppConfig.getInstance().getCityName()==null){
			AppConfig.getInstance().setCityName(cityName);
			AppConfig.getInstance().setCityCode(cityCode);
		}
		
		if(AppConfig.getInstance().getCityName().equals("全流域")){
			plateListView.setVisibility(GridView.GONE);	
		}else {
			plateListView.setVisibility(GridView.VISIBLE);	
		}
		// The stored name has the form "region-plate". The region's name, code and position are
		// restored.
		cityStrings = AppConfig.getInstance().getCityName().split("-");
		// The last matching entry wins; if none matches, position 0 and the field defaults stay.
		if (cityStrings[0] != null) {
			for (int i = 0; i < AppData.cityNames.length; i++) {
					if (cityStrings[0].equals(AppData.cityNames[i])) {
						tAreaPosition = i;
						cityName = AppData.cityNames[i];
						cityCode = AppData.regionCodes[i];
					}
				}
		}
		
		areaListViewAdapter = new ChooseAdapter(context, groups,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		areaListViewAdapter.setTextSize(17);
		areaListViewAdapter.setSelectedPositionQuietly(tAreaPosition);
		regionListView.setAdapter(areaListViewAdapter);

		areaListViewAdapter.setOnItemClickListener(new ChooseAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The grid position indexes AppData's arrays, so groups must list regions in the
				// same order as AppData.cityNames.
				cityName = AppData.cityNames[position];
				cityCode = AppData.regionCodes[position];
				if (cityName.equals("全流域")) {
					plateListView.setVisibility(GridView.GONE);
					AppConfig.getInstance().setCityName(cityName);
					AppConfig.getInstance().setCityCode(cityCode);
					// The whole-basin choice is reported with plate code 0L and a null plate name.
					if (mOnSelectListener != null)
						mOnSelectListener.getValue(cityCode, cityName, 0L, null);
				} else {
					plateListView.setVisibility(GridView.VISIBLE);
				}

				if ((System.currentTimeMillis() - firstTime) > 300 && firstTime != 0 ) {
					count = 0;// 双击后，过了一段时间，数字清零
				}

					// The shared plate list is refilled and the adapter told to redraw; a region
					// with no entry in children keeps the old plates.
					if(position<children.size()){
						childrenItem.clear();  
						childrenItem
						.addAll(children.get(position));
						plateListViewAdapter.notifyDataSetChanged();
					}
			}
		});
		
		// The restored region's plates must be loaded before the plate adapter is built, since it
		// takes this list.
		if(tAreaPosition<children.size()){
			childrenItem.addAll(children.get(tAreaPosition));
		}
		
		// For a stored name "A-B", B is matched exactly against plate names; the last match
		// becomes tBlockPosition, else it stays 0.
		if (cityStrings.length > 1 && cityStrings[1] != null) {
			for (int j = 0; j < childrenItem.size(); j++) {
				if (cityStrings[1].equals(childrenItem.get(j).getName())) {
					tBlockPosition = j;
				}
			}
		}

		plateListViewAdapter = new RegionChooseAdapter(context,
				childrenItem, R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		plateListViewAdapter.setTextSize(17);
		plateListViewAdapter.selectItemQuietly(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter
				.setOnItemClickListener(new RegionChooseAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Clicks are dropped while no listener is set. A plate named "全" plus the
						// region name, e.g. "全东湖" under "东湖", reports only the region, with 0L and
						// null.
						if (mOnSelectListener != null) {
							// 进行判断用户选中的名称是否与“全”名称一致如：“全东湖”
							if (childrenItem.get(position).getName()
									.equals("全" + cityName)) {
								mOnSelectListener.getValue(cityCode, cityName,
										0L, null);
							} else {
								townCode = childrenItem.get(position).getId(); // 获取用户选中那项板块的ID
								townName = childrenItem.get(position).getName(); // 获取用户选中那项板块的名称
								mOnSelectListener.getValue(cityCode, cityName,
										townCode, townName);
							}
						}
					}
				});

		// With an empty plate list, 0 < 0 fails and the grids are not scrolled.
		if (tBlockPosition < childrenItem.size()) {
			setDefaultSelect();
		}
	}

	/**
	 * Scrolls each grid to its stored position; the highlight is set through the adapters.
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(tAreaPosition);
		plateListView.setSelection(tBlockPosition);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.mOnSelectListener = onSelectListener;
	}

	public void show() {
	}

	public void hide() {
		Intent intent = new Intent();
		intent.setAction("popwindow.broadcast.action");
	}

	/**
	 * Codes are boxed Longs; the plate values are 0L and null when a whole region is chosen.
	 */
	public interface OnSelectListener {
		void getValue(Long cityCode, String cityValue,
				Long townCode, String townValue);
	}

}
