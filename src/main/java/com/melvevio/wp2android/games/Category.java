/*
 * A tree node for the navigation list: a category or page with its child nodes, or, when
 * captionName is set, a heading row that cannot be selected; level holds its depth for
 * indentation.
 */
package com.melvevio.wp2android.games;

import java.util.ArrayList;
import java.util.List;

public class Category {
    public int id;
    public String name;
    public int parent;
    public String type;
    public List<Category> sub = new ArrayList<Category>();
    public String thumbnail;

    public String captionName = null;
    public int level = 0;

    public Category(){
        type = "category";
    }
    public void setCaption(String name){
        captionName = name;
    }
    public boolean isCaption(){
        return captionName != null;
    }
    public void addChild(Category c){
        sub.add(c);
    }
    /**
     * Recursive: assignDepth(0) on a root sets its children to 1 and its grandchildren to 2.
     */
    public void assignDepth(int depth){
        level = depth;
        for(Category cat:sub){
            cat.assignDepth(level+1);
        }
    }
}
