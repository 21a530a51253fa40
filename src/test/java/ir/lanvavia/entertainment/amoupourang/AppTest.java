package ir.lanvavia.entertainment.amoupourang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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

    /** Presses Back and waits for the exit dialog, which may wait for the ad server's answer. */
    static Dialog exitDialog(ActivityMain activity) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        for (int i = 0; i < 500; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != before && dialog.findViewById(R.id.btnExit) != null) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no exit dialog");
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(G.appContext.getPackageManager()).installPackage(info);
    }

    static Intent started() {
        return shadowOf(G.instance).getNextStartedActivity();
    }

    static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
