/*
 * Shows an app's introduction: a screenshot strip, collapsible description text, and the category,
 * version and upload date. The parent supplies the data through setBaseData, which fills the text
 * fields and starts loading the first screenshot. Once that bitmap arrives, the strip gets an
 * APPIntroImgAdapter over all screenshot URLs and the parent's loading view is hidden. Tapping the
 * description or its arrow toggles between three and a hundred visible lines, and tapping a
 * screenshot opens a slide show at that position with the full URL list.
 */
package com.brivovia.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.AppDetailsBaseInfo;
import com.brivovia.gamecenter.model.IntroImage;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.AppIntroImageView;
import com.brivovia.gamecenter.widget.horizontallistView.HListView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AppIntroFragment extends BaseFragment implements AdapterView.OnItemClickListener ,View.OnClickListener{
    private HListView mHorizontalScrollView;
    /**
     * Description state; starts collapsed.
     */
    private  final static int  HIDE = 1;
    private final static int EXPAND = 2;
    private int statu = HIDE ;
    private ImageView expandIntro;
    private TextView introDetailsTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.app_intro_fragment, container, false);
        expandIntro = (ImageView) mRootView.findViewById(R.id.expand_intro_img);
        expandIntro.setOnClickListener(this);
        mHorizontalScrollView = (HListView) mRootView.findViewById(R.id.app_intro_horizontal_view);
        introDetailsTv = (TextView) mRootView.findViewById(R.id.intro_details);
        introDetailsTv.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
    /**
     * Nothing is set when baseInfo or its screenshot string is null, including the text fields.
     * The screenshot string is split on commas into one URL per image.
     */
    public void setBaseData(AppDetailsBaseInfo baseInfo){
        if(baseInfo != null){
            final String screens = baseInfo.getScreenshotUrl();
            if(screens != null){
                String[] urls = screens.split(",");
                getHVBitmap(urls);
                setTextViewtext(R.id.intro_details,baseInfo.getIntro());
                setTextViewtext(R.id.app_category,baseInfo.getCategory());
                setTextViewtext(R.id.app_version,baseInfo.getVersionName());
                setTextViewtext(R.id.app_update, Util.timestamp2Date(baseInfo.getUploadTime()));
            }
        }
    }

    /**
     * Only the first URL is downloaded; its arrival decides when the strip is filled and the
     * loading view hidden.
     */
    private void getHVBitmap(final String[] urls) {
        VolleyImageLoaderUtil.getInstance().loadImageForCallback(urls[0], new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
						/* failed to load image from network */
                        if (getActivity() != null && getParentFragment() != null
                                && getParentFragment().getView() != null) {
                            // On error the strip stays empty, but the parent's loading view is
                            // still hidden.
                            getParentFragment().getView()
                                    .findViewById(R.id.loadingView).setVisibility(
                                            View.GONE);
                        }
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        // Volley's ImageLoader can call onResponse first without a bitmap while
                        // the download is pending; returning here waits for the later call.
                        Bitmap bm = response.getBitmap();
                        if (bm == null)
                            return;
							/* fragment has been detached from its activity */
                        if (getActivity() == null
                                || getParentFragment() == null
                                || getParentFragment().getView() == null) {
                            return;
                        }
                        APPIntroImgAdapter adapter = new APPIntroImgAdapter(1,
                                urls);

                        // Both orientations install the same adapter, built with orientation 1.
                        if (bm.getWidth() > bm.getHeight()) {
                                /* horizontal or landscape */
                            mHorizontalScrollView.setAdapter(adapter);

                        } else {
                                /* vertical or portrait */
                            mHorizontalScrollView.setAdapter(adapter);
                        }
                        // In right-to-left layouts the last image is selected, for example index 4
                        // of 5, so the strip starts from its far end.
                        if(Util.isRTL() && mHorizontalScrollView.getAdapter() != null){
                            mHorizontalScrollView.setSelection(mHorizontalScrollView.getCount()-1);
                        }
                        View v = getParentFragment().getView()
                                .findViewById(R.id.loadingView);
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expand_intro_img:
            case R.id.intro_details:
                clickExpandIntro();
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing before onCreateView has set mRootView, so calls to setBaseData that early leave
     * the text unset.
     */
    private void setTextViewtext(int resId,String text){
        if(mRootView != null){
            ((TextView)mRootView.findViewById(resId)).setText(text);
        }
    }

    private void clickExpandIntro(){
        // Going from HIDE to EXPAND raises the limit to 100 lines and shows the collapse icon; the
        // reverse limits it to 3 lines again.
        if(statu == HIDE){
            introDetailsTv.setMaxLines(100);
            expandIntro.setImageResource(R.drawable.expand_off_red);
            statu = EXPAND;
        }else{
            introDetailsTv.setMaxLines(3);
            expandIntro.setImageResource(R.drawable.expand_on_red);
            statu = HIDE;
        }
    }


    @Override
    public void refreshData() {

    }

    /**
     * Feeds the screenshot strip with one AppIntroImageView per URL, reusing recycled views.
     */
    class APPIntroImgAdapter extends BaseAdapter {

        String[] urls;

        int orentation = 1;

        public APPIntroImgAdapter(int orentation, String[] urls) {
            this.orentation = orentation;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.length;
        }

        @Override
        public Object getItem(int arg0) {
            // No item objects are exposed; views are built directly from urls.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                convertView = new AppIntroImageView(getActivity());
            }
            // A new IntroImage is built on every bind and always marked clickable, so each view
            // gets a fresh listener bound to its current position.
            final IntroImage intro = new IntroImage();
            intro.setUrl(urls[position]);
            intro.setClickAble(true);
            intro.setPosition(position);
            ((AppIntroImageView) convertView).setData(orentation, intro);
            if (intro.isClickAble()) {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
						/*
						 * start slide show activity
						 */
                        if (getActivity() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", intro.getPosition());
                            // Copy the array into an ArrayList because the bundle stores string
                            // lists.
                            ArrayList<String> datas = new ArrayList<String>();
                            for (int i = 0; i < urls.length; i++) {
                                datas.add(urls[i]);
                            }
                            bundle.putStringArrayList("urls", datas);
                            PageSwitcher.switchToSlideImageActivity(
                                    getActivity(), FragmentFactory.FRAGMENT_TYPE_LARGE_PICTURE, bundle);
                        }
                    }
                });
            }
            return convertView;
        }
    }

}
