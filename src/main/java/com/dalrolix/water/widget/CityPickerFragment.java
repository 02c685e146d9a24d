/*
 * Provides a three-wheel picker for city, county and town, loading DbAdminRegion rows from the
 * local xUtils database level by level through each row's parentId. onActivityCreated loads the
 * cities under a fixed parent, fills the county and town wheels for the initial selection and
 * registers wheel listeners. Changing the city reloads counties through updateCountys, which
 * resets the county to slot 0 and calls updateTowns. The county and town arrays carry an extra
 * slot 0, so wheel index i maps to list element i-1. onClick relies on this mapping to report the
 * chosen ids and names to OnCityChangedListener.
 */
package com.dalrolix.water.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.entity.DbAdminRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CityPickerFragment extends Fragment implements View.OnClickListener {

	private WheelView wvCity;
	private WheelView wvCounty;
	private WheelView wvTown;
	private Button btnCancel;
	private Button btnOk;
	/**
	 * Unlike the county and town arrays, this one has no leading extra slot, so a city wheel index
	 * is also an index into citys.
	 */
	private String[] cityItems;
	private String[] countyItems;
	private String[] townItems;
	private RelativeLayout rlayoutHeader;

	private ArrayWheelAdapter<String> countyAdapter;
	private ArrayWheelAdapter<String> townAdapter;
	private List<DbAdminRegion> citys;
	private List<DbAdminRegion> countys;
	private List<DbAdminRegion> towns = new ArrayList<DbAdminRegion>();
	private String currentCityName;
	private String currentCountyName;
	private String currentTownName;
	private OnCityChangedListener onCityChangedListener;
	/**
	 * Label put in county slot 0 when nullModel is set; otherwise that slot is an empty string.
	 */
	public static final String NULL_COUNTY = "市本级";
	public static final String NULL_TOWN = "县本级";

	private DbUtils dbUtils;
	private int regionLevel;
	/**
	 * Read when the county and town arrays are built, so it must be set before onActivityCreated
	 * to affect the first fill.
	 */
	private boolean nullModel = false;
	/**
	 * Shared by both wheels' scroll listeners; while true, onChanged skips reloading and the
	 * reload happens once when the drag finishes.
	 */
	private boolean scrolling = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_citypicker, container,
				false);
		wvCity = (WheelView) view.findViewById(R.id.wv_city);
		wvCounty = (WheelView) view.findViewById(R.id.wv_county);
		wvTown = (WheelView) view.findViewById(R.id.wv_town);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		rlayoutHeader = (RelativeLayout) view.findViewById(R.id.rlayout_header);
		// Returning true consumes every touch on the header, so touches there never reach views
		// beneath the picker.
		rlayoutHeader.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbUtils = WaterApp.getDbUtils();

		try {
			citys = dbUtils.findAll(Selector.from(DbAdminRegion.class).where("parentId", "=", "320200000000").orderBy("id"));
			
			// An empty result is replaced by one placeholder row with empty id, so the city wheel
			// always has at least one entry. Pressing OK on it reports an empty cityId.
			if(citys == null || citys.size() == 0) {
				citys = new ArrayList<DbAdminRegion>();
				DbAdminRegion ar = new DbAdminRegion();
				ar.setCode("");
				ar.setId("");
				ar.setName("暂无数据");
				ar.setParentId("");
				ar.setParents("");
				
				citys.add(ar);
			}
			
			cityItems = new String[citys.size()];
			// Matches the name stored by setCurrentItem before the data was loaded; the first
			// match wins, and the index falls back to 0 when there is no match.
			int currentCityIndex = -1;
			if (citys != null) {
				
				for (int i = 0; i < citys.size(); i++) {
					cityItems[i] = citys.get(i).getName();
					
					if (currentCityIndex == -1 && cityItems[i].equals(currentCityName)) {
						currentCityIndex = i;
					}
				}
				
				
				
			}
			if (currentCityIndex == -1) {
				currentCityIndex = 0;
			}
			wvCity.setCurrentItem(currentCityIndex);
			wvCity.setViewAdapter(new CityAdapter(getActivity()));

			DbAdminRegion city = null;
			if (citys != null) {
				city = currentCityIndex > citys.size() ? citys.get(citys
						.size()) : citys.get(currentCityIndex);
				// Counties of the selected city, ordered by id.
				countys = dbUtils.findAll(Selector.from(DbAdminRegion.class).where("parentId", "=", city.getId()).orderBy("id"));

			}
			
			// Only a null result gets the placeholder here; an empty list leaves the wheel with
			// just the slot-0 entry.
			if(null == countys) {
				countys = new ArrayList<DbAdminRegion>();
				DbAdminRegion ar = new DbAdminRegion();
				ar.setCode("");
				ar.setId("");
				ar.setName("暂无数据");
				ar.setParentId("");
				ar.setParents("");
				
				countys.add(ar);
			}

			int currentCountyIndex = -1;
			// Both branches allocate size+1 and differ only in slot 0. For example, with 3
			// counties the array has 4 entries, and wheel index 2 corresponds to countys.get(1).
			if (this.nullModel) {
				this.countyItems = new String[countys.size() + 1];
				this.countyItems[0] = NULL_COUNTY;
			} else {
				this.countyItems = new String[countys.size() + 1];
				this.countyItems[0] = "";
			}

			for (int i = 1; i <= countys.size(); i++) {
				this.countyItems[i] = countys.get(i - 1).getName();
				System.out.println(countys.get(i - 1).getName());
				if (currentCountyIndex == -1
						&& this.countyItems[i].equals(currentCountyName)) {
					currentCountyIndex = i;
				}
			}

			if (currentCountyIndex == -1) {
				currentCountyIndex = 0;
			}

			countyAdapter = new ArrayWheelAdapter<String>(getActivity(),
					this.countyItems);
			wvCounty.setCurrentItem(currentCountyIndex);
			wvCounty.setViewAdapter(countyAdapter);
			
			DbAdminRegion county = null;
			if (countys != null && countys.size() > 0) {
				if (currentCountyIndex <= countys.size() && currentCountyIndex > 0) {
					
					county = countys.get(currentCountyIndex - 1);
				} else {
					if (countys.size() > 0) {
						county = countys.get(countys.size() - 1);
						
					}
				}
			}
			// For index 0, this sets towns to an empty list and townItems to an empty array. The
			// block below then rebuilds townItems as a single blank entry. For a real county, it
			// fetches the towns, and the rebuild below additionally applies currentTownName.
			updateTowns(currentCountyIndex);
			
			
			if(null == towns) {
				towns = new ArrayList<DbAdminRegion>();
				DbAdminRegion ar = new DbAdminRegion();
				ar.setCode("");
				ar.setId("");
				ar.setName("暂无数据");
				ar.setParentId("");
				ar.setParents("");
				
				towns.add(ar);
			}

			int currentTownIndex = -1;
			if (this.nullModel) {
				this.townItems = new String[towns.size() + 1];
				this.townItems[0] = NULL_TOWN;
			} else {
				this.townItems = new String[towns.size() + 1];
				this.townItems[0] = "";
			}
			// With no towns at all, slot 0 is forced blank even in nullModel, so NULL_TOWN never
			// appears alone.
			if (towns.size() == 0) {
				this.townItems[0] = "";
			}
			for (int i = 1; i <= towns.size(); i++) {
				this.townItems[i] = towns.get(i - 1).getName();
				if (currentTownIndex == -1
						&& this.townItems[i].equals(currentTownName)) {
					currentTownIndex = i;
				}
			}
			if (currentTownIndex == -1) {
				currentTownIndex = 0;
			}
			townAdapter = new ArrayWheelAdapter<String>(
					getActivity(), this.townItems);
			wvTown.setCurrentItem(currentTownIndex);
			wvTown.setViewAdapter(townAdapter);

		} catch (DbException e) {
			e.printStackTrace();
		}

		// Fires for each step of a drag as well, hence the scrolling guard. Changes made while not
		// dragging reload counties immediately.
		wvCity.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						if (!scrolling) {
							updateCountys(newValue);

						}
					}
				});

		wvCity.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCountys(wvCity.getCurrentItem());
			}
		});

		// Fixes the county wheel at five visible rows.
		wvCounty.setVisibleItems(5);

		wvCounty.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateTowns(newValue);

				}
			}
		});

		wvCounty.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateTowns(wvCounty.getCurrentItem());
			}
		});
	}

	private void updateCountys(int curIndex) {
		try {
			// Throws if curIndex is outside citys; callers pass a city wheel index, which is in
			// range because the wheel's adapter is sized from cityItems.
			DbAdminRegion city = citys.get(curIndex);
			countys = dbUtils.findAll(Selector.from(DbAdminRegion.class).where("parentId", "=", city.getId()));
			
			if(null == countys) {
				countys = new ArrayList<DbAdminRegion>();
				DbAdminRegion ar = new DbAdminRegion();
				ar.setCode("");
				ar.setId("");
				ar.setName("暂无数据");
				ar.setParentId("");
				ar.setParents("");
				
				countys.add(ar);
			}

			int curLength = countys.size();
			if (this.nullModel) {
				this.countyItems = new String[curLength + 1];
				this.countyItems[0] = NULL_COUNTY;
			} else {
				this.countyItems = new String[curLength + 1];
				this.countyItems[0] = "";
			}
			
			for (int i = 0; i < curLength; i++) {
				this.countyItems[i + 1] = countys.get(i).getName();
			}
			countyAdapter = new ArrayWheelAdapter<String>(getActivity(),
					this.countyItems);
			// Any previous county selection is dropped: the county goes back to slot 0 and the
			// towns are cleared through updateTowns(0).
			wvCounty.setCurrentItem(0);
			wvCounty.setViewAdapter(countyAdapter);
			updateTowns(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void updateTowns(int curCountyIndex) {
		try {
			// Slot 0 means no county is chosen, so the town wheel gets an empty adapter. The
			// wheel's current item is not reset in this branch.
			if (curCountyIndex == 0) {
				towns = Collections.emptyList();
				this.townItems = new String[0];
			} else {
				//得到当前选中的区县
				DbAdminRegion curCounty=countys.get(curCountyIndex-1);
				towns = dbUtils.findAll(Selector.from(DbAdminRegion.class).where("parentId", "=", curCounty.getId()));

				if (towns == null) {
					towns = new ArrayList<DbAdminRegion>();
					DbAdminRegion ar = new DbAdminRegion();
					ar.setCode("");
					ar.setId("");
					ar.setName("暂无数据");
					ar.setParentId("");
					ar.setParents("");
					
					towns.add(ar);
				}
				
				int curLength = towns.size();
				if (this.nullModel) {
					this.townItems = new String[curLength + 1];
					this.townItems[0] = NULL_TOWN;
				} else {
					this.townItems = new String[curLength + 1];
					this.townItems[0] = "";
				}
				// The same blank-slot rule as the initial fill, so both code paths produce
				// identical town arrays.
				if (towns.size() == 0) {
					this.townItems[0] = "";
				}
				for (int i = 0; i < towns.size(); i++) {
					this.townItems[i + 1] = towns.get(i).getName();
				}
				wvTown.setCurrentItem(0);
			}
			townAdapter = new ArrayWheelAdapter<String>(
					getActivity(), this.townItems);
			wvTown.setViewAdapter(townAdapter);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.btn_cancel:
			hide();
			break;

		case R.id.btn_ok:
			if (onCityChangedListener != null) {
				// The city index maps straight to citys. A county at slot 0 leaves the county and
				// town ids empty, and the town is only read when a real county is selected.
				DbAdminRegion city = citys.get(wvCity.getCurrentItem());
				String cityId = city.getId();
				String cityName = city.getName();
				String countyId = "";
				String countyName = "";
				String townId = "";
				String townName = "";
				if (wvCounty.getCurrentItem() != 0) {
					DbAdminRegion county = countys.get(wvCounty
							.getCurrentItem() - 1);
					countyId = county.getId();
					countyName = county.getName();
					if (wvTown.getCurrentItem() != 0) {
						DbAdminRegion town = towns.get(wvTown
								.getCurrentItem() - 1);
						townId = town.getId();
						townName = town.getName();
					}
				}
				onCityChangedListener.onCityChanged(cityId, cityName, countyId,
						countyName, townId, townName);
			}
			// Runs whether or not a listener is set, so OK always closes the picker.
			hide();
			break;
		}
	}

	/**
	 * Hides through an animated transaction; this fragment must be attached, since it uses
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

	public interface OnCityChangedListener {
		void onCityChanged(String cityId, String cityName, String countyId,
				String countyName, String townId, String townName);
	}

	public OnCityChangedListener getOnCityChangedListener() {
		return onCityChangedListener;
	}

	public void setOnCityChangedListener(
			OnCityChangedListener onCityChangedListener) {
		this.onCityChangedListener = onCityChangedListener;
	}

	public boolean isNullModel() {
		return nullModel;
	}

	public void setNullModel(boolean nullModel) {
		this.nullModel = nullModel;
	}

	/**
	 * If called before onActivityCreated has built cityItems, it only stores the names for the
	 * initial fill. Otherwise it selects by exact name, level by level. An unknown city selects
	 * the first city and stops. An empty county name clears the towns. An unmatched county or town
	 * stops, leaving the wheels as the previous step set them.
	 */
	public void setCurrentItem(String cityName, String countyName,
			String townName) {
		if (cityItems != null) {
			// city
			int currentCityIndex = -1;
			for (int i = 0; i < cityItems.length; i++) {
				if (cityItems[i].equals(cityName)) {
					currentCityIndex = i;
					break;
				}
			}
			if (currentCityIndex != -1) {
				wvCity.setCurrentItem(currentCityIndex);
				updateCountys(currentCityIndex);
			} else {
				wvCity.setCurrentItem(0);
				updateCountys(0);
				return;
			}
			// county
			if (TextUtils.isEmpty(countyName)) {
				updateTowns(0);
				return;
			}

			int currentCountyIndex = -1;
			// The search includes slot 0, so in nullModel a countyName equal to NULL_COUNTY
			// selects index 0 and clears the towns.
			for (int i = 0; i < countyItems.length; i++) {
				if (countyItems[i].equals(countyName)) {
					currentCountyIndex = i;
					break;
				}
			}
			if (currentCountyIndex != -1) {
				wvCounty.setCurrentItem(currentCountyIndex);
				updateTowns(currentCountyIndex);
			} else {
				return;
			}

			// town
			if (TextUtils.isEmpty(townName)) {
				return;
			}

			int currentTownIndex = -1;
			for (int i = 0; i < townItems.length; i++) {
				if (townItems[i].equals(townName)) {
					currentTownIndex = i;
					break;
				}
			}
			if (currentTownIndex != -1) {
				wvTown.setCurrentItem(currentTownIndex);
			} else {
				return;
			}
		} else {
			this.currentCityName = cityName;
			this.currentCountyName = countyName;
			this.currentTownName = townName;
		}

	}

	/**
	 * Reads the cityItems field on every call rather than holding a copy, so its count follows the
	 * array that field currently points to; it is 0 while the field is null.
	 */
	class CityAdapter extends AbstractWheelTextAdapter {
		protected CityAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return cityItems == null ? 0 : cityItems.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cityItems[index];
		}
	}
}
