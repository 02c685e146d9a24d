/*
 * A two-wheel picker for an event type and its subtype that slides in and out from the bottom. The
 * caller supplies the tree through setTypeList once the views exist. The first wheel lists
 * top-level types, and the second lists the children of whichever top-level type is current. OK
 * reports the chosen pair's ids and names to the registered listener, then hides the picker.
 */
package com.dalrolix.water.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrolix.water.R;
import com.dalrolix.water.entity.EventType;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EventTypePickerFragment extends Fragment implements View.OnClickListener {

    private Button btnCancel;
    private Button btnOk;
    private WheelView wvParent;
    private WheelView wvChildren;

    private OnEventTypeSelectedListener onEventTypeSelectedListener;

    private List<EventType> parent;
    private String[] parentItems;

    private List<EventType> children;
    private String[] childrenItems;

    /**
     * True while the parent wheel is being dragged, so the child wheel is rebuilt once when the
     * scroll ends rather than on every step.
     */
    private boolean scrolling = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eventtypepicker, container, false);

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);

        wvParent = (WheelView) view.findViewById(R.id.wv_parent);
        wvChildren = (WheelView) view.findViewById(R.id.wv_children);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Changes that happen while not scrolling, such as setCurrentItem calls, update the
        // children at once.
        wvParent.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateChildren(newValue);
                }
            }
        });

        wvParent.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Clears the flag first, then rebuilds the children for the item the wheel settled
                // on.
                scrolling = false;
                updateChildren(wvParent.getCurrentItem());
            }
        });
    }

    /**
     * Needs onCreateView to have run, and a non-empty list, since it reads parent.get(0) to fill
     * the child wheel. A null list leaves the picker unchanged.
     */
    public void setTypeList(List<EventType> parent) {
        if (parent != null) {
            this.parent = parent;
            parentItems = new String[parent.size()];
            for (int i = 0; i < parent.size(); i++) {
                parentItems[i] = parent.get(i).getName();
            }
            wvParent.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), parentItems));
            wvParent.setCurrentItem(0);

            // If the first type has no children, childrenItems keeps its previous contents for the
            // child wheel.
            children = parent.get(0).getChildren();
            if (children != null) {
                childrenItems = new String[children.size()];
                for (int i = 0; i < children.size(); i++) {
                    childrenItems[i] = children.get(i).getName();
                }
            }
            wvChildren.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), childrenItems));
            wvChildren.setCurrentItem(0);
        }
    }

    /**
     * A type without children gets an empty child wheel. Errors such as an unset parent list or a
     * bad index are printed and leave the child wheel as it was.
     */
    private void updateChildren(int parentIndex) {
        try {
            children = parent.get(parentIndex).getChildren();
            if (children == null) children = new ArrayList<EventType>();
            childrenItems = new String[children.size()];
            for (int i = 0; i < children.size(); i++) {
                childrenItems[i] = children.get(i).getName();
            }
            wvChildren.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), childrenItems));
            wvChildren.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                hide();
                break;
            case R.id.btn_ok:
                // Nothing is reported when no listener is set or the current type has no children,
                // but the picker still hides.
                if (onEventTypeSelectedListener != null && children != null && !children.isEmpty()) {
                    EventType parentType = parent.get(wvParent.getCurrentItem());
                    EventType childType = children.get(wvChildren.getCurrentItem());

                    onEventTypeSelectedListener.onEventTypeSelected(parentType.getId(), parentType.getName(), childType.getId(), childType.getName());
                }
                hide();
                break;
        }
    }

    /**
     * Hides this fragment inside its fragment manager with the bottom slide animations; show() is
     * the same transaction with show.
     */
    public void hide() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
                .hide(EventTypePickerFragment.this)
                .commit();
    }

    public void show() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
                .show(EventTypePickerFragment.this)
                .commit();
    }

    /**
     * Runs the same transaction as hide(); showChildren likewise matches show().
     */
    public void hideChildren() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
                .hide(EventTypePickerFragment.this)
                .commit();
    }

    public void showChildren() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
                .show(EventTypePickerFragment.this)
                .commit();
    }

    public void setOnEventTypeSelectedListener(OnEventTypeSelectedListener l) {
        this.onEventTypeSelectedListener = l;
    }

    public interface OnEventTypeSelectedListener {
        void onEventTypeSelected(String parentCode, String parentName, String childrenCode, String childrenName);
    }
}
