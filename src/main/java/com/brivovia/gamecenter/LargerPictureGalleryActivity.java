/*
 * Full-screen viewer that pages through images whose URLs come in the intent's "args" bundle and
 * opens at a given position. onCreate reads that bundle, or uses an empty one, then finds the
 * pager and indicator. initGallery then posts a job to the UI thread that clears old pages, builds
 * one page per URL with an async image load, and attaches the adapter and indicator. bindData sets
 * the page count that loop uses, and tapping any page finishes the activity.
 */
package com.brivovia.gamecenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.adapter.SimpleViewPagerAdapter;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.BrivoViaViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览Activity
 *
 */
public class LargerPictureGalleryActivity extends NGBaseFragmentActivity {
    private BrivoViaViewPager pager;
    private List<View> viewList;
    private CirclePageIndicator indicatorLayout;
    private Bundle bundle;

    private ArrayList<String> picUrls = new ArrayList<String>();

    private int page = 0;

    private int defaultSelectPosition = 0;

    /**
     * viewList is created here and is never set to null, so the null check in releaseAllResource
     * always passes.
     */
    public LargerPictureGalleryActivity () {
        this.viewList = new ArrayList<View>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before the content view is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.larger_picture_gallery);
        // A missing intent, missing extras or a missing "args" key all give an empty Bundle, so
        // initGallery can call containsKey without null checks. In that case no pages are built.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("args")) {
            bundle = getIntent().getExtras().getBundle("args");
        } else {
            bundle = new Bundle();
        }
        setupViews();
        initGallery();
    }

    private void initGallery() {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views from an earlier run are released and removed first, because the loop below
                // appends to viewList.
                releaseAllResource();
                picUrls.clear();
                // page changes only when "urls" is present. Without that key it keeps its earlier
                // value, 0 on a first run, so the loop builds nothing.
                if (bundle.containsKey("urls")) {
                    picUrls.addAll(bundle.getStringArrayList("urls"));
                    bindData(picUrls);
                }
                if (bundle.containsKey("position")) {
                    // ViewPager.setCurrentItem clamps the index to the adapter's range, so a
                    // position past the last page selects the last page.
                    defaultSelectPosition = bundle.getInt("position", 0);
                }
                LayoutInflater inflater = LayoutInflater.from(LargerPictureGalleryActivity.this);
                for (int i = 0; i < page; i++) {
                    View v = inflater.inflate(R.layout.larger_picture_gallery_item, null);
                    final ImageView imageView1 = (ImageView) v.findViewById(R.id.larger_picture_item);
                    // Each page's ImageView is captured as final so the load callback can fill it
                    // whenever the image arrives.
                    VolleyImageLoaderUtil.getInstance().loadImageForCallback(picUrls.get(i), new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed load shows the placeholder drawable, and any exception
                            // while setting it is ignored.
                            try {
                                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.bg_lg_s));
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            try {
                                if (response.getBitmap() != null) {
                                    // Images wider than tall fill the screen width, and their
                                    // height is scaled by the same ratio. For example, a 1200x800
                                    // bitmap on a 1080-pixel-wide screen gets height 800*1080/1200
                                    // = 720. Multiplying before dividing keeps integer precision.
                                    // Other images use match-parent for both width and height.
                                    if (response.getBitmap().getWidth() > response.getBitmap().getHeight()) {
                                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                                        int picHeight = response.getBitmap().getHeight() * screenWidth / response.getBitmap().getWidth();
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, picHeight);
                                        imageView1.setLayoutParams(params);
                                    } else {
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        imageView1.setLayoutParams(params);
                                    }
                                    imageView1.setImageBitmap(response.getBitmap());
                                } else {
                                    imageView1.setImageDrawable(getResources().getDrawable(R.drawable.bg_lg_s));
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

                    // Page taps go to this activity's onClick, which closes the gallery.
                    v.setOnClickListener(LargerPictureGalleryActivity.this);
                    viewList.add(v);
                }
                pager.setAdapter(new SimpleViewPagerAdapter(viewList));
                // Setting the offscreen limit to the page count keeps every page attached, so
                // loaded images stay in place while the user swipes.
                pager.setOffscreenPageLimit(viewList.size());
                pager.setCurrentItem(defaultSelectPosition);
                // The indicator is bound last, after the adapter and the current item are set, so
                // it starts with the right page count and position.
                indicatorLayout.setViewPager(pager);
            }
        });
    }

    private void setupViews() {
        pager = (BrivoViaViewPager) findViewById(R.id.larger_picture_viewpager);
        indicatorLayout = (CirclePageIndicator) findViewById(R.id.larger_picture_indicator_layout);
    }

    /**
     * Stores the URL count in page. An empty list still gives one page.
     */
    public void bindData(ArrayList<String> urls) {
        page = urls.size();
        if (page == 0) {
            page = 1;
        }
    }

    /**
     * For each stored view, releases the drawables of any ImageView found under the two looked-up
     * ids, then empties viewList. Views without those ids are only removed from the list.
     */
    public void releaseAllResource() {
        if (viewList != null) {
            for (int i = 0; i < viewList.size(); i++) {
                View v = viewList.get(i);
                if (v != null) {
                    ImageView imageView1 = (ImageView) v.findViewById(R.id.feature_item_image1);
                    if (imageView1 != null) {
                        Util.releaseImageDrawable(imageView1);
                    }
                    ImageView imageView2 = (ImageView) v.findViewById(R.id.feature_item_image2);
                    if (imageView2 != null) {
                        Util.releaseImageDrawable(imageView2);
                    }
                }
            }
            viewList.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // Any tapped page closes the gallery.
        finish();
    }

}
