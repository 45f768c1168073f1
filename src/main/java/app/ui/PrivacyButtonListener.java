package app.ui;

import android.view.View;

/**
 * Close button of the privacy screen: back to the screen before.
 */
public class PrivacyButtonListener implements View.OnClickListener {
    public final PrivacyFragment fragment;

    public PrivacyButtonListener(PrivacyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // This pops the top back-stack entry. Screens opened with addToBackStack return to the one
        // beneath.
        fragment.getParentFragmentManager().popBackStack();
    }
}
