/*
 * Full-screen transparent dialog that animates a WaveLoadingView while shown. Each show that makes
 * the dialog visible cancels any earlier animator set and starts a new one chosen by style. Style
 * 1 moves only the wave sideways; any other value also cycles the water level and the amplitude.
 * dismiss ends the animators, and setProgress sets the water level and amplitude directly.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.WaveLoadingView;

import java.util.ArrayList;
import java.util.List;

public class LoadingDialog extends Dialog {

    private WaveLoadingView waveView;
    private AnimatorSet animatorSet;

    /**
     * Read only in show, so setStyle takes effect on the next show.
     */
    private int style = 0;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Transparent);
    }

    @Override
    public void show() {
        if (!isShowing()) {
            // super.show runs onCreate on first display, so waveView exists before the animators
            // below target it.
            super.show();

            if (animatorSet != null) {
                try {
                    animatorSet.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (style == 1) {
                animatorSet = createSimpleAnimatorSet();
            } else {
                animatorSet = createWaveAnimatorSet();
            }
            animatorSet.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        waveView = (WaveLoadingView) findViewById(R.id.loading_bar);
        Window window = getWindow();
        if (window != null) {
            // Makes the window fill the screen by editing its attributes object directly.
            window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
            WindowStyler.apply(window);
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setProgress(float ratio) {
        // Clamps to 0..1, so e.g. 1.4 becomes 1 and -0.2 becomes 0.
        if (ratio < 0) {
            ratio = 0;
        } else if (ratio > 1) {
            ratio = 1;
        }
        if (waveView != null) {
            waveView.setWaterLevelRatio(ratio);
            // The amplitude peaks at the midpoint and falls to zero at both ends: 0.2 and 0.8 both
            // give 0.01, and 0.5 gives 0.025.
            if (ratio <= 0.5) {
                waveView.setAmplitudeRatio(0.05f * ratio);
            } else {
                waveView.setAmplitudeRatio(0.05f * (1 - ratio));
            }
        }
    }

    private AnimatorSet createWaveAnimatorSet() {
        List<Animator> animatorList = new ArrayList<>();
        // The property names must match float setters on WaveLoadingView, which ObjectAnimator
        // calls by reflection.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0, 1);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waveShiftAnim);

        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0, 1);
        waterLevelAnim.setRepeatCount(ValueAnimator.INFINITE);
        // Fills from empty to full over 4 s, slowing near the top, then restarts from empty.
        waterLevelAnim.setDuration(4000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animatorList.add(waterLevelAnim);

        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.0001f, 0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        // Swings between almost flat and 0.05 and back, each way taking 2 s.
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(2000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(amplitudeAnim);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        return animatorSet;
    }

    private AnimatorSet createSimpleAnimatorSet() {
        List<Animator> animatorList = new ArrayList<>();
        // Only the sideways shift animates here, so the level and amplitude stay as setProgress
        // left them.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0, 1);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waveShiftAnim);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        return animatorSet;
    }
}
