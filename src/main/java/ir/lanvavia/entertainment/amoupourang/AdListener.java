package ir.lanvavia.entertainment.amoupourang;

import android.view.View;

import e2.c_2;
import e2.h_2;

class AdListener extends c_2 {
    final ActivityMain activity;

    AdListener(ActivityMain selfT) {
        activity = selfT;
    }

    @Override
    public void d() {

    }

    @Override
    public void B() {

    }

    // Hides the banner container when the ad fails to load
    @Override
    public void e(h_2 errorCode) {
        activity.adLayout.setVisibility(View.GONE);
    }

    @Override
    public void h() {

    }

    @Override
    public void o() {

    }

}
