package fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.cyvara.russia.FullScreenActivity;

/**
 * End of the fade-in of the secondary controls. Set in place of the fade-out listener, so a fade-out that
 * was running no longer hides the view; it stays visible at full alpha.
 */
public class SecondaryControlsShowListener extends AnimatorListenerAdapter {
    public final FullScreenActivity activity;

    public SecondaryControlsShowListener(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Both visibility and alpha are restored, because an interrupted fade-out may have changed
        // either one.
        activity.controlsSecondary.setVisibility(View.VISIBLE);
        activity.controlsSecondary.setAlpha(1f);
    }
}
