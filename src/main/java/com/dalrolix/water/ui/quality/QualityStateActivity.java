/*
 * Shows a fixed quality-state screen that loads no data; it registers with AppManager on creation
 * and asks AppManager to remove it when the back layout is tapped.
 */
package com.dalrolix.water.ui.quality;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;

public class QualityStateActivity extends Activity {
    private LinearLayout goBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quality_state);
        AppManager.getInstance().pushActivity(this);
        goBackLayout = (LinearLayout) findViewById(R.id.quality_goback);
        goBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through AppManager, matching the pushActivity call in onCreate.
                AppManager.getInstance().removeActivity(QualityStateActivity.this);
            }
        });
    }
}
