package fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.cyvara.russia.FullScreenActivity;

/**
 * End of the fade-in of the play/pause button. Set in place of the fade-out listener, so a fade-out that
 * was running no longer hides the view; it stays visible at full alpha.
 */
public class PlayPauseShowListener extends AnimatorListenerAdapter {
    public final FullScreenActivity activity;

    public PlayPauseShowListener(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Both are reset, because a cut-short fade-out can leave the button hidden or partly
        // transparent.
        activity.playPauseButton.setVisibility(View.VISIBLE);
        activity.playPauseButton.setAlpha(1f);
    }
}
