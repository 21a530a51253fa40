/*
 * Stand-in for the ad SDK, which is not served here: a banner size; i is the standard banner.
 */
package e2;

public class e_2 {
    public static final e_2 i = new e_2();
}
