package util;

/**
 * The ad type is stored as the ordinal of the ad provider (0 IronSource, 1 Facebook, 2 IronSource
 * banner only), as SplashActivity writes it.
 */
public class EnumOrdinals {
    public static int ordinal(int adType) {
        // This is the identity: the stored int already is the ordinal, so nothing is converted.
        return adType;
    }
}
