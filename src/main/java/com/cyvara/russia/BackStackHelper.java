package com.cyvara.russia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * The app's fragment navigation: screens open on top of the station list in MainActivity's
 * fragment container, and back pops the top one.
 */
public class BackStackHelper {
    public static FragmentActivity activity;

    public static void open(FragmentActivity activity, Fragment fragment, String tag, boolean addToBackStack) {
        // This is remembered for handleBack, which then pops on the last activity that opened a
        // screen.
        BackStackHelper.activity = activity;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // add, not replace, keeps the list underneath, so popping shows it again without
        // recreating it.
        transaction.add(R.id.fragmentContainerView, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public static void handleBack() {
        // This does nothing until open has been called at least once.
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
