/*
 * Sets up process-wide state at startup and routes every store-related action through the static
 * marketId. onCreate fills static fields (context, inflater, screen size, fonts, click animations
 * and the instance itself) that activities read directly, then starts the ads SDK. openStorePage,
 * openDeveloperPage, shareApp and rateApp each switch on marketId to build a view or send intent
 * for the chosen store. They are started from the application context, which is why they add
 * FLAG_ACTIVITY_NEW_TASK. When a required store app is missing, or the network is down for
 * openStorePage, they show a short toast instead.
 */
package ir.lanvavia.entertainment.amoupourang;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class G extends MultiDexApplication {

    /**
     * All of these statics stay null or zero until onCreate runs, so nothing may read them from a
     * static initializer or before the application starts.
     */
    public static Context appContext;
    public static LayoutInflater layoutInflater;
    public static String packageName;
    public static MediaPlayer mediaPlayer;
    public static WindowManager windowManager;
    public Display display;
    public static int screenWidth;
    public static int screenHeight;
    public static G instance;

    public static Typeface boldFont;
    public static Typeface lightFont;
    public static Typeface lalehFont;
    public static Animation clickAnim;
    public static Animation vibrateAnim;
    public static Animation clickAnimFast;

    // Target store: 1 Bazaar, 2 Myket, 3 IranApps, 4 Google Play, 5 Charkhune
    public static int marketId = 4;
    /**
     * Derived from marketId by updateMarketCode, for example 4 gives 501. It goes stale if
     * marketId is changed without calling updateMarketCode again.
     */
    public static int marketCode;



    /**
     * The completion callback is routed to onAdsInitialized, which has no body, so nothing here
     * waits for or reacts to the SDK being ready.
     */
    private void initAds() {
        MobileAds.initialize(this, initializationStatus ->
                onAdsInitialized(initializationStatus));
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        packageName = getPackageName();

        // Runs first in onCreate, so marketCode already matches the compile-time marketId before
        // any activity can read it.
        updateMarketCode();

        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        display = windowManager.getDefaultDisplay();
        // Width and height are read once, in pixels, from the default display at startup, and are
        // not refreshed on rotation or resize.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/iranSansBold.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/iranSansLight.ttf");
        lalehFont = Typeface.createFromAsset(getAssets(), "fonts/laleh_zar.otf");
        clickAnim = AnimationUtils.loadAnimation(appContext, R.anim.click_anim);
        vibrateAnim = AnimationUtils.loadAnimation(appContext, R.anim.vibrate_anim2);
        clickAnimFast = AnimationUtils.loadAnimation(appContext, R.anim.click_anim_fast);
        // Assigned before initAds and before any activity starts, so click handlers can call
        // G.instance methods without a null check.
        instance = this;
        initAds();
    }

    /**
     * Maps each store id to its code. Any id outside 1 to 5 falls to the default of 300, the same
     * value as id 3.
     */
    public void updateMarketCode() {
        switch (marketId) {
            case 1:
                marketCode = 1;
                break;
            case 4:
                marketCode = 501;
                break;
            case 2:
                marketCode = 201;
                break;
            case 3:
                marketCode = 300;
                break;
            case 5:
                marketCode = 100;
                break;
            default:
                marketCode = 300;
                break;
        }
    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
     * installed, so reaching the return means the package exists. The parameter shadows the static
     * packageName field.
     */
    private boolean isAppInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries Wi-Fi, then mobile, then the active network, and returns true at the first one that is
     * connected or still connecting. A network that is only connecting therefore counts as
     * available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            }
        }
    }

    /**
     * The network check comes first. Without a connection no intent is built, and only the
     * connection toast is created, using appContext. Each failing branch stores its toast, and it
     * is shown once at the end.
     */
    public void openStorePage(String packageName, Activity activity) {
        PackageManager packageManager = getPackageManager();
        Toast toastMessage = null;
        if (isNetworkAvailable()) {
            Intent intent = null;
            switch (marketId) {
                case 1:
                    if (isAppInstalled("com.farsitel.bazaar", packageManager)) {
                        try {
                            // Opens the store's web URL with a language query. Any exception is
                            // swallowed, so a failed launch shows nothing to the user.
                            Uri uri = Uri.parse("https://cafebazaar.ir/app/" + packageName + "/?l=fa");
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else {
                        toastMessage = Toast.makeText(G.this, "ابتدا بازار را نصب کنید", Toast.LENGTH_SHORT);
                    }
                    break;

                case 2:
                    if (isAppInstalled("ir.mservices.market", packageManager)) {
                        Uri uri = Uri.parse("https://myket.ir/app/" + packageName);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        toastMessage = Toast.makeText(G.this, "ابتدا مایکت را نصب کنید", Toast.LENGTH_SHORT);
                    }
                    break;

                case 3:
                    // No installed check here. Because setPackage pins the intent to that one
                    // package, a missing app makes startActivity throw ActivityNotFoundException,
                    // which this method does not catch.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("ir.tgbs.android.iranapp");
                    intent.setData(Uri.parse("iranapps://app/" + packageName));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case 5:
                    if (isAppInstalled("net.jhoobin.jhub.charkhune", packageManager)) {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW);
                            // Opens a search for the package name rather than a details page. If
                            // nothing handles the scheme, the exception is only logged.
                            intent.setData(Uri.parse("jhoobin://search?q=" + packageName));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toastMessage = Toast.makeText(G.this, "ابتدا چارخونه را نصب کنید", Toast.LENGTH_SHORT);
                    }
                    break;
                case 4:
                    try {
                        // Uses the market scheme URI without restricting the handler package, so
                        // the system chooses the handler. Launch failures are swallowed.
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        } else
            toastMessage = Toast.makeText(appContext, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT);
        // Successful launches leave toastMessage null, so a toast appears only for a missing store
        // app or a missing connection.
        if (toastMessage != null)
            toastMessage.show();
    }

    /**
     * The web profile URL is opened only when the checked app package is installed. No package is
     * set on the intent, so the system picks the handler.
     */
    public void openInstagramPage() {
        if (isAppInstalled("com.instagram.android", getPackageManager())) {
            Uri uri = Uri.parse("https://instagram.com/sample_account");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else
            Toast.makeText(G.this, "ابتدا اینستاگرام را نصب کنید", Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts only for marketId 1 and 2, and each intent is pinned to that store's package. Every
     * other id falls to default and does nothing, which is why ActivityAboutUs hides its button
     * for ids above 2.
     */
    public void openDeveloperPage() {
        String marketPackageName = "";
        PackageManager packageManager = getPackageManager();
        String message = "";
        Intent intent = null;
        switch (marketId) {
            case 1:
                marketPackageName = "com.farsitel.bazaar";
                if (isAppInstalled(marketPackageName, packageManager)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=sample_developer"));
                    intent.setPackage(marketPackageName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    message = "ابتدا بازار را نصب کنید";
                    Toast.makeText(G.this, message, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                marketPackageName = "ir.mservices.market";
                if (isAppInstalled(marketPackageName, packageManager)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://myket.ir/DeveloperApps.aspx?Packagename=com.farad.entertainment.kids_animal"));
                    intent.setPackage(marketPackageName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    message = "ابتدا مایکت را نصب کنید";
                    Toast.makeText(G.this, message, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the share text plus a newline plus the store-specific link from string resources. For
     * an id outside 1 to 5, msg stays empty and an empty text is shared.
     */
    public void shareApp(Activity activity) {
        String msg = "";
        switch (marketId) {
            case 1:
                msg = getString(R.string.share_text) + "\n" + getString(R.string.share_link_bazaar);
                break;
            case 2:
                msg = getString(R.string.share_text) + "\n" + getString(R.string.share_link_myket);
                break;
            case 3:
                msg = getString(R.string.share_text) + "\n" + getString(R.string.share_link_IA);
                break;
            case 5:
                msg = getString(R.string.share_text) + "\n" + getString(R.string.share_link_char);
                break;
            case 4:
                msg = getString(R.string.share_text) + "\n" + getString(R.string.share_link_GP);
                break;

        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Every hyphen in the combined text becomes a line break, so "a-b" is sent as two lines.
        intent.putExtra(Intent.EXTRA_TEXT, msg.replace('-', '\n'));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser is launched from the given activity and titled with the share string
        // resource.
        activity.startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * Like openStorePage, a missing-store message is collected in message and shown once at the
     * end; it stays empty on every successful path.
     */
    public void rateApp() {
        String message = "";
        PackageManager packageManager = getPackageManager();
        switch (marketId) {

            case 3:
                Intent commentIntent = new Intent(Intent.ACTION_VIEW);
                commentIntent.setPackage("ir.tgbs.android.iranapp");
                // The query asks the store for its comment screen with a five-star preset.
                String link = "iranapps://app/" + packageName + "?a=comment&r=5";
                commentIntent.setData(Uri.parse(link));
                commentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(commentIntent);
                break;

            case 2:
                if (isAppInstalled("ir.mservices.market", packageManager)) {
                    Intent intent = new Intent();
                    String link2 = "myket://comment?id=" + packageName;
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link2));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else
                    message = "ابتدا مایکت را نصب کنید";
                break;
            case 1:
                if (isAppInstalled("com.farsitel.bazaar", packageManager)) {
                    // ACTION_EDIT on the details URI, pinned to the store package, opens that
                    // store's rating screen rather than a plain view.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=" + packageName));
                    intent.setPackage("com.farsitel.bazaar");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    message = "ابتدا بازار را نصب کنید";
                }
                break;
            // The break inside the else leaves the switch just as the outer break does; launch
            // exceptions are swallowed.
            case 5: {
                if (isAppInstalled("net.jhoobin.jhub.charkhune", packageManager)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("jhoobin://comment?q=" + packageName));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    message = "ابتدا چارخونه را نصب کنید";
                    break;
                }
            }
            break;
            case 4:
                // packageName from appContext is the same value stored in the static packageName
                // field.
                Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // Falls back to the web details page when no app handles the market scheme.
                    Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appContext.getPackageName()));
                    startActivity(rateApp);
                }
                break;
            default:
                break;
        }
        if (!message.isEmpty())
            Toast.makeText(G.this, message, Toast.LENGTH_SHORT).show();
    }
}
