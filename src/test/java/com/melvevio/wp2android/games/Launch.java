/*
 * Builds MainActivity through its full lifecycle, polls until both the post list and the drawer
 * have adapters, then prints the action bar title and the texts of every row. It then writes the
 * rendered window to target/launch.png. NATIVE graphics mode makes Robolectric draw real pixels,
 * so the picture shows the screen as rendered.
 */
package com.melvevio.wp2android.games;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, against the running stand-in site (see README), and prints
 * and photographs its first screen. Left out of the test run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView posts = (ListView) activity.findViewById(R.id.listViewPosts);
        ListView drawer = (ListView) activity.findViewById(R.id.drawerCategoryList);
        // Up to 200 rounds of 50 ms, about 10 seconds: each sleeps so the loader threads can work,
        // then idles the main looper so their posted callbacks run; the method goes on even if the
        // adapters never appear.
        for (int i = 0; i < 200 && (posts.getAdapter() == null || drawer.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500); // thumbnails
        // Runs the thumbnail callbacks posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        print("Posts", posts);
        print("Drawer", drawer);
        View window = activity.getWindow().getDecorView();
        // Sized to the decor view as laid out by setup; draw renders the whole hierarchy into the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }

    private static void print(String caption, ListView list) {
        System.out.println(caption + ":");
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position, so every
            // item prints, not only the rows that fit on screen.
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
        }
    }

    /** The texts a row shows, in layout order. */
    private static String texts(View view) {
        if (view instanceof TextView) return "[" + ((TextView) view).getText() + "]";
        StringBuilder sb = new StringBuilder();
        // Recursion ends at leaves, and a leaf that is not a TextView adds nothing; a row with
        // title and author TextViews prints [title][author].
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
