/*
 * Feeds Post objects to the post ListView, choosing per post between a plain row layout and one
 * with a thumbnail. Thumbnail rows show a width-scaled placeholder until the post's image arrives.
 * The adapter acts as the post's image callback and refreshes the list then, so the next getView
 * finds the drawable. MainActivity appends batches with addItems and pushes results from
 * PostActivity back through updateCommentCount and updateRating, each of which refreshes the list.
 */
package com.melvevio.wp2android.games;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class PostAdapter extends BaseAdapter implements Post.Callback {

	private Activity activity;

	private List<Post> posts;

	/**
	 * Static and reassigned by every constructor call, so all adapters share the latest inflater.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * Target width in pixels for thumbnails; changeWidth affects only images resized afterwards.
	 */
	private int width;

	public PostAdapter(Activity activity, List<Post> posts, int width) {
		this.width = width;
		this.activity = activity;
		this.posts = posts;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void changeWidth(int width) {
		this.width = width;
	}

	public void addItems(List<Post> posts) {
		this.posts.addAll(posts);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return posts.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		Post post = posts.get(position);

		// A new row is inflated from the post's own layout; recycled rows are checked below,
		// because the list may hand back a row of the other layout.
		if (convertView == null) {
			if (post.thumbnail.equals("")) {
				vi = inflater.inflate(R.layout.post_list_row, null);
			} else {
				vi = inflater.inflate(R.layout.post_list_row_thumbnail, null);
			}
		}

		TextView title = (TextView) vi.findViewById(R.id.postTitle);
		TextView date = (TextView) vi.findViewById(R.id.postDate);
		TextView commentCount = (TextView) vi.findViewById(R.id.postCommentCount);
		TextView author = (TextView) vi.findViewById(R.id.postAuthor);

		if (post.thumbnail.equals("")) {

			// The plain layout uses ids ending in 2, so a null lookup means the recycled row is a
			// thumbnail row and a plain one is inflated instead.
			title = (TextView) vi.findViewById(R.id.postTitle2);

			// recycled view has the thumbnail layout, inflate the plain one
			if (title == null) {
				vi = inflater.inflate(R.layout.post_list_row, null);

				title = (TextView) vi.findViewById(R.id.postTitle2);

			}

			date = (TextView) vi.findViewById(R.id.postDate2);
			commentCount = (TextView) vi.findViewById(R.id.postCommentCount2);
			author = (TextView) vi.findViewById(R.id.postAuthor2);

		} else {
			// recycled view has the plain layout, inflate the thumbnail one
			if (title == null) {
				vi = inflater.inflate(R.layout.post_list_row_thumbnail, null);

				title = (TextView) vi.findViewById(R.id.postTitle);
				date = (TextView) vi.findViewById(R.id.postDate);
				commentCount = (TextView) vi.findViewById(R.id.postCommentCount);
				author = (TextView) vi.findViewById(R.id.postAuthor);

			}

			ImageView thumbnail = (ImageView) vi.findViewById(R.id.postThumbnail);

			// The placeholder goes in first, so a recycled row doesn't keep another post's image
			// while this one loads.
			Drawable placeholder = activity.getResources().getDrawable(R.drawable.featured_dummy);
			thumbnail.setImageDrawable(resize(placeholder));

			String url = post.thumbnail.replace("http://localhost", "http://10.0.2.2");

			// Starts the download only on the first call for this post. When it ends, imageLoaded
			// refreshes the list, and the next pass through here finds the drawable.
			post.loadImage(url, this);
			if (post.getDrawable() != null) {
				thumbnail.setImageDrawable(resize(post.getDrawable()));
			}
		}

		RatingBar ratingBar = (RatingBar) vi.findViewById(R.id.rating);
		ratingBar.setRating(post.rating);

		title.setText(post.title);
		date.setText(post.dateGMT);
		commentCount.setText(String.valueOf(post.commentCount));
		author.setText(post.authorName);

		ImageView newImg = (ImageView) vi.findViewById(R.id.postNew);

		// Fresh params on each pass reset any wider margin a recycled row carried.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		params.setMargins(4, 4, 4, 8);
		title.setLayoutParams(params);

		if (post.isNew) {
			newImg.setVisibility(ImageView.VISIBLE);

			if (post.thumbnail.equals(""))
			{
				// New plain rows widen the title's right margin from 4 to 70 while the new badge
				// is visible.
				params.setMargins(4, 4, 70, 8);
				title.setLayoutParams(params);
			}
			
		} else
			newImg.setVisibility(ImageView.INVISIBLE);

		return vi;
	}

	private Drawable resize(Drawable drawable) {
		Bitmap bitmap = drawableToBitmap(drawable);

		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();

		int newWidth = this.width;

		// Scales to the target width and keeps the aspect ratio, e.g. a 300x200 image at width 600
		// gives factor 2.0 and a 600x400 bitmap.
		float scaleFactor = (float) newWidth / imageWidth;
		int newHeight = (int) (scaleFactor * imageHeight);

		bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

		return new BitmapDrawable(activity.getResources(), bitmap);
	}

	private Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap;

		// Bitmap drawables are used directly; others are drawn into a new ARGB_8888 bitmap of
		// their intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {

			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);

		}
		return bitmap;
	}

	@Override
	public void imageLoaded(Drawable drawable) {
		notifyDataSetChanged();
	}

	public void updateCommentCount(int position, int newCommentCount) {
		// position is the adapter position saved on click; the post is changed in place and the
		// list redrawn.
		Post post = (Post) getItem(position);
		post.commentCount = newCommentCount;
		notifyDataSetChanged();
	}

	public void updateRating(int position, float newRating) {
		Post post = (Post) getItem(position);
		post.rating = newRating;
		notifyDataSetChanged();
	}
}
