package app.ui;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens that MainActivity shows in its fragment container.
 */
public class BaseFragment extends Fragment {
}
