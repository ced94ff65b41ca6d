/*
 * Checks smaller parts on their own, using a plain Activity as the context for inflating rows:
 * local rating storage, category and post row building, comment lookup by id, email checking and
 * the avatar cache. Each test builds its objects fresh and needs no server.
 */
package com.melvevio.wp2android.games;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvevio.wp2android.games.db.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Category cat(String name, int level) {
        Category c = new Category();
        c.name = name;
        c.level = level;
        return c;
    }

    @Test
    public void databaseKeepsOneRatingPerPost() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // A second rating for post 3 replaces the first, leaving 0. Removing post 3 leaves post 4
        // untouched, and an unknown post reads null.
        db.addRating(3, 5);
        db.addRating(4, 5);
        db.addRating(3, 0);
        assertEquals(0, db.getRating(3).rating);
        db.removeRating(3);
        assertNull(db.getRating(3));
        assertEquals(5, db.getRating(4).rating);
        assertNull(db.getRating(99));
    }

    @Test
    public void categoryRowsIndentCaptionsAndSelection() {
        List<Category> list = new ArrayList<>(List.of(cat("News", 0), cat("Retro", 2)));
        CategoryAdapter adapter = new CategoryAdapter(activity, list);
        // The caption goes at position 2 after the two categories, and the page at 3. Only the
        // caption row is disabled.
        adapter.addCaption("Pages");
        adapter.addPages(List.of(cat("About", 0)));
        assertTrue(adapter.isEnabled(1));
        assertFalse(adapter.isEnabled(2));
        assertTrue(adapter.isEnabled(3));
        View caption = adapter.getView(2, null, null);
        assertEquals("Pages", ((TextView) caption.findViewById(R.id.captionText)).getText().toString());
        adapter.setSelectedPosition(0);
        TextView selected = (TextView) adapter.getView(0, null, null);
        // Passing the caption row as the recycled view still yields a category TextView.
        TextView other = (TextView) adapter.getView(1, caption, null);
        // Retro is at level 2 and is indented by six spaces.
        assertEquals("      Retro", other.getText().toString());
        int yellow = activity.getResources().getColor(R.color.yellow);
        // The selected row has a yellow background with dark_blue2 text. Other rows swap to a
        // transparent background with yellow text.
        assertEquals(yellow, ((ColorDrawable) selected.getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.dark_blue2), selected.getCurrentTextColor());
        assertEquals(0, ((ColorDrawable) other.getBackground()).getColor());
        assertEquals(yellow, other.getCurrentTextColor());
    }

    @Test
    public void postRowsPickLayoutAndNewMargin() {
        List<Post> posts = new ArrayList<>();
        // Three posts: new without a thumbnail, new with one, and old without one.
        for (String thumb : new String[]{"", "http://127.0.0.1:1/t.png", ""}) {
            Post p = new Post();
            p.title = "T";
            p.thumbnail = thumb;
            p.isNew = posts.size() < 2;
            posts.add(p);
        }
        PostAdapter adapter = new PostAdapter(activity, posts, 300);
        View plainNew = adapter.getView(0, null, null);
        // Each row gets the previous one as its recycled view, so changing layouts across rows is
        // covered.
        View thumbNew = adapter.getView(1, plainNew, null);
        View plainOld = adapter.getView(2, thumbNew, null);
        assertNull(plainNew.findViewById(R.id.postThumbnail));
        assertNotNull(thumbNew.findViewById(R.id.postThumbnail));
        assertNull(plainOld.findViewById(R.id.postThumbnail));
        // Rows without a thumbnail use postTitle2 and rows with one use postTitle. Only the new
        // row without a thumbnail gets the right margin of 70, and all others get 4.
        assertEquals(70, margin(plainNew, R.id.postTitle2));
        assertEquals(4, margin(thumbNew, R.id.postTitle));
        assertEquals(4, margin(plainOld, R.id.postTitle2));
        assertEquals(View.VISIBLE, plainNew.findViewById(R.id.postNew).getVisibility());
        assertEquals(View.INVISIBLE, plainOld.findViewById(R.id.postNew).getVisibility());
    }

    private static int margin(View row, int id) {
        // Reads the right margin from the title's RelativeLayout params.
        return ((RelativeLayout.LayoutParams) row.findViewById(id).getLayoutParams()).rightMargin;
    }

    @Test
    public void lookupsAndChecks() {
        List<Comment> comments = new ArrayList<>();
        // Ids 8 repeat, and getPosition returns the first match, index 1. A missing id gives -1.
        for (int id : new int[]{5, 8, 8}) {
            Comment c = new Comment();
            c.id = id;
            comments.add(c);
        }
        CommentAdapter adapter = new CommentAdapter(activity, comments);
        assertEquals(1, adapter.getPosition(8));
        assertEquals(-1, adapter.getPosition(3));
        assertTrue(PostActivity.isValidEmail("jo.doe@mail.example.com"));
        assertFalse(PostActivity.isValidEmail("jo@"));
        assertFalse(PostActivity.isValidEmail(""));
        Drawable first = new ColorDrawable(1), second = new ColorDrawable(2);
        GravatarCache.register("rules@test", first);
        // A second registration for the same email does not replace the first drawable.
        GravatarCache.register("rules@test", second);
        assertSame(first, GravatarCache.getImage("rules@test"));
        assertNull(GravatarCache.getImage("none@test"));
    }
}
