/*
 * Base activity that applies the stored dark theme and shows an adaptive banner ad once a stored
 * remove-ads expiry time has passed. onResume schedules showAdRunnable on a Handler with the time
 * left until that expiry, and onPause cancels it, so the banner is only built while the activity
 * is in the foreground. Building the banner initializes MobileAds, places a new AdView in
 * ad_view_container and loads it. A click on the banner, or closing it, destroys the banner and
 * moves the expiry fifteen minutes ahead.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class AdActivity extends AppCompatActivity {
    private AdView adView;
    private Handler handler;
    private FrameLayout adContainerView;
    /**
     * 1000 × 60 × 15 = 900000 ms, the fifteen minutes the banner stays away after a click or
     * close.
     */
    private final long hideDuration = 1000L * 60 * 15;
    /**
     * Set in the MobileAds callback once a banner exists, and cleared by stopAd so a later
     * postAdAtExpired can build a new one.
     */
    private boolean isInitialized = false;
    // kept as one instance so that it can be removed from the handler again
    private final Runnable showAdRunnable = this::showAdIfNotInitialized;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored flag is copied into the static SettingActivity.isDarkTheme; when it is true,
        // night mode is forced and AppTheme2 replaces the default theme.
        SettingActivity.isDarkTheme = myPreferences.getInstance().readIsDarkTheme(this);
        if (SettingActivity.isDarkTheme) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            this.setTheme(R.style.AppTheme2);
        }
        handler = new Handler();
    }

    /**
     * Creates the Handler here if onCreate has not yet assigned it.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private void postAdAtExpired() {
        long expire = myPreferences.getInstance().readRemoveAdsExpire(this);
        // The delay is clamped at zero. An expiry 10 s ahead gives 10000 ms, and an expiry already
        // past gives 0, so the banner is built at once.
        long duration = Math.max(0, expire - System.currentTimeMillis());
        getHandler().postDelayed(showAdRunnable, duration);
    }

    private void showAdIfNotInitialized() {
        if (!isInitialized) {
            // Initialization is asynchronous, so the view lookup, the AdView and the flag are all
            // set inside the callback.
            MobileAds.initialize(this,
                    (InitializationStatus initializationStatus) -> {
                        isInitialized = true;
                        // The layout of any subclass must contain a view with the id
                        // ad_view_container, or the next lines fail.
                        adContainerView = findViewById(R.id.ad_view_container);
                        adView = new AdView(this);
                        adView.setAdUnitId(getString(R.string.ad_unit_id));
                        // A banner destroyed by stopAd is replaced, not stacked.
                        adContainerView.removeAllViews();
                        adContainerView.addView(adView);
                        loadBanner();
                    });
        }
    }

    private void stopAd() {
        isInitialized = false;
        // adView is non-null here because stopAd is reached only from the listener of a banner
        // built by showAdIfNotInitialized.
        adView.destroy();
        adView.setVisibility(View.GONE);
        // Stores now + 15 minutes, so the next postAdAtExpired waits that long before building a
        // banner again.
        myPreferences.getInstance().writeRemoveAdsExpire(this, (System.currentTimeMillis() + hideDuration));
    }

    public void onStart() {
        super.onStart();
        // Requires a view with the id write_review; it opens this app's store page through an
        // ACTION_VIEW intent.
        findViewById(R.id.write_review).setOnClickListener((view) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())))
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        postAdAtExpired();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing the same Runnable instance that was posted cancels a pending show, so no banner
        // is built while the activity is paused.
        getHandler().removeCallbacks(showAdRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void loadBanner() {
        // Set explicitly because stopAd leaves the previous banner GONE.
        adView.setVisibility(View.VISIBLE);
        AdListener adListener =
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdClicked() {
                        // A click and a close both end in stopAd, which hides the banner and
                        // starts the fifteen-minute pause.
                        stopAd();
                    }

                    @Override
                    public void onAdClosed() {
                        stopAd();
                    }
                };
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float widthPixels = displayMetrics.widthPixels;
        float heightPixels = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // The width is taken in dp from the shorter screen side. For 1080×2340 px at density 2.75,
        // min(392.7, 850.9) gives 392.
        int adWidth = (int) (Math.min(widthPixels / density, heightPixels / density));
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
