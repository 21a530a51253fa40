/*
 * Checks what launch(4) puts on screen: G's fonts and animation, market code 501, the thirty sound
 * slots and their images, the control icons and the hidden promo. It also checks that a banner
 * that fails to load hides its layout.
 */
package ir.lanvavia.entertainment.amoupourang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

/** The launch and the banner ad. */
public class LaunchTest extends AppTest {
    @Test
    public void launchShowsThirtySlotsAndControls() {
        ActivityMain activity = launch(4);
        assertNotNull(G.boldFont);
        assertNotNull(G.lalehFont);
        assertNotNull(G.vibrateAnim);
        assertEquals(501, G.marketCode);
        // Slot views and drawables are looked up by name, img01 to img30 and p01 to p30, with %02d
        // padding the number to two digits.
        for (int i = 1; i <= 30; i++) {
            String number = String.format("%02d", i);
            ImageView slot = activity.findViewById(activity.getResources().getIdentifier("img" + number, "id", G.packageName));
            assertEquals(activity.getResources().getIdentifier("p" + number, "drawable", G.packageName), imageOf(slot));
        }
        assertEquals(R.drawable.play_pause_on, imageOf(activity.playImage));
        assertEquals(R.drawable.repeat_off, imageOf(activity.repeatImage));
        assertEquals(R.drawable.repeat_all_off, imageOf(activity.repeatAllImage));
        assertEquals(R.drawable.unlock, imageOf(activity.lockImage));
        assertEquals(View.GONE, activity.mainAppLayout.getVisibility());
    }

    @Test
    public void failedBannerHidesAdLayout() {
        ActivityMain activity = launch(4);
        // The banner's failure is delivered by a task posted to the main looper, so the looper
        // must run before the layout is checked.
        idle();
        assertEquals(View.GONE, activity.adLayout.getVisibility());
    }
}
