/*
 * Shows a list of photos as swipeable pages, passed as a serializable list of strings in the
 * "__data__" extra and handed to PhotoPagerAdapter. When the extra is missing it shows a toast and
 * finishes before any layout is set.
 */
package com.dalrolix.water.ui.more;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.adapter.PhotoPagerAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.ui.BaseActivity;

import java.util.List;

public class PhotoActivity extends BaseActivity {

    private ViewPager photoPager;

    private PhotoPagerAdapter adapter;
    private List<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast: the sender must put a serializable List of String, such as an ArrayList,
        // under this key.
        photos = (List<String>) this.getIntent().getSerializableExtra("__data__");
        if(photos == null){
            Toasts.show(this, R.string.msg_data_error);
            this.finish();
            // Returning here keeps setContentView and initViews from running after finish.
            return;
        }
        setContentView(R.layout.activity_photo);
        AppManager.getInstance().pushActivity(this);
        this.initViews();
    }

    private void initViews(){
        adapter = new PhotoPagerAdapter(this,photos);
        photoPager = (ViewPager) findViewById(R.id.vp_photo);
        photoPager.setAdapter(adapter);
        // The listener only calls the superclass, so page changes have no effect beyond paging.
        photoPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }

}
