/*
 * Plays a splash animation and then hands over to HomeActivity. setupView starts a two-second fade
 * on the name text and a one-second scale on the icon; only the fade reports to this listener, so
 * its end starts HomeActivity and finishes the launcher. initData initialises the data and widget
 * modules with the application.
 */
package com.zensatec.device.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import c.a.a.b_2;
import c.a.a.i;

import com.zensatec.device.R;
import com.zensatec.device.common.BaseActivity;
import com.zensatec.widgets.WidgetConfig;

import lib.common.data.DataModule;

public class LauncherActivity extends BaseActivity implements Animation.AnimationListener {


    protected View mImageView;
    protected View mIconView;
    protected View mTextView;

    private void startAnimations() {
        // Fades from 0.1 to full opacity over 2000 ms; as the longer animation, it decides when
        // the launcher closes.
        AlphaAnimation textAnim = new AlphaAnimation(0.1f, 1f);
        textAnim.setDuration(2000);
        textAnim.setAnimationListener(this);
        mTextView.startAnimation(textAnim);

        // Grows from nothing to full size around the icon's centre over 1000 ms.
        ScaleAnimation iconAnim =
                new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        iconAnim.setDuration(1000);
        mIconView.startAnimation(iconAnim);
    }

    @Override
    protected void initTitle() {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        startActivity(HomeActivity.class);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    protected void setupView() {
        startAnimations();
        i statusBar = getStatusBar();
        statusBar.a(true);
        statusBar.a(b_2.FLAG_HIDE_STATUS_BAR);
        statusBar.j();
        statusBar.g();
    }

    @Override
    protected void initData() {
        DataModule.init(getApplication());
        WidgetConfig.init(getApplication());
    }

    /**
     * Back is ignored, so the splash cannot be left before its fade ends.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
