package fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.cyvara.russia.FullScreenActivity;

/**
 * End of the fade-in of the bottom bar. Set in place of the fade-out listener, so a fade-out that
 * was running no longer hides the view; it stays visible at full alpha.
 */
public class BottomBarShowListener extends AnimatorListenerAdapter {
    public final FullScreenActivity activity;

    public BottomBarShowListener(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Both visibility and alpha are set, because an interrupted fade may have left either of
        // them changed.
        activity.bottomBar.setVisibility(View.VISIBLE);
        activity.bottomBar.setAlpha(1f);
    }
}
