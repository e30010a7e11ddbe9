/*
 * Models a parsed feed header. As a parser adds children, addChild routes each one by its first
 * letter and exact name. Known simple tags are kept in fields, richer ones are replaced by
 * dedicated subclasses that handle their own children, and repeatable ones (link, pris:ok,
 * pris:error) go into lists. Accessors then read from those fields and return null or -1 when the
 * element never appeared. The two root namespace attributes come from the constructor, and
 * incoming copies are dropped.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.atom.search.ATOMSearch;
import com.netease.xml.XMLTag;

import java.util.Iterator;
import java.util.LinkedList;

public class ATOMFeedMetadata extends XMLTag {
    /**
     * Repeatable children build up in these lists, which stay null until the first such child
     * arrives.
     */
    LinkedList<ATOMLink> links;

    PRISATOMEntryStatus entryStatus;
    LinkedList<PRISATOMError> errors;
    LinkedList<PRISATOMOK> oks;

    /**
     * Single-occurrence children: if one appears twice, the later tag replaces the earlier
     * reference.
     */
    XMLTag idTag;
    XMLTag titleTag;
    XMLTag subtitleTag;
    ATOMUpdated updated;
    XMLTag authorTag;

    PRISATOMSubscribe subscribe;
    XMLTag zhuantiTag;
    XMLTag btagTag;
    XMLTag bannerTag;
    XMLTag relatedTag;
    XMLTag sloganTag;
    XMLTag cipherTag;
    XMLTag templateParamTag;

    ATOMSearch search;
    ATOMCorrWord corrWords;
    ATOMPrompt prompt;
    ATOMCategorys categories;
    ATOMRecommend recommend;
    PRISNotification notification;

    public ATOMFeedMetadata() {
        super("feed");
        // Set through super because the overridden addAttribute filters out these two names.
        super.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
        super.addAttribute("xmlns:pris", "http://feeds.example/ns/1.0");
    }

    @Override
    public void addAttribute(String qualifiedName, String value) {
        // Drops the namespace declarations a parser passes in from the source, so the values set
        // in the constructor are not added again beside them.
        if (!"xmlns".equals(qualifiedName) && !"xmlns:pris".equals(qualifiedName)) {
            super.addAttribute(qualifiedName, value);
        }
    }

    @Override
    public XMLTag addChild(String qualifiedName, String value) {
        // The plain tag is used unless a branch below swaps in a specialized instance; a name
        // nobody recognizes keeps the plain tag and is still attached.
        XMLTag child = new XMLTag(qualifiedName, value);

        if (!TextUtils.isEmpty(qualifiedName)) {
            // Switching on the first character limits the string comparisons to the few names that
            // share that letter.
            switch (qualifiedName.charAt(0)) {
                case 'a':
                    if (qualifiedName.equals("author")) {
                        this.authorTag = child;
                    }
                    break;

                case 'b':
                    if (qualifiedName.equals("btag")) {
                        this.btagTag = child;
                    }
                    break;

                case 'c':
                    if (qualifiedName.equals("cipher")) {
                        this.cipherTag = child;
                    } else if (qualifiedName.equals("corrwords")) {
                        // The field and the attached child are the same ATOMCorrWord instance, so
                        // whatever it collects can be read through corrWords.
                        this.corrWords = new ATOMCorrWord();
                        child = this.corrWords;
                    } else if (qualifiedName.equals("category")) {
                        this.categories = new ATOMCategorys();
                        child = this.categories;
                    }
                    break;

                case 'e':
                    if (qualifiedName.equals("entry")) {
                        // An entry is returned without being attached to the feed or stored in a
                        // field, so this tag keeps no reference to entries and the caller owns it.
                        return new ATOMEntry();
                    }
                    break;

                case 'i':
                    if (qualifiedName.equals("id")) {
                        this.idTag = child;
                    }
                    break;

                case 'l':
                    if (qualifiedName.equals("link")) {
                        // A link is both attached and added to links, so findLink sees links in
                        // document order.
                        ATOMLink link = new ATOMLink();
                        child = link;
                        addLink(link);
                    }
                    break;

                case 'o':
                    // Whichever of the four opensearch elements comes first creates the shared
                    // ATOMSearch, and the rest fill that same instance in any order.
                    if (qualifiedName.equals("opensearch:itemsPerPage")) {
                        if (this.search == null) {
                            this.search = new ATOMSearch();
                        }
                        this.search.setItemsPerPage(child);
                    } else if (qualifiedName.equals("opensearch:Query")) {
                        if (this.search == null) {
                            this.search = new ATOMSearch();
                        }
                        this.search.setQuery(child);
                    } else if (qualifiedName.equals("opensearch:startIndex")) {
                        if (this.search == null) {
                            this.search = new ATOMSearch();
                        }
                        this.search.setStartIndex(child);
                    } else if (qualifiedName.equals("opensearch:totalResults")) {
                        if (this.search == null) {
                            this.search = new ATOMSearch();
                        }
                        this.search.setTotalResults(child);
                    }
                    break;

                case 'p':
                    if (qualifiedName.equals("pris:ok")) {
                        PRISATOMOK ok = new PRISATOMOK();
                        child = ok;
                        addOk(ok);
                    } else if (qualifiedName.equals("pris:error")) {
                        PRISATOMError error = new PRISATOMError();
                        child = error;
                        addError(error);
                    } else if (qualifiedName.equals("pris:entry_status")) {
                        this.entryStatus = new PRISATOMEntryStatus();
                        child = this.entryStatus;
                    } else if (qualifiedName.equals("pris:subscribe")) {
                        this.subscribe = new PRISATOMSubscribe();
                        child = this.subscribe;
                    } else if (qualifiedName.equals("pris:notification")) {
                        this.notification = new PRISNotification();
                        child = this.notification;
                    } else if (qualifiedName.equals("pris:banner")) {
                        this.bannerTag = child;
                    } else if (qualifiedName.equals("prompt")) {
                        this.prompt = new ATOMPrompt();
                        child = this.prompt;
                    }
                    break;

                case 'r':
                    if (qualifiedName.equals("related")) {
                        this.relatedTag = child;
                    } else if (qualifiedName.equals("recommend")) {
                        this.recommend = new ATOMRecommend();
                        child = this.recommend;
                    }
                    break;

                case 's':
                    if (qualifiedName.equals("slogan")) {
                        this.sloganTag = child;
                    } else if (qualifiedName.equals("subtitle")) {
                        this.subtitleTag = child;
                    }
                    break;

                case 't':
                    if (qualifiedName.equals("title")) {
                        this.titleTag = child;
                    } else if (qualifiedName.equals("templateParam")) {
                        this.templateParamTag = child;
                    }
                    break;

                case 'u':
                    if (qualifiedName.equals("updated")) {
                        this.updated = new ATOMUpdated();
                        child = this.updated;
                    }
                    break;

                case 'z':
                    if (qualifiedName.equals("zhuanti")) {
                        this.zhuantiTag = child;
                    }
                    break;
            }
        }
        // The value is set after any swap, so specialized instances, which are created empty,
        // still get the text the parser supplied.
        if (value != null) {
            child.setValue(value);
        }
        return addChild(child);
    }

    private void addLink(ATOMLink link) {
        if (this.links == null) {
            this.links = new LinkedList<ATOMLink>();
        }
        this.links.add(link);
    }

    private void addOk(PRISATOMOK ok) {
        if (this.oks == null) {
            this.oks = new LinkedList<PRISATOMOK>();
        }
        this.oks.add(ok);
    }

    private void addError(PRISATOMError error) {
        if (this.errors == null) {
            this.errors = new LinkedList<PRISATOMError>();
        }
        this.errors.add(error);
    }

    public boolean hasTitle() {
        return this.titleTag != null;
    }

    public PRISNotification getNotification() {
        return this.notification;
    }

    public String getTitle() {
        if (hasTitle()) {
            return this.titleTag.getValue();
        }
        return null;
    }

    public String getSubtitle() {
        return this.subtitleTag != null ? this.subtitleTag.getValue() : null;
    }

    public String getId() {
        return this.idTag != null ? this.idTag.getValue() : null;
    }

    public XMLTag getZhuanti() {
        return this.zhuantiTag;
    }

    public String getCipher() {
        return this.cipherTag == null ? null : this.cipherTag.getValue();
    }

    /**
     * The nonce is an attribute of the same cipher element whose text getCipher returns.
     */
    public String getNonce() {
        return this.cipherTag == null ? null : this.cipherTag.getAttributeValue("nonce");
    }

    public String getTemplateParam() {
        return this.templateParamTag != null ? this.templateParamTag.getValue() : null;
    }

    /**
     * Returns the first non-null link of the requested type in insertion order; null when no link
     * was parsed or none matches.
     */
    public ATOMLink findLink(ATOMLink.ATOMLinkType type) {
        if (this.links != null) {
            Iterator it = this.links.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ATOMLink link = (ATOMLink) it.next();
                if (link != null && link.getLinkType() == type) {
                    return link;
                }
            }
        }
        return null;
    }

    public final String getLinkHref(ATOMLink.ATOMLinkType type) {
        ATOMLink link = findLink(type);
        return link != null ? link.getHref() : null;
    }

    // Parses "#RRGGBB"; returns -1 when missing or malformed
    private static int parseColor(XMLTag colorTag) {
        if (colorTag != null) {
            String value = colorTag.getValue();
            if (!TextUtils.isEmpty(value) && value.startsWith("#")) {
                String cl = value.substring(1);
                try {
                    if (cl.length() == 6) {
                        // Example: #FF8800 loses its hash and parses to 0xFF8800 (16746496). #FFF
                        // fails the length check and #GG0000 throws, and both give -1. The result
                        // has no alpha byte, and six hex digits top out at 0xFFFFFF, so a valid
                        // color never equals -1.
                        return Integer.parseInt(cl, 16);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return -1;
    }

    public int getBackgroundColor() {
        // Slogan colors come from its bc and sep children; the result is -1 when the slogan, the
        // child or a valid value is missing.
        return this.sloganTag != null ? parseColor(this.sloganTag.findChild("bc")) : -1;
    }

    public int getSeparatorColor() {
        return this.sloganTag != null ? parseColor(this.sloganTag.findChild("sep")) : -1;
    }

    public String getLogoUrl() {
        if (this.sloganTag != null) {
            // The logo URL is the text of the slogan's logo child; the result is null when either
            // element is absent.
            XMLTag logo = this.sloganTag.findChild("logo");
            if (logo != null) {
                return logo.getValue();
            }
        }
        return null;
    }

    protected static ImageInfo parseImageInfo(XMLTag imageTag) {
        if (imageTag != null) {
            String value = imageTag.getValue();
            if (!TextUtils.isEmpty(value)) {
                // A missing attribute defaults to 0, so an image needs non-empty text plus
                // positive w and h. For example, w 640 with no h gives null.
                int width = imageTag.getAttributeInt("w", 0);
                int height = imageTag.getAttributeInt("h", 0);
                if (width > 0 && height > 0) {
                    return new ImageInfo(value, width, height);
                }
            }
        }
        return null;
    }

    public ImageInfo getBackgroundImage() {
        // The background image comes from the slogan's bv child and getBannerImage reads its v
        // child; neither reads the separate pris:banner tag.
        return this.sloganTag != null ? parseImageInfo(this.sloganTag.findChild("bv")) : null;
    }

    public ImageInfo getBannerImage() {
        return this.sloganTag != null ? parseImageInfo(this.sloganTag.findChild("v")) : null;
    }

    public LinkedList<ATOMLink> getLinks() {
        // Returns the internal list itself, or null when no link was parsed; changes made through
        // it also affect findLink.
        return this.links;
    }
}
