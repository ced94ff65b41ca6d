package com.melvevio.wp2android.games.mobi.vserv.android.ads;

public interface AdLoadCallback
{
    /**
     * Only success carries data; no-fill and failure carry none.
     */
    public abstract void onLoadSuccess(VservAd ad);

    public abstract void onNoFill();

    public abstract void onLoadFailure();
}
