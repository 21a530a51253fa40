package ir.lanvavia.entertainment.amoupourang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as Android does: Robolectric has made G, then the store id is set and ActivityMain launched. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int SOUND_LENGTH = 2000;

    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_LENGTH, 0));
    }

    /** A store build: statics start as a new process has them. */
    static ActivityMain launch(int marketId) {
        G.marketId = marketId;
        ActivityMain.adEnabled = true;
        G.instance.updateMarketCode();
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
