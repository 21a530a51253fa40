/*
 * Works the sound board through its views and checks G.mediaPlayer, the control icons and the
 * texts. Every test starts from launch(4). AppTest makes each sound 2000 ms long, so
 * later(SOUND_LENGTH) runs the fake clock to the end of a sound and fires its completion. The
 * child-lock tests open the lock dialog with a long press and type the code on its number buttons.
 */
package ir.lanvavia.entertainment.amoupourang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The sound board, its controls and the child lock. */
public class SoundBoardTest extends AppTest {
    /** Taps slot 5: MediaPlayer.create has prepared the player, and the tap alone starts it. */
    private static ActivityMain playSlot5() {
        ActivityMain activity = launch(4);
        activity.slotImage05.performClick();
        return activity;
    }

    @Test
    public void tappingASlotPlaysItsSound() {
        ActivityMain activity = playSlot5();
        // The player is expected to be created from R.raw.s05, slot 5's sound.
        assertEquals(R.raw.s05, shadowOf(G.mediaPlayer).getSourceResId());
        assertTrue(G.mediaPlayer.isPlaying());
        assertSame(activity.rotateImageAnimation, activity.slotImage05.getAnimation());
        assertEquals(View.VISIBLE, activity.seekBarLayout.getVisibility());
        // SOUND_LENGTH of 2000 ms is shown by formatTime as 0:02.
        assertEquals("0:02", activity.durationText.getText().toString());
    }

    @Test
    public void playButtonStopsThenPlaysTheSelectedSoundAgain() {
        ActivityMain activity = playSlot5();
        // The first press stops the sound and the second plays the same one again, so the selected
        // slot outlives a stop.
        activity.playImage.performClick();
        assertFalse(G.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_pause_on, imageOf(activity.playImage));

        activity.playImage.performClick();
        assertTrue(G.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_pause_off, imageOf(activity.playImage));
        assertEquals(R.raw.s05, shadowOf(G.mediaPlayer).getSourceResId());
        // One second of fake time lets the progress updates run. Progress is then at least 1000,
        // and the time text reads 0:01 or 0:02 plus " / ", depending on where the last update
        // fell.
        later(1000);
        assertTrue(activity.progressSeekBar.getProgress() >= 1000);
        assertTrue(activity.currentTimeText.getText().toString().matches("0:0[12] / "));
    }

    @Test
    public void movingTheProgressBarSeeks() {
        ActivityMain activity = playSlot5();
        // The listener is called directly with fromUser true, as a drag would call it; the seek
        // shows up as pending on the player's shadow.
        shadowOf(activity.progressSeekBar).getOnSeekBarChangeListener()
                .onProgressChanged(activity.progressSeekBar, 1500, true);
        assertEquals(1500, shadowOf(G.mediaPlayer).getPendingSeek());
    }

    @Test
    public void repeatOnePlaysTheEndedSoundAgain() {
        ActivityMain activity = playSlot5();
        activity.repeatImage.performClick();
        assertTrue(activity.repeatCheckBox.isChecked());
        assertEquals(R.drawable.repeat_on, imageOf(activity.repeatImage));

        // Running the clock to the sound's end shows that, with repeat on, the same sound is still
        // playing and looping.
        later(SOUND_LENGTH);
        assertTrue(G.mediaPlayer.isPlaying());
        assertTrue(G.mediaPlayer.isLooping());
        assertEquals(R.raw.s05, shadowOf(G.mediaPlayer).getSourceResId());

        activity.repeatImage.performClick();
        assertFalse(activity.repeatCheckBox.isChecked());
        assertEquals(R.drawable.repeat_off, imageOf(activity.repeatImage));
    }

    @Test
    public void repeatAllPlaysTheThirtySoundsInTurn() {
        ActivityMain activity = launch(4);
        // As on Android: start() after reset() errs, and with no error listener completes.
        shadowOf(G.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.repeatAllImage.performClick();
        // Runs the posted work so the first sound has started before the counter is read.
        idle();
        assertTrue(activity.repeatAllCheckBox.isChecked());
        assertEquals(R.drawable.repeat_all_on, imageOf(activity.repeatAllImage));
        assertEquals("1 / 30", activity.repeatAllText.getText().toString());

        // Each completion moves to the next sound. The text counts from 1 and the bar from 0, so
        // after one sound they show 2 / 30 and 1.
        later(SOUND_LENGTH);
        assertEquals("2 / 30", activity.repeatAllText.getText().toString());
        assertEquals(1, activity.repeatAllSeekBar.getProgress());
        assertTrue(G.mediaPlayer.isPlaying());

        // Moving the bar to 29, the last index, shows 30 / 30. The next completion wraps to 1 / 30
        // rather than stopping.
        shadowOf(activity.repeatAllSeekBar).getOnSeekBarChangeListener()
                .onProgressChanged(activity.repeatAllSeekBar, 29, true);
        assertEquals("30 / 30", activity.repeatAllText.getText().toString());
        later(SOUND_LENGTH);
        assertEquals("1 / 30", activity.repeatAllText.getText().toString());
        assertTrue(G.mediaPlayer.isPlaying());

        // Turning repeat-all off is also expected to stop playback.
        activity.repeatAllImage.performClick();
        assertFalse(activity.repeatAllCheckBox.isChecked());
        assertEquals(R.drawable.repeat_all_off, imageOf(activity.repeatAllImage));
        assertFalse(G.mediaPlayer.isPlaying());
    }

    private static Dialog lock(ActivityMain activity) {
        // The dialog is read as the latest one shown, so it must be taken right after the long
        // press.
        activity.lockImage.performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the keys in the order given; each id must be a view in the dialog.
     */
    private static void keys(Dialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
    }

    @Test
    public void childLockHoldsUntilTheCodeIsTyped() {
        ActivityMain activity = launch(4);
        Dialog dialog = lock(activity);
        assertTrue(activity.screenLocked);
        assertEquals(R.drawable.lock, imageOf(activity.lockImage));
        // While locked, Back on the dialog must not dismiss it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        ((SeekBar) dialog.findViewById(R.id.sbScreen)).setProgress(40);
        // The bar's value of 40 is expected as a window brightness of 0.4, so progress is read as
        // a percentage.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // The keys 1, 5, 5 unlock: the dialog closes and the icon goes back to unlock.
        keys(dialog, R.id.btn1, R.id.btn5, R.id.btn5);
        assertFalse(activity.screenLocked);
        assertEquals(R.drawable.unlock, imageOf(activity.lockImage));
        assertFalse(dialog.isShowing());

        // Once unlocked, a plain click only shows the lock message; locking takes a long press.
        activity.lockImage.performClick();
        assertEquals(activity.getString(R.string.lock_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockCodeRules() {
        ActivityMain activity = launch(4);
        Dialog dialog = lock(activity);
        TextView code = dialog.findViewById(R.id.txtLockResult);
        // The lock holds after the keys 1, 2, 3, and a fourth key leaves the field empty.
        keys(dialog, R.id.btn1, R.id.btn2, R.id.btn3);
        assertTrue(activity.screenLocked);
        keys(dialog, R.id.btn4);
        assertEquals("", code.getText().toString());
        // The keys 1 and 5 alone are short of the code. Tapping the field empties it, and the
        // screen stays locked.
        keys(dialog, R.id.btn1, R.id.btn5);
        code.performClick();
        assertEquals("", code.getText().toString());
        assertTrue(activity.screenLocked);

        // While locked, Back on the activity opens no new dialog, so the latest dialog is still
        // the lock dialog.
        activity.onBackPressed();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void formatTimeShowsHoursOnlyWhenThereAreAny() {
        ActivityMain activity = launch(4);
        // 5000 ms is 0:05 and 135000 ms is 2:15. 4509000 ms is 4509 s, which is 1 h, 15 min and 9
        // s, so hours appear and the seconds are padded to 09.
        assertEquals("0:05", activity.formatTime(5000));
        assertEquals("2:15", activity.formatTime(135000));
        assertEquals("1:15:09", activity.formatTime(4509000));
    }
}
