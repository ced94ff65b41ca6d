/*
 * Drives PostActivity under Robolectric against a SiteServer that is started from a seed XML file
 * before each test and stopped after it, and checks the post screen, comments, ratings, links and
 * menu actions end to end. Each test opens the screen through open(), then pumps the main looper
 * with Site.await until the asynchronous loads it expects have landed. Toasts are read from
 * ShadowToast, and started activities and results are read through shadowOf. Some tests replace or
 * stop the server themselves, so tearDown always stops whichever instance the server field holds
 * at the end.
 */
package com.melvevio.wp2android.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.melvevio.wp2android.games.db.DatabaseHandler;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostActivityTest {
    private SiteServer server;
    /**
     * The application context, shared by the activities, preferences and database that the tests
     * touch.
     */
    private Context app = RuntimeEnvironment.getApplication();
    /**
     * Base URL of the site. Site.start takes its port from this same string, so fromSite and the
     * expected link and permalink values reach the running server.
     */
    private String site = app.getString(R.string.website);

    @Before
    public void setUp() throws Exception {
        // A new server is started from the shared seed file for every test.
        server = Site.start(Site.SEED);
    }

    @After
    public void tearDown() {
        // Stops the instance the field holds at this point, including one a test started with its
        // own seed.
        server.stop();
    }

    /**
     * setup() runs the activity through create, start and resume. The title view only exists once
     * the post has loaded, and the offline test shows it stays null on failure, so waiting for it
     * means the content is on screen.
     */
    private PostActivity open(int postId) throws Exception {
        Intent intent = new Intent(app, PostActivity.class).putExtra("postId", postId);
        PostActivity a = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        Site.await(() -> a.findViewById(R.id.postActivityTitle) != null);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Fills all three fields of the full comment form, with an email that passes the address
     * check.
     */
    private static void fill(Activity a, String content) {
        type(a, R.id.newCommentName, "Zoe");
        type(a, R.id.newCommentEmail, "zoe@example.org");
        type(a, R.id.newCommentContent, content);
    }

    private static ListView comments(Activity a) {
        return (ListView) a.findViewById(R.id.commentsList);
    }

    /**
     * Positions follow the flattened thread order the adapter shows, not comment ids.
     */
    private static Comment comment(Activity a, int pos) {
        return (Comment) comments(a).getAdapter().getItem(pos);
    }

    /**
     * For checks that reject input and toast at once, with no network round trip to wait on.
     */
    private static void send(Activity a, int toast) {
        a.findViewById(R.id.newCommentBtn).performClick();
        assertToast(a, toast);
    }

    private static void assertToast(Activity a, int msg) {
        assertEquals(a.getString(msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the first occurrence of the label in the post text and calls onClick on the first
     * ClickableSpan covering it, as a tap would. If the label is absent, no span is found and the
     * [0] index throws.
     */
    private static void clickLink(Activity a, String label) {
        TextView content = (TextView) a.findViewById(R.id.postContent);
        Spanned s = (Spanned) content.getText();
        int i = s.toString().indexOf(label);
        s.getSpans(i, i + label.length(), ClickableSpan.class)[0].onClick(content);
    }

    /**
     * Calls the server's generator endpoint directly, bypassing the app. Tests use it to read
     * server state or to change that state behind the activity's back. The body is decoded with
     * the platform default charset.
     */
    private String fromSite(String query) throws Exception {
        try (InputStream in = new URL(site + "/index.php?wp2xml=gen&" + query).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /** Width that a form's field can take: the comment area less the form's 8dp padding each side. */
    private static int formWidth(Activity a) throws InterruptedException {
        // Lets pending loads and layout finish first, so the widths that are read are final.
        Site.settle();
        return a.findViewById(R.id.containerOther).getWidth() - 2 * BaseActivity.dpToPx(8);
    }

    /** Colour of an image's first pixel (the stand-in's avatars are one colour each). */
    private static int colour(Drawable d) {
        return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
    }

    private static int colour(String avatar) throws Exception {
        // The file is read relative to the working directory. With NATIVE graphics mode, decoding
        // gives real pixels, so the first pixel can be compared with what the app downloaded.
        byte[] png = Files.readAllBytes(new File("stubs/site/img/" + avatar).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    private static Intent result(Activity a) {
        // Fails early if the activity finished without RESULT_OK, before its extras are read.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void showsPostWithImagesAndBanner() throws Exception {
        PostActivity a = open(25);
        assertEquals("Sky Jumper review", text(a, R.id.postActivityTitle));
        assertEquals("Ana", text(a, R.id.postActivityAuthor));
        // The date must have the form yyyy-MM-dd HH:mm:ss, for example 2024-01-05 14:03:09.
        assertTrue(text(a, R.id.postActivityDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("4", text(a, R.id.commentCount));
        assertTrue(text(a, R.id.postContent).startsWith("Sky Jumper is a fine platformer."));
        Spanned content = (Spanned) ((TextView) a.findViewById(R.id.postContent)).getText();
        // The post HTML carries an inline image, which becomes an ImageSpan in the content text.
        ImageSpan shot = content.getSpans(0, content.length(), ImageSpan.class)[0];
        // The inline image counts as loaded once its drawable has been given non-zero bounds.
        // Header image and inline image load separately, so the test waits for both.
        Site.await(() -> a.findViewById(R.id.postImage).getVisibility() == View.VISIBLE
                && shot.getDrawable().getBounds().width() > 0);
        // Post 25 has neither a video nor an install link, yet the button row stays visible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_video).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_install).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonsContainer).getVisibility());
        ViewGroup banner = (ViewGroup) a.findViewById(R.id.bannerContainer2);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void videoInstallAndCommentButtonsFollowThePost() throws Exception {
        // Post 23 has only a video, so its video button opens the video URL and its install button
        // is hidden. Post 22 has only an install link, opened as a market URI with the package id.
        PostActivity a = open(23);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.postImage).getVisibility());
        a.findViewById(R.id.btn_video).performClick();
        assertEquals("https://www.example.com/video/gun-runner-trailer.mp4",
                shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_install).getVisibility());
        PostActivity b = open(22);
        assertEquals(View.INVISIBLE, b.findViewById(R.id.btn_video).getVisibility());
        b.findViewById(R.id.btn_install).performClick();
        assertEquals("market://details?id=com.example.puzzlequest", shadowOf(b).getNextStartedActivity().getDataString());
        // When a post has neither a video nor an install link, the whole button row is hidden.
        assertEquals(View.INVISIBLE, open(21).findViewById(R.id.buttonsContainer).getVisibility());
    }

    @Test
    public void linkIntoTheSiteOpensThatPostHere() throws Exception {
        PostActivity a = open(25);
        // A link to a known post on the site loads that post in the same activity, so no other
        // activity is started.
        clickLink(a, "Retro Racer review");
        Site.await(() -> text(a, R.id.postActivityTitle).equals("Retro Racer review"));
        assertTrue(text(a, R.id.postContent).startsWith("Racing like it is 1989."));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_video).getVisibility());
        a.findViewById(R.id.buttonAddComment).performClick();
        fill(a, "Linked from Sky Jumper");
        a.findViewById(R.id.newCommentBtn).performClick();
        Site.await(() -> comments(a) != null);
        // After the post is sent, the list shows the linked post's comments, starting at id 8. It
        // held three, and the new one is fourth, so the count reads 4.
        assertEquals(8, comment(a, 0).id);
        assertEquals("Linked from Sky Jumper", comment(a, 3).content);
        assertEquals("4", text(a, R.id.commentCount));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode()); // no count of post 3 for post 25's row
        PostActivity b = open(25);
        clickLink(b, "tournament results"); // a link with its own query
        Site.await(() -> text(b, R.id.postActivityTitle).equals("Tournament results"));
    }

    @Test
    public void linksTheSiteDoesNotKnowOpenTheBrowser() throws Exception {
        // The shared server is replaced by one seeded with a single post whose content holds an
        // unknown site link and an outside link. The test expects {site} in the href to become the
        // site URL, which the later assertion checks.
        server.stop();
        File seed = File.createTempFile("seed", ".xml");
        seed.deleteOnExit();
        Files.writeString(seed.toPath(), "<seed><post id=\"1\" slug=\"a\" title=\"A\" author=\"Ana\" cat=\"1\" age=\"1d\">"
                + "<content><![CDATA[<a href=\"{site}/no-such-post/\">gone</a> <a href=\"https://example.org/\">out</a>]]>"
                + "</content></post></seed>");
        server = Site.start(seed.getPath());
        PostActivity a = open(1);
        // An outside link opens the browser at once, with ACTION_VIEW.
        clickLink(a, "out");
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/", out.getDataString());
        clickLink(a, "gone");
        // A site link is looked up first, which is asynchronous. When the site does not know it,
        // the browser opens with that URL and the title stays on the current post.
        Site.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(site + "/no-such-post/", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("A", text(a, R.id.postActivityTitle));
    }

    @Test
    public void commentsAreThreadedAndIndented() throws Exception {
        PostActivity a = open(25);
        a.findViewById(R.id.buttonShowComment).performClick();
        ListView list = comments(a);
        // Comment 2 replies to 1 and 3 replies to 2, while 4 is a new top-level comment. Indent is
        // dpToPx(20) per level, so comment 3 gets 2 × dpToPx(20) of left padding.
        int[] ids = {1, 2, 3, 4}, levels = {0, 1, 2, 0};
        assertEquals(4, list.getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(ids[i], comment(a, i).id);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(BaseActivity.dpToPx(20) * levels[i], row.getPaddingLeft());
        }
        // Avatars arrive asynchronously, so the test waits for the first two before reading their
        // images.
        Site.await(() -> comment(a, 0).getAvatar() != null && comment(a, 1).getAvatar() != null);
        ImageView mia = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.commentPicture);
        // assertSame shows the row uses the very drawable held in GravatarCache, not a separate
        // copy.
        assertSame(GravatarCache.getImage("mia@example.org"), mia.getDrawable());
        assertEquals(colour("avatar_mia.png"), colour(mia.getDrawable()));
        ImageView ana = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.commentPicture);
        // The second comment's image matches avatar.png, not Mia's file.
        assertEquals(colour("avatar.png"), colour(ana.getDrawable()));
        // Post 23 has no comments, so the comment area shows the no_comment text in the second
        // child of its first view.
        PostActivity b = open(23);
        b.findViewById(R.id.buttonShowComment).performClick();
        ViewGroup view = (ViewGroup) ((ViewGroup) b.findViewById(R.id.containerOther)).getChildAt(0);
        assertEquals(b.getString(R.string.no_comment), ((TextView) view.getChildAt(1)).getText().toString());
    }

    @Test
    public void newUserCommentIsCheckedPostedAndRemembered() throws Exception {
        // a tapping user puts the screen in touch mode, where the list scrolls to the new comment
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        PostActivity a = open(25);
        a.findViewById(R.id.buttonAddComment).performClick();
        // The name field spans the full form width.
        assertEquals(formWidth(a), a.findViewById(R.id.newCommentName).getWidth());
        // The checks run in order: content first, then name, then email. Each failure toasts and
        // posts nothing. "zoe@" is rejected as an email.
        send(a, R.string.incomplete_comment_msg);
        type(a, R.id.newCommentContent, "Nice one");
        send(a, R.string.incomplete_name_msg);
        type(a, R.id.newCommentName, "Zoe");
        type(a, R.id.newCommentEmail, "zoe@");
        send(a, R.string.incomplete_email_msg);
        type(a, R.id.newCommentEmail, "zoe@example.org");
        a.findViewById(R.id.newCommentBtn).performClick();
        // The comment is posted asynchronously. The list is rebuilt from the server and now holds
        // 5 comments, the new one last.
        Site.await(() -> comments(a) != null && comments(a).getCount() == 5);
        assertEquals("Nice one", comment(a, 4).content);
        assertEquals("5", text(a, R.id.commentCount));
        // In touch mode, the list scrolls until the new last row, index 4, is visible.
        Site.await(() -> comments(a).getLastVisiblePosition() == 4);
        // A successful post stores the name and email under preference3, which the short form
        // reads on later visits.
        SharedPreferences pref = a.getSharedPreferences("preference3", Context.MODE_PRIVATE);
        assertEquals("Zoe", pref.getString("username", ""));
        assertEquals("zoe@example.org", pref.getString("useremail", ""));
        // The server's own count confirms the comment was stored there, not only shown in the
        // list.
        assertTrue(fromSite("cmd=post&id=25").contains("<comment_count>5</comment_count>"));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns RESULT_OK with the new count, for the caller to update its row.
        assertEquals(5, result(a).getIntExtra("new_comment_count", -1));
    }

    @Test
    public void failedCommentPostShowsErrorAndStoredComments() throws Exception {
        PostActivity a = open(25);
        a.findViewById(R.id.buttonAddComment).performClick();
        fill(a, "Nice one");
        // The server is stopped after the form is filled, so only the send fails. The list then
        // falls back to the 4 comments already loaded, and a network error toast appears.
        server.stop();
        a.findViewById(R.id.newCommentBtn).performClick();
        Site.await(() -> comments(a) != null);
        assertEquals(4, comments(a).getCount());
        assertToast(a, R.string.network_error_msg);
    }

    @Test
    public void replyIsPostedUnderTheTappedComment() throws Exception {
        PostActivity a = open(25);
        a.findViewById(R.id.buttonShowComment).performClick();
        ListView list = comments(a);
        // Tapping comment 1 asks whether to reply, and the positive button opens the form.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.reply_comment_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Site.await(() -> a.findViewById(R.id.newCommentName) != null);
        fill(a, "Me too");
        a.findViewById(R.id.newCommentBtn).performClick();
        Site.await(() -> comments(a) != null && comments(a).getCount() == 5);
        // The reply sits at index 3, after comment 1's subtree (comments 2 and 3) and before
        // comment 4, at level 1 under its parent.
        Comment reply = comment(a, 3);
        assertEquals("Me too", reply.content);
        assertEquals(1, reply.parent);
        assertEquals(1, reply.getLevel());
    }

    @Test
    public void rememberedUserGetsShortFormAndCanChange() throws Exception {
        // commit() writes synchronously, so the activity sees the stored user when it opens.
        app.getSharedPreferences("preference3", Context.MODE_PRIVATE).edit()
                .putString("username", "Zoe").putString("useremail", "zoe@example.org").commit();
        PostActivity a = open(23);
        a.findViewById(R.id.buttonAddComment).performClick();
        // With a stored user, the short form shows the name as text, with the change button at the
        // right edge of the form directly after it.
        assertEquals("Zoe", text(a, R.id.postAuthor));
        View change = a.findViewById(R.id.commentChangeButton);
        assertEquals(formWidth(a), change.getRight());
        assertEquals(change.getLeft(), a.findViewById(R.id.postAuthor).getRight());
        ImageView avatar = (ImageView) a.findViewById(R.id.commentNewAvatar);
        // The new-comment avatar is the cached drawable for the stored email, loaded
        // asynchronously.
        Site.await(() -> avatar.getDrawable() == GravatarCache.getImage("zoe@example.org"));
        assertEquals(colour("avatar.png"), colour(avatar.getDrawable()));
        type(a, R.id.newCommentContent2, "Short form");
        a.findViewById(R.id.newCommentBtn).performClick();
        Site.await(() -> comments(a) != null);
        // Post 23 had no comments, so the one just sent is at index 0, under the stored name.
        assertEquals("Zoe", comment(a, 0).name);
        a.findViewById(R.id.buttonAddComment).performClick();
        // Change clears the stored name and brings back the full form with editable fields.
        a.findViewById(R.id.commentChangeButton).performClick();
        assertEquals("", a.getSharedPreferences("preference3", Context.MODE_PRIVATE).getString("username", ""));
        assertTrue(a.findViewById(R.id.newCommentName).isShown());
    }

    @Test
    public void likeAndDislikeAreSentStoredAndRestored() throws Exception {
        // A second handler on the same application context reads the activity's stored ratings.
        DatabaseHandler db = new DatabaseHandler(app);
        PostActivity a = open(25);
        // A like is sent and then stored locally as rating 5 for the post.
        a.findViewById(R.id.btn_like).performClick();
        Site.await(() -> db.getRating(25) != null);
        assertEquals(5, db.getRating(25).rating);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns RESULT_OK with the post's rate after the vote.
        assertEquals(3.75f, result(a).getFloatExtra("new_rate", -1), 0.001);
        PostActivity b = open(25);
        // Reopening restores the like toggle from the stored rating.
        assertTrue(((ToggleButton) b.findViewById(R.id.btn_like)).isChecked());
        // Dislike unchecks like and stores rating 0. Tapping dislike again withdraws the vote and
        // deletes the stored row.
        b.findViewById(R.id.btn_dislike).performClick();
        assertFalse(((ToggleButton) b.findViewById(R.id.btn_like)).isChecked());
        Site.await(() -> db.getRating(25).rating == 0);
        b.findViewById(R.id.btn_dislike).performClick();
        Site.await(() -> db.getRating(25) == null);
        // Up returns a result just as Back does.
        b.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(3.33f, result(b).getFloatExtra("new_rate", -1), 0.001);
    }

    @Test
    public void refreshReloadsAndShareSendsPermalink() throws Exception {
        PostActivity a = open(25);
        // A comment is added on the server without the activity knowing, so only a reload can show
        // count 5.
        fromSite("cmd=addcomment&post_id=25&comment_author=Zoe&comment_email=zoe@example.org&comment_content=Hi");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Site.await(() -> text(a, R.id.commentCount).equals("5"));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, and its text ends with the post's
        // permalink.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(site + "/sky-jumper-review/"));
    }

    @Test
    public void rotationKeepsTypedComment() throws Exception {
        PostActivity a = open(25);
        a.findViewById(R.id.buttonAddComment).performClick();
        fill(a, "Half written");
        // Only the configuration change is delivered and the activity is not recreated. The
        // landscape form's fields, with suffix 3, must carry what was typed in portrait.
        RuntimeEnvironment.setQualifiers("+land");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, a.getResources().getConfiguration().orientation);
        assertEquals("Zoe", text(a, R.id.newCommentName3));
        assertEquals("zoe@example.org", text(a, R.id.newCommentEmail3));
        assertEquals("Half written", text(a, R.id.newCommentContent3));
    }

    @Test
    public void missingPostOrOfflineShowsNetworkError() throws Exception {
        // The seed has no post 999, so loading fails and a network error toast appears after the
        // request returns.
        PostActivity gone = Robolectric.buildActivity(PostActivity.class,
                new Intent(app, PostActivity.class).putExtra("postId", 999)).setup().get();
        Site.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertToast(gone, R.string.network_error_msg);
        // Clears the earlier toast, so the next check sees only the offline one.
        ShadowToast.reset();
        // With no active network, the error toasts at once without a request, and the post views
        // are never shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PostActivity a = Robolectric.buildActivity(PostActivity.class,
                new Intent(app, PostActivity.class).putExtra("postId", 25)).setup().get();
        assertToast(a, R.string.network_error_msg);
        assertNull(a.findViewById(R.id.postActivityTitle));
    }
}
