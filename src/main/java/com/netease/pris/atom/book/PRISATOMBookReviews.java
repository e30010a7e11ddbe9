/*
 * Collects the bookreview children of a pris:bookreviews element into a list of inner review tags,
 * each of which keeps its content element and its link. Parsing calls addChild on the outer tag,
 * which creates the review object that then receives its own children.
 */
package com.netease.pris.atom.book;

import com.netease.pris.atom.ATOMLink;
import com.netease.xml.XMLTag;

import java.util.LinkedList;

public class PRISATOMBookReviews extends XMLTag {
    LinkedList<PRISATOMBookReview> reviews;

    public PRISATOMBookReviews() {
        super("pris:bookreviews");
    }

    /**
     * Inner class, so each review is tied to its enclosing reviews object; a repeated content or
     * link replaces the earlier field.
     */
    public class PRISATOMBookReview extends XMLTag {
        XMLTag content;
        ATOMLink link;
        public PRISATOMBookReview() {
            super("bookreview");
        }
        
        @Override
        public XMLTag addChild(String name, String data) {
            XMLTag child = new XMLTag(name, data);
            if (name != null) {
                if (name.equals("content")) {
                    child = content = new XMLTag(name, data);
                } else if (name.equals("link")) {
                    child = link = new ATOMLink();
                }
            }
            return addChild(child);
        }
        
    }

    @Override
    public XMLTag addChild(String name, String data) {
        XMLTag child = new XMLTag(name, data);
        // Only an exact-case bookreview name is specialised; any other name becomes a plain child.
        if (name != null && name.equals("bookreview")) {
            PRISATOMBookReview review = new PRISATOMBookReview();
            child = review;
            addReview(review);
        } 
        return addChild(child);
    }
    
    private void addReview(PRISATOMBookReview review) {
        if (reviews == null)
            reviews = new LinkedList<PRISATOMBookReview>();
        reviews.add(review);
    }
}
