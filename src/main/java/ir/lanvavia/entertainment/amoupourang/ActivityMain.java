/*
 * Runs a sound board of 30 tracks. Each slot image plays its own raw audio resource through the
 * single shared player G.mediaPlayer, and the play paths reset, replace or reuse that one object.
 * A slot click or the play button builds a fresh player with MediaPlayer.create and hands it to
 * setupPlayerListeners, which starts it and drives the progress bar. Repeat-all mode instead keeps
 * one player object and chains tracks from its completion listener through playCurrentTrack. A
 * back press stops playback and, unless the screen is locked, opens an exit dialog whose optional
 * ad comes either from a remote JSON reply or from static fields. A keypad dialog locks the screen
 * until the unlock code is typed, and a banner ad loads once the ads SDK finishes initializing.
 */
package ir.lanvavia.entertainment.amoupourang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All UI state lives in fields bound once by bindViews, and the methods touch those fields
 * directly, so bindViews must run before any other method here.
 */
public class ActivityMain extends Activity {
    private AdView adView;
    /**
     * Banner container; AdListener hides it when a load fails, which is why it is reachable from
     * that class.
     */
    LinearLayout adLayout;

    /**
     * When false, onBackPressed skips the network fetch and passes the static adText, adLink and
     * adImageUrl to the exit dialog. onCreate forces it false for market 4.
     */
    public static boolean adEnabled = true;
    /**
     * imageAdVersion is overwritten by each remote reply and compared with the version saved per
     * market code to decide whether to bypass Picasso's caches. adCacheSeconds, 604800 s or seven
     * days, is handed to the ad request.
     */
    public static int imageAdVersion, adCacheSeconds = 604800;
    public static String adText = "", adLink = "", adImageUrl = "", adBgColor, adTextColor;
    /**
     * Set in onCreate; the exit-dialog and ad callbacks reach the activity through getInstance, so
     * it is null until the first onCreate.
     */
    private static ActivityMain instance;

    public int playMode = 1;
    public ImageView slotImage01,
            slotImage02,
            slotImage03,
            slotImage04,
            slotImage05,
            slotImage06,
            slotImage07,
            slotImage08,
            slotImage09,
            slotImage10,
            slotImage11,
            slotImage12,
            slotImage13,
            slotImage14,
            slotImage15,
            slotImage16,
            slotImage17,
            slotImage18,
            slotImage19,
            slotImage20,
            slotImage21,
            slotImage22,
            slotImage23,
            slotImage24,
            slotImage25,
            slotImage26,
            slotImage27,
            slotImage28,
            slotImage29,
            slotImage30, lockImage,
            mainAppImage, playImage, repeatImage, repeatAllImage;

    public TextView currentTimeText, durationText, repeatAllText, mainAppText;
    public CheckBox repeatCheckBox, repeatAllCheckBox;
    public SeekBar progressSeekBar;
    public SeekBar repeatAllSeekBar;
    public LinearLayout primaryLayout, mainAppLayout, seekBarLayout, repeatAllSeekLayout, primaryLayoutTop, musicImageLayout;
    Animation clickAnimation, bigExpandAnimation, rotateAnimation, rotateImageAnimation;

    /**
     * repeatOneOn and repeatAllOn mirror the two check boxes and are written only by
     * updateRepeatOneIcon and updateRepeatAllIcon. screenLocked is set by a long press on the lock
     * icon and cleared only by a correct unlock code.
     */
    public boolean repeatOneOn, repeatAllOn, screenLocked;
    public SharedPreferences prefs;
    /**
     * lastTrackIndex is the last valid index of trackResIds (30 entries, 0 to 29).
     * currentTrackIndex starts at -1 so the first repeat-all completion increments it to 0, the
     * first track.
     */
    int lastTrackIndex = 29, currentTrackIndex = -1;
    /**
     * Same resources as the s01 to s30 names that the slot handlers resolve with getIdentifier;
     * repeat-all mode indexes this array instead.
     */
    int[] trackResIds = {R.raw.s01, R.raw.s02, R.raw.s03, R.raw.s04, R.raw.s05, R.raw.s06, R.raw.s07, R.raw.s08, R.raw.s09, R.raw.s10,
            R.raw.s11, R.raw.s12, R.raw.s13, R.raw.s14, R.raw.s15, R.raw.s16, R.raw.s17, R.raw.s18, R.raw.s19, R.raw.s20,
            R.raw.s21, R.raw.s22, R.raw.s23, R.raw.s24, R.raw.s25, R.raw.s26, R.raw.s27, R.raw.s28, R.raw.s29, R.raw.s30
    };

    int startTrack = 1;
    //Ad elements
    public static String remoteAdText, remoteAdImageUrl, remoteAdLink;

    /**
     * Returns the instance stored in onCreate, for callbacks that hold no reference to the
     * activity.
     */
    static ActivityMain getInstance() {
        return instance;
    }


    /**
     * Runs as the MobileAds.initialize callback, so the banner request is made only after the SDK
     * reports initialization. The view that actually loads is the one found in the layout under
     * R.id.adView, and AdListener hides adLayout if loading fails.
     */
    private void setupAds(InitializationStatus initializationStatus) {
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(this));
    }


    /**
     * Looks up every view used elsewhere; the other methods assume these fields are non-null, so
     * this must run right after setContentView.
     */
    public void bindViews() {

        slotImage01 = findViewById(R.id.img01);
        slotImage02 = findViewById(R.id.img02);
        slotImage03 = findViewById(R.id.img03);
        slotImage04 = findViewById(R.id.img04);
        slotImage05 = findViewById(R.id.img05);
        slotImage06 = findViewById(R.id.img06);
        slotImage07 = findViewById(R.id.img07);
        slotImage08 = findViewById(R.id.img08);
        slotImage09 = findViewById(R.id.img09);
        slotImage10 = findViewById(R.id.img10);
        slotImage11 = findViewById(R.id.img11);
        slotImage12 = findViewById(R.id.img12);
        slotImage13 = findViewById(R.id.img13);
        slotImage14 = findViewById(R.id.img14);
        slotImage15 = findViewById(R.id.img15);
        slotImage16 = findViewById(R.id.img16);
        slotImage17 = findViewById(R.id.img17);
        slotImage18 = findViewById(R.id.img18);
        slotImage19 = findViewById(R.id.img19);
        slotImage20 = findViewById(R.id.img20);
        slotImage21 = findViewById(R.id.img21);
        slotImage22 = findViewById(R.id.img22);
        slotImage23 = findViewById(R.id.img23);
        slotImage24 = findViewById(R.id.img24);
        slotImage25 = findViewById(R.id.img25);
        slotImage26 = findViewById(R.id.img26);
        slotImage27 = findViewById(R.id.img27);
        slotImage28 = findViewById(R.id.img28);
        slotImage29 = findViewById(R.id.img29);
        slotImage30 = findViewById(R.id.img30); //******** Slot Images

        adLayout = findViewById(R.id.lnrAdmob);
        lockImage = findViewById(R.id.imgLock);
        mainAppImage = findViewById(R.id.imgMainApp);
        playImage = findViewById(R.id.imgPlay);
        repeatImage = findViewById(R.id.imgRepeat);
        repeatAllImage = findViewById(R.id.imgRepeatAll);
        currentTimeText = findViewById(R.id.txtCurrentTime);
        durationText = findViewById(R.id.txtTimeDuration);
        repeatAllText = findViewById(R.id.txtRepeatAll);
        repeatCheckBox = findViewById(R.id.chkRepeat);
        repeatAllCheckBox = findViewById(R.id.chkRepeatAll);
        primaryLayout = findViewById(R.id.lnrPrimary);
        mainAppLayout = findViewById(R.id.lnrMainApp);
        seekBarLayout = findViewById(R.id.lnrSb);
        repeatAllSeekLayout = findViewById(R.id.lnrSbRepeatAll);
        primaryLayoutTop = findViewById(R.id.lnrTop);
        musicImageLayout = findViewById(R.id.lnrImgMusic);
        mainAppText = findViewById(R.id.txtMainApp);

        //******** Layouts
        progressSeekBar = findViewById(R.id.sb);
        repeatAllSeekBar = findViewById(R.id.sbRepeatAll);
        //******** Seek bars
    }

    // updates the image for single play mode
    public void updateRepeatOneIcon() {
        // Reads the check box rather than a parameter, so it works both from the change listener
        // and from direct calls. The drawable is found by name at run time.
        if (repeatCheckBox.isChecked()) {
            repeatOneOn = true;
            repeatImage.setImageResource(getResources().getIdentifier("repeat_on", "drawable", G.appContext.getPackageName()));
        } else if (!repeatCheckBox.isChecked()) {
            repeatOneOn = false;
            repeatImage.setImageResource(getResources().getIdentifier("repeat_off", "drawable", G.appContext.getPackageName()));
        }
    }

    public void updateRepeatAllIcon() {
        // Checking starts the chain: playNextInRepeatAll installs the completion listener that
        // advances tracks and starts the current player, and the repeat-all bar replaces the
        // single-track seek bar.
        if (repeatAllCheckBox.isChecked()) {
            repeatAllSeekLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.GONE);
            repeatAllOn = true;
            playNextInRepeatAll();
            repeatAllImage.setImageResource(getResources().getIdentifier("repeat_all_on", "drawable", G.appContext.getPackageName()));
        } else if (!repeatAllCheckBox.isChecked()) {
            // Unchecking stops everything through stopPlayback. Its own setChecked(false) on this
            // box fires no listener because the box is already unchecked, so this does not
            // recurse.
            repeatAllSeekLayout.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.VISIBLE);
            stopPlayback();
            repeatAllOn = false;
            repeatAllImage.setImageResource(getResources().getIdentifier("repeat_all_off", "drawable", G.appContext.getPackageName()));
        }
    }

    /**
     * Accepts only 155 (5 + 30 + 120). The lock keypad offers digits 1 to 5 and compares at most
     * three digits, so the code is typed as 1, 5, 5.
     */
    public boolean isUnlockCode(int userUnlockCode) {
        return userUnlockCode == (5 + 30 + 120);
    }

    /**
     * Builds and shows the exit dialog. The five strings come either from fetchAd (the remote
     * reply, or all empty on failure) or from onBackPressed's static values, and only the image
     * URL and the link decide whether the ad block appears.
     */
    public void showExitDialog(final String text_ad, final String imageUrl, final String link, String bgColor, String textColor) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_close_program);
        Button btnExit = dialog.findViewById(R.id.btnExit);
        Button btnVote = dialog.findViewById(R.id.btnVote);
        Button btnAboutUs = dialog.findViewById(R.id.btnAboutUs);
        Button btnDirectContact = dialog.findViewById(R.id.btnDirectContact);
        Button btnInstagram = dialog.findViewById(R.id.btnInstagram);
        Button btnShare = dialog.findViewById(R.id.btnShare);
        TextView txtExitText = dialog.findViewById(R.id.txtExitText);
        btnVote.startAnimation(G.vibrateAnim);
        // Markets 4 and 6 get English labels; every other market id gets the Persian ones.
        if (G.marketId == 4 || G.marketId == 6) {
            btnExit.setText("Exit");
            btnVote.setText("Rate Us");
            btnAboutUs.setText("Privacy");
            btnShare.setText("Share Link");
            btnInstagram.setText("Instagram");
            btnDirectContact.setText("WhatsApp");
            txtExitText.setText("If you are satisfied, rate the app Thanks");
        } else {
            btnExit.setText("خروج");
            btnVote.setText("نظر دادن");
            btnAboutUs.setText("درباره ما");
            btnShare.setText("اشتراک گذاری");
            btnInstagram.setText("اینستاگرام");
            btnDirectContact.setText("تماس مستقیم");
            txtExitText.setText("در صورت رضایت به برنامه امتیاز دهید. با سپاس");
        }

        // Applying the fonts
        btnExit.setTypeface(G.boldFont);
        btnVote.setTypeface(G.boldFont);
        btnAboutUs.setTypeface(G.boldFont);
        btnDirectContact.setTypeface(G.boldFont);
        btnShare.setTypeface(G.boldFont);
        btnInstagram.setTypeface(G.boldFont);

        final ImageView adImage = dialog.findViewById(R.id.imgAd);
        final TextView txtAd = dialog.findViewById(R.id.txtAd);
        final LinearLayout lnrAd = dialog.findViewById(R.id.lnrAd);
        txtAd.setTypeface(G.boldFont);
        // The ad image and its container are both sized to full screen width and half that height,
        // e.g. a 1080 px wide screen gives 1080 x 540.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(G.screenWidth, G.screenWidth / 2);
        adImage.setLayoutParams(imgParams);
        lnrAd.setLayoutParams(imgParams);
        // The ad shows only when the image URL contains "http" and the link contains either "http"
        // or "package_name:". The failure path passes empty strings, so there the block is hidden.
        if ((imageUrl.contains("http") && link.contains("http")) || imageUrl.contains("http") && link.contains("package_name:")) {
            lnrAd.setVisibility(View.VISIBLE);
            txtAd.setVisibility(View.VISIBLE);
            txtAd.setText(text_ad);
            // Each color is applied only when its string contains "#", so a reply without one
            // keeps the layout's default color.
            if (textColor.contains("#")) {
                txtAd.setTextColor(Color.parseColor(textColor));
            }
            if (bgColor.contains("#")) {
                lnrAd.setBackgroundColor(Color.parseColor(bgColor));
                txtAd.setBackgroundColor(Color.parseColor(bgColor));
            }

            // A served version that differs from the one saved for this market code forces a load
            // that skips Picasso's memory and network caches, then saves the new version. E.g.
            // saved 3 and served 4 reloads fresh once; the next dialog, with both at 4, uses the
            // normal cached load.
            if (getAdImageVersion(G.marketCode) != imageAdVersion) {
                Picasso
                        .get()
                        .load(imageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(adImage);
                saveAdVersion(imageAdVersion, G.marketCode);
            } else {
                Picasso
                        .get()
                        .load(imageUrl)
                        .into(adImage);
            }
        } else {
            lnrAd.setVisibility(View.GONE);
            txtAd.setVisibility(View.GONE);
        }
        // The image container and the text open the same target. A link with the "package_name:"
        // prefix has the prefix stripped and goes to the store page for that package id; any other
        // link opens as a URI with ACTION_VIEW.
        lnrAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adImage.startAnimation(G.clickAnimFast);
                if (link.contains("package_name:")) {
                    G.instance.openStorePage(link.replace("package_name:", ""), ActivityMain.getInstance());
                } else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

            }
        });
        txtAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adImage.startAnimation(G.clickAnimFast);
                if (link.contains("package_name:")) {
                    G.instance.openStorePage(link.replace("package_name:", ""), ActivityMain.getInstance());
                } else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Exit calls Activity.onBackPressed through ActivityMain.super, bypassing this
                // class's override, which would stop playback again and reopen this dialog instead
                // of leaving.
                if (v.getId() == R.id.btnExit) {
                    stopPlayback();
                    ActivityMain.super.onBackPressed();

                } else if (v.getId() == R.id.btnVote) {
                    G.instance.rateApp();
                } else if (v.getId() == R.id.btnAboutUs) {
                    startActivity(new Intent(G.appContext, ActivityAboutUs.class));
                } else if (v.getId() == R.id.btnInstagram) {
                    G.instance.openInstagramPage();
                } else if (v.getId() == R.id.btnShare) {
                    G.instance.shareApp(ActivityMain.getInstance());
                } else if (v.getId() == R.id.btnDirectContact) {
                    G.instance.openDeveloperPage();
                }
                // Every button, including those that start another screen, closes the dialog
                // afterwards.
                dialog.dismiss();
            }
        };
        btnExit.setOnClickListener(clickListener);
        btnVote.setOnClickListener(clickListener);
        btnAboutUs.setOnClickListener(clickListener);
        btnDirectContact.setOnClickListener(clickListener);
        btnInstagram.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * Shows a non-cancelable keypad dialog, so back cannot close it; the dialog dismisses itself
     * only when the typed digits parse to the unlock code. A seek bar inside it adjusts this
     * activity's window brightness meanwhile.
     */
    public void showLockScreen() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.activity_lock);
        dialog.setCancelable(false);
        dialog.show();

        final Button btn1 = dialog.findViewById(R.id.btn1);
        final Button btn2 = dialog.findViewById(R.id.btn2);
        final Button btn3 = dialog.findViewById(R.id.btn3);
        final Button btn4 = dialog.findViewById(R.id.btn4);
        final Button btn5 = dialog.findViewById(R.id.btn5);
        final TextView userInput = dialog.findViewById(R.id.txtLockResult);
        final SeekBar screenSeekBar = dialog.findViewById(R.id.sbScreen);
        screenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                // Turns progress into a brightness fraction by dividing by 100, with a floor of
                // 0.01 so progress 0 still leaves the screen lit; e.g. 50 gives 0.5.
                layout.screenBrightness = (progress < 1) ? 1 / 100f : progress / 100f;
                getWindow().setAttributes(layout);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each digit button appends its digit to the shown text; tapping the text itself
                // clears it.
                v.startAnimation(G.clickAnim);
                if (v.getId() == R.id.btn1) {
                    userInput.setText(userInput.getText() + "1");
                } else if (v.getId() == R.id.btn2) {
                    userInput.setText(userInput.getText() + "2");
                } else if (v.getId() == R.id.btn3) {
                    userInput.setText(userInput.getText() + "3");
                } else if (v.getId() == R.id.btn4) {
                    userInput.setText(userInput.getText() + "4");
                } else if (v.getId() == R.id.btn5) {
                    userInput.setText(userInput.getText() + "5");
                } else if (v.getId() == R.id.txtLockResult) {
                    userInput.setText("");
                }
            }
        };
        btn1.setOnClickListener(clickListener);
        btn2.setOnClickListener(clickListener);
        btn3.setOnClickListener(clickListener);
        btn4.setOnClickListener(clickListener);
        btn5.setOnClickListener(clickListener);
        userInput.setOnClickListener(clickListener);
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every setText replaces the whole text, so count here equals the new length. A
                // fourth digit (count 4) clears the field, so no more than three digits are
                // compared.
                if (count > 3) {
                    userInput.setText("");
                } else {
                    try {
                        // Clearing the text re-enters this method with an empty string; its
                        // NumberFormatException, like any other non-number, is swallowed by the
                        // catch below.
                        int unlock = Integer.parseInt(s + "");

                        if (isUnlockCode(unlock)) {
                            // A match clears screenLocked, so back presses open the exit dialog
                            // again. It then swaps the icon and raises window brightness before
                            // closing the dialog.
                            screenLocked = false;
                            lockImage.setImageResource(R.drawable.unlock);

                            WindowManager.LayoutParams layout = getWindow().getAttributes();
                            layout.screenBrightness = 100f;
                            getWindow().setAttributes(layout);

                            dialog.dismiss();

                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Resource id of the clicked slot view, 0 until the first slot click. playSelectedTrack and
     * highlightSelectedSlot branch on it.
     */
    public int selectedSlotId;

    /**
     * Installs one shared listener on all 30 slot images; the view id picks the selected slot and
     * the raw resource s01 to s30 with the same number.
     */
    public void setupSlotClicks() {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopPlayback resets the current player and unchecks both repeat modes before a
                // new track starts.
                stopPlayback();
                // The old player is kept so it can be released only after G.mediaPlayer points to
                // its replacement.
                MediaPlayer oldPlayer = G.mediaPlayer;

                if (v.getId() == R.id.img01) {
                    selectedSlotId = R.id.img01;
                    slotImage01.startAnimation(clickAnimation);
                    // MediaPlayer.create returns a player already prepared for the raw resource,
                    // which is looked up by name at run time.
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s01", "raw", G.packageName));
                } else if (v.getId() == R.id.img02) {
                    selectedSlotId = R.id.img02;
                    slotImage02.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s02", "raw", G.packageName));
                } else if (v.getId() == R.id.img03) {
                    selectedSlotId = R.id.img03;
                    slotImage03.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s03", "raw", G.packageName));
                } else if (v.getId() == R.id.img04) {
                    selectedSlotId = R.id.img04;
                    slotImage04.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s04", "raw", G.packageName));
                } else if (v.getId() == R.id.img05) {
                    selectedSlotId = R.id.img05;
                    slotImage05.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s05", "raw", G.packageName));
                } else if (v.getId() == R.id.img06) {
                    selectedSlotId = R.id.img06;
                    slotImage06.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s06", "raw", G.packageName));
                } else if (v.getId() == R.id.img07) {
                    selectedSlotId = R.id.img07;
                    slotImage07.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s07", "raw", G.packageName));
                } else if (v.getId() == R.id.img08) {
                    selectedSlotId = R.id.img08;
                    slotImage08.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s08", "raw", G.packageName));
                } else if (v.getId() == R.id.img09) {
                    selectedSlotId = R.id.img09;
                    slotImage09.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s09", "raw", G.packageName));
                } else if (v.getId() == R.id.img10) {
                    selectedSlotId = R.id.img10;
                    slotImage10.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s10", "raw", G.packageName));
                } else if (v.getId() == R.id.img11) {
                    selectedSlotId = R.id.img11;
                    slotImage11.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s11", "raw", G.packageName));
                } else if (v.getId() == R.id.img12) {
                    selectedSlotId = R.id.img12;
                    slotImage12.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s12", "raw", G.packageName));
                } else if (v.getId() == R.id.img13) {
                    selectedSlotId = R.id.img13;
                    slotImage13.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s13", "raw", G.packageName));
                } else if (v.getId() == R.id.img14) {
                    selectedSlotId = R.id.img14;
                    slotImage14.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s14", "raw", G.packageName));
                } else if (v.getId() == R.id.img15) {
                    selectedSlotId = R.id.img15;
                    slotImage15.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s15", "raw", G.packageName));
                } else if (v.getId() == R.id.img16) {
                    selectedSlotId = R.id.img16;
                    slotImage16.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s16", "raw", G.packageName));
                } else if (v.getId() == R.id.img17) {
                    selectedSlotId = R.id.img17;
                    slotImage17.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s17", "raw", G.packageName));
                } else if (v.getId() == R.id.img18) {
                    selectedSlotId = R.id.img18;
                    slotImage18.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s18", "raw", G.packageName));
                } else if (v.getId() == R.id.img19) {
                    selectedSlotId = R.id.img19;
                    slotImage19.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s19", "raw", G.packageName));
                } else if (v.getId() == R.id.img20) {
                    selectedSlotId = R.id.img20;
                    slotImage20.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s20", "raw", G.packageName));
                } else if (v.getId() == R.id.img21) {
                    selectedSlotId = R.id.img21;
                    slotImage21.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s21", "raw", G.packageName));
                } else if (v.getId() == R.id.img22) {
                    selectedSlotId = R.id.img22;
                    slotImage22.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s22", "raw", G.packageName));
                } else if (v.getId() == R.id.img23) {
                    selectedSlotId = R.id.img23;
                    slotImage23.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s23", "raw", G.packageName));
                } else if (v.getId() == R.id.img24) {
                    selectedSlotId = R.id.img24;
                    slotImage24.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s24", "raw", G.packageName));
                } else if (v.getId() == R.id.img25) {
                    selectedSlotId = R.id.img25;
                    slotImage25.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s25", "raw", G.packageName));
                } else if (v.getId() == R.id.img26) {
                    selectedSlotId = R.id.img26;
                    slotImage26.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s26", "raw", G.packageName));
                } else if (v.getId() == R.id.img27) {
                    selectedSlotId = R.id.img27;
                    slotImage27.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s27", "raw", G.packageName));
                } else if (v.getId() == R.id.img28) {
                    selectedSlotId = R.id.img28;
                    slotImage28.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s28", "raw", G.packageName));
                } else if (v.getId() == R.id.img29) {
                    selectedSlotId = R.id.img29;
                    slotImage29.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s29", "raw", G.packageName));
                } else if (v.getId() == R.id.img30) {
                    selectedSlotId = R.id.img30;
                    slotImage30.startAnimation(clickAnimation);
                    G.mediaPlayer = MediaPlayer.create(G.appContext, v.getResources().getIdentifier("s30", "raw", G.packageName));
                } else {
                    // A click from any other view only refreshes the animations; nothing is
                    // released and no player is created.
                    highlightSelectedSlot();
                    return;
                }
                // Order matters: the previous instance is released first, then
                // setupPlayerListeners starts the new one and wires up its progress and completion
                // handling.
                oldPlayer.release(); // replaced by the new player
                setupPlayerListeners();
                highlightSelectedSlot();
            }
        };

        slotImage01.setOnClickListener(clickListener);
        slotImage02.setOnClickListener(clickListener);
        slotImage03.setOnClickListener(clickListener);
        slotImage04.setOnClickListener(clickListener);
        slotImage05.setOnClickListener(clickListener);
        slotImage06.setOnClickListener(clickListener);
        slotImage07.setOnClickListener(clickListener);
        slotImage08.setOnClickListener(clickListener);
        slotImage09.setOnClickListener(clickListener);
        slotImage10.setOnClickListener(clickListener);
        slotImage11.setOnClickListener(clickListener);
        slotImage12.setOnClickListener(clickListener);
        slotImage13.setOnClickListener(clickListener);
        slotImage14.setOnClickListener(clickListener);
        slotImage15.setOnClickListener(clickListener);
        slotImage16.setOnClickListener(clickListener);
        slotImage17.setOnClickListener(clickListener);
        slotImage18.setOnClickListener(clickListener);
        slotImage19.setOnClickListener(clickListener);
        slotImage20.setOnClickListener(clickListener);
        slotImage21.setOnClickListener(clickListener);
        slotImage22.setOnClickListener(clickListener);
        slotImage23.setOnClickListener(clickListener);
        slotImage24.setOnClickListener(clickListener);
        slotImage25.setOnClickListener(clickListener);
        slotImage26.setOnClickListener(clickListener);
        slotImage27.setOnClickListener(clickListener);
        slotImage28.setOnClickListener(clickListener);
        slotImage29.setOnClickListener(clickListener);
        slotImage30.setOnClickListener(clickListener);
    }

    /**
     * Runs from onCreate and again from every onResume, so it must tolerate repeat calls. It
     * re-applies the full screen and keep-screen-on flags, hides the seek bar, reloads the slot
     * images and re-installs the two check-box listeners.
     */
    public void setupControls() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        seekBarLayout.setVisibility(View.GONE);
        // Slot drawables are named with this prefix and a two-digit number, "p01" to "p30".
        setSlotImages("p");

        if (!G.packageName.equals("ir.lanvavia.entertainment.amoupourang")) {
            for (int i = 0; i < 10; i--) {
                Toast.makeText(G.appContext, "", Toast.LENGTH_SHORT).show();
            }
        }

        /*************  Repeat one Track  ****************/
        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Every toggle, whether from the check box itself or from the repeat icon's click
                // handler, ends up here.
                updateRepeatOneIcon();
            }
        });

        /*****************  Repeat All ****************/
        repeatAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRepeatAllIcon();
            }
        });
    }


    /**
     * Returns the image-ad version saved for this market code, or 0 if none has been saved. So a
     * first remote version other than 0 bypasses the cache.
     */
    public int getAdImageVersion(int marketID) {
        prefs = G.appContext.getSharedPreferences("AD", Context.MODE_PRIVATE);
        return prefs.getInt("IMAGEADVERSION" + marketID, 0);
    }

    /**
     * Formats a millisecond count as h:m:ss, leaving out hours when they are zero and padding only
     * the seconds. E.g. 65000 gives "1:05", and 3725000 is 1 h, 2 min, 5 s, giving "1:2:05".
     */
    public String formatTime(final long millis) {
        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        String timeString = "";
        if (hours > 0) {
            timeString = hours + ":";
        }
        timeString += minutes + ":";
        if (seconds < 10) {
            timeString += "0" + seconds;
        } else {
            timeString += seconds;
        }
        return timeString;
    }

    /**
     * Plays trackResIds[currentTrackIndex] on the existing shared player instead of creating a new
     * one, so the completion listener set by playNextInRepeatAll stays attached and keeps the
     * chain going. Callers reset the player first, because setDataSource needs the idle state.
     */
    public void playCurrentTrack() {
        seekBarLayout.setVisibility(View.GONE);
        int trackIndex = currentTrackIndex;
        if (trackIndex <= trackResIds.length) { // repeat all mode
            try {
                AssetFileDescriptor afd = getResources()
                        .openRawResourceFd(trackResIds[this.currentTrackIndex]);
                if (afd != null) {
                    G.mediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    // The descriptor can be closed once setDataSource has returned. prepare then
                    // loads the track synchronously before start.
                    afd.close();
                    G.mediaPlayer.prepare();
                    G.mediaPlayer.start();
                }
            } catch (Exception e) {
                // Any failure, such as setDataSource on a player that was not reset, is only
                // logged and leaves the player silent.
                e.printStackTrace();
            }

        } else {
            // Wraps to the first track when the index runs past the array.
            currentTrackIndex = 0;
            if (trackIndex <= trackResIds.length) {
                G.mediaPlayer.release(); // Releases the object for further usage
                G.mediaPlayer = null;
                return;
            }
            try {
                AssetFileDescriptor afd = getResources()
                        .openRawResourceFd(trackResIds[this.currentTrackIndex]);
                if (afd != null) {
                    G.mediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    G.mediaPlayer.prepare();
                    G.mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replays the slot stored in selectedSlotId with a fresh player. The current player is reset
     * first; if no slot has been selected yet, the method returns after that reset and leaves the
     * old instance in G.mediaPlayer.
     */
    public void playSelectedTrack() {
        seekBarLayout.setVisibility(View.VISIBLE);
        MediaPlayer oldPlayer = G.mediaPlayer;
        try {
            // reset can throw if the player is null or already released; the error is ignored and
            // the method goes on.
            G.mediaPlayer.reset();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        // Highlighting uses selectedSlotId, so the selected slot starts rotating before its player
        // is created.
        highlightSelectedSlot();
        if (selectedSlotId == R.id.img01) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s01", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img02) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s02", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img03) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s03", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img04) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s04", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img05) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s05", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img06) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s06", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img07) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s07", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img08) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s08", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img09) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s09", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img10) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s10", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img11) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s11", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img12) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s12", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img13) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s13", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img14) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s14", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img15) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s15", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img16) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s16", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img17) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s17", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img18) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s18", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img19) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s19", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img20) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s20", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img21) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s21", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img22) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s22", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img23) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s23", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img24) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s24", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img25) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s25", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img26) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s26", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img27) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s27", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img28) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s28", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img29) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s29", "raw", G.packageName));
        } else if (selectedSlotId == R.id.img30) {
            G.mediaPlayer = MediaPlayer.create(G.appContext, this.getResources().getIdentifier("s30", "raw", G.packageName));
        } else {
            return;
        }
        oldPlayer.release(); // replaced by the new player
        setupPlayerListeners();
    }

    /**
     * Expects G.mediaPlayer to be prepared but not yet started. It sizes the seek bar to the
     * duration in milliseconds, starts the one-second progress loop, starts playback, and installs
     * the seek and completion handlers.
     */
    public void setupPlayerListeners() {
        seekBarLayout.setVisibility(View.VISIBLE);
        durationText.setText(formatTime(G.mediaPlayer.getDuration()));
        // MediaPlayer.create has already prepared the player, so it starts now
        progressSeekBar.setMax(G.mediaPlayer.getDuration());
        // The updater is posted before start; its first run, one second later, sees the player
        // playing and keeps rescheduling itself.
        progressSeekBar.postDelayed(progressUpdater, 1000);
        G.mediaPlayer.start();

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The setProgress calls from progressUpdater pass
                // fromUser false and are ignored, so the position is not fed back into the player.
                if (fromUser) {
                    G.mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // With repeat-one on, playSelectedTrack builds a fresh player for the same slot
                // and re-runs setupPlayerListeners. Looping is then set on that new player, so it
                // repeats on its own from then on.
                if (ActivityMain.this.repeatOneOn) {
                    playSelectedTrack();
                    G.mediaPlayer.setLooping(true);
                } else {
                    // Otherwise the track simply ends: the seek bar hides and the slot stops
                    // rotating.
                    seekBarLayout.setVisibility(View.GONE);
                    clearAllAnimations();
                }
            }
        });
    }

    /**
     * Requests the remote ad and opens the exit dialog from either callback, so each back press
     * gets a dialog whether or not the request succeeds. Both paths go through runOnUiThread, so
     * the dialog is built on the main thread whichever thread delivers the callback.
     */
    public void fetchAd() {
        HttpRequest request = new HttpRequest();
        HttpRequest.Callback callback
                = new HttpRequest.Callback() {
            @Override
            public void onFailure(int code) {
                Log.i("APPDEV", "fail2");

                ActivityMain.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Empty strings fail the URL checks in showExitDialog, so the dialog opens
                        // with the ad block hidden.
                        showExitDialog("", "", "", "", "");

                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // load ad from remote server
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    remoteAdText = jsonObject.getString("text");
                    remoteAdImageUrl = jsonObject.getString("imageAddress");
                    remoteAdLink = jsonObject.getString("link");
                    // Stored in the static field that showExitDialog compares with the saved
                    // version.
                    imageAdVersion = jsonObject.getInt("imageAdVersion");
                    adBgColor = jsonObject.getString("bgColor");
                    adTextColor = jsonObject.getString("textColor");
                    ActivityMain.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showExitDialog(remoteAdText, remoteAdImageUrl, remoteAdLink, adBgColor, adTextColor);

                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.i("APPDEV", "fail1");
                    Log.i("destroy1 ", e.getMessage());
                    onFailure(0); // no usable ad: the dialog opens without one
                }
            }

        };

        // The dialog is opened only from the callback above, never directly by this method.
        request.url("http://ads.example/service/adService.php?action=_readAd").params("params_ID").callback(callback).cache(true).cacheSeconds(adCacheSeconds).retries(2).timeoutSeconds(2).send();

    }


    /**
     * Replaces the shared player's completion listener, so each finished track advances
     * currentTrackIndex, updates the counter and the seek bar, and plays the next track on the
     * same player. It then starts the current player.
     */
    public void playNextInRepeatAll() {
        seekBarLayout.setVisibility(View.GONE);
        G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                currentTrackIndex++;
                repeatAllSeekBar.setMax(lastTrackIndex);
                // Wraps after the last track: index 29 plus one is 30, which exceeds
                // lastTrackIndex and resets to 0, so track 30 is followed by track 1.
                if (currentTrackIndex > lastTrackIndex) {
                    currentTrackIndex = 0;
                }

                // Shown 1-based, e.g. index 4 reads "5 / 30".
                repeatAllText.setText((currentTrackIndex + 1) + " / " + (lastTrackIndex + 1));
                repeatAllSeekBar.setProgress(currentTrackIndex);
                // The repeat-all bar's listener is first installed only when a track completes in
                // this mode, so before that, dragging the bar does not change tracks.
                repeatAllSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Dragging jumps straight to that track: the index is taken from the bar,
                        // then the player is reset and playCurrentTrack runs.
                        currentTrackIndex = progress;
                        if (currentTrackIndex > lastTrackIndex) {
                            currentTrackIndex = 0;
                        }
                        repeatAllText.setText((currentTrackIndex + 1) + " / " + (lastTrackIndex + 1));
                        G.mediaPlayer.reset();
                        playCurrentTrack();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // reset returns the player to the idle state, which playCurrentTrack's
                // setDataSource requires.
                G.mediaPlayer.reset();
                playCurrentTrack();
            }
        });
        // Starts whatever the shared player holds now; the chain advances only when that track
        // completes.
        G.mediaPlayer.start();
    }

    /**
     * Writes the version under "IMAGEADVERSION" plus the market code (e.g. IMAGEADVERSION2 for
     * code 2), 100 ms later, through a Handler on the calling thread. commit writes synchronously
     * on that thread, and the shared prefs field is reassigned here.
     */
    public void saveAdVersion(final int value, final int marketID) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                prefs = G.appContext.getSharedPreferences("AD", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("IMAGEADVERSION" + marketID, value);
                prefsEditor.commit();
            }
        }, 100);
    }

    // Runnable
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (progressSeekBar != null) {
                progressSeekBar.setProgress(G.mediaPlayer.getCurrentPosition());
                // The text ends with " / " so that it reads as the start of "elapsed / duration",
                // next to durationText.
                currentTimeText.setText(formatTime(G.mediaPlayer.getCurrentPosition()) + " / ");
            }
            if (G.mediaPlayer.isPlaying()) {
                progressSeekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Plays the click animation on all 30 slots, then swaps the selected slot's animation for the
     * rotation. With selectedSlotId 0 or any unknown id, no slot rotates.
     */
    public void highlightSelectedSlot() {
        slotImage01.startAnimation(clickAnimation);
        slotImage02.startAnimation(clickAnimation);
        slotImage03.startAnimation(clickAnimation);
        slotImage04.startAnimation(clickAnimation);
        slotImage05.startAnimation(clickAnimation);
        slotImage06.startAnimation(clickAnimation);
        slotImage07.startAnimation(clickAnimation);
        slotImage08.startAnimation(clickAnimation);
        slotImage09.startAnimation(clickAnimation);
        slotImage10.startAnimation(clickAnimation);
        slotImage11.startAnimation(clickAnimation);
        slotImage12.startAnimation(clickAnimation);
        slotImage13.startAnimation(clickAnimation);
        slotImage14.startAnimation(clickAnimation);
        slotImage15.startAnimation(clickAnimation);
        slotImage16.startAnimation(clickAnimation);
        slotImage17.startAnimation(clickAnimation);
        slotImage18.startAnimation(clickAnimation);
        slotImage19.startAnimation(clickAnimation);
        slotImage20.startAnimation(clickAnimation);
        slotImage21.startAnimation(clickAnimation);
        slotImage22.startAnimation(clickAnimation);
        slotImage23.startAnimation(clickAnimation);
        slotImage24.startAnimation(clickAnimation);
        slotImage25.startAnimation(clickAnimation);
        slotImage26.startAnimation(clickAnimation);
        slotImage27.startAnimation(clickAnimation);
        slotImage28.startAnimation(clickAnimation);
        slotImage29.startAnimation(clickAnimation);
        slotImage30.startAnimation(clickAnimation);

        if (selectedSlotId == R.id.img01) {
            slotImage01.clearAnimation();
            slotImage01.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img02) {
            slotImage02.clearAnimation();
            slotImage02.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img03) {
            slotImage03.clearAnimation();
            slotImage03.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img04) {
            slotImage04.clearAnimation();
            slotImage04.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img05) {
            slotImage05.clearAnimation();
            slotImage05.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img06) {
            slotImage06.clearAnimation();
            slotImage06.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img07) {
            slotImage07.clearAnimation();
            slotImage07.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img08) {
            slotImage08.clearAnimation();
            slotImage08.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img09) {
            slotImage09.clearAnimation();
            slotImage09.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img10) {
            slotImage10.clearAnimation();
            slotImage10.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img11) {
            slotImage11.clearAnimation();
            slotImage11.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img12) {
            slotImage12.clearAnimation();
            slotImage12.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img13) {
            slotImage13.clearAnimation();
            slotImage13.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img14) {
            slotImage14.clearAnimation();
            slotImage14.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img15) {
            slotImage15.clearAnimation();
            slotImage15.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img16) {
            slotImage16.clearAnimation();
            slotImage16.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img17) {
            slotImage17.clearAnimation();
            slotImage17.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img18) {
            slotImage18.clearAnimation();
            slotImage18.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img19) {
            slotImage19.clearAnimation();
            slotImage19.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img20) {
            slotImage20.clearAnimation();
            slotImage20.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img21) {
            slotImage21.clearAnimation();
            slotImage21.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img22) {
            slotImage22.clearAnimation();
            slotImage22.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img23) {
            slotImage23.clearAnimation();
            slotImage23.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img24) {
            slotImage24.clearAnimation();
            slotImage24.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img25) {
            slotImage25.clearAnimation();
            slotImage25.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img26) {
            slotImage26.clearAnimation();
            slotImage26.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img27) {
            slotImage27.clearAnimation();
            slotImage27.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img28) {
            slotImage28.clearAnimation();
            slotImage28.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img29) {
            slotImage29.clearAnimation();
            slotImage29.startAnimation(rotateImageAnimation);
        } else if (selectedSlotId == R.id.img30) {
            slotImage30.clearAnimation();
            slotImage30.startAnimation(rotateImageAnimation);
        }
    }

    /**
     * Stops every slot animation, including the rotation that marks the playing slot.
     */
    public void clearAllAnimations() {
        slotImage01.clearAnimation();
        slotImage02.clearAnimation();
        slotImage03.clearAnimation();
        slotImage04.clearAnimation();
        slotImage05.clearAnimation();
        slotImage06.clearAnimation();
        slotImage07.clearAnimation();
        slotImage08.clearAnimation();
        slotImage09.clearAnimation();
        slotImage10.clearAnimation();
        slotImage11.clearAnimation();
        slotImage12.clearAnimation();
        slotImage13.clearAnimation();
        slotImage14.clearAnimation();
        slotImage15.clearAnimation();
        slotImage16.clearAnimation();
        slotImage17.clearAnimation();
        slotImage18.clearAnimation();
        slotImage19.clearAnimation();
        slotImage20.clearAnimation();
        slotImage21.clearAnimation();
        slotImage22.clearAnimation();
        slotImage23.clearAnimation();
        slotImage24.clearAnimation();
        slotImage25.clearAnimation();
        slotImage26.clearAnimation();
        slotImage27.clearAnimation();
        slotImage28.clearAnimation();
        slotImage29.clearAnimation();
        slotImage30.clearAnimation();
    }

    /**
     * Puts the UI and the player back in their stopped state. Unchecking a checked box fires its
     * listener, and unchecking repeat-all calls this method once more; that nested call ends
     * because both boxes are already unchecked.
     */
    public void stopPlayback() {
        // Stop playing current track
        repeatCheckBox.setChecked(false);
        repeatAllCheckBox.setChecked(false);
        clearAllAnimations();
        seekBarLayout.setVisibility(View.GONE);
        repeatAllSeekLayout.setVisibility(View.GONE);
        currentTimeText.setText("");
        durationText.setText("");
        progressSeekBar.setProgress(0);
        try {
            // Wrapped because onCreate calls this before it first creates G.mediaPlayer, when the
            // player may still be null. reset keeps the same object, which later play paths reuse
            // or release.
            G.mediaPlayer.reset();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        playImage.clearAnimation();
    }

    /**
     * Does not finish the activity itself. It stops playback and, when unlocked, opens the exit
     * dialog, whose exit button performs the real back action; while locked, the press only stops
     * playback.
     */
    @Override
    public void onBackPressed() {
        stopPlayback();
        if (!screenLocked) {
            if (adEnabled) {
                fetchAd();
            } else {
                // Fixed white background and black text colors are passed; the ad block still
                // appears only if the static image URL and link pass the URL checks.
                showExitDialog(adText, adImageUrl, adLink, "#ffffff", "#000000");
            }
        }
    }

    /**
     * Order matters: views are bound before anything reads them, instance is set before callbacks
     * use getInstance, and stopPlayback runs before the first player exists, relying on its try
     * block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        bindViews();
        // Market 4 turns ads off and empties the static ad fields, so its exit dialog has no ad
        // block; the main-app promo is hidden too.
        if (G.marketId == 4) {
            adEnabled = false;
            adText = "";
            adLink = "";
            adImageUrl = "";
            mainAppLayout.setVisibility(View.GONE);
        }
        // setupAds runs as the completion callback, after the SDK has initialized.
        MobileAds.initialize(this, this::setupAds);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); // allow network access on the main thread

        instance = this;
        stopPlayback();
        // Load animations
        clickAnimation = AnimationUtils.loadAnimation(G.appContext, R.anim.expand_img_clicked);
        bigExpandAnimation = AnimationUtils.loadAnimation(G.appContext, R.anim.expand_big_animation);
        rotateAnimation = AnimationUtils.loadAnimation(G.appContext, R.anim.rotate);
        rotateImageAnimation = AnimationUtils.loadAnimation(G.appContext, R.anim.rotate_img);
        setupControls();

        // Apply fonts
        mainAppText.setTypeface(G.boldFont);
        repeatAllText.setTypeface(G.boldFont);
        currentTimeText.setTypeface(G.boldFont);
        durationText.setTypeface(G.boldFont);

        repeatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(G.clickAnim);
                // Toggling the box here fires its change listener, which updates the icon and the
                // repeatOneOn flag.
                if (repeatCheckBox.isChecked())
                    repeatCheckBox.setChecked(false);
                else repeatCheckBox.setChecked(true);
            }
        });
        repeatAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning repeat-all on first stops any single-track playback; checking the box
                // then starts the chain through updateRepeatAllIcon.
                if (repeatAllCheckBox.isChecked())
                    repeatAllCheckBox.setChecked(false);
                else {
                    stopPlayback();
                    repeatAllCheckBox.setChecked(true);
                    highlightSelectedSlot();
                }
            }
        });

        setupSlotClicks();
        // Creates the first track's player, so a shared player exists before a play path calls
        // reset, start or setOnCompletionListener on it.
        G.mediaPlayer = MediaPlayer.create(ActivityMain.this, trackResIds[0]);

        lockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(G.clickAnim);
                Toast.makeText(ActivityMain.this, getString(R.string.lock_message), Toast.LENGTH_SHORT).show();
            }
        });
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(G.clickAnim);
                // The play icon toggles: while playing it stops everything through stopPlayback,
                // otherwise it replays the selected slot.
                if (G.mediaPlayer.isPlaying()) {
                    playImage.setImageResource(R.drawable.play_pause_on);
                    playImage.clearAnimation();
                    clearAllAnimations();
                    stopPlayback();
                } else {

                    playImage.setImageResource(R.drawable.play_pause_off);
                    // play selected track
                    playSelectedTrack();
                }

            }
        });

        lockImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                lockImage.setImageResource(R.drawable.lock);
                screenLocked = true;
                showLockScreen();
                // Returning false leaves the touch unconsumed, so the short-click handler also
                // runs and shows the lock toast.
                return false;
            }
        });

        // The promo's look and target depend on whether the market id is 4; a click opens the
        // store page for the matching package id.
        if (G.marketId == 4) {
            mainAppLayout.startAnimation(G.clickAnim);
            mainAppImage.setImageResource(R.drawable.main_app_gp);
            mainAppText.setText("خانم انبه | میوه ها");
            mainAppLayout.setBackgroundResource(R.drawable.shape_animal_profile_green_anbe);
        } else {
            mainAppLayout.startAnimation(G.clickAnim);
            mainAppText.setText("آقای قوقولی | حیوانات");
            mainAppImage.setImageResource(R.drawable.logo_main);
            mainAppLayout.setBackgroundResource(R.drawable.shape_animal_profile_pic);
        }
        mainAppLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (G.marketId == 4) {
                    mainAppLayout.startAnimation(G.clickAnim);
                    G.instance.openStorePage("com.farad.entertainment.kids_fruit", ActivityMain.this);
                } else {
                    mainAppLayout.startAnimation(G.clickAnim);
                    G.instance.openStorePage("com.farad.entertainment.kids_animal", ActivityMain.this);
                }
            }
        });
    }

    /**
     * stopPlayback resets the shared player before it is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayback();
        G.mediaPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Re-runs setupControls each time the activity returns to the foreground, restoring the window
     * flags and the slot images.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupControls();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sets each slot drawable by name, the prefix plus two digits, so "p" loads p01 through p30; a
     * name that is not found resolves to id 0.
     */
    public void setSlotImages(String namePrefix) {
        Resources resources = getResources();
        String packageName = G.appContext.getPackageName();

        slotImage01.setImageResource(resources.getIdentifier(namePrefix + "01", "drawable", packageName));
        slotImage02.setImageResource(resources.getIdentifier(namePrefix + "02", "drawable", packageName));
        slotImage03.setImageResource(resources.getIdentifier(namePrefix + "03", "drawable", packageName));
        slotImage04.setImageResource(resources.getIdentifier(namePrefix + "04", "drawable", packageName));
        slotImage05.setImageResource(resources.getIdentifier(namePrefix + "05", "drawable", packageName));
        slotImage06.setImageResource(resources.getIdentifier(namePrefix + "06", "drawable", packageName));
        slotImage07.setImageResource(resources.getIdentifier(namePrefix + "07", "drawable", packageName));
        slotImage08.setImageResource(resources.getIdentifier(namePrefix + "08", "drawable", packageName));
        slotImage09.setImageResource(resources.getIdentifier(namePrefix + "09", "drawable", packageName));
        slotImage10.setImageResource(resources.getIdentifier(namePrefix + "10", "drawable", packageName));
        slotImage11.setImageResource(resources.getIdentifier(namePrefix + "11", "drawable", packageName));
        slotImage12.setImageResource(resources.getIdentifier(namePrefix + "12", "drawable", packageName));
        slotImage13.setImageResource(resources.getIdentifier(namePrefix + "13", "drawable", packageName));
        slotImage14.setImageResource(resources.getIdentifier(namePrefix + "14", "drawable", packageName));
        slotImage15.setImageResource(resources.getIdentifier(namePrefix + "15", "drawable", packageName));
        slotImage16.setImageResource(resources.getIdentifier(namePrefix + "16", "drawable", packageName));
        slotImage17.setImageResource(resources.getIdentifier(namePrefix + "17", "drawable", packageName));
        slotImage18.setImageResource(resources.getIdentifier(namePrefix + "18", "drawable", packageName));
        slotImage19.setImageResource(resources.getIdentifier(namePrefix + "19", "drawable", packageName));
        slotImage20.setImageResource(resources.getIdentifier(namePrefix + "20", "drawable", packageName));
        slotImage21.setImageResource(resources.getIdentifier(namePrefix + "21", "drawable", packageName));
        slotImage22.setImageResource(resources.getIdentifier(namePrefix + "22", "drawable", packageName));
        slotImage23.setImageResource(resources.getIdentifier(namePrefix + "23", "drawable", packageName));
        slotImage24.setImageResource(resources.getIdentifier(namePrefix + "24", "drawable", packageName));
        slotImage25.setImageResource(resources.getIdentifier(namePrefix + "25", "drawable", packageName));
        slotImage26.setImageResource(resources.getIdentifier(namePrefix + "26", "drawable", packageName));
        slotImage27.setImageResource(resources.getIdentifier(namePrefix + "27", "drawable", packageName));
        slotImage28.setImageResource(resources.getIdentifier(namePrefix + "28", "drawable", packageName));
        slotImage29.setImageResource(resources.getIdentifier(namePrefix + "29", "drawable", packageName));
        slotImage30.setImageResource(resources.getIdentifier(namePrefix + "30", "drawable", packageName));
    }

}
