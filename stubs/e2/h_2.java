/*
 * Stand-in for the ad SDK, which is not served here: why an ad failed to load.
 */
package e2;

public class h_2 {
    public final String message;

    public h_2(String message) {
        this.message = message;
    }
}
