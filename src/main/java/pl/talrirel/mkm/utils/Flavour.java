/*
 * Reports which city flavour the build is; isFlavour compares its argument with the Koszalin name,
 * so isKoszalin returns true while isSzczecin and isGniezno return false.
 */
package pl.talrirel.mkm.utils;

/**
 * Manage application flavour
 */

public class Flavour {

    private static final String FLAVOUR_GNIEZNO = "gnieznoFlavour";

    private static final String FLAVOUR_KOSZALIN = "koszalinFlavour";

    private static final String FLAVOUR_SZCZECIN = "szczecinFlavour";

    public static boolean isSzczecin() { return isFlavour(FLAVOUR_SZCZECIN); }

    public static boolean isKoszalin() { return isFlavour(FLAVOUR_KOSZALIN); }

    public static boolean isGniezno() { return isFlavour(FLAVOUR_GNIEZNO); }

    // this build is the Koszalin flavour
    private static boolean isFlavour(String flavour) {
        return FLAVOUR_KOSZALIN.equals(flavour);
    }
}
