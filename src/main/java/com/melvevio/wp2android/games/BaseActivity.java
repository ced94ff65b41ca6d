package com.melvevio.wp2android.games;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.widget.Toast;

import com.melvevio.wp2android.tablet.Navigation;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.util.List;

/**
 * Base screen that uses either a slide-out drawer or a fixed navigation panel, chosen by whether
 * the inflated layout contains drawer_layout.
 */
public class BaseActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    public static final String PREF_NAME = "preference3";

    protected NavigationDrawerFragment navigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    protected CharSequence title;
    protected DrawerLayout drawerLayout;
    protected Navigation navigation;
    /**
     * When true, only navigation is set up and used; otherwise navigationDrawerFragment is set up
     * and navigation stays null.
     */
    private boolean onTablet = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        title = getTitle();

        ((GApplication)getApplicationContext()).initGoogleAnalytic();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(drawerLayout != null){
            // Set up the drawer.
            navigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    drawerLayout);
        }else {
            // no drawer layout means the tablet layout with a fixed navigation panel
            onTablet = true;
            navigation = new Navigation(this,findViewById(R.id.navigation_drawer),this);
        }

        AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
        AdBuddiz.cacheAds(this);
    }

    /**
     * Routes to whichever navigation holder onCreate set up; navigation is non-null only when
     * onTablet is true.
     */
    protected void updateCategory(List<Category> categories) {
        if(onTablet){
            navigation.updateCategory(categories);
        }else{
            navigationDrawerFragment.updateCategory(categories);
        }
    }

    protected void appendPages(List<Category> pages) {
        if(onTablet){
            navigation.appendPages(pages);
        }else{
            navigationDrawerFragment.appendPages(pages);
        }
    }

    /**
     * Reads system-wide display metrics, so these static helpers need no activity and can be
     * called from model classes such as Comment.
     */
    public static int getScreenWidthPx(){
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels;
    }
    public static int getScreenWidth(){
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return pxToDp(dm.widthPixels);
    }
    /**
     * Truncates toward zero: 15dp at density 1.33 gives 19.95, returned as 19px.
     */
    public static int dpToPx(int dp)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * Convert pixels to density independent pixels
     *
     * @param px
     *            size in pixel to convert
     * @return dip pixel size
     */
    public static int pxToDp(int px)
    {

        // Truncates toward zero: 1080px at density 3.0 gives 360dp.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density);
    }
    protected void toast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * The options menu is rebuilt after the subclass has set the new title, which
     * onCreateOptionsMenu then applies; the tablet panel has no drawer whose closing would do it.
     */
    @Override
    public void onNavigationDrawerHome() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onNavigationDrawerCategorySelected(Category category) {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onNavigationDrawerPageSelected(Category page) {
    }



    /**
     * Reapplies the stored title; onCreateOptionsMenu calls this unless the drawer is open.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // On the tablet layout drawerLayout is null and there is no drawer to hide the menu.
        if (drawerLayout==null || !navigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
                    restoreActionBar();

            result = true;
        }
        // Falls back to the superclass whenever the menu was not inflated, including while the
        // drawer is open.
        if(!result) {
            result =  super.onCreateOptionsMenu(menu);
        }
        return result;
    }
}
