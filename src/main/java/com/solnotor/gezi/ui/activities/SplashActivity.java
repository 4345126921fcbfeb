/*
 * Shows a channel logo for 800 ms and then opens either the guide screen or MainActivity. onCreate
 * sets up the layout and resets a persisted time to 0. Each onResume sets the logo and posts a
 * single LaunchTask, whose choice of screen compares the app version code with the stored guide
 * version. The task starts the next screen with custom transitions and finishes the splash, and
 * onDestroy removes any task still pending.
 */
package com.solnotor.gezi.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.activities.guide.GuideActivity;

import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.ChannelHelper;
import unnamed.LoadingBarActivity;
import unnamed.WindowStyler;

/**
 * 启动屏：
 * 显示渠道 logo(过渡)
 * 然后跳转引导页或者直接主页
 */
public class SplashActivity extends LoadingBarActivity {

    private ImageView logoView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private LaunchTask launchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowStyler.apply(getWindow());
        setContentView(R.layout.activity_splash);
        activityLabel = "启动";
        logoView = (ImageView) findViewById(R.id.channel_defined_logo);

        AppPrefs.setPersistentTime(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int iconId = ChannelHelper.getInstance().getChannelIconId();
        // An icon id of 0 means the channel has no logo; the view is made invisible rather than
        // gone, so the layout keeps its space.
        if (0 != iconId) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(iconId);
        } else {
            logoView.setVisibility(View.INVISIBLE);
        }
        int guideVersion = AppPrefs.getGuideVersion();
        // The guide is shown when the app version is newer than the stored guide version, e.g.
        // VERSION_CODE 12 against 11. A task still pending from an earlier resume is dropped first.
        handler.removeCallbacks(launchTask);
        launchTask = new LaunchTask(AppConfig.VERSION_CODE > guideVersion);
        handler.postDelayed(launchTask, 800);
    }

    @Override
    public boolean isLoadingBarAllowed() {
        return false;
    }

    @Override
    public boolean isStatisticsEnabled() {
        return false;
    }


    @Override
    protected void onDestroy() {
        handler.removeCallbacks(launchTask);
        super.onDestroy();
    }

    class LaunchTask implements Runnable {
        private boolean showGuide = false;

        public LaunchTask(boolean showGuide) {
            this.showGuide = showGuide;
        }

        @Override
        public void run() {
            // 跳转
            Intent intent = new Intent();
            if (showGuide) {
                intent.setClass(SplashActivity.this, GuideActivity.class);
            } else {
                intent.setClass(SplashActivity.this, MainActivity.class);
                // Only the direct path to MainActivity asks for the promotion popup; the guide
                // path does not set the flag.
                intent.putExtra("flag_show_popup", true);
            }
            startActivity(intent);
            // overridePendingTransition has to follow startActivity to apply to this transition.
            overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
            finish();
        }
    }
}
