package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

final class I
    implements IAddCallback
{
    private final ViewGroup b;
    private VservManager a;

    I(VservManager vsmgr, ViewGroup viewgroup)
    {
        super();
        a = vsmgr;
        b = viewgroup;
    }

    public final void TimeOutOccured()
    {
    }

    public final void onLoadFailure()
    {
        b.removeAllViews();
    }

    public final void onLoadSuccess(View view)
    {
        // Every callback empties the host first, so it never holds more than one child.
        b.removeAllViews();
        b.addView(view);
    }

    public final void onNoFill()
    {
        b.removeAllViews();
    }

    public final void showProgressBar()
    {
        b.removeAllViews();
        a.p = new LinearLayout(VservManager.c);
        // 1 is VERTICAL, and gravity 17 is CENTER.
        a.p.setOrientation(1);
        a.p.setGravity(17);
        ProgressBar progressbar = new ProgressBar(VservManager.c, null, android.R.attr.progressBarStyle);
        // Visibility 0 is VISIBLE, and -2 is WRAP_CONTENT.
        progressbar.setVisibility(0);
        progressbar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-2, -2));
        a.p.addView(progressbar);
        b.addView(a.p);
    }

}
