/*
 * Stand-in for the ad SDK, which is not served here: the banner's listener. e(h_2) is a failed
 * load; the other events never come from the stand-in.
 */
package e2;

public abstract class c_2 {
    public void d() {
    }

    public void B() {
    }

    public void e(h_2 error) {
    }

    public void h() {
    }

    public void o() {
    }
}
