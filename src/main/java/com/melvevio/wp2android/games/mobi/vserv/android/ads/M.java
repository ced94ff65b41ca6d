package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.view.View;

final class M
    implements android.view.View.OnClickListener
{
    private VservManager.a a_4;
    M(VservManager.a dialog)
    {
    	this.a_4 = dialog;
    }
    
	public final void onClick(View view)
    {
        // The call on b runs before the dialog is dismissed.
        a_4.b.a();
        a_4.dismiss();
    }
}
