package app.review;

import android.app.Activity;

import app.channels.AppRater;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * Answer of the review-flow request: a granted request launches the review on the rater's
 * screen; a failed one (no Play Store) is left alone.
 */
public class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final AppRater appRater;
    public final ReviewManager reviewManager;

    public ReviewCompleteListener(AppRater appRater, ReviewManager reviewManager) {
        this.appRater = appRater;
        this.reviewManager = reviewManager;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // getResult is reached only after a successful task. The cast throws
            // ClassCastException unless the rater holds an Activity.
            reviewManager.launchReviewFlow((Activity) appRater.context, task.getResult());
        }
    }
}
