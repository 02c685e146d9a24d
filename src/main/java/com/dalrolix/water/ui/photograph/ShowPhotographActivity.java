/*
 * Shows a list of photos full screen in a swipeable pager, one ZoomImageView per page, and closes
 * on a single tap. onCreate reads the photo paths, start index and local-file flag from the
 * launching Intent, then builds the shared loader options and tap detector before attaching
 * ZoomPhotoPagerAdapter. The adapter inflates each page on demand and loads either a local file or
 * a server image through ImageLoader; server images are rescaled to the screen before reaching the
 * view. The adapter reads the activity's fields, so onCreate must set them before the pager asks
 * for pages.
 */
package com.dalrolix.water.ui.photograph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.widget.MutipleTouchViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 放大查看照片
 *
 */
public class ShowPhotographActivity extends Activity {

    private List<String> photoPaths;//图片的路径
    private int startPosition = 0;//开始的位置

    /**
     * Only checked against null: any non-null extra makes instantiateItem treat photoPaths as
     * local file paths.
     */
    private String atPhone;//不为空时从本地文件加载图片
    /**
     * Screen size in pixels, used to rescale downloaded images so they fit the screen.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Overwritten by each server page as it is instantiated, so it holds only the most recently
     * built URL.
     */
    private String imageUrl;
    private GestureDetector gestureDetector = null;
    private DisplayImageOptions displayOptions;//设置显示图片属性

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        startPosition = intent.getIntExtra("position", 0);
        photoPaths = intent.getStringArrayListExtra("photos");
        atPhone = intent.getStringExtra("atphone");
        Log.w("[[[[[[[", photoPaths + "-");
        // getCount dereferences photoPaths, so finishing and returning here keeps the pager from
        // being set up at all; an empty list passes and shows an empty pager.
        if (photoPaths == null) {
            Toasts.show(ShowPhotographActivity.this, R.string.data_error);
            finish();
            return;
        }
        setContentView(R.layout.activity_showphotograph);
        //设置显示图片属性
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.jia)
                .showImageOnFail(R.drawable.jia)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Taken once here; a later rotation does not update the stored size.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Both callbacks finish, so one tap on a photo closes the viewer; the detector only sees
        // events passed on by each page's touch listener.
        gestureDetector = new GestureDetector(ShowPhotographActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                finish();
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return false;
            }
        });
        MutipleTouchViewPager pager = (MutipleTouchViewPager) this.findViewById(R.id.mypager);
        ZoomPhotoPagerAdapter adapter = new ZoomPhotoPagerAdapter();
        pager.setAdapter(adapter);
        // Selected after setAdapter, since the pager has no pages before it has an adapter;
        // ViewPager clamps an out-of-range index.
        pager.setCurrentItem(startPosition);
    }

    /**
     * viewpager适配器
     */
    private class ZoomPhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = LayoutInflater.from(ShowPhotographActivity.this);

        public ZoomPhotoPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page layout returned by instantiateItem, so this undoes the
            // addView made there.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photoPaths.size();
        }


        @Override
        public Parcelable saveState() {
            // No pager state is kept; a recreated activity rebuilds everything from its Intent.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.item_photo_pager, container, false);
            assert imageLayout != null;
            final ZoomImageView imageView = (ZoomImageView) imageLayout.findViewById(R.id.img_photo);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.pb_load);
            // Local files go through the image loader too, decoded off the main thread and scaled
            // to the view. A file that can't be decoded shows the fail image.
            if (atPhone != null) {
                ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), imageView, displayOptions);
            } else {
                imageUrl = ServerHost.url("http://203.0.113.10:9090/") + photoPaths.get(position);
                ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Toasts.show(ShowPhotographActivity.this, R.string.data_error);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            Matrix matrix = new Matrix();
                            int width = loadedImage.getWidth();
                            int height = loadedImage.getHeight();
                            // The smaller ratio wins so the whole image stays visible: a 2000x1000
                            // image on a 1080x1920 screen gives 1.92 and 0.54, so 0.54 and a
                            // 1080x540 copy. Smaller images are enlarged the same way.
                            float scaleHeight = (float) screenHeight / height;
                            float scaleWidth = (float) screenWidth / width;
                            float scale = scaleHeight;
                            if (scaleHeight > scaleWidth) {
                                scale = scaleWidth;
                            }
                            matrix.setScale(scale, scale);
                            Bitmap newBitmap = Bitmap.createBitmap(loadedImage, 0, 0, width,
                                    height, matrix, true);
                            // The scaled copy replaces what the loader displayed; ZoomImageView
                            // then fits it to its own size on the next draw.
                            imageView.setImageBitmap(newBitmap);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            container.addView(imageLayout, 0);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // When the detector reports the event handled it is consumed; returning false
                    // lets ZoomImageView's own onTouchEvent handle pans and pinches.
                    if (gestureDetector.onTouchEvent(motionEvent)) {
                        return true;
                    }
                    return false;
                }
            });
            // The layout itself is the key the pager keeps for this position, matched by
            // isViewFromObject.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session paused and resumed in step with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
