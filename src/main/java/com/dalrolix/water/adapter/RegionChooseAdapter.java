/*
 * Shows a list of AdminRegion names as tappable TextViews and highlights the one the user picked.
 * Every row shares one click listener, which reads the row's position from the view tag set in
 * getView, records the selection through selectItem and then forwards the click to an optional
 * OnItemClickListener. The highlight is decided by comparing each row's name with selectedName,
 * not by position. selectItem refreshes the list, while selectItemQuietly only updates the fields.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrolix.water.R;
import com.dalrolix.water.entity.AdminRegion;

import java.util.List;

public class RegionChooseAdapter extends ArrayAdapter<AdminRegion> {
    private Context context;  //上下文
    private List<AdminRegion> regions;  //区域数据
    private int selectedPosition = -1;  //被选择的位置（-1表示未选择）
    private String selectedName = "";     //被选择的名称
    private Drawable selectedBackground;  //被选择的背景
    private int normalBackgroundId;       //默认的背景
    private float textSize;               //文字大小
    /**
     * A single listener instance is reused for every row, so it cannot capture a position and
     * relies on the tag.
     */
    private View.OnClickListener clickListener;

    /**
     * 行点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * 构造函数
     * @param context   上下文
     * @param objects   对象数据
     * @param selectedBackgroundId  点击那一项的背景
     * @param normalBackgroundId    默认背景
     */
    public RegionChooseAdapter(Context context, List<AdminRegion> objects, int selectedBackgroundId, int normalBackgroundId) {
        super(context, R.string.no_data, objects);
        this.context = context;
        this.regions = objects;
        // The selected drawable is resolved once here and the same instance is set on whichever
        // rows match, while the normal background is resolved again on each bind.
        this.selectedBackground = this.context.getResources().getDrawable(selectedBackgroundId);
        this.normalBackgroundId = normalBackgroundId;
        createClickListener();
    }

    private void createClickListener() {
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取点击项的位置
                selectedPosition = (Integer) v.getTag();
                selectItem(selectedPosition);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, selectedPosition);
                }
            }
        };
    }

    /**
     * 选择一项并刷新界面
     *
     * @param position  选择项的位置
     */
    public void selectItem(int position) {
        // Only the upper bound is checked, so callers must pass a non-negative position; a
        // position at or past the end leaves the selection unchanged.
        if (regions != null && position < regions.size()) {
            this.selectedPosition = position;
            selectedName = regions.get(this.selectedPosition).getName();
            this.notifyDataSetChanged();
        }
    }

    /**
     * 单纯选中某一项但是不刷新界面
     * @param position  选择项的位置
     */
    public void selectItemQuietly(int position) {
        // The position is stored even when out of range, but selectedName changes only for a valid
        // position, and nothing is redrawn until the list next refreshes.
        this.selectedPosition = position;
        if (regions != null && position < regions.size()) {
            selectedName = regions.get(this.selectedPosition).getName();
        }
    }

    /**
     * 设置文本字体大小
     * @param size  字号大小
     */
    public void setTextSize(float size){
        this.textSize = size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        //加载布局
        if (convertView == null) view = (TextView) LayoutInflater.from(context).inflate(
                R.layout.choose_item, parent, false);
        else view = (TextView) convertView;
        // The tag is rewritten on every bind because a recycled view may now sit at a different
        // position.
        view.setTag(position);
        String text = "";
        if (regions != null && position < regions.size()) text = regions.get(position).getName();
        //名称中含有“不限”时，只显示“不限”
        if(text.contains("不限")){
            view.setText("不限");
        } else {
            view.setText(text);
        }
        // Until setTextSize is called, textSize holds 0f, and that value is applied as the sp
        // size.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Matching is by name, so every row whose name equals selectedName is highlighted, and
        // with no selection the name stays empty and only a row with an empty name would match.
        if (selectedName != null && selectedName.equals(text)) {
            view.setBackgroundDrawable(selectedBackground);
            view.setTextColor(context.getResources().getColor(R.color.appcolor));
        } else {
            view.setBackgroundDrawable(context.getResources().getDrawable(normalBackgroundId));
            view.setTextColor(context.getResources().getColor(R.color.white));
        }
        view.setOnClickListener(clickListener);
        return view;
    }

    private OnItemClickListener itemClickListener;

    /**
     * 点击区域项监听器
     * @param listener  监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

}
