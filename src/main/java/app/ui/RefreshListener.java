package app.ui;

import android.view.View;

/**
 * Close button of the info screen: back to the screen before.
 */
public class RefreshListener implements View.OnClickListener {
    public final ChannelInfoFragment fragment;

    public RefreshListener(ChannelInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // This pops the top back-stack entry, returning to the screen that opened the info screen.
        fragment.getParentFragmentManager().popBackStack();
    }
}
