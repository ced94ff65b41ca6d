/*
 * Feeds hand-built XML strings to XMLParser and checks that category, page and comment trees come
 * out flattened parent-first with their depth. It also checks that unknown elements are skipped,
 * how empty and odd post fields are read, and that a root other than site throws. Small helpers
 * build the category and comment elements.
 */
package com.melvevio.wp2android.games;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {
    private static String cat(int id, String name, int parent) {
        return "<category><id>" + id + "</id><name>" + name + "</name><parent>" + parent + "</parent></category>";
    }

    private static String cmn(int id, int parent) {
        return "<comment><id>" + id + "</id><parent>" + parent + "</parent><author>a" + id + "</author></comment>";
    }

    private static String order(List<Category> list) {
        StringBuilder sb = new StringBuilder();
        for (Category c : list) sb.append(c.name).append(c.level).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void treesFlattenParentFirstWithDepth() throws Exception {
        // Input order is C, A, B, D, Lost, E. Output is A0 B1 C2 E1 D0: each child follows its
        // parent, and siblings keep input order. Lost points to a missing parent and is dropped.
        // Comments 1 > 2 > 3 and 1 > 5 then 4 give a10 a21 a32 a51 a40, and comment 6's parent is
        // missing.
        XMLParser p = new XMLParser("<?xml version=\"1.0\"?><site><skipme><x>1</x></skipme><categories>"
                + cat(3, "C", 2) + cat(1, "A", 0) + cat(2, "B", 1) + "<extra><y/></extra>" + cat(4, "D", 0)
                + cat(5, "Lost", 99) + cat(6, "E", 1) + "</categories><pages>"
                + "<page><id>102</id><title>Child</title><parent>101</parent></page>"
                + "<page><id>101</id><title>Top</title><parent>0</parent><slug>s</slug></page></pages>"
                + "<comments>" + cmn(3, 2) + cmn(1, 0) + cmn(2, 1) + cmn(4, 0) + cmn(5, 1) + cmn(6, 77)
                + "</comments><newrating>3.5</newrating></site>");
        assertEquals("A0 B1 C2 E1 D0", order(p.categories));
        assertEquals("Top0 Child1", order(p.pages));
        // Entries read from pages are marked with type "page".
        assertEquals("page", p.pages.get(1).type);
        StringBuilder sb = new StringBuilder();
        for (Comment c : p.comments) sb.append(c.name).append(c.getLevel()).append(' ');
        assertEquals("a10 a21 a32 a51 a40", sb.toString().trim());
        assertEquals(3.5f, p.newRating, 0);
        assertTrue(p.posts.isEmpty());
    }

    @Test
    public void postFieldsReadEmptyAndOtherValues() throws Exception {
        // An empty category_id reads 0 and an empty rating reads -1. Status open and is_new true
        // set the flags, while closed and "yes" clear them. A post's own comments are flattened
        // too.
        XMLParser p = new XMLParser("<site><posts><post><id>7</id><title>T</title><category_id></category_id>"
                + "<rating></rating><comment_status>open</comment_status><is_new>true</is_new>"
                + "<unknown><a>b</a></unknown><comments>" + cmn(9, 8) + cmn(8, 0) + "</comments></post>"
                + "<post><id>8</id><category_id>4</category_id><rating>2.5</rating>"
                + "<comment_status>closed</comment_status><is_new>yes</is_new></post></posts></site>");
        Post a = p.posts.get(0), b = p.posts.get(1);
        assertEquals(2, p.posts.size());
        assertEquals("T", a.title);
        assertEquals(0, a.categoryId);
        assertEquals(-1f, a.rating, 0);
        assertTrue(a.commentEnable);
        assertTrue(a.isNew);
        assertEquals(8, a.getComments().get(0).id);
        assertEquals(1, a.getComments().get(1).getLevel());
        assertEquals(4, b.categoryId);
        assertEquals(2.5f, b.rating, 0);
        assertFalse(b.commentEnable);
        assertFalse(b.isNew);
        // newRating stays 0 when the element is absent.
        assertEquals(0f, p.newRating, 0);
    }

    @Test
    public void rootOtherThanSiteThrows() {
        // Any root other than site, such as an HTML error page, throws XmlPullParserException.
        assertThrows(XmlPullParserException.class, () -> new XMLParser("<html><body>error</body></html>"));
    }
}
