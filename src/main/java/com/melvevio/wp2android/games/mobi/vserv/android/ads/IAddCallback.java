package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.view.View;

public interface IAddCallback
{
    public abstract void onLoadSuccess(View view);
    public abstract void onNoFill();
    public abstract void onLoadFailure();
    public abstract void showProgressBar();
    public abstract void TimeOutOccured();
}
