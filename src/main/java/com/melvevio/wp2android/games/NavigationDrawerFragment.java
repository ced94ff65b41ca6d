/*
 * Builds its view as an empty FrameLayout that a tablet Navigation panel fills, and wraps the
 * panel's callbacks so every choice first closes the drawer and then goes on to the hosting
 * activity, which must implement NavigationDrawerCallbacks. The activity calls setUp after the
 * view exists; it records the drawer container and the DrawerLayout and installs an
 * ActionBarDrawerToggle that drives the home button. updateCategory and appendPages pass lists
 * straight to the panel, so they need onCreateView to have run. onConfigurationChanged and
 * onOptionsItemSelected use the toggle, so they need setUp.
 */
package com.melvevio.wp2android.games;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvevio.wp2android.tablet.Navigation;

import java.util.List;

/**
 * The slide-out drawer of the phone layout. Its content is the tablet panel, tablet.Navigation;
 * each choice closes the drawer and goes on to the activity.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Created in onCreateView; null until then.
     */
    private Navigation navigation;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The view whose id setUp receives; DrawerLayout opens, closes and tests the drawer by this
     * view.
     */
    private View fragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // Navigation fills root and reports choices through these callbacks, so it needs no
        // knowledge of the drawer.
        navigation = new Navigation(getActivity(), root, new NavigationDrawerCallbacks() {
            @Override
            public void onNavigationDrawerHome() {
                // The drawer starts closing before the activity acts on the choice; before setUp,
                // closeDrawer does nothing.
                closeDrawer();
                getCallbacks().onNavigationDrawerHome();
            }

            @Override
            public void onNavigationDrawerCategorySelected(Category category) {
                closeDrawer();
                getCallbacks().onNavigationDrawerCategorySelected(category);
            }

            @Override
            public void onNavigationDrawerPageSelected(Category page) {
                closeDrawer();
                getCallbacks().onNavigationDrawerPageSelected(page);
            }
        });
        return root;
    }

    private NavigationDrawerCallbacks getCallbacks() {
        // A cast at each call rather than a stored reference, so it follows the current activity;
        // a host that does not implement the interface throws ClassCastException here.
        return (NavigationDrawerCallbacks) getActivity();
    }

    /**
     * Ties the drawer to the action bar's home button; opening or closing it rebuilds the options
     * menu.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // The host must be an ActionBarActivity with a support action bar.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Invalidating the options menu makes it be rebuilt for the drawer's new state;
                // onDrawerOpened does the same.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the toggle's indicator to match whether the drawer is open at this moment.
        drawerToggle.syncState();
        // Without this the fragment's onOptionsItemSelected is not called, and the home button
        // would not reach the toggle.
        setHasOptionsMenu(true);
    }

    public boolean isDrawerOpen() {
        // False before setUp, while drawerLayout is still null.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
    }

    public void updateCategory(List<Category> categories) {
        navigation.updateCategory(categories);
    }

    public void appendPages(List<Category> pages) {
        navigation.appendPages(pages);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle exists only after setUp, so setUp must run before any configuration change
        // reaches the fragment.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap and opens or closes the drawer; other items fall
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerHome();

        void onNavigationDrawerCategorySelected(Category category);

        void onNavigationDrawerPageSelected(Category page);
    }
}
