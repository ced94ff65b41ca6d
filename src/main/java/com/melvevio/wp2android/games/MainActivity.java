/*
 * Shows the site's post list, lets the user page through it and open posts, and runs banner and
 * interstitial ads around it. Index, category and load-more requests go to Data with a request
 * code. Data then calls onDataCompleted with that code and the raw response, which must contain a
 * <site> tag. The response is parsed by XMLParser and either replaces the list through setContent
 * or is appended through addContent. curCategory decides what a refresh or load-more fetches, and
 * selectedPos links a result returning from PostActivity to its row. The loading dialog shown
 * before an index or category request is dismissed when a response arrives or the device is
 * offline.
 */
package com.melvevio.wp2android.games;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity implements Data.DataCallback {

	/**
	 * Request codes handed to Data and echoed back to onDataCompleted, which uses them to decide
	 * whether a response replaces the list (index, category) or is appended to it (load more).
	 */
	private static int INDEX_CODE = 1;

	private static int CATEGORY_CODE = 2;

	private static int LOAD_MORE_CODE = 3;

	private CharSequence appTitle;

	protected Data data;

	private XMLParser parser;

	private List<Category> categories;

	private List<Category> pages;

	private List<Post> posts;

	/**
	 * Null while the index is shown; refresh, load-more and screen tracking all branch on it.
	 */
	protected Category curCategory;

	private ProgressDialog pdialog;

	protected ListView postList;

	private PostAdapter adapter;

	private StartAppAd startAppAd;

	private InterstitialAd interstitial;

	private View postsListFooter;

	private TextView noPostText;

	/**
	 * Adapter position of the last opened post. It is set on click, read in onActivityResult to
	 * update that row, and reset to -1 after a successful result.
	 */
	private int selectedPos;

	/**
	 * Delay timer that loads an interstitial when it finishes; cancelled in onDestroy.
	 */
	private CountDownTimer interTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		StartAppSDK.init(this, getString(R.string.startapp_dev_id), getString(R.string.startapp_app_id), true);
		super.onCreate(savedInstanceState);

		appTitle = getString(R.string.app_title);
		title = appTitle;

		data = new Data(this, getString(R.string.website));
		// Turns off HTTP keep-alive for java.net connections in this process, so each request
		// opens a new connection.
		System.setProperty("http.keepAlive", "false");

		setupAdmobBanner();
		setupAdmobInterstitial();
		setupStartApp();

		// A zero-minute timer finishes almost at once, so the first interstitial starts loading
		// right after launch.
		startTimer(0);
		loadIndex();

	}

	private void setupStartApp() {
		startAppAd = new StartAppAd(this);
	}

	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	private void startTimer(int minutes) {
		// Total length is minutes in milliseconds, e.g. startTimer(2) gives 2 * 60000 = 120000 ms;
		// the 10 s ticks do nothing, only onFinish matters.
		interTimer = new CountDownTimer(minutes * (1000 * 60), 10 * 1000) {
			@Override
			public void onFinish() {
				Log.d("MainActivity", "setupAdmobInterstitial");
				loadInterstitial();
			}

			@Override
			public void onTick(long millisUntilFinished) {

			}

		};
		interTimer.start();
	}

	@Override
	protected void onDestroy() {
		Log.d("MainActivity", "onDestroy");
		if (adView != null) {
			adView.destroy();
		}
		if (interTimer != null) {
			interTimer.cancel();
		}
		super.onDestroy();
	}

	private AdView adView;

	private void setupAdmobBanner() {
		String adsId = getString(R.string.admob_banner_id);

		// An empty banner id disables the banner entirely; adView then stays null, which onDestroy
		// checks.
		if (!adsId.equals("")) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(adsId);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("63AD0BF0714F662A2900ED3C08A433C8").build();
			adView.loadAd(adRequest);
			Log.d("MainActivity", "load ads");

			final RelativeLayout container = (RelativeLayout) findViewById(R.id.bannerContainer);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.d("MainActivity", "ad loaded");

					// The view is attached only on its first successful load. Later loads find it
					// already has a parent and skip adding it again.
					if (adView.getParent() == null) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
						container.addView(adView, lp);
					}
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.d("MainActivity", "ad failed");
					super.onAdFailedToLoad(errorCode);
				}

			});
		}

	}

	/**
	 * After an interstitial is dismissed, a zero-minute timer loads the next one, so it is ready
	 * for the next return from a post.
	 */
	private AdListener intListener = new AdListener() {
		@Override
		public void onAdClosed() {
			startTimer(0);
			super.onAdClosed();
		}
	};

	private void setupAdmobInterstitial() {
		String adsId = getString(R.string.admob_interstitial_id);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(adsId);

	}

	private void loadInterstitial() {
		Log.d("MainActivity", "loadInterstitial");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(intListener);
	}

	private void displayInterstitial() {
		// Shows only an ad that has already loaded; nothing is queued when it isn't ready.
		if (interstitial.isLoaded()) {
			interstitial.show();
			Log.d("MainActivity", "displayInterstitial");
		} else {
			Log.d("MainActivity", "displayInterstitial, not loaded");

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_refresh) {

			// Refresh reloads whatever is on screen: the index when no category is selected,
			// otherwise the current category.
			if (curCategory == null) {
				loadIndex();
			} else {
				loadCategory(curCategory);
			}

			return true;
		}
		if (id == R.id.action_share) {
			shareWebsite();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void shareWebsite() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = getString(R.string.share_msg) + " " + getString(R.string.website);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "extra subject");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// posts is set just before setContent creates the adapter, so a non-null list means the
		// adapter exists; the new width only affects thumbnails resized from now on.
		if (posts != null) {
			adapter.changeWidth(getScreenWidthPx());
		}
	}

	@Override
	public void onNavigationDrawerHome() {
		super.onNavigationDrawerHome();

		curCategory = null;
		title = appTitle;
		loadIndex();
	}

	@Override
	public void onNavigationDrawerCategorySelected(Category category) {
		super.onNavigationDrawerCategorySelected(category);

		curCategory = category;

		// A null category clears curCategory but loads nothing and keeps the old title.
		if (curCategory != null) {
			title = curCategory.name;
			loadCategory(curCategory);
		}
	}

	@Override
	public void onNavigationDrawerPageSelected(Category page) {
		super.onNavigationDrawerPageSelected(page);
		// Pages open in PostActivity like posts, but with request code 1, so returning from them
		// shows no interstitial and updates no row.
		loadPost(page);
	}

	private void loadIndex() {
		showLoadingDialog();
		// The old footer is detached first; setContent adds a new one if the response is not the
		// last batch.
		removeLoadMoreBtn();

		// When offline, checkInternet dismisses the dialog just shown and shows a toast, so no
		// request is sent.
		if (checkInternet()) {
			data.loadIndex(INDEX_CODE);
		}
	}

	private void loadCategory(Category category) {
		showLoadingDialog();
		removeLoadMoreBtn();

		if (checkInternet()) {
			data.loadCategory(CATEGORY_CODE, category);
		}
	}

	protected void setContent(List<Post> posts, boolean lastBatch) {

		// An empty batch shows the no-post message; any later non-empty batch hides it again.
		if (posts.size() == 0) {
			displayNoPost();
		} else if (noPostText != null) {
			noPostText.setVisibility(View.INVISIBLE);
		}

		postList = (ListView) findViewById(R.id.listViewPosts);
		int width = getScreenWidthPx();

		adapter = new PostAdapter(this, posts, width);

		// The footer is added before setAdapter so the ListView wraps the adapter together with
		// its footer, which then sits past the last post.
		if (lastBatch == false) {
			addLoadMoreBtn();
		}

		postList.setAdapter(adapter);

		postList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Post post = (Post) postList.getAdapter().getItem(position);
				// The Load more footer's row has no post.
				if (post == null)
					return;
				loadPost(post);
				selectedPos = position;
			}

		});
	}

	private void displayNoPost() {
		if (noPostText != null) {
			noPostText.setVisibility(View.VISIBLE);
		} else {
			// The message view is built once and added to the list container; afterwards it is
			// only toggled visible or invisible.
			noPostText = new TextView(this);
			noPostText.setText(getText(R.string.no_post));
			noPostText.setGravity(Gravity.CENTER_HORIZONTAL);
			noPostText.setTextColor(getResources().getColor(R.color.brown));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(12, 12, 12, 12);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			noPostText.setLayoutParams(lp);

			RelativeLayout cont = (RelativeLayout) findViewById(R.id.listContainer);
			cont.addView(noPostText);
		}
	}

	protected void addContent(List<Post> posts) {

		if (posts != null)
			adapter.addItems(posts);
	}

	private void addLoadMoreBtn() {
		// Each call inflates a fresh footer and replaces the field, so removeLoadMoreBtn only
		// detaches the latest one.
		postsListFooter = this.getLayoutInflater().inflate(R.layout.post_list_row_footer, null);

		ProgressBar pbar = (ProgressBar) postsListFooter.findViewById(R.id.loadMoreProgress);
		pbar.setVisibility(ProgressBar.INVISIBLE);

		postList.addFooterView(postsListFooter);
		Button button = (Button) postsListFooter.findViewById(R.id.loadMoreButton);

		button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMorePost();

			}
		});

	}

	private void removeLoadMoreBtn() {

		if (postsListFooter != null) {
			postList.removeFooterView(postsListFooter);
			Button button = (Button) postsListFooter.findViewById(R.id.loadMoreButton);
			// Dropping the click listener keeps a detached footer from starting another load.
			button.setOnClickListener(null);

		}
	}

	private void loadMorePost() {
		loadMoreShowLoading();

		// The number of posts already held is the offset of the next batch, e.g. 10 loaded posts
		// ask for posts from 10 on; a null curCategory means the index.
		int lastPos = adapter.getCount();
		data.loadMorePost(LOAD_MORE_CODE, curCategory, lastPos);
	}

	private void loadMoreShowLoading() {
		// While more posts load, the footer swaps its button for a spinner; loadMoreShowButton
		// swaps them back.
		Button button = (Button) postsListFooter.findViewById(R.id.loadMoreButton);
		button.setVisibility(Button.INVISIBLE);

		ProgressBar pbar = (ProgressBar) postsListFooter.findViewById(R.id.loadMoreProgress);
		pbar.setVisibility(ProgressBar.VISIBLE);
	}

	private void loadMoreShowButton() {

		// Builds a footer only when none has been created yet.
		if (postsListFooter == null) {
			addLoadMoreBtn();
		}

		Button button = (Button) postsListFooter.findViewById(R.id.loadMoreButton);
		button.setVisibility(Button.VISIBLE);

		ProgressBar pbar = (ProgressBar) postsListFooter.findViewById(R.id.loadMoreProgress);
		pbar.setVisibility(ProgressBar.INVISIBLE);
	}

	private boolean checkInternet() {
		boolean res = false;

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			res = true;
		} else {
			hideLoadingDialog();
			toast(getString(R.string.network_error_msg));
		}
		return res;
	}

	protected void showLoadingDialog() {
		// A new dialog is made on every call; cancelling it calls data.cancel() through
		// onProgressCanceled.
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(true);
		pdialog.setMessage("Loading ....");
		pdialog.setOnCancelListener(onProgressCanceled);
		pdialog.show();
	}

	private DialogInterface.OnCancelListener onProgressCanceled = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			data.cancel();
		}
	};

	protected void hideLoadingDialog() {
		pdialog.dismiss();
		pdialog.setOnCancelListener(null);
	}

	private void loadPost(Post post) {
		Intent intent = new Intent(this, PostActivity.class);
		intent.putExtra("postId", post.id);
		// Request code 0 marks a post, so onActivityResult updates its row and may show an
		// interstitial.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {

			if (resultCode == Activity.RESULT_OK) {
				// load the comment count
				int newCommentCount = data.getIntExtra("new_comment_count", -1);
				// -1 is the default for both extras when they are not sent. A count of 0 is still
				// applied, and any rating above -1 replaces the row's rating.
				if (newCommentCount != -1) {
					adapter.updateCommentCount(selectedPos, newCommentCount);
				}
				// load the new rating
				float newRating = data.getFloatExtra("new_rate", -1);
				Log.d("MainActivity", "new rating == > " + newRating);

				if (newRating > -1) {
					adapter.updateRating(selectedPos, newRating);
				}
				selectedPos = -1;

			}
			// After each return from a post, whatever the result code, an interstitial is shown if
			// one has loaded.
			displayInterstitial();
		}

		// Screen tracking runs for every returning activity and names the index or the current
		// category.
		if (curCategory == null) {
			((GApplication) this.getApplicationContext()).trackScreen("index");
		} else {
			((GApplication) this.getApplicationContext()).trackScreen("category_" + curCategory.name);
		}
	}

	private void loadPost(Category page) {
		Intent intent = new Intent(this, PostActivity.class);
		intent.putExtra("postId", page.id);
		startActivityForResult(intent, 1);
	}

	private void netError(int code) {
		toast(getString(R.string.network_error_msg));

		if (code == LOAD_MORE_CODE) {
			loadMoreShowButton();
		}
	}

	@Override
	public void onDataCompleted(int code, String data) {
		hideLoadingDialog();

		// An empty response, or one without a <site> tag, counts as a network error, and the list
		// is left as it was.
		if (data.equals("")) {
			netError(code);
		} else {
			if (data.indexOf("<site>") == -1) {
				netError(code);
			} else {

				try {
					parser = new XMLParser(data);

					// Categories and pages are only replaced when the response carries some, so a
					// batch without them keeps the drawer as it is.
					if (parser.categories.size() > 0) {
						categories = parser.categories;
						updateCategory(categories);
					}

					if (parser.pages.size() > 0) {
						pages = parser.pages;
						appendPages(pages);
					}

					// The final batch is marked by an empty <last></last> element; without it the
					// load-more footer is offered.
					boolean lastBatch = true;
					if (data.indexOf("<last></last>") == -1) {
						lastBatch = false;
					}

					// Index and category responses replace the list. Load-more responses are
					// appended, then the footer is either re-armed or removed.
					if (code == INDEX_CODE || code == CATEGORY_CODE) {
						posts = parser.posts;
						setContent(parser.posts, lastBatch);

						if (code == INDEX_CODE) {
							((GApplication) this.getApplicationContext()).trackScreen("index");
						} else {
							((GApplication) this.getApplicationContext()).trackScreen("category_" + curCategory.name);
						}
					}

					if (code == LOAD_MORE_CODE) {
						posts = parser.posts;
						addContent(parser.posts);
						if (!lastBatch) {
							loadMoreShowButton();
						} else {
							removeLoadMoreBtn();
						}
					}

				} catch (XmlPullParserException e) {
					// Parse failures are reported like network errors, which also restores the
					// load-more button for LOAD_MORE_CODE.
					netError(code);
					e.printStackTrace();
				} catch (IOException e) {
					netError(code);
					e.printStackTrace();
				}
			}
		}
	}
}
