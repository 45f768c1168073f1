package app.ui;

import android.view.View;

/**
 * Close button of the feedback screen: back to the screen before.
 */
public class SendButtonListener implements View.OnClickListener {
    public final FeedbackFragment fragment;

    public SendButtonListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // This pops the top back-stack entry, returning to the station list.
        fragment.getParentFragmentManager().popBackStack();
    }
}
