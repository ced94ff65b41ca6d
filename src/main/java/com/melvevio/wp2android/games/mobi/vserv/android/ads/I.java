/*
 * Load callback that renders ad states into a ViewGroup supplied by the caller. Every event except
 * a time-out first removes all of the container's children. On success the loaded view is added.
 * On showProgressBar, a centered vertical LinearLayout holding a ProgressBar is added and also
 * stored in manager.p.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

final class I
    implements IAddCallback
{
    private final ViewGroup container;
    private VservManager manager;

    I(VservManager manager, ViewGroup container)
    {
        this.manager = manager;
        this.container = container;
    }

    /**
     * The container is left untouched, so a progress layout stays until another callback clears
     * it.
     */
    public final void TimeOutOccured()
    {
    }

    public final void onLoadFailure()
    {
        container.removeAllViews();
    }

    public final void onLoadSuccess(View view)
    {
        container.removeAllViews();
        container.addView(view);
    }

    public final void onNoFill()
    {
        container.removeAllViews();
    }

    public final void showProgressBar()
    {
        container.removeAllViews();
        // Kept in manager.p as well as added to the container.
        manager.p = new LinearLayout(VservManager.c);
        manager.p.setOrientation(LinearLayout.VERTICAL);
        manager.p.setGravity(Gravity.CENTER);
        // Uses the platform's default progressBarStyle and wraps to its natural size.
        ProgressBar progressbar = new ProgressBar(VservManager.c, null, android.R.attr.progressBarStyle);
        progressbar.setVisibility(View.VISIBLE);
        progressbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        manager.p.addView(progressbar);
        container.addView(manager.p);
    }

}
