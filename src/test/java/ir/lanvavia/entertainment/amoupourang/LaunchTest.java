package ir.lanvavia.entertainment.amoupourang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 1 (launch) and job 13 (banner ad): Robolectric starts G, then ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void launchShowsThirtySlotsAndControls() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNotNull(G.boldFont);
        assertNotNull(G.lalehFont);
        assertNotNull(G.vibrateAnim);
        assertEquals(501, G.marketCode);
        for (int i = 1; i <= 30; i++) {
            String name = String.format("%02d", i);
            ImageView slot = activity.findViewById(activity.getResources().getIdentifier("img" + name, "id", G.packageName));
            assertEquals(activity.getResources().getIdentifier("p" + name, "drawable", G.packageName),
                    shadowOf(slot.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.GONE, activity.mainAppLayout.getVisibility());
    }

    @Test
    public void failedBannerHidesAdLayout() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.adLayout.getVisibility());
    }
}
