/*
 * Checks the dialog that Back opens, for each store id: its texts and buttons, the remote ad it
 * fetches and the promo of another app. A test that needs an ad calls serveAds first. That starts
 * a local HTTP server over a temporary folder and points the JVM's HTTP proxy properties at it, so
 * the app's ad request is answered from the folder's ads.json and banner.png. stopServer then
 * tears this down after each test. Every dialog comes from AppTest.exitDialog, which polls the
 * main looper until a new dialog with an exit button shows, because the ad answer arrives on
 * another thread.
 */
package ir.lanvavia.entertainment.amoupourang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The exit dialog, its buttons, the remote ad and the other-app promo. */
public class ExitDialogTest extends AppTest {
    /**
     * Gives each test a fresh folder for ads.json and the banner image, removed when the test
     * ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null in tests that never call serveAds; stopServer checks this to skip teardown.
     */
    private AdServer server;

    /** The ad server stand-in, with this test's ads; the JVM's proxy settings point the app at it. */
    private void serveAds(String ads) throws IOException {
        Path dir = folder.getRoot().toPath();
        // The server answers any path other than the ad service with the file named by the path's
        // last segment, and ad() sets imageAddress to .../banner.png, so the image must sit under
        // that name.
        Files.copy(Paths.get("stubs/adserver/ad.png"), dir.resolve("banner.png"));
        Files.writeString(dir.resolve("ads.json"), ads);
        // Port 0 lets the system pick a free port, which port() reads back for the proxy setting.
        server = new AdServer(0, dir);
        // The app's URLs are left as they are; with these properties set, plain http requests made
        // through HttpURLConnection go to this local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Sets up Picasso's content provider under the authority built from G.packageName, in this
        // test's Robolectric environment.
        Robolectric.setupContentProvider(PicassoProvider.class, G.packageName + ".com.squareup.picasso");
        ActivityMain.adCacheSeconds = 0; // each test serves its own ads: no answer of an earlier test is reused
    }

    /**
     * Builds a one-element JSON array for ads.json. version becomes imageAdVersion, and link is
     * what a tap on the ad is expected to open.
     */
    private static String ad(int version, String link) {
        return "[{\"text\":\"Fruit game\",\"imageAddress\":\"http://ads.example/img/banner.png\",\"link\":\"" + link
                + "\",\"imageAdVersion\":" + version + ",\"bgColor\":\"#112233\",\"textColor\":\"#FFEEDD\"}]";
    }

    @After
    public void stopServer() {
        // Clearing the proxy only when a server ran keeps later tests in the same JVM from sending
        // requests to a closed port.
        if (server != null) {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void backStopsPlaybackAndShowsTheEnglishDialogWithoutAdForGooglePlay() throws Exception {
        // Store id 4 is expected to show English labels and no ad row, so this test needs no
        // server.
        ActivityMain activity = launch(4);
        // Starting a sound first lets the test check that Back stops it.
        activity.slotImage05.performClick();
        assertTrue(G.mediaPlayer.isPlaying());
        Dialog dialog = exitDialog(activity);
        assertFalse(G.mediaPlayer.isPlaying());
        assertEquals("Exit", text(dialog, R.id.btnExit));
        assertEquals("Rate Us", text(dialog, R.id.btnVote));
        assertEquals(View.GONE, dialog.findViewById(R.id.lnrAd).getVisibility());
        assertSame(G.vibrateAnim, dialog.findViewById(R.id.btnVote).getAnimation());
    }

    @Test
    public void dialogButtonsDoTheirActions() throws Exception {
        ActivityMain activity = launch(4);
        // Each button is pressed on a freshly opened dialog. started() takes the next started
        // intent, so each assertion sees the intent of the click just before it.
        exitDialog(activity).findViewById(R.id.btnVote).performClick();
        assertEquals("market://details?id=" + G.packageName, started().getDataString());
        exitDialog(activity).findViewById(R.id.btnAboutUs).performClick();
        assertEquals(ActivityAboutUs.class.getName(), started().getComponent().getClassName());
        exitDialog(activity).findViewById(R.id.btnInstagram).performClick();
        // The app this button opens is not installed, so a toast is expected instead of an intent.
        assertEquals("ابتدا اینستاگرام را نصب کنید", ShadowToast.getTextOfLatestToast());
        exitDialog(activity).findViewById(R.id.btnShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        Dialog dialog = exitDialog(activity);
        // Exit comes last for this activity because it finishes the activity.
        dialog.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());

        // A second launch, with store id 1, checks the direct-contact button once that store's
        // package is installed.
        ActivityMain bazaarBuild = launch(1);
        install("com.farsitel.bazaar");
        exitDialog(bazaarBuild).findViewById(R.id.btnDirectContact).performClick();
        assertEquals("bazaar://collection?slug=by_author&aid=sample_developer", started().getDataString());
    }

    @Test
    public void remoteAdShowsInTheDialogAndOpensItsLink() throws Exception {
        // The server and proxy are set up before launch, so any request the activity makes finds
        // them.
        serveAds(ad(3, "https://fruit.example/game"));
        ActivityMain activity = launch(2);
        Dialog dialog = exitDialog(activity);
        // Store id 2 is expected to show Persian labels and, unlike id 4, the ad row.
        assertEquals("خروج", text(dialog, R.id.btnExit));
        TextView adText = dialog.findViewById(R.id.txtAd);
        assertEquals("Fruit game", adText.getText().toString());
        // The #FFEEDD from ad() is read back as the opaque ARGB value 0xFFFFEEDD; the #112233
        // background likewise becomes 0xFF112233.
        assertEquals(0xFFFFEEDD, adText.getCurrentTextColor());
        assertEquals(0xFF112233, ((ColorDrawable) dialog.findViewById(R.id.lnrAd).getBackground()).getColor());
        ImageView adImage = dialog.findViewById(R.id.imgAd);
        // Each round moves the fake clock 50 ms and sleeps 20 ms of real time, so the image load
        // on Picasso's threads and its delivery on the main looper can both advance. The 500
        // rounds cap the real wait at about 10 seconds.
        for (int i = 0; i < 500 && adImage.getDrawable() == null; i++) {
            later(50); // Picasso batches its results on the fake clock
            Thread.sleep(20);
        }
        assertNotNull(adImage.getDrawable());

        // The whole ad row is expected to be clickable and to open the link from ads.json.
        dialog.findViewById(R.id.lnrAd).performClick();
        assertEquals("https://fruit.example/game", started().getDataString());
    }

    @Test
    public void newAdImageVersionIsSavedPerStoreCode() throws Exception {
        serveAds(ad(7, "https://fruit.example/game"));
        ActivityMain activity = launch(2);
        // Store id 2 gives market code 201 (see marketCodeFollowsTheStoreId), so the version is
        // expected under that key. It is the default 0 before the dialog.
        assertEquals(0, activity.getAdImageVersion(201));
        exitDialog(activity);
        // Moves the fake clock 100 ms so that work the ad answer posted to the main looper
        // finishes before the version is read.
        later(100);
        assertEquals(7, activity.getAdImageVersion(201));
        // 501 is store id 4's code. Its version staying 0 shows that versions are kept per code.
        assertEquals(0, activity.getAdImageVersion(501));
    }

    @Test
    public void packageAdOpensTheStorePageOrSaysTheStoreIsMissing() throws Exception {
        // A link with the package_name: prefix names an app. The expected URL is store 2's page
        // for the package after that prefix.
        serveAds(ad(1, "package_name:com.fruit.game"));
        ActivityMain activity = launch(2);
        // The text is tapped before the store app is installed and the row after, so both taps are
        // expected to open the ad.
        exitDialog(activity).findViewById(R.id.txtAd).performClick();
        assertEquals("ابتدا مایکت را نصب کنید", ShadowToast.getTextOfLatestToast());
        install("ir.mservices.market");
        exitDialog(activity).findViewById(R.id.lnrAd).performClick();
        assertEquals("https://myket.ir/app/com.fruit.game", started().getDataString());
    }

    @Test
    public void failedAdRequestOpensTheDialogWithoutAd() throws Exception {
        serveAds("");
        // With ads.json gone, the server answers 404 with no body. The request fails, yet the
        // dialog must still open, without the ad row.
        Files.delete(folder.getRoot().toPath().resolve("ads.json"));
        Dialog dialog = exitDialog(launch(2));
        assertEquals("خروج", text(dialog, R.id.btnExit));
        assertEquals(View.GONE, dialog.findViewById(R.id.lnrAd).getVisibility());
    }

    @Test
    public void promoOpensTheOtherAppInTheStore() {
        // Store id 2 shows the promo row that store id 4 hides (see LaunchTest).
        ActivityMain activity = launch(2);
        assertEquals(View.VISIBLE, activity.mainAppLayout.getVisibility());
        assertEquals("آقای قوقولی | حیوانات", activity.mainAppText.getText().toString());
        assertEquals(R.drawable.logo_main, imageOf(activity.mainAppImage));
        // The promo opens the other app's page in store 2's app, which needs that package
        // installed.
        install("ir.mservices.market");
        activity.mainAppLayout.performClick();
        assertEquals("https://myket.ir/app/com.farad.entertainment.kids_animal", started().getDataString());
    }
}
