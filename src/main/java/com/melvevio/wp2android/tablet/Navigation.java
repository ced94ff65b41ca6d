/*
 * Builds the tablet navigation drawer by inflating a container into the given root view, wiring a
 * home button and filling a list with categories and, later, pages. The constructor sets up the
 * views. updateCategory creates the adapter that appendPages needs, so it must run before
 * appendPages. Row clicks go to the callbacks according to each item's type. The selected category
 * row is kept in curCategoryPosition, so it stays checked when the list is rebuilt.
 */
package com.melvevio.wp2android.tablet;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevio.wp2android.games.Category;
import com.melvevio.wp2android.games.CategoryAdapter;
import com.melvevio.wp2android.games.NavigationDrawerFragment;
import com.melvevio.wp2android.games.R;

import java.util.List;

public class Navigation {
    /**
     * Row index of the last chosen category, starting at row 0; updateCategory re-checks it after
     * each rebuild.
     */
    private int curCategoryPosition = 0;

    private LinearLayout main;
    private ListView categoryList;
    private Activity activity;
    private NavigationDrawerFragment.NavigationDrawerCallbacks mCallbacks;
    private CategoryAdapter categoriesAdapter;

    public Navigation(Activity activity, View root, final NavigationDrawerFragment.NavigationDrawerCallbacks mCallbacks) {
        this.activity = activity;
        this.mCallbacks = mCallbacks;

        // Inflated with no parent and then added to root, which must be a FrameLayout or the cast
        // fails.
        main = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.drawer_container, null);
        ((FrameLayout)root).addView(main);

        categoryList = (ListView) main.findViewById(R.id.drawerCategoryList);

        Button home = (Button) main.findViewById(R.id.draweHomeButton);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onNavigationDrawerHome();
                // Checks row 0 in the list but leaves curCategoryPosition unchanged.
                categoryList.setItemChecked(0, true);
            }
        });
    }

    public void updateCategory(List<Category> categories) {

        Button home = (Button) main.findViewById(R.id.draweHomeButton);
        home.setText(R.string.home_caption);

        TextView categoryCaption = (TextView) main.findViewById(R.id.categoryCaption);
        categoryCaption.setText(R.string.category_caption);
        // Each call replaces the adapter, so any pages appended earlier are dropped.
        categoriesAdapter = new CategoryAdapter(activity, categories);
        categoryList.setAdapter(categoriesAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category cat = (Category) categoryList.getAdapter().getItem(position);

                // Caption rows ignore clicks, and so do rows whose type is neither "category" nor
                // "page".
                if (!cat.isCaption()) {
                    if (cat.type.equals("category")) {
                        selectCategory(position, cat);
                    }
                    else if (cat.type.equals("page")) {
                        selectPage(position, cat);
                    }
                }
            }
        });

        categoryList.setItemChecked(curCategoryPosition, true);
    }

    /**
     * Appends a page caption row, then the pages, after the existing categories.
     */
    public void appendPages(List<Category> pages) {
        categoriesAdapter.addCaption(activity.getString(R.string.page_caption));
        categoriesAdapter.addPages(pages);
    }

    private void selectCategory(int position, Category category) {
        curCategoryPosition = position;

        if (categoryList != null) {
            categoriesAdapter.setSelectedPosition(position);
        }

        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerCategorySelected(category);
        }
    }

    /**
     * Choosing a page leaves curCategoryPosition and the adapter's selected position as they were.
     */
    private void selectPage(int position, Category page) {
        mCallbacks.onNavigationDrawerPageSelected(page);
    }
}
