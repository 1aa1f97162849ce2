/*
 * Shows the result screen after an app icon has been changed. onCreate reads the new icon, the new
 * name and the package name from fields on IconChangerApplication. It shows them, or a default
 * icon when any of them is missing, and decides whether the tag and the watermark-removal card
 * appear. It then fills a custom ad card with an image and title, plus an optional video that
 * starts after a delay. Back, Up and OK all go through redirectToMainScreen. The static Instance
 * and the handler's pending posts are cleared in onDestroy.
 */
package com.app.i2ichanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.i2ichanger.AdsModule.AdsModule;
import com.app.i2ichanger.AdsModule.CustomAds.CustomAdsHelper;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.CustomAdvertisement;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;
import com.app.i2ichanger.Util.VideoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class SucceedActivity extends AppCompatActivity{

    /**
     * Set in onCreate and reset to null in onDestroy, so other screens can tell whether this one
     * is alive; while set, it holds a reference to this activity.
     */
    public static SucceedActivity Instance=null;
    /**
     * Makes the ad container resize in playVideo happen at most once, on the first onPrepared call
     * that reports a positive width and height.
     */
    private boolean isWidthUpdated=false;

    public TextView tvTitle;
    public ImageView imageView;
    public Button installBtn;
    public RelativeLayout ll_category;
    public View view_gradiant;
    public RelativeLayout rlMain;
    /**
     * Assigned only in initCustomAdsVideo, and only when a video ad is available, so it can stay
     * null for the life of the screen.
     */
    public VideoView videoView;
    public LinearLayout llVideoAds;
    /**
     * Carries the 500 ms delayed video start; onDestroy removes its pending posts so playVideo
     * does not fire on a destroyed screen.
     */
    private Handler handler=new Handler();



    @Override
    protected void onDestroy() {
        Instance=null;
        handler.removeCallbacksAndMessages(null);
        try{
            // videoView is null when no video ad was set up; the exception this throws is caught
            // here so that super.onDestroy still runs.
            videoView.stop();
        }
        catch (Exception e){
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_succeed);
        Instance=this;
        // Finishes the detail screen so it does not reappear behind this one.
        if(IconDetailActivity.Instance != null && !IconDetailActivity.Instance.isFinishing()) {
            IconDetailActivity.Instance.finish();
        }
        AdsModule.clearObjects();

        Bundle bundle = getIntent().getExtras();
        String newAppName = null;
        String pkg_name=null;
        Bitmap bmp=null;
        try {
            // All four values must be present before anything is taken; otherwise bmp, newAppName
            // and pkg_name stay null, and the fallback branch below runs.
            if (IconChangerApplication.getApplication() != null && IconChangerApplication.getApplication().icon != null && !Common.isEmpty(IconChangerApplication.getApplication().newAppName) && !Common.isEmpty(IconChangerApplication.getApplication().pkg_name)) {
                bmp = Bitmap.createBitmap(IconChangerApplication.getApplication().icon);
                newAppName = IconChangerApplication.getApplication().newAppName;
                pkg_name=IconChangerApplication.getApplication().pkg_name;
            }
        }catch (Error er){
        }catch (Exception er){
        }

        SharedPreferenceSettings sharedPreferenceSettings=SharedPreferenceSettings.getInstance(SucceedActivity.this);
        boolean needToShowTag= IconChangerApplication.needToShowTag(IconChangerApplication.getApplication()!=null && IconChangerApplication.getApplication().isFromShortCut);

        TextView tvAppName = findViewById(R.id.tvAppName);
        ImageView ivAppicon = findViewById(R.id.ivAppicon);

        // Details are shown only with a bitmap, a name and a package. The tag and the watermark
        // card are visible only when the screen was not reached from a shortcut and needToShowTag
        // is true. For example, isFromShortCut false with needToShowTag true gives VISIBLE, and
        // every other combination gives GONE.
        if (bmp != null && !Common.isEmpty(newAppName) && !Common.isEmpty(pkg_name)) {
            tvAppName.setText(newAppName);
            ivAppicon.setImageBitmap(bmp);
            findViewById(R.id.llDetails).setVisibility(View.VISIBLE);
            if(IconChangerApplication.getApplication()!=null && IconChangerApplication.getApplication().isFromShortCut){
                findViewById(R.id.ivTag).setVisibility(View.GONE);
                findViewById(R.id.cardViewWaterMarkRemove).setVisibility(View.GONE);
            }else if(!needToShowTag){
                findViewById(R.id.ivTag).setVisibility(View.GONE);
                findViewById(R.id.cardViewWaterMarkRemove).setVisibility(View.GONE);
            }else {
                findViewById(R.id.ivTag).setVisibility(View.VISIBLE);
                findViewById(R.id.cardViewWaterMarkRemove).setVisibility(View.VISIBLE);
            }
        }else {
            // Fallback: the generic success icon, with the name, tag and watermark card all
            // hidden.
            ivAppicon.setImageResource(R.mipmap.ic_succeed);
            tvAppName.setVisibility(View.GONE);
            findViewById(R.id.ivTag).setVisibility(View.GONE);
            findViewById(R.id.cardViewWaterMarkRemove).setVisibility(View.GONE);
        }

        findViewById(R.id.ivback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.cardViewWaterMarkRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from preferences on every tap, so a value stored later is picked
                // up without recreating the screen.
                String url=SharedPreferenceSettings.getInstance(SucceedActivity.this).getFromSharedPreference(SharedPreferenceSettings.PREVIEW_WIDGET_URL);
                if(!Common.isEmpty(url)){
                    // A failure to open the URL, such as no app being able to handle it, is
                    // swallowed with no message; only an empty URL produces the toast.
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    catch (Error er){
                    }
                    catch (Exception er){
                    }

                }else {
                    Common.displayToastMessageShort(SucceedActivity.this,"Preview URL not available",false);
                }
            }
        });
        Common.changeNavigationBarColor(this);

        // Bumps the rating counter once each time this screen is created.
        IconChangerApplication.increaseRatingCounter();
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToMainScreen();
            }
        });

        initCustomAdsVideo();
        View rlMainRoundAds=findViewById(R.id.rlMainRoundAds);
        ImageView ivBubbleAds=findViewById(R.id.ivBubbleAds);
        // The "SUCCEED" string is passed as this screen's identifier to the rounded bubble-ad
        // helper.
        CustomAdsHelper.showRoundedAds(SucceedActivity.this,rlMainRoundAds,ivBubbleAds,null,"SUCCEED");
    }

    /**
     * Shared exit path for back, Up and OK. AppListActivity is started only when its static
     * Instance is null, so a list screen that is still open is returned to rather than stacked
     * again. This screen then always finishes.
     */
    private void redirectToMainScreen(){
        if(IconDetailActivity.Instance!=null && !IconDetailActivity.Instance.isFinishing()) {
            IconDetailActivity.Instance.finish();
        }
        if(AppListActivity.Instance==null){
            Intent intent=new Intent(SucceedActivity.this, AppListActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Inflates no_menu_item and returns true so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.no_menu_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/Up button behaves like back
        int id = item.getItemId();
        // The Up arrow gets the same handling as the back key, and so ends in
        // redirectToMainScreen.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this screen; it follows the same path as the OK button.
        redirectToMainScreen();
    }


    /**
     * Binds the custom ad card from AppListActivity's current advertisement. With no
     * advertisement, or if any step of the binding throws, the whole card is hidden, and a failure
     * while hiding it is ignored too.
     */
    private void initCustomAdsVideo() {
        final CustomAdvertisement customAdvertisement=AppListActivity.getCustomAdvertisement();
        if(customAdvertisement!=null) {
            try {
                installBtn = findViewById(R.id.installBtn);
                tvTitle = findViewById(R.id.tvTitle);
                tvTitle.setSelected(true);
                imageView = findViewById(R.id.img_cat);
                view_gradiant = findViewById(R.id.view_gradiant);
                ll_category = findViewById(R.id.ll_category);
                // Both listener methods return false, so Glide keeps its normal handling and still
                // sets the loaded drawable, or its failure result, on imageView.
                Glide.with(SucceedActivity.this).load(customAdvertisement.getAd_img_url()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).apply(new RequestOptions().placeholder(R.drawable.placeholder_transparent)).into(imageView);

                tvTitle.setText(customAdvertisement.getAd_title());

                // Tapping the ad area and tapping the install button lead to the same redirect
                // target.
                ll_category.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.redirectToCustomAds(SucceedActivity.this,customAdvertisement.getAd_redirect());
                    }
                });
                if (installBtn!=null) {
                    installBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Common.redirectToCustomAds(SucceedActivity.this,customAdvertisement.getAd_redirect());
                        }
                    });
                }

                //Check that video is available in customAds data
                if (AppListActivity.isVideoAvailableInCustomAds() && (llVideoAds=findViewById(R.id.llVideoAds)) !=null){
                    // llVideoAds is assigned inside the condition above, so it is non-null only on
                    // this path. setVideo is called here and again in playVideo.
                    videoView = findViewById(R.id.videoView);
                    videoView.setVideo(customAdvertisement);
                    // Waits 500 ms before starting playback; the post is cancelled in onDestroy.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playVideo(customAdvertisement);
                        }
                    },500);
                }

            } catch (Exception e) {
                // The catch ignores its own failure so that a missing card view cannot crash
                // onCreate.
                try {
                    findViewById(R.id.cardViewItemCustomAds).setVisibility(View.GONE);
                } catch (Exception er) {
                }
            }
        }else {
            try{
                findViewById(R.id.cardViewItemCustomAds).setVisibility(View.GONE);
            }catch (Exception er){
            }
        }
    }

    /**
     * Keeps the static ad image fully visible while the video prepares, then fades it out in
     * onPrepared. Does nothing once the activity is finishing.
     */
    public void playVideo(CustomAdvertisement customAdvertisement) {
        if (isFinishing()) return;
        try {
            videoView.setVideo(customAdvertisement);
            imageView.animate().alpha(1.0f);
            imageView.setVisibility(View.VISIBLE);
            videoView.play(new VideoView.OnPreparedListener() {
                @Override
                public void onPrepared(int mediaPlayerVideoWidth, int mediaPlayerVideoHeight) {
                    try {
                        imageView.animate().alpha(0.0f);
                        Logger.i("onPrepared", " :::::: onPrepared Called");
                        //Update height according to media player
                        if (llVideoAds != null && !isWidthUpdated && mediaPlayerVideoWidth > 0 && mediaPlayerVideoHeight > 0) {
                            isWidthUpdated = true;
                            // Posted so that it runs after layout, when llVideoAds has a measured
                            // width. If the width is still 0, nothing changes, and because the
                            // flag is already set there is no retry.
                            llVideoAds.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int viewWidth=llVideoAds.getWidth();
                                        if (viewWidth > 0) {
                                            // Height is the width times video height over video
                                            // width, with integer division. For example, width
                                            // 1080 and a 1280×720 video give 1080*720/1280 = 607
                                            // after truncation. The height is applied to
                                            // ll_category.
                                            int viewHeight = (viewWidth * (mediaPlayerVideoHeight)) / mediaPlayerVideoWidth;
                                            ViewGroup.LayoutParams layoutParams = ll_category.getLayoutParams();
                                            layoutParams.height = viewHeight;
                                            // Changing the LayoutParams alone does not re-measure
                                            // the view; requestLayout applies the new height.
                                            ll_category.invalidate();
                                            ll_category.requestLayout();
                                        }
                                    } catch (Exception er) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }

    }
}
