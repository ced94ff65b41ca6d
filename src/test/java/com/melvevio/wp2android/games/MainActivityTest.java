/*
 * Robolectric tests of MainActivity's main screen against a SiteServer that Site.start seeds
 * before each test and that is stopped after it. Each test builds the activity through setup and
 * waits with the local await, which advances the main looper 50 ms and draws the window on each
 * poll. It then inspects rows made by calling the adapter's getView directly. Helpers read the
 * hits recorded by the analytics tracker and, through reflection, the activity's private
 * interstitial field. swapSite replaces the running server with one seeded from a small XML
 * holding two categories and one post.
 */
package com.melvevio.wp2android.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SiteServer server;
    private MainActivity a;

    @Before
    public void up() throws Exception {
        server = Site.start(Site.SEED);
    }

    @After
    public void down() {
        server.stop();
    }

    @Test
    public void startShowsNewestPostsDrawerTrackingAndBanner() throws Exception {
        // The tracker is shared by the whole application, so the count is taken before start and
        // compared as a difference.
        int hits = tracker().hits.size();
        start();
        // The first batch is ten posts; rows() leaves out the footer.
        assertEquals(10, rows());
        View r = row(0); // post 25, with thumbnail
        assertEquals("Sky Jumper review", text(r, R.id.postTitle));
        assertEquals("Ana", text(r, R.id.postAuthor));
        assertEquals("4", text(r, R.id.postCommentCount));
        assertTrue(text(r, R.id.postDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // RatingBar values are floats, so a tolerance of 0.05 accepts a value near 3.33.
        assertEquals(3.33, ((RatingBar) r.findViewById(R.id.rating)).getRating(), 0.05);
        assertEquals(View.VISIBLE, r.findViewById(R.id.postNew).getVisibility());
        r = row(6); // post 19: no thumbnail, 10 days old
        assertNull(r.findViewById(R.id.postThumbnail));
        assertEquals("Weekly news digest", text(r, R.id.postTitle2));
        assertEquals(View.INVISIBLE, r.findViewById(R.id.postNew).getVisibility());
        // Thumbnails arrive after the list, so the test waits on the first post's drawable.
        Site.await(() -> ((Post) list().getItemAtPosition(0)).getDrawable() != null);
        List<String> nav = new ArrayList<>();
        for (int i = 0; i < drawer().getCount(); i++) nav.add(text(drawer().getAdapter().getView(i, null, drawer()), 0));
        // Child categories are indented three spaces per level, and pages follow the Pages
        // heading.
        assertEquals(List.of("News", "Action", "   Platformers", "      Retro Platformers", "Pages", "About us", "   Contact"), nav);
        assertEquals(hits + 1, tracker().hits.size());
        assertEquals("index", lastHit());
        ViewGroup banner = (ViewGroup) a.findViewById(R.id.bannerContainer);
        assertTrue(banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void loadMoreAppendsNextBatchUntilTheLast() throws Exception {
        start();
        // Clicking the footer row beside its button must start no activity.
        list().performItemClick(row(10), 10, 0); // the footer's row, beside its button
        assertNull(shadowOf(a).getNextStartedActivity());
        loadMore().performClick();
        await(() -> rows() == 20);
        assertEquals("8-bit Castle speedrun tricks", title(10));
        // A full second batch leaves the button shown; the third brings only 5 posts, after which
        // the footer is removed.
        assertEquals(View.VISIBLE, loadMore().getVisibility());
        loadMore().performClick();
        await(() -> rows() == 25);
        assertEquals("Welcome to the blog", title(24));
        assertEquals(0, list().getFooterViewsCount());
    }

    @Test
    public void drawerCategoryShowsItsPostsAndHomeGoesBack() throws Exception {
        start();
        DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        Toolbar bar = (Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Clicking the toolbar's ImageButton opens the drawer as a user's tap on the home button
        // would.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        await(() -> d.isDrawerOpen(GravityCompat.START));
        clickDrawer(1);
        await(() -> "Gun Runner trailer".equals(title(1)) && "Action".equals(a.getSupportActionBar().getTitle()));
        // A choice closes the drawer as the list is replaced.
        assertFalse(d.isDrawerOpen(GravityCompat.START));
        assertEquals("category_Action", lastHit());
        View row = drawer().getAdapter().getView(1, null, drawer());
        // The selected category row is marked with the yellow background.
        assertEquals(a.getResources().getColor(R.color.yellow), ((ColorDrawable) row.getBackground()).getColor());
        a.findViewById(R.id.draweHomeButton).performClick();
        await(() -> "Tournament results".equals(title(1)) && "Games Reader".equals(a.getSupportActionBar().getTitle()));
        assertEquals("index", lastHit());
    }

    @Test
    public void pageRowOpensThePage() throws Exception {
        start();
        // Row 6 is the Contact page, which starts PostActivity with its id instead of loading a
        // list.
        clickDrawer(6);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(102, i.getIntExtra("postId", 0));
    }

    @Test
    public void refreshReloadsTheCurrentCategory() throws Exception {
        start();
        clickDrawer(1);
        await(() -> "Gun Runner trailer".equals(title(1)));
        // Refresh asks the swapped site for the current category again, and that site holds only
        // Fresh post.
        swapSite();
        menu(R.id.action_refresh);
        await(() -> rows() == 1 && "Fresh post".equals(title(0)));
        assertEquals("category_Action", lastHit());
    }

    @Test
    public void shareSendsTheWebsite() throws Exception {
        start();
        menu(R.id.action_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + a.getString(R.string.website)));
    }

    @Test
    public void tappedPostReturnsNewCountAndRatingAndShowsInterstitial() throws Exception {
        start();
        await(() -> interstitial().isLoaded());
        // The id argument, 24, becomes the postId extra of the started activity.
        list().performItemClick(row(1), 1, 24);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PostActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(24, r.intent.getIntExtra("postId", 0));
        // The result extras update row 1 in place: comment count 7 and rating 4.5.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
                new Intent().putExtra("new_comment_count", 7).putExtra("new_rate", 4.5f));
        // The loaded interstitial is used up on return, and the last await shows a new one being
        // loaded.
        assertFalse(interstitial().isLoaded());
        View row = row(1);
        assertEquals("7", text(row, R.id.postCommentCount));
        assertEquals(4.5, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0.01);
        await(() -> interstitial().isLoaded());
    }

    @Test
    public void offlineShowsNetworkErrorAndLoadsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // With no active network the activity shows the error toast, the loading dialog is not
        // showing, and no adapter is ever set.
        shadowOf(cm).setActiveNetworkInfo(null);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(a.getString(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Site.settle();
        assertNull(list().getAdapter());
    }

    @Test
    public void emptyReplyShowsNetworkErrorAndBringsLoadMoreBack() throws Exception {
        start();
        // A stopped server refuses the connection, so DataLoader yields "" and the activity treats
        // the empty reply as a network error.
        server.stop();
        loadMore().performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, loadMore().getVisibility());
        // The list keeps its ten rows, and the button is shown again for a retry.
        assertEquals(10, rows());
    }

    @Test
    public void emptyCategoryShowsNoPost() throws Exception {
        swapSite();
        start();
        clickDrawer(0);
        // Row 0 of the swapped site is the category without posts; the message is the last child
        // of listContainer.
        await(() -> rows() == 0 && noPost() != null && noPost().getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.no_post), noPost().getText().toString());
        clickDrawer(1);
        await(() -> rows() == 1 && noPost().getVisibility() != View.VISIBLE);
    }

    @Test
    public void cancelledLoadNeverArrivesAndRotationKeepsTheList() throws Exception {
        int hits = tracker().hits.size();
        ActivityController<MainActivity> ctrl;
        // Cancelling the dialog cancels the pending load, so the late reply sets no adapter.
        synchronized (server) { // the site answers only after the dialog is cancelled
            ctrl = Robolectric.buildActivity(MainActivity.class).setup();
            a = ctrl.get();
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Site.settle();
        assertNull(list().getAdapter());
        menu(R.id.action_refresh);
        await(() -> rows() == 10);
        Site.settle();
        // Only the refreshed load adds a hit; the cancelled one adds none.
        assertEquals(hits + 1, tracker().hits.size());
        Object adapter = list().getAdapter();
        int width = BaseActivity.getScreenWidthPx();
        // Landscape changes the screen width; assertSame on the activity shows it handles the
        // change itself rather than being recreated, and so it keeps the same adapter.
        RuntimeEnvironment.setQualifiers("+land");
        ctrl.configurationChange(a.getApplicationContext().getResources().getConfiguration());
        assertSame(a, ctrl.get());
        assertSame(adapter, list().getAdapter());
        assertNotEquals(width, BaseActivity.getScreenWidthPx());
        ImageView thumb = (ImageView) row(0).findViewById(R.id.postThumbnail);
        // Thumbnails are scaled to the screen width, so after the rotation they match the new
        // width.
        assertEquals(BaseActivity.getScreenWidthPx(), thumb.getDrawable().getIntrinsicWidth());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPanelChoosesAndMenuRefreshReloads() throws Exception {
        start();
        // With sw600dp there is no DrawerLayout; the drawer list is the fixed panel with the same
        // seven rows.
        assertNull(a.findViewById(R.id.drawer_layout));
        assertEquals(7, drawer().getCount());
        Object adapter = list().getAdapter();
        menu(R.id.action_refresh);
        // Waits for a new adapter object, so the refresh must have replaced the list, not just
        // kept its rows.
        await(() -> list().getAdapter() != adapter && rows() == 10);
        clickDrawer(1);
        await(() -> "Gun Runner trailer".equals(title(1)) && "Action".equals(a.getSupportActionBar().getTitle()));
    }

    private void start() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The posts and the drawer load separately, so start waits for both.
        await(() -> rows() > 0 && drawer().getAdapter() != null);
    }

    /** Site.await, letting the clock run and the screen draw, so that animations and menu rebuilds happen. */
    private void await(BooleanSupplier done) throws Exception {
        View screen = a.getWindow().getDecorView();
        // One bitmap sized to the window; each poll redraws into it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        Site.await(() -> {
            // Advancing the clock 50 ms runs delayed callbacks such as drawer animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
            return done.getAsBoolean();
        });
    }

    private void swapSite() throws Exception {
        // The old server is stopped first; the new one is seeded from a temp file with an Empty
        // category, a Fresh category and one post in Fresh.
        server.stop();
        Path seed = Files.createTempFile("seed", ".xml");
        Files.writeString(seed, "<seed><category id=\"1\" name=\"Empty\" parent=\"0\"/><category id=\"2\" name=\"Fresh\" parent=\"0\"/>"
                + "<post id=\"1\" slug=\"fresh\" title=\"Fresh post\" author=\"Zoe\" cat=\"2\" age=\"1h\"><content>Hi</content></post></seed>");
        server = Site.start(seed.toString());
    }

    private ListView list() {
        return (ListView) a.findViewById(R.id.listViewPosts);
    }

    private ListView drawer() {
        return (ListView) a.findViewById(R.id.drawerCategoryList);
    }

    private int rows() {
        // -1 while there is no adapter, so a wait for 0 rows is not met by a missing list; the
        // load-more footer is not counted.
        return list().getAdapter() == null ? -1 : list().getCount() - list().getFooterViewsCount();
    }

    private View row(int i) {
        return list().getAdapter().getView(i, null, list());
    }

    private String title(int i) {
        View v = row(i);
        // Rows without a thumbnail use postTitle2, the others postTitle.
        return text(v, v.findViewById(R.id.postTitle2) != null ? R.id.postTitle2 : R.id.postTitle);
    }

    private static String text(View v, int id) {
        // An id of 0 means v itself is the TextView, as for drawer rows.
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    private Button loadMore() {
        // The last adapter position is the footer that holds the load-more button.
        return (Button) list().getAdapter().getView(list().getCount() - 1, null, list()).findViewById(R.id.loadMoreButton);
    }

    private TextView noPost() {
        ViewGroup c = (ViewGroup) a.findViewById(R.id.listContainer);
        View v = c.getChildAt(c.getChildCount() - 1);
        // null while the last child of listContainer is not a TextView, that is, before the
        // no-post message is added.
        return v instanceof TextView ? (TextView) v : null;
    }

    private void clickDrawer(int pos) {
        drawer().performItemClick(drawer().getAdapter().getView(pos, null, drawer()), pos, 0);
    }

    private void menu(int id) {
        Toolbar bar = (Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // performIdentifierAction returns false when the menu has no item with that id, so a
        // missing entry fails the test.
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
    }

    private static Tracker tracker() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTracker(RuntimeEnvironment.getApplication().getString(R.string.google_analytic));
    }

    private static String lastHit() {
        List<Map<String, String>> h = tracker().hits;
        // &cd holds the screen name of the last hit, such as "index" or "category_Action".
        return h.get(h.size() - 1).get("&cd");
    }

    private InterstitialAd interstitial() {
        try {
            // The field is private, so reflection reads it; a missing field fails the test with an
            // AssertionError.
            Field f = MainActivity.class.getDeclaredField("interstitial");
            f.setAccessible(true);
            return (InterstitialAd) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
