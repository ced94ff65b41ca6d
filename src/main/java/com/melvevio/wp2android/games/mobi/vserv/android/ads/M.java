/*
 * Click listener that calls a() on dialog.b first, then dismisses the dialog.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.view.View;

final class M
    implements View.OnClickListener
{
    private VservManager.a dialog;
    M(VservManager.a dialog)
    {
    	this.dialog = dialog;
    }
    
	public final void onClick(View view)
    {
        dialog.b.a();
        dialog.dismiss();
    }
}
