/*
 * Checked exception with the four usual Exception constructors (none, message, message with cause,
 * cause only), each passing its arguments straight to super.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

public class ViewNotEmptyException extends Exception
{

    public ViewNotEmptyException()
    {
    }

    public ViewNotEmptyException(String s)
    {
        super(s);
    }

    public ViewNotEmptyException(String s, Throwable throwable)
    {
        super(s, throwable);
    }

    public ViewNotEmptyException(Throwable throwable)
    {
        super(throwable);
    }
}
