package app.ui;

import app.callbacks.ProgramCallback;

/**
 * Carries the info screen and its fallback values into the programme-guide request. A served
 * guide is shown by ProgramInfoListener; on a failure the info screen falls back to its local
 * title list.
 */
public class PlayerFragment implements ProgramCallback {
    public final ChannelInfoFragment fragment;
    public final int channelIndex;
    public final int defaultIndex;
    public final String categoryName;

    public PlayerFragment(ChannelInfoFragment fragment, int channelIndex, int defaultIndex, String categoryName) {
        this.fragment = fragment;
        this.channelIndex = channelIndex;
        this.defaultIndex = defaultIndex;
        this.categoryName = categoryName;
    }

    @Override
    public void onError(String message) {
        // This falls back using the indices and category captured when the request was made.
        fragment.updateProgramTitle(channelIndex, defaultIndex, categoryName);
    }
}
