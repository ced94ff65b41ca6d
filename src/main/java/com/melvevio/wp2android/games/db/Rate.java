package com.melvevio.wp2android.games.db;

/**
 * The user's own rating of one post: 5 for like, 0 for dislike.
 */
public class Rate {
    public int rating;
}
