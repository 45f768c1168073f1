package app.model;

/**
 * Station categories. ChannelRepository.getChannelsByCategory switches on the ordinal, so the
 * order of the first five must stay as it is.
 */
public enum Category {
    ALL,
    PRIMARY,
    SECONDARY,
    FAVOURITES,
    OTHERS,
    /**
     * ADS marks ad rows. InterstitialProceedListener opens their webLink instead of the player.
     */
    ADS
}
