package app.callbacks;

/**
 * Callback of ChannelRepository.getChannelEPGs. A served guide is written to the views by
 * ProgramInfoListener; a failed request is answered here.
 */
public interface ProgramCallback {
    /**
     * PlayerFragment answers this by falling back to the info screen's local title list.
     */
    void onError(String message);
}
