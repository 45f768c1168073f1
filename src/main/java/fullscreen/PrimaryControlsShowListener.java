package fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.cyvara.russia.FullScreenActivity;

/**
 * End of the fade-in of the primary controls. Set in place of the fade-out listener, so a fade-out that
 * was running no longer hides the view; it stays visible at full alpha.
 */
public class PrimaryControlsShowListener extends AnimatorListenerAdapter {
    public final FullScreenActivity activity;

    public PrimaryControlsShowListener(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Both are reset, because a fade-out that was cut short can leave the controls hidden or
        // faded.
        activity.controlsPrimary.setVisibility(View.VISIBLE);
        activity.controlsPrimary.setAlpha(1f);
    }
}
