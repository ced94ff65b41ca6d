/*
 * Holds one post's fields as parsed from the site, plus its comments and a lazily loaded
 * thumbnail. loadImage starts at most one ImageLoader per post. When that load completes, the
 * listener stores the drawable, marks the post loaded and passes the image to the Callback given
 * with that first call.
 */
package com.melvevio.wp2android.games;

import android.graphics.drawable.Drawable;

import com.melvevio.utility.dataLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Post {
	public int id;
	public String title;
	public String content;
	public String dateGMT;
	public String thumbnail;
	public String videoUrl;
	public int categoryId;
	public int commentCount;
	public boolean isNew;
	public float rating;
	public String authorName;
	public String permalink;
	public String marketUrl;
	public boolean commentEnable;

	private ImageLoader loader;
	private Drawable drawable;

	private List<Comment> comments = new ArrayList<Comment>();

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public interface Callback {
		public void imageLoaded(Drawable img);
	}

	/**
	 * Together these make loadImage one-shot: later calls, made while loading or after loading,
	 * are ignored along with their callbacks.
	 */
	private boolean isLoadingImg;
	private boolean hasLoaded;
	private Callback callback;

	private ImageLoader.ImageLoaderListener listener = new ImageLoader.ImageLoaderListener() {
		public void imgLoaded(Drawable img) {
			drawable = img;
			isLoadingImg = false;
			hasLoaded = true;

			callback.imageLoaded(img);
		}
	};

	public void loadImage(String url, Callback callback) {
		if (isLoadingImg == false && hasLoaded == false) {
			this.callback = callback;
			loader = new ImageLoader(url);
			loader.addCompleteListener(listener);
			loader.load();
			isLoadingImg = true;
		}
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public List<Comment> getComments() {
		return comments;
	}

	/**
	 * Counts the attached comment list, which is separate from the commentCount field shown in the
	 * list.
	 */
	public int getCommentsCount() {
		return comments.size();
	}

}
