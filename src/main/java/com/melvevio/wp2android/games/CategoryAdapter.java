/*
 * Feeds a ListView from a Category list, drawing ordinary rows as indented names with at most one
 * highlighted and caption rows as disabled headings. addCaption and addPages append to the same
 * list object the adapter was given and then redraw, so callers build the list in order and a
 * caption heads whatever is appended after it. setSelectedPosition only moves the highlight.
 */
package com.melvevio.wp2android.games;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Activity activity;
    private List<Category> categories;
    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public CategoryAdapter(Activity activity,List<Category> categories) {
        this.activity = activity;
        this.categories = categories;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /**
     * Redraws the visible rows so the old highlight is cleared and the new one shown.
     */
    public void setSelectedPosition(int pos){
        selectedPosition = pos;
        notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        Category cat = categories.get(position);
        // A caption row returns 0 here, since addCaption never sets its id.
        return cat.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        Category cat = categories.get(position);
        if (!cat.isCaption()) {
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_categories, null);

            // a recycled caption view has no category name, inflate a fresh row instead
            TextView name = (TextView) vi.findViewById(R.id.categoryName);
            if (name == null) {
                vi = inflater.inflate(R.layout.list_categories, null);
                name = (TextView) vi.findViewById(R.id.categoryName);
            }
            String indent = "";
            // Three spaces per level: a level-2 category gets six spaces before its name.
            for(int i=0;i<cat.level;i++) indent += "   ";
            name.setText(indent + cat.name);
            // The selected row inverts the colours, with a yellow background and dark text; all
            // others get a transparent background and yellow text.
            if (selectedPosition == position) {
                vi.setBackgroundColor(activity.getResources().getColor(R.color.yellow));
                name.setTextColor(activity.getResources().getColor(R.color.dark_blue2));
            } else {
                vi.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                name.setTextColor(activity.getResources().getColor(R.color.yellow));


            }
             return vi;
        } else {


            // Captions ignore convertView and inflate a new view on every call.
            vi = getCaptionView(cat, position, convertView, parent);
             return vi;
        }
    }

    private View getCaptionView(Category cat, int position, View convertView, ViewGroup parent ) {
        View vi = inflater.inflate(R.layout.drawer_list_caption, null);

        TextView caption = (TextView) vi.findViewById(R.id.captionText);
        caption.setText(cat.captionName);

        return vi;
    }

    public void addCaption(String captionName) {

        Category cap = new Category();
        cap.setCaption(captionName);

        // The caption goes to the end of the list, so it sits above any pages or categories added
        // after it.
        categories.add(cap);

        notifyDataSetChanged();

    }
    @Override
    public boolean isEnabled(int position) {

        Category cat = (Category) getItem(position);

        // Caption rows can't be clicked or selected.
        if (cat.isCaption()) return false;
        else return true;
    }
    public void addPages(List<Category> pages) {
        categories.addAll(pages);
        notifyDataSetChanged();
    }
}
