/*
 * Parses one XML string whose root is a site element into public lists of categories, pages, posts
 * and comments, plus a newRating value. The constructor encodes the string as UTF-8 and calls
 * parse, which walks the document with an XmlPullParser through readXML, one reader method per
 * element kind, and the helpers readNode, readText and skip. Each reader starts on its own start
 * tag and returns on its matching end tag, so the caller's loop can move on to the next sibling.
 * After reading, categories and pages are linked into parent-child trees by parent id and
 * flattened so each entry is followed by its descendants. Each comment list gets the same
 * treatment.
 */
package com.melvevio.wp2android.games;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {

    /**
     * After construction this holds the categories as top-level entries in document order, each
     * followed by its descendants. An entry whose parent id matches no entry ends up in no list.
     */
    public List<Category> categories;
    /**
     * Pages reuse Category, with the title stored in name and type set to "page". They are
     * arranged the same way as categories.
     */
    public List<Category> pages;
    /**
     * Posts appear in document order. Each post carries its own nested comments, and those never
     * reach the comments field.
     */
    public List<Post> posts;
    /**
     * Filled only from a comments element directly under site. A later such element replaces the
     * list rather than adding to it.
     */
    public List<Comment> comments;

    /**
     * Stays 0 when the document has no newrating element.
     */
    public float newRating;

    // We don't use namespaces
    private static final String ns = null;

    /**
     * Closed by parse once reading ends, whether reading succeeded or threw.
     */
    private InputStream stream;

    /**
     * NumberFormatException from a numeric element with empty or non-numeric text is not caught
     * here and reaches the caller.
     */
    public XMLParser( String str) throws XmlPullParserException, IOException {

        // Created before parsing because readCategory, readPage and readPost add into these fields
        // directly.
        categories = new ArrayList<Category>();
        pages = new ArrayList<Category>();
        posts = new ArrayList<Post>();
        comments = new ArrayList<Comment>();

        try {
            // The UTF-8 bytes match the charset that parse passes to setInput.
            stream = new ByteArrayInputStream(str.getBytes("UTF-8"));
            parse(stream);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this handler is not reached in practice. If
            // it were, the lists would stay empty.
            e.printStackTrace();
        }
    }

    private void parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, names are matched as written, and the null ns passed
            // to require skips the namespace check.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in,"UTF-8");
            // Moves past the XML declaration, comments and whitespace to the root start tag, which
            // readXML requires to be site.
            parser.nextTag();
            readXML(parser);

        } finally {
            // Closes the stream even when reading throws. In that case the tree building below
            // does not run.
            in.close();
        }

        // organizeList must run first, because flattenList only walks the top-level entries and
        // their sub lists. For example, ids 1 (parent 0), 2 (parent 1), 3 (parent 2) and 4 (parent
        // 0) become top-level [1, 4] and then flatten to [1, 2, 3, 4].
        categories = organizeList(categories);
        categories = flattenList(categories);

        pages = organizeList(pages);
        pages = flattenList(pages);
    }


    /**
     *   Create Parent-child structure for category
     * @param list - input list
     * @return - organized list
     */
    private List<Category> organizeList(List<Category> list) {

        // Children are removed only after the loop. Removing during iteration would throw
        // ConcurrentModificationException, and findParent must still see every entry, including
        // parents that are themselves children.
        List<Category> catToRemove = new ArrayList<Category>();

        for (Category cat:list) {
            // A parent of 0 marks a top-level entry.
            if (cat.parent != 0) {
                findParent(cat, list);
                catToRemove.add(cat);
            }
        }

        for (Category cat: catToRemove) {
            list.remove(cat);
        }

        for (Category cat:list) {
            // assignDepth(0) is called only on top-level entries; children are not passed here.
            cat.assignDepth(0);
        }

        return list;
    }

    // Check parent id with id in list
    private void findParent(Category cat, List<Category> list) {

        // Searches the whole list, so a child is added to every entry with a matching id, and to
        // none when nothing matches. The identity check stops an entry whose parent equals its own
        // id from being added to itself.
        for (Category parentCat : list) {
            if (parentCat != cat) {
                if (parentCat.id == cat.parent) {
                    parentCat.addChild(cat);
                }
            }
        }
    }


    /**
     * Flatten the parent-child structure into a single list, each parent followed by its children.
     */
    private List<Category> flattenList(List<Category> list) {

        // Builds a new list and leaves the input holding only top-level entries.
        List<Category> newList = new ArrayList<Category>();

        for (Category cat:list) {

            newList.add(cat);
            flattenChildren(cat,newList);
        }

        return newList;
    }


    /**
     * Appends every descendant of cat to list in depth-first preorder: each child, then that
     * child's own descendants, before the next child. For cat 1 with sub [2, 5], where 2 has sub
     * [3], list gains 2, 3, 5.
     */
    private void flattenChildren(Category cat, List<Category> list) {

        // A leaf adds nothing.
        if (cat.sub.size() == 0) return;

        List<Category> newList = new ArrayList<Category>();
        for (Category child:cat.sub) {
            newList.add(child);
            flattenChildren(child,newList);
        }
        list.addAll(newList);
    }


    // Read the XML
    private void readXML(XmlPullParser parser) throws XmlPullParserException, IOException {

        // Throws XmlPullParserException unless the current event is the start of site.
        parser.require(XmlPullParser.START_TAG, ns, "site");

        // Each reader below consumes its element through its end tag, so the first END_TAG this
        // loop meets is the closing site tag.
        while (parser.next() != XmlPullParser.END_TAG) {

            // Text events, such as whitespace between elements, are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if (name.equals("categories")) {
                readCategories(parser);
            } else if (name.equals("pages")) {
                readPages(parser);
            } else if (name.equals("posts")) {
                readPosts(parser);
            } else if (name.equals("comments")) {
                // Top-level comments are organized at once and replace any earlier list.
                comments = organizeComments(readComments(parser));
            } else if (name.equals("newrating")) {
                // Float.valueOf throws NumberFormatException on empty or non-numeric text, and
                // that exception leaves the constructor.
                newRating = Float.valueOf(readNode(parser,"newrating"));
            } else {
                // Unknown elements are skipped whole, children included.
                skip(parser);
            }
        }
    }


    // Get list of categories
    private void readCategories(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Only category children are read; any other child element is skipped.
        parser.require(XmlPullParser.START_TAG, ns, "categories");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("category")) {
                readCategory(parser);
            } else {
                skip(parser);
            }
        }
    }

    private void readCategory(XmlPullParser parser) throws XmlPullParserException, IOException {

        Category cat = new Category();

        parser.require(XmlPullParser.START_TAG, ns, "category");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {continue;}

            String name = parser.getName();

            if (name.equals("id")) {
                // Integer.valueOf throws NumberFormatException on empty text. readPost maps an
                // empty category_id to 0, but this id gets no such mapping.
                cat.id = Integer.valueOf(readNode(parser, "id"));
            } else if (name.equals("name")) {
                cat.name = readNode(parser, "name");
            } else if (name.equals("parent")) {
                // A parent of 0 keeps the category at top level in organizeList.
                cat.parent = Integer.valueOf(readNode(parser, "parent"));
            } else {
                skip(parser);
            }
        }

        // Added to the field directly rather than returned, unlike readComment.
        categories.add(cat);
    }


    // Get list of Pages
    private void readPages(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "pages");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("page")) {
                readPage(parser);
            } else {
                skip(parser);
            }
        }
    }

    private void readPage(XmlPullParser parser) throws XmlPullParserException, IOException {

        Category page = new Category();

        parser.require(XmlPullParser.START_TAG, ns, "page");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {continue;}

            String name = parser.getName();

            if (name.equals("id")) {
                page.id = Integer.valueOf(readNode(parser,"id"));
            } else if (name.equals("title")) {
                // The title goes into name, so pages and categories share the same field.
                page.name = readNode(parser,"title");
            } else if (name.equals("thumbnail")) {
                page.thumbnail = readNode(parser,"thumbnail");
            } else if (name.equals("parent")) {
                page.parent= Integer.valueOf(readNode(parser, "parent"));
            } else {
                skip(parser);
            }
        }

        // Set after the loop, so no child element can change it.
        page.type = "page";

        pages.add(page);
    }


    // Get list of posts
    private void readPosts(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "posts");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("post")) {
                readPost(parser);
            } else {
                skip(parser);
            }
        }
    }

    private void readPost(XmlPullParser parser) throws XmlPullParserException, IOException {

        Post post = new Post();

        parser.require(XmlPullParser.START_TAG, ns, "post");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {continue;}

            String name = parser.getName();

            if (name.equals("id")) {
                post.id = Integer.valueOf(readNode(parser,"id"));
            } else if (name.equals("title")) {
                post.title = readNode(parser,"title");
            } else if (name.equals("content")) {
                post.content = readNode(parser,"content");
            } else if (name.equals("author")) {
                post.authorName = readNode(parser,"author");
            } else if (name.equals("date_gmt")) {
                post.dateGMT = readNode(parser, "date_gmt");
            } else if (name.equals("thumbnail")) {
                post.thumbnail = readNode(parser,"thumbnail");
            } else if (name.equals("comment_count")) {
                post.commentCount = Integer.valueOf(readNode(parser,"comment_count"));
            } else if (name.equals("category_id")) {
                String catIdStr = readNode(parser,"category_id");
                // An empty category_id is stored as 0 instead of making Integer.valueOf throw.
                if (catIdStr.equals("")) catIdStr = "0";
                post.categoryId = Integer.valueOf(catIdStr);
            } else if (name.equals("comment_status")){
                String commentString = readNode(parser, "comment_status");
                // Only the exact string "open" enables comments. Any other value, including empty,
                // disables them.
                if (commentString.equals("open")) {
                    post.commentEnable = true;
                } else {
                    post.commentEnable = false;
                }
            } else if (name.equals("is_new")){
                String isNewString = readNode(parser,"is_new");
                // Requires an exact, case-sensitive "true".
                if (isNewString.equals("true")) {
                    post.isNew = true;
                } else {
                    post.isNew = false;
                }
            } else if (name.equals("comments")) {
                // This local list shadows the comments field, so nested comments belong only to
                // this post.
                List<Comment> comments = readComments(parser);
                comments = organizeComments(comments);
                post.setComments(comments);
            } else if (name.equals("permalink")) {
                post.permalink= readNode(parser,"permalink");
            } else if (name.equals("rating")) {
                String rateStr = readNode(parser,"rating");
                // An empty rating is stored as -1.0F. Non-empty text must parse as a float.
                if (rateStr.equals("")) {
                    post.rating = -1.0F;
                } else post.rating = Float.valueOf(rateStr);
            } else if (name.equals("video_url")) {
                post.videoUrl = readNode(parser,"video_url");
            } else if (name.equals("market_url")) {
                post.marketUrl= readNode(parser,"market_url");

            } else {
                skip(parser);
            }
        }

        // Added only after all of the post's children have been read.
        posts.add(post);
    }

    /**
     *  Create Parent-Child comment structure in a list
     */
    private List<Comment> organizeComments(List<Comment> comments) {

        // Removal is deferred for the same reasons as in organizeList: no change during iteration,
        // and findParent must still see child comments that are themselves parents.
        List<Comment> toRemove = new ArrayList<Comment>();

        for (Comment cmn: comments) {
            if (cmn.parent != 0) {
                findParent(comments, cmn);
                toRemove.add(cmn);
            }
        }

        for (Comment cmn: toRemove) {
            comments.remove(cmn);
        }

        for (Comment cmn: comments) {
            cmn.assignDepth(0);
        }

        // Produces the same preorder as flattenList. For example, comment 1 with reply 2, and
        // reply 3 to comment 2, yields 1, 2, 3.
        List<Comment> newList = new ArrayList<Comment>();
        for (Comment cmn : comments) {
            newList.add(cmn);
            flattenChildren(cmn, newList);
        }

        return newList;
    }

    /**
     * The same depth-first walk as the Category overload, over getChildren().
     */
    private void flattenChildren(Comment cmn, List<Comment> list) {

        if (cmn.getChildren().size() == 0) return;

        List<Comment> newList = new ArrayList<Comment>();
        for (Comment child : cmn.getChildren()) {
            newList.add(child);
            flattenChildren(child,newList);
        }
        list.addAll(newList);
    }

    /**
     * The same matching rule as the Category findParent, with the argument order swapped.
     */
    private void findParent(List<Comment> comments, Comment cmn) {
        for (Comment parentCmn:comments) {
            if (parentCmn != cmn) {
                if (parentCmn.id == cmn.parent) {
                    parentCmn.addChild(cmn);
                }
            }
        }
    }


    // Get list of Comments
    private List<Comment> readComments(XmlPullParser parser) throws XmlPullParserException, IOException{

        // Returns a fresh list, so the caller decides whether it belongs to a post or to the
        // document.
        parser.require(XmlPullParser.START_TAG, ns, "comments");

        List<Comment> comments = new ArrayList<Comment>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("comment")) {
                comments.add(readComment(parser));
            } else {
                skip(parser);
            }
        }

        return comments;
    }

    private Comment readComment(XmlPullParser parser) throws XmlPullParserException, IOException {

        Comment cmn = new Comment();

        parser.require(XmlPullParser.START_TAG, ns, "comment");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {continue;}

            String name = parser.getName();

            if (name.equals("id")) {
                cmn.id = Integer.valueOf(readNode(parser,"id"));
            } else if (name.equals("parent")) {
                cmn.parent= Integer.valueOf(readNode(parser, "parent"));
            } else if (name.equals("content")) {
                cmn.content= readNode(parser, "content");
            } else if (name.equals("author")) {
                // The author element is stored in name.
                cmn.name = readNode(parser,"author");
            } else if (name.equals("email")) {
                cmn.email = readNode(parser,"email");
            } else if (name.equals("date_gmt")) {
                cmn.dateGMT = readNode(parser, "date_gmt");
            } else {
                skip(parser);
            }
        }
        return cmn;
    }


    // Extract node in string
    private String readNode(XmlPullParser parser, String node) throws XmlPullParserException, IOException {
        // Precondition: the parser is on the start tag of node. On return it sits on the matching
        // end tag, which the caller's next parser.next() moves past.
        parser.require(XmlPullParser.START_TAG, ns, node);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, node);
        return value;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For <id>7</id>, next() gives TEXT "7" and nextTag() moves to </id>. For <id/> or
        // <id></id>, next() is already END_TAG, so "" is returned with the parser already on the
        // end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    // Skip node that belongs to other node
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Starting on <a> in <a><b/></a>: <b> raises depth to 2, </b> lowers it to 1, and </a>
        // brings it to 0, so the loop stops on </a>.
        int depth = 1;
        while (depth != 0) {
            // Text and other events leave depth unchanged.
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
