package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.view.View;

public interface IAddCallback
{
    void onLoadSuccess(View view);
    void onNoFill();
    void onLoadFailure();
    void showProgressBar();
    void TimeOutOccured();
}
