/*
 * Shows one post fetched from the site, with three tabs (the post body, its comment list and a
 * new-comment form) that take turns inside a scroll view and a second container. Every network
 * request goes through a new Data object, and the reply comes back to onDataCompleted with a
 * request code (post, linked post, add comment, load comments, rate) that decides how the XML is
 * handled. The like and dislike toggles send a rating, and the local database stores it once the
 * server answers. The server's new average and the new comment count go back to the calling
 * activity when the screen closes through onFinish. After a first successful comment, the
 * commenter's name and email are kept in shared preferences, so later forms ask only for the text.
 */
package com.melvevio.wp2android.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melvevio.utility.dataLoader.ImageLoader;
import com.melvevio.wp2android.games.db.DatabaseHandler;
import com.melvevio.wp2android.games.db.Rate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class PostActivity extends ActionBarActivity implements Data.DataCallback{
	
	private ScrollView mainView;
	private RelativeLayout otherContainer;
	private ImageButton showCommentBtn,showPostBtn,addCommentBtn,videoBtn,installBtn;
	/**
	 * Tab id in use: 0 for the post, 1 for comments, ADD_COMMENT_CODE (2) for the form.
	 * onConfigurationChanged rebuilds the form only when this is 2.
	 */
	private int activeBtnId=0;
	private ProgressDialog pdialog;
	private Post post;
	/**
	 * postId comes from the intent (-1 if absent). repliedId is the parent comment of the comment
	 * being written, with 0 meaning a top-level comment.
	 */
	private int postId,repliedId;
	private TextView commentCount;
	
	/**
	 * Request codes handed to Data and echoed back to onDataCompleted. ADD_COMMENT_CODE also
	 * serves as tab id 2 in activateButtonId.
	 */
	private static final int POST_CODE=1,ADD_COMMENT_CODE=2,LOAD_COMMENT_CODE=3,LOAD_OTHER_POST_CODE=4,RATE_CODE=5;
	/**
	 * Replaced on each request, so onProgressCanceled and postComment always act on the Data from
	 * the latest request.
	 */
	private Data data;
	
	private TextView title,content,author,date;
	private ImageView image;
	private boolean withImage; // post has a thumbnail to load

	private View postView,commentsView,addCommentView;
	private LayoutInflater inflater;
	private EditText commentName,commentEmail,commentContent;
	private ListView commentList;
	private Button postCommentBtn,changeBtn;
	
	/**
	 * The in-app link last requested, opened in the browser instead if the site replies that it
	 * holds no such post.
	 */
	private String lastUrl;
	private AdView adView;
	private DatabaseHandler db;
	/**
	 * Stays -1 until comments are reloaded for the post opened by postId; onFinish returns it only
	 * when set.
	 */
	private int newCommentCount=-1;
	private ToggleButton likeBtn,dislikeBtn;
	/**
	 * Rating the user gave this post: 5 for like, 0 for dislike, -1 for none. It is read from the
	 * database in onCreate.
	 */
	private int lastUserRate=-1;
	/**
	 * Average returned by the server after a rating reply; onFinish passes it on only once it is
	 * above -1.
	 */
	private float newRate=-1;
	
	/**
	 * Tapping a comment offers to reply to it.
	 */
	private AdapterView.OnItemClickListener commentListClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> list, View arg1, int position, long arg3) {
			Comment comment = (Comment) list.getAdapter().getItem(position);
			showCommentDialog(comment);
		}		
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AdBuddiz.showAd(this);
		
		
		db = new DatabaseHandler(this);
		
		setTitle("");
		// -1 when the intent carries no "postId" extra.
		postId = getIntent().getIntExtra("postId", -1);
		
		setContentView(R.layout.activity_post_container);
		setupAdmob();
		showCommentBtn = (ImageButton) findViewById(R.id.buttonShowComment);
		
		showPostBtn = (ImageButton) findViewById(R.id.buttonShowPost);
		addCommentBtn = (ImageButton) findViewById(R.id.buttonAddComment);
		commentCount = (TextView) findViewById(R.id.commentCount);
		commentCount.setText("");
		mainView = (ScrollView) findViewById(R.id.containerPost);
		otherContainer = (RelativeLayout) findViewById(R.id.containerOther);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		postView = inflater.inflate(R.layout.activity_post, null);
		title = (TextView) postView.findViewById(R.id.postActivityTitle);
		content = (TextView) postView.findViewById(R.id.postContent);
		image = (ImageView) postView.findViewById(R.id.postImage);
		author = (TextView) postView.findViewById(R.id.postActivityAuthor);
		date = (TextView) postView.findViewById(R.id.postActivityDate);
		
		// The thumbnail stays hidden until its image arrives in postLoaded.
		image.setVisibility(View.INVISIBLE);
		
		content.setText("");
		title.setText("");
		author.setText("");
		date.setText("");
		
		// Without this movement method the ClickableSpans set by setTextViewHTML would not receive
		// taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		likeBtn = (ToggleButton) postView.findViewById(R.id.btn_like);
		dislikeBtn = (ToggleButton) postView.findViewById(R.id.btn_dislike);
		
		// The two checked-change listeners keep the toggles exclusive. Checking one unchecks the
		// other, but unchecking never checks the other, so both can be off (no rating).
		likeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					dislikeBtn.setChecked(false);
				}
			}
		});
		
		// A ToggleButton flips its state before calling its click listener, so rateChanged sees
		// the final pair of states, including the other button already unchecked.
		likeBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rateChanged();
				
			}
		});
		
		dislikeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					likeBtn.setChecked(false);
				}
			}
		});
		
		dislikeBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rateChanged();				
			}
		});		
		
		// The post request is started first; the saved rating is then read from the database while
		// the reply is pending.
		loadPost();
		Rate rate = db.getRating(postId);
		if(rate != null){
			lastUserRate = rate.rating;
		}
		Log.d("PostActivity", "Last rate = " + lastUserRate);
		// setChecked fires only the checked-change listeners, not the click ones, so restoring the
		// saved rating sends no rating request.
		if(lastUserRate == 5){
			likeBtn.setChecked(true);
		}else if(lastUserRate == 0){
			dislikeBtn.setChecked(true);
		}
		
	}
	
	/**
	 * Turns the pair of toggles into a request. Example: tapping like while dislike is on unchecks
	 * dislike, leaving only like, so rateGame(5) runs. Tapping like again leaves both off, so
	 * cancelRate runs.
	 */
	private void rateChanged(){
		if(likeBtn.isChecked() && !dislikeBtn.isChecked()){
			Log.d("PostActivity","Like it" );
			rateGame(5);
			
		}else if(!likeBtn.isChecked() && dislikeBtn.isChecked()){
			Log.d("PostActivity","disLike it" );
			rateGame(0);
		}else{
			Log.d("PostActivity","netral"  );
			cancelRate();
		}
	}
	
	
	/**
	 * Sends -1 as the new rating along with the previous one. Setting lastUserRate to -1 makes the
	 * RATE_CODE reply delete the local row.
	 */
	private void cancelRate(){
		data = new Data(this,getString(R.string.website));
		data.rateGame(RATE_CODE, postId, -1,lastUserRate);
		lastUserRate=-1;
	}
	
	/**
	 * Sends both the new and the previous rating, so the server can replace the user's earlier
	 * vote in its average.
	 */
	private void rateGame(int rate){
		data = new Data(this,getString(R.string.website));
		// lastUserRate moves on before the server answers.
		data.rateGame(RATE_CODE, postId, rate,lastUserRate);
		lastUserRate = rate;
	}
	
	/**
	 * A banner is built only when the ad unit id resource is non-empty. The view is attached to
	 * bannerContainer2 on its first load, and the getParent check keeps it from being added again
	 * on later loads, which would throw because a view can have only one parent.
	 */
	private void setupAdmob(){
		String adsId = getString(R.string.admob_banner_id);
		if(!adsId.equals("")){
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(adsId);
	        AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        .addTestDevice("YOUR_TEST_DEVICE_ID")
	        .build();
	        adView.loadAd(adRequest);
	        Log.d("PostActivity", "load ad");
	        final RelativeLayout container = (RelativeLayout) findViewById(R.id.bannerContainer2);
	        adView.setAdListener(new AdListener(){
	        	 public void onAdLoaded() { 
	                 Log.d("PostActivity", "ad loaded");
	                 if(adView.getParent() == null){
	                 	Log.d("PostActivity", "ad showed");
	                 	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT ); 
	                 	   lp.addRule(RelativeLayout.CENTER_HORIZONTAL );
	                 	    container.addView( adView, lp );
	                 }
	                 super.onAdLoaded();
	                
	             }

	             public void onAdFailedToLoad(int errorCode) { 
	                 Log.d("PostActivity", "ad failed");
	                 super.onAdFailedToLoad(errorCode);
	             }
	        });
		}
		
	}
	/**
	 * The banner container is visible only while the post tab is shown; the comment tab and the
	 * form hide it.
	 */
	private void showBanner(){
		RelativeLayout container = (RelativeLayout) findViewById(R.id.bannerContainer2);
		container.setVisibility(View.VISIBLE);
	}
	private void hideBanner(){
		RelativeLayout container = (RelativeLayout) findViewById(R.id.bannerContainer2);
		container.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * A link counts as internal when the site address occurs anywhere in it, and it then loads
	 * inside this screen. Any other link goes to an outside app.
	 */
	private void openLinkFromPost(String link){
		boolean internal = false;
		
		if(link.indexOf(getString(R.string.website)) != -1){
			internal=true;
		}
		
		if(internal){
			loadPost(link);
			
		}else{
			openExternalLink(link);
		}
	}
	
	private void openExternalLink(String link){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(intent);
	}
	
	/**
	 * Puts a ClickableSpan over the same range and with the same flags as the URLSpan, then drops
	 * the URLSpan, so taps go to openLinkFromPost and not straight to a browser.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
               openLinkFromPost(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
	
	 /**
	  * The parsed HTML is copied into a builder so its spans can be swapped. Each URLSpan present
	  * at the start is replaced before the text is shown.
	  */
	 protected void setTextViewHTML(TextView text, Spanned htmlSpan)
	{
	    SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlSpan);
	    URLSpan[] urls = strBuilder.getSpans(0, htmlSpan.length(), URLSpan.class);
	    for(URLSpan span : urls) {
	        makeLinkClickable(strBuilder, span);
	    }
	    text.setText(strBuilder);

	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Only the comment form depends on orientation. A new-user form is re-inflated from the
	    // portrait or landscape layout, carrying the typed text over, while the remembered form
	    // just resizes its text box.
	    if(activeBtnId == ADD_COMMENT_CODE){
	    	if(!userRemembered()){
	    		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    			
	    			setupNewUserForm(false);
		        } else {
		        	
		        	setupNewUserForm(true);
		        }
	    		hideViews();
	    		// Re-attaches the rebuilt form and keeps the comment being replied to.
	    		showCommentForm(repliedId);
	    	}else{
	    		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    			commentContent.setLines(2);
		        } else {
		        	commentContent.setLines(6);
		        }
	    	}
	    }
	}
	
	/**
	 * Builds the form for a known user: the text box, the stored name, and an avatar. The avatar
	 * comes from GravatarCache, or from Gravatar with an MD5 hash of the stored email at 80dp in
	 * pixels, and a loaded image is cached under that email.
	 */
	private void setupRememberedUserForm(){
		addCommentView = inflater.inflate(R.layout.comment_new_remembered, null);
		commentContent = (EditText) addCommentView.findViewById(R.id.newCommentContent2);
		changeBtn = (Button) addCommentView.findViewById(R.id.commentChangeButton);
		TextView oldName = (TextView) addCommentView.findViewById(R.id.postAuthor);
		oldName.setText(getRememberedName());
		
		changeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing the stored name makes userRemembered false, so the full form with name
				// and email replaces this one, still replying to the same comment.
				forgetUser();
				setupNewUserForm();
				showCommentForm(repliedId);
			}
		});
		
		final ImageView avatar = (ImageView) addCommentView.findViewById(R.id.commentNewAvatar);
		final String rememberedEmail = getRememberedEmail();
		final Drawable cache = GravatarCache.getImage(rememberedEmail);
		if(cache!=null){
			avatar.setImageDrawable(cache);
		}else{
			
			String hash = MD5Util.md5Hex(rememberedEmail);
			
			final String url = "http://www.gravatar.com/avatar/" + hash + "?s="+BaseActivity.dpToPx(80);
			final ImageLoader loader = new ImageLoader(url);
			loader.addCompleteListener(new ImageLoader.ImageLoaderListener() {
				
				@Override
				public void imgLoaded(Drawable img) {
					avatar.setImageDrawable(img);
					GravatarCache.register(rememberedEmail, img);
					
				}
			});
			loader.load();
		}
		
	
		// Same box heights as the new-user form: 6 lines in portrait, 2 in landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        commentContent.setLines(6);
	    }else {
	    	commentContent.setLines(2);
	    }
	}
	
	/**
	 * Picks the layout from the current orientation.
	 */
	private void setupNewUserForm(){
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupNewUserForm(true);
	    }else {
	    	setupNewUserForm(false);
	    }
		
	}
	
	/**
	 * Reads the name, email and text of any fields built before, then re-inflates the layout and
	 * writes those values back, so switching layouts keeps what was typed. The fields are null
	 * only before the first form is built. The text may also come from the remembered form.
	 */
	private void setupNewUserForm(boolean portrait){
		
		String prevName=null;
		String prevEmail=null;
		String prevContent =null;
		
		if(commentName!=null){
			prevName = commentName.getText().toString();
		}
		
		if(commentEmail!=null){
			prevEmail = commentEmail.getText().toString();
		}
		if(commentContent != null){
			prevContent = commentContent.getText().toString();
		}
		
		if(portrait){
			addCommentView = inflater.inflate(R.layout.comment_new, null);
			commentName = (EditText) addCommentView.findViewById(R.id.newCommentName);
			commentEmail = (EditText) addCommentView.findViewById(R.id.newCommentEmail);
			commentContent = (EditText) addCommentView.findViewById(R.id.newCommentContent);
			commentContent.setLines(6);
		}else{
			addCommentView = inflater.inflate(R.layout.comment_new_landscape, null);
			commentName = (EditText) addCommentView.findViewById(R.id.newCommentName3);
			commentEmail = (EditText) addCommentView.findViewById(R.id.newCommentEmail3);
			commentContent = (EditText) addCommentView.findViewById(R.id.newCommentContent3);
			commentContent.setLines(2);
		}
		
		if(prevName!=null){
			commentName.setText(prevName);
		}
		
		if(prevEmail!=null){
			commentEmail.setText(prevEmail);
		}
		if(prevContent!=null){
			commentContent.setText(prevContent);
		}
	}
	
	/**
	 * The tab listeners are attached only in postLoaded, so the tabs do nothing until a post has
	 * loaded.
	 */
	private View.OnClickListener showPost = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			hideViews();
			loadPost();
			activateButtonId(0);
		}
	};
	
	private View.OnClickListener showComments = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			hideViews();
			loadComments();
			activateButtonId(1);
		}
	};
	
	private View.OnClickListener addComment = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			hideViews();
			showCommentForm();
			activateButtonId(ADD_COMMENT_CODE);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Only the first back event (repeat count 0) closes through onFinish, which returns
		// results. Repeats from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onFinish();
			b=true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * The result is set only when the comment count or the rating changed. Otherwise the caller
	 * gets the activity's default result and no extras.
	 */
	private void onFinish(){
		Intent output = new Intent();
		output.putExtra("post_id", postId);
		if(newCommentCount!=-1){
			output.putExtra("new_comment_count",newCommentCount);
			setResult(Activity.RESULT_OK, output);
		}
		
		
		if(newRate>-1){
			Log.d("PostActivity", "put new rating == > " + newRate);
			output.putExtra("new_rate",newRate);
			setResult(Activity.RESULT_OK, output);
		}
		
		
		finish();
	}

	/**
	 * Checks the text first. A remembered user's name and email come from preferences, while a new
	 * user must give a name and an email that passes isValidEmail. The comment goes to post.id, so
	 * it lands on a linked post if one is shown.
	 */
	private View.OnClickListener postComment = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Map<String, String> vars = new HashMap<String, String>();
			vars.put("post_id", String.valueOf(post.id));
			vars.put("comment_parent", String.valueOf(repliedId));

			if(commentContent.getText().toString().equals("")){
				toast(getString(R.string.incomplete_comment_msg));				
			}else{
				
				if(userRemembered()){
					SharedPreferences pref = getSharedPreferences(BaseActivity.PREF_NAME,MODE_PRIVATE);
					vars.put("comment_author", pref.getString("username", ""));
					vars.put("comment_email", pref.getString("useremail", ""));
				}else{				
				
					if(commentName.getText().toString().equals("")){
						toast(getString(R.string.incomplete_name_msg));
						return;
					}
					
					if(!isValidEmail(commentEmail.getText().toString())){						
						toast(getString(R.string.incomplete_email_msg));
						return;
					}
					
					
					
					vars.put("comment_author", commentName.getText().toString());
					vars.put("comment_email", commentEmail.getText().toString());
				}
				
				vars.put("comment_content", commentContent.getText().toString());
				
				data.postComment(ADD_COMMENT_CODE,vars);
				showLoadingDialog();
				// Detaching the listener stops repeat submissions until showCommentForm wires the
				// button again.
				postCommentBtn.setOnClickListener(null);
			}
		}
	};

	@Override
	public void onDataCompleted(int code, String data) {
		Log.d("PostActivity", data);
		hideLoadingDialog();
		
		
		// A reply without a <site> element counts as a failed request. A failed comment post falls
		// back to the comment list rebuilt from the comments already held.
		if(data.equals("") || data.indexOf("<site>")==-1){
			Toast.makeText(this, getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();
			if(code==ADD_COMMENT_CODE){
				loadComments();
			}
			
			return ;
		}
		
		try {
			XMLParser parser = new XMLParser(data);

			if(code == POST_CODE){
				postLoaded(parser);
				// post stays null when the site has no such post.
				if(post != null){
					((GApplication) getApplicationContext()).trackScreen(post.title);
				}
			}else if(code == LOAD_OTHER_POST_CODE){
				// The site marks a missing post with an empty post_not_found element, and the link
				// then opens outside the app.
				if(data.indexOf("<post_not_found></post_not_found>")==-1){
					postLoaded(parser);
				}else{
					openExternalLink(lastUrl);
				}
				
			}else if(code == ADD_COMMENT_CODE){
				commentAdded();
				
			}else if(code == LOAD_COMMENT_CODE){
				// Replaces the held comments and count, then rebuilds the list.
				post.setComments(parser.comments);
				setCommentCount(post.getCommentsCount());
				loadComments();
				// Returned to the caller in onFinish so it can update its count; a post opened by a
				// link has no row there.
				if(post.id == postId){
					newCommentCount = post.getCommentsCount();
				}
				
				// A top-level comment scrolls to the end of the list; a reply scrolls to the
				// position the adapter gives for its parent id.
				if(repliedId == 0){
					commentList.setSelection(commentList.getCount());
				}else{
					CommentAdapter adapter = (CommentAdapter) commentList.getAdapter() ;
					int pos = adapter.getPosition(repliedId);
					commentList.setSelection(pos);
					
				}
				
			}else if(code == RATE_CODE){
				// lastUserRate was already updated when the request was sent, so it decides the
				// local row. For example, a like leaves it at 5 and stores (postId, 5), while a
				// cancel leaves -1 and deletes the row.
				if(lastUserRate != -1){
					Log.d("PostActivity", "insert data");
					db.addRating(postId, lastUserRate);
				}else{
					db.removeRating(postId);
					Log.d("PostActivity", "remove data");
				}
				newRate = parser.newRating;
				
			}
		} catch (XmlPullParserException e) {
			toast(getString(R.string.network_error_msg));
			e.printStackTrace();
		} catch (IOException e) {
			toast(getString(R.string.network_error_msg));
			e.printStackTrace();
		}
	}

	/**
	 * Clears the text. For a user not yet remembered, it stores the name and email so the next
	 * form uses the remembered layout. It then reloads the comments, which leads to the
	 * LOAD_COMMENT_CODE branch.
	 */
	private void commentAdded(){
		commentContent.setText("");
		if(!userRemembered()){
			
			SharedPreferences pref = getSharedPreferences(BaseActivity.PREF_NAME,MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("username", commentName.getText().toString());
			edit.putString("useremail", commentEmail.getText().toString());
			edit.commit();
			
			addCommentView = inflater.inflate(R.layout.comment_new_remembered, null);
			commentContent = (EditText) addCommentView.findViewById(R.id.newCommentContent);
			postCommentBtn = (Button) addCommentView.findViewById(R.id.newCommentBtn);
			
			commentContent = (EditText) addCommentView.findViewById(R.id.newCommentContent2);
			TextView oldName = (TextView) addCommentView.findViewById(R.id.postAuthor);
			oldName.setText(commentName.getText());
		
			commentName.setText("");
			commentEmail.setText("");
		}
		
		hideViews();
		
		reloadComments();
	}
	
	private String getRememberedName(){
		SharedPreferences pref = getSharedPreferences(BaseActivity.PREF_NAME,MODE_PRIVATE);
        return pref.getString("username", "");
	}
	private String  getRememberedEmail(){
		SharedPreferences pref = getSharedPreferences(BaseActivity.PREF_NAME,MODE_PRIVATE);
        return pref.getString("useremail", "");
	}
	
	/**
	 * A user counts as remembered whenever the stored name is non-empty; the email is not checked.
	 */
	private boolean userRemembered(){
		SharedPreferences pref = getSharedPreferences(BaseActivity.PREF_NAME,MODE_PRIVATE);
        String name =  pref.getString("username", "");
        return !name.equals("");
	}
	/**
	 * Only the name is cleared, and that alone makes userRemembered false.
	 */
	private void forgetUser(){
		SharedPreferences pref = getSharedPreferences(BaseActivity.PREF_NAME,MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("username", null);
		edit.commit();
	}
	private void setCommentCount(int count){
		commentCount.setText(String.valueOf(count));
	}
	
	
	/**
	 * An empty post list is reported as a network error and leaves the shown post unchanged.
	 * Otherwise the first post becomes the current one, the tabs are wired, and the content is
	 * rendered with URLImageParser for inline images.
	 */
	private void postLoaded(XMLParser parser){
		if(parser.posts.size()==0){
			Toast.makeText(this, getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();
			
		}else{
			post = parser.posts.get(0);
			setCommentCount(post.getCommentsCount());
			
			showCommentBtn.setOnClickListener(showComments);
			showPostBtn.setOnClickListener(showPost);
			addCommentBtn.setOnClickListener(addComment);
				
			title.setText(post.title);
			
			URLImageParser pr = new URLImageParser(content,this);
			
			Spanned htmlSpan = Html.fromHtml(post.content,pr,null);
			
			setTextViewHTML(content, htmlSpan);
			
			author.setText(post.authorName);
			
			date.setText(post.dateGMT);
			
			withImage = true;
			if(post.thumbnail.equals("")){
				withImage = false;
				image.setVisibility(View.INVISIBLE);
			}		
			
			if(withImage){
				Log.d("PostActivity", "---load image----");
				Log.d("PostActivity", post.thumbnail);
				String url = post.thumbnail.replace("localhost","10.0.2.2");
				
				//create image loader
				final ImageLoader imgLoader = new  ImageLoader(url);
				imgLoader.addCompleteListener(new ImageLoader.ImageLoaderListener() {
					
					@Override
					public void imgLoaded(Drawable img) {
						image.setImageDrawable(img);
						image.setVisibility(View.VISIBLE);
						
						
					}
				});
				imgLoader.load();			
			}	
			
			// Posts that do not allow comments lose the tab bar.
			if(!post.commentEnable){
				disableComment();
			}
			
			viewShowPost();
			mainView.scrollTo(0, 0);
		}
		
		
	}
	
	/**
	 * Hides the tab bar and sets BELOW to 0, which removes that anchor, and aligns the post to the
	 * parent's top so it fills the freed space.
	 */
	private void disableComment(){
		LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.buttonsContainer);
		buttonsContainer.setVisibility(View.INVISIBLE);
		RelativeLayout cont = (RelativeLayout) findViewById(R.id.postParent);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cont.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.BELOW,0);
		cont.setLayoutParams(params);
	}
	
	/**
	 * A post already held is shown again without a request. Otherwise it is fetched by postId. The
	 * dialog is shown before the network check because checkInternet hides it on failure.
	 */
	protected void loadPost(){
		activateButtonId(0);
		if(post != null){			
			viewShowPost();
		}else{			
			data = new Data(this,getString(R.string.website));
			showLoadingDialog();
			if(checkInternet()){
				data.loadPost(POST_CODE, postId);
			}
		}
		
	}
	
	/**
	 * Loads a linked post by URL. On success it replaces the current post, so comments, sharing
	 * and refresh of comments then refer to it.
	 */
	protected void loadPost(String url){
		data = new Data(this,getString(R.string.website));
		showLoadingDialog();
		lastUrl = url;
		if(checkInternet()){
			data.loadPost(LOAD_OTHER_POST_CODE, url);
		}
	}
	
	/**
	 * Refresh always fetches the post opened by postId, even when a linked post is shown.
	 */
	protected void reLoadPost(){
		
		hideViews();
		activateButtonId(0);
		
		data = new Data(this,getString(R.string.website));
		showLoadingDialog();
		if(checkInternet()){
			data.loadPost(POST_CODE, postId);
		}
		
	}

	/**
	 * Fetches comments for the shown post, which may differ from postId.
	 */
	private void reloadComments(){
		data = new Data(this,getString(R.string.website));
		showLoadingDialog();
		if(checkInternet()){
			data.loadComment(LOAD_COMMENT_CODE,post.id);
		}
	}
	/**
	 * Adds a centered message to the root of the freshly inflated comments layout, which is
	 * expected to be a RelativeLayout.
	 */
	private void displayNoComment(View  view){
		TextView tv = new TextView(this);
		tv.setText(getText(R.string.no_comment));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
	    RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(12, 12, 12, 12);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		tv.setLayoutParams(lp);
		RelativeLayout root = (RelativeLayout) view.getRootView();		
		root.addView(tv);
		
	}
	
	
	/**
	 * Needs a loaded post. Each call inflates a new comments view from the held comments, so a
	 * rebuild after a reply shows the new list.
	 */
	private void loadComments(){
		activateButtonId(1);
		List<Comment> comments = post.getComments();
		
		commentsView = inflater.inflate(R.layout.comments,null);
		
		if(comments.size()==0){
			displayNoComment(commentsView);						
		}else{
			CommentAdapter commentAdapter = new CommentAdapter(this,comments);
			commentList = (ListView) commentsView.findViewById(R.id.commentsList);
			commentList.setOnItemClickListener(commentListClick);
			commentList.setAdapter(commentAdapter);
		
		}
		viewShowComments();
	}
	
	/**
	 * Choosing yes opens the form with the tapped comment's id as the parent.
	 */
	private void showCommentDialog(final Comment comment){
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
	    .setTitle("Reply") 
	    .setMessage(getString(R.string.reply_comment_msg))
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	hideViews();
	        	showCommentForm(comment.id);	
	        }
	     })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	             
	        }
	     })
	     .setIcon(android.R.drawable.ic_dialog_email);
		
		builder.show();
		
	}
	
	
	/**
	 * Resets all three buttons, then highlights the one for id 0, 1 or 2. Any other id leaves them
	 * all unhighlighted.
	 */
	private void activateButtonId(int id){
		showPostBtn.setBackgroundResource(R.drawable.btn_up);
		showCommentBtn.setBackgroundResource(R.drawable.btn_up);
		addCommentBtn.setBackgroundResource(R.drawable.btn_up);
		activeBtnId = id;
		
		if(id==0){
			showPostBtn.setBackgroundResource(R.drawable.btn_down);
		}else if(id==1){
			showCommentBtn.setBackgroundResource(R.drawable.btn_down);
		}

		if(id==2){
			addCommentBtn.setBackgroundResource(R.drawable.btn_down);
		}
	}
	
	/**
	 * Null or empty input fails. Otherwise the whole text must match Android's email address
	 * pattern.
	 */
	public static final boolean isValidEmail(CharSequence target) {
	    if (TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	
	private void viewShowPost(){
		
		
		mainView.setVisibility(View.VISIBLE);
		// A ScrollView holds a single child, so postView is added only once and reused for later
		// posts.
		if( mainView.getChildCount()==0){
			mainView.addView(postView);
		}
		// Needs post to be set. The buttons are checked again each time because a linked post may
		// carry different URLs.
		videoBtn = (ImageButton) postView.findViewById(R.id.btn_video);
		// Video and install buttons show only when the shown post has such a URL.
		if(!post.videoUrl.equals("")){
			videoBtn.setVisibility(View.VISIBLE);
			videoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.videoUrl)));
				}
			});
		}else{
			videoBtn.setVisibility(View.INVISIBLE);
		}
		
		installBtn = (ImageButton) postView.findViewById(R.id.btn_install);
		if(!post.marketUrl.equals("")){
			installBtn.setVisibility(View.VISIBLE);
			installBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.marketUrl)));
				}
			});
		}else{
			installBtn.setVisibility(View.INVISIBLE);
		}
		
		showBanner();
		
	}
	
	/**
	 * Hides both content areas and the banner; the caller then shows the tab it wants.
	 */
	private void hideViews(){
		otherContainer.setVisibility(View.INVISIBLE);
		mainView.setVisibility(View.INVISIBLE);
		hideBanner();
	}
	
	/**
	 * Swaps the new comments view into the shared container, dropping the form or any old list.
	 */
	private void viewShowComments(){
		activateButtonId(1);
		
		otherContainer.setVisibility(View.VISIBLE);
		otherContainer.removeAllViews();
		otherContainer.addView(commentsView);
		
		hideBanner();
	}
	

	
	private void showCommentForm(){
		showCommentForm(0);
	}
	
	/**
	 * Rebuilds the form on each call, choosing the layout by whether a name is stored. Wiring
	 * postCommentBtn again re-enables sending after an earlier submission.
	 */
	private void showCommentForm(int commentId){
		repliedId = commentId;
		activateButtonId(ADD_COMMENT_CODE);
		if(userRemembered()){
			setupRememberedUserForm();
		}else{
			
			
			setupNewUserForm();
		}
		
		
		otherContainer.setVisibility(View.VISIBLE);
		otherContainer.removeAllViews();
		otherContainer.addView(addCommentView);
		

		postCommentBtn = (Button) addCommentView.findViewById(R.id.newCommentBtn);
		postCommentBtn.setOnClickListener(postComment);
		
		hideBanner();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();


		
		// The action bar's up button also returns results through onFinish.
		if(id==android.R.id.home){
			onFinish();
		}else if(id == R.id.action_refresh){
			reLoadPost();
		}else if(id == R.id.action_share){
			sharePost();
		}else{
			return super.onOptionsItemSelected(item);
		}
		
		
		return true;
	}
	
	/**
	 * Needs a loaded post, whose permalink is appended to the share message.
	 */
	private void sharePost(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
		sharingIntent.setType("text/plain"); 
		String shareBody = getString(R.string.share_msg) + " " + post.permalink;
		
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, post.title); 
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody); 
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)));
	}
	
	/**
	 * On failure this hides the loading dialog and shows a toast. Every caller shows the dialog
	 * first, since hiding it needs pdialog to be set.
	 */
	private boolean checkInternet(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
		   return true;
		}else{
			
			hideLoadingDialog();
			toast(getString(R.string.network_error_msg));
			return false;
		}
		
	}
	
	/**
	 * Dismissing the progress dialog by back or by touching outside it cancels the request in
	 * progress.
	 */
	private DialogInterface.OnCancelListener onProgressCanceled = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			data.cancel();
			
		}
	};
	
	/**
	 * A new cancelable dialog on each call; the field keeps only the latest one.
	 */
	protected void showLoadingDialog(){
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(true);
		pdialog.setMessage("Loading ....");
		pdialog.setOnCancelListener(onProgressCanceled);
		pdialog.show();
		
	}
	/**
	 * The cancel listener is detached before the latest dialog is closed.
	 */
	protected void hideLoadingDialog(){
		pdialog.setOnCancelListener(null);
		pdialog.dismiss();
	}
	
	protected void toast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
