/*
 * Banner ad listener for ActivityMain: a failed load hides the activity's banner container, and
 * the other overridden callbacks, d, B, h and o, do nothing.
 */
package ir.lanvavia.entertainment.amoupourang;

import android.view.View;

import com.google.android.gms.ads.LoadAdError;

class AdListener extends com.google.android.gms.ads.AdListener {
    final ActivityMain activity;

    AdListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void d() {

    }

    @Override
    public void B() {

    }

    // Hides the banner container when the ad fails to load
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.adLayout.setVisibility(View.GONE);
    }

    @Override
    public void h() {

    }

    @Override
    public void o() {

    }

}
