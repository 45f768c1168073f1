/*
 * When its view is clicked, dismisses the dialog it was built with; the MainActivity it also
 * receives is kept in a field.
 */
package app.fullscreen;

import android.app.Dialog;
import android.view.View;

import com.cyvara.russia.MainActivity;

/**
 * Button of the welcome dialog: closes it.
 */
public class WelcomeOkListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public WelcomeOkListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only dismisses, the same action as the cancel button's listener.
        dialog.dismiss();
    }
}
