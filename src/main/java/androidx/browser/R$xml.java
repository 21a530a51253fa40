/*
 * Holds one static integer id for an XML resource.
 */
package androidx.browser;

/**
 * XML resource ids.
 */
public final class R$xml {
    /**
     * Private constructor stops instantiation.
     */
    private R$xml() {
    }

    public static int image_share_filepaths = 2132017154;
}
