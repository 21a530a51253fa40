/*
 * Checks the About screen and G's store actions for store ids 1 to 5, judged by the intents the
 * app starts and the toasts it shows. about() reaches the About screen as a user does, through the
 * exit dialog's About button, and builds a Robolectric activity from the started intent. install
 * makes a store app present. started() takes each launched intent in turn, so each check reads the
 * intent of the call just before it.
 */
package ir.lanvavia.entertainment.amoupourang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The About screen and G's store calls per store id. */
public class StoreTest extends AppTest {
    private static ActivityAboutUs about(int marketId) throws Exception {
        // The order matters: the About activity is built from the intent that the button click
        // starts.
        exitDialog(launch(marketId)).findViewById(R.id.btnAboutUs).performClick();
        return Robolectric.buildActivity(ActivityAboutUs.class, started()).setup().get();
    }

    private static String sharedText() {
        Intent chooser = started();
        // Sharing starts a chooser, and the message sits inside the chooser's EXTRA_INTENT as
        // EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aboutScreenShowsItsTextsAndActions() throws Exception {
        ActivityAboutUs activity = about(1);
        assertFalse(activity.headerText.getText().toString().isEmpty());
        assertFalse(activity.explainText.getText().toString().isEmpty());
        assertFalse(activity.privacyText.getText().toString().isEmpty());
        activity.privacyText.performClick();
        assertEquals("https://app-privacy.example/p/privacy-policy.html", started().getDataString());
        activity.shareImage.performClick();
        // Store id 1's share text is expected to carry that store's app link.
        assertTrue(sharedText().contains("https://cafebazaar.ir/app/"));
        // The other-products button opens the developer collection only once store 1's app is
        // installed.
        install("com.farsitel.bazaar");
        activity.otherProductButton.performClick();
        assertEquals("bazaar://collection?slug=by_author&aid=sample_developer", started().getDataString());
    }

    @Test
    public void aboutScreenShowsTheButtonsThatTheStoreHas() throws Exception {
        // Each row holds a store id, then the expected visibility of the other-products button and
        // of share. Ids 3 and 5 hide share as INVISIBLE, so it keeps its space, while the button
        // is GONE for ids 3 to 5.
        int[][] expected = {{1, View.VISIBLE, View.VISIBLE}, {2, View.VISIBLE, View.VISIBLE},
                {3, View.GONE, View.INVISIBLE}, {4, View.GONE, View.VISIBLE}, {5, View.GONE, View.INVISIBLE}};
        for (int[] row : expected) {
            ActivityAboutUs activity = about(row[0]);
            assertEquals(row[1], activity.otherProductButton.getVisibility());
            assertEquals(row[2], activity.shareImage.getVisibility());
        }
    }

    @Test
    public void storeCallsSendEachStoresIntents() {
        ActivityMain activity = launch(4);
        // With all these apps installed, no call here should fall back to a toast, which the final
        // assertNull checks.
        for (String store : new String[]{"com.farsitel.bazaar", "ir.mservices.market", "net.jhoobin.jhub.charkhune", "com.instagram.android"}) {
            install(store);
        }
        // One row per store id, 1 to 5: the store page for package p.q, the prefix of the rating
        // link, and the developer page, which is null where no intent is expected.
        String[][] expected = {
                {"https://cafebazaar.ir/app/p.q/?l=fa", "bazaar://details?id=", "bazaar://collection?slug=by_author&aid=sample_developer"},
                {"https://myket.ir/app/p.q", "myket://comment?id=", "http://myket.ir/DeveloperApps.aspx?Packagename=com.farad.entertainment.kids_animal"},
                {"iranapps://app/p.q", "iranapps://app/" + G.packageName + "?a=comment&r=5", null},
                {"market://details?id=p.q", "market://details?id=", null},
                {"jhoobin://search?q=p.q", "jhoobin://comment?q=", null}};
        for (int id = 1; id <= 5; id++) {
            // The store id is changed between calls without a new launch.
            G.marketId = id;
            G.instance.openStorePage("p.q", activity);
            assertEquals(expected[id - 1][0], started().getDataString());
            G.instance.rateApp();
            // Only the prefix of the rating link is compared.
            assertTrue(started().getDataString().startsWith(expected[id - 1][1]));
            G.instance.openDeveloperPage();
            Intent developerPage = started();
            // For ids 3 to 5 openDeveloperPage starts nothing, so started() gives null, which
            // matches the null cells.
            assertEquals(expected[id - 1][2], developerPage == null ? null : developerPage.getDataString());
            G.instance.openInstagramPage();
            assertEquals("https://instagram.com/sample_account", started().getDataString());
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void marketCodeFollowsTheStoreId() {
        // Expected codes for ids 0 to 6: id 1 gives 1, 2 gives 201, 4 gives 501 and 5 gives 100,
        // while ids 0, 3 and 6 all give 300.
        int[] codes = {300, 1, 201, 300, 501, 100, 300};
        for (int id = 0; id <= 6; id++) {
            G.marketId = id;
            G.instance.updateMarketCode();
            assertEquals(codes[id], G.marketCode);
        }
    }

    @Test
    public void shareMessageIsTheTextAndTheStoreLinkWithDashesAsLineBreaks() {
        ActivityMain activity = launch(4);
        G.instance.shareApp(activity);
        // The expected message is the share text and store 4's link joined by a newline, with
        // every dash then turned into a newline. The contains check makes sure a dash is actually
        // replaced.
        String text = activity.getString(R.string.share_text) + "\n" + activity.getString(R.string.share_link_GP);
        assertTrue(text.contains("-"));
        assertEquals(text.replace('-', '\n'), sharedText());
        // Store id 6 has no share message, so the shared text is expected to be empty.
        G.marketId = 6;
        G.instance.shareApp(activity);
        assertEquals("", sharedText());
    }

    @Test
    public void missingStoreAppsAndNoConnectionShowToasts() {
        // With no store apps installed, each call is expected to show that store's install toast
        // instead of starting an intent.
        ActivityMain activity = launch(2);
        G.instance.openStorePage("p.q", activity);
        assertEquals("ابتدا مایکت را نصب کنید", ShadowToast.getTextOfLatestToast());
        G.marketId = 1;
        G.instance.rateApp();
        assertEquals("ابتدا بازار را نصب کنید", ShadowToast.getTextOfLatestToast());
        G.marketId = 5;
        G.instance.openStorePage("p.q", activity);
        assertEquals("ابتدا چارخونه را نصب کنید", ShadowToast.getTextOfLatestToast());

        install("net.jhoobin.jhub.charkhune");
        // With the store app present, clearing the networks and the active network info makes the
        // call show the connection toast and start nothing.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) G.appContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.clearAllNetworks();
        network.setActiveNetworkInfo(null);
        G.instance.openStorePage("p.q", activity);
        assertEquals("خطا در اتصال به اینترنت", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }
}
