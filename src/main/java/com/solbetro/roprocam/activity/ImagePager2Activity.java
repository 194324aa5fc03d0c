/*
 * Builds a ViewPager whose adapter creates one ImageView per URI when a page is needed and removes
 * it when the pager drops the page, with ImageLoader loading each picture. After the adapter is
 * set, the pager moves to the requested start page.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dkhs.denver.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen viewer of the local photos. Extras: "dataArray", the "file://" URIs of the photos,
 * and "dataPosition", the one shown first. ImageLoader is set up by LocalFileActivity.
 */
public class ImagePager2Activity extends Activity {

    private ViewPager pager;
    private String[] datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_pager);
        // Without "dataArray" this is null and getCount throws, so callers must pass it.
        datas = getIntent().getStringArrayExtra("dataArray");
        pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new ImagePagerAdapter());
        // ViewPager clamps a start index outside 0 to count - 1.
        pager.setCurrentItem(getIntent().getIntExtra("dataPosition", 0));
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePager2Activity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(datas[position], imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the pager keep only the pages near the current one.
            container.removeView((View) object);
        }
    }
}
