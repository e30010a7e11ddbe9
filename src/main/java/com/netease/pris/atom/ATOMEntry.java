/*
 * Models one Atom feed entry as an XML tag tree. As a parser adds children through addChild, each
 * recognised tag name is stored in a typed field, either as a plain XMLTag or as a specialised
 * PRIS tag object, and is still appended as a child; pris:detail is the one name held aside. The
 * getters read text and attributes from those fields and mostly return null, 0, -1 or a default
 * field when a tag is absent; several fall back to a Subscribe installed through setSubscribe.
 * Subscription status comes from the pris:subscribe tag together with bits in flags. Download and
 * book states combine the original-book link's MIME type, the pay and original link times, and a
 * per-account BookState row from ManagerBook. Equality and hashing use the entry id, while
 * ordering uses sortIndex.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.ad.document.AdItem;
import com.netease.bookparser.book.model.MimeType;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.atom.book.PRISATOMBook;
import com.netease.pris.atom.book.PRISATOMBookCatalogs;
import com.netease.pris.atom.book.PRISATOMBookReviews;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.EnctryUtil;
import com.netease.service.pris.PRISService;
import com.netease.xml.XMLAttribute;
import com.netease.xml.XMLTag;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Natural ordering uses only sortIndex, while equals and hashCode use only the id, so two
 * different entries can compare as 0 and two equal ones need not.
 */
public class ATOMEntry extends XMLTag implements Comparable {

    /**
     * Throws ClassCastException for any argument that is not an ATOMEntry, because the cast is
     * unchecked.
     */
    @Override
    public int compareTo(Object another) {
        return compareSortIndex((ATOMEntry) another);
    }

    XMLTag titleTag;
    XMLTag subtitleTag;
    XMLTag sloganTag;
    XMLTag idTag;
    XMLTag zhuantiTag;
    XMLTag authorTag;
    XMLTag groupTag;
    XMLTag artistTag;
    /**
     * Created on the first link, so null means the entry has no links. It keeps every link in the
     * order added, and getLink returns the first link of a given type.
     */
    LinkedList<ATOMLink> links;
    /**
     * Created lazily like links; each pris:image_category child is appended here.
     */
    List<PRISATOMIMAGECategory> imageCategories;
    PRISATOMAccess access;
    PRISATOMRank ranking;
    PRISATOMSubscribe subscribe;
    PRISATOMFavorite favorite;
    PRISATOMEntryStatus entryStatus;
    PRISATOMMBlog mblog;
    PRISATOMBook book;
    PRISATOMBookCatalogs bookCatalogs;
    PRISATOMBookReviews bookReviews;
    XMLTag bestCommentsTag;
    XMLTag sourceTag;
    XMLTag statusTag;
    XMLTag baoyueTag;
    XMLTag freeBaoyueTag;
    XMLTag freeReadTag;
    XMLTag insertSubStatusTag;
    XMLTag tipsTag;
    XMLTag customizationTag;
    XMLTag relatedTag;
    XMLTag latestAidTag;
    XMLTag bumpTag;
    XMLTag detailTag;
    XMLTag logoTag;
    XMLTag webTag;
    XMLTag imagesTag;
    XMLTag contentTag;
    XMLTag specialImgTag;
    /**
     * Bit set read and written through the isBitNN and setBitNN pairs. Starting at 0x02 means
     * isBit2 is true on a new entry and every other bit is clear. Bits 0x08 and 0x20 also steer
     * setSubscribed and isSubscribed.
     */
    private int flags = 2;
    /**
     * Set through setSubscribe. When present, getTitle and getId fall back to it if their tags are
     * missing, and isLocalBook, getEntryStatusType and getCustomizationType defer to it as
     * described on those methods.
     */
    private Subscribe subscribeOverride;
    private int subscribeState;
    ATOMUpdated updated;
    PRISImageThumbnail thumbnail;
    /**
     * The only key used by compareTo and compareSortIndex; it starts at -1.
     */
    private int sortIndex = -1;
    /**
     * Baseline 0 for getBookPayTime and getBookMaxTime, so the maximum in getBookMaxTime never
     * drops below 0.
     */
    private long noTime = 0;
    /**
     * Returned by getBookVip when no pris:book tag was parsed. Because it is 2, isBookCompleteSet
     * then depends only on getBookPayment.
     */
    private int defaultMode = 2;
    /**
     * getBookPayment's value without a book; being 0, it keeps isBookCompleteSet false for entries
     * without a book.
     */
    private int defaultFlag = 0;
    /**
     * getBookIntegrity's value without a book; -1 makes isBookNotMode3 true and isBookMode0 false.
     */
    private int defaultIndex = -1;
    private int pageStart = 0;
    XMLTag categoryTag;
    /**
     * Returned by getBookPayDesc without a book; defaultAuthorName below is getAuthorName's
     * fallback.
     */
    private String defaultName = null;
    private String defaultAuthorName = null;
    AdItem adItem;
    private String subscribeInfo;

    /**
     * These are returned in place of book fields when no pris:book tag was parsed: getBookSize
     * reads defaultUpdateTime, getBookDownloadTimes defaultSize, getBookSharer defaultTitle,
     * getBookSharerUserId defaultCoverUrl, getBookPrivacy defaultStatus and getBookPriceString
     * defaultLabel.
     */
    private long defaultUpdateTime;
    private long defaultSize;
    private String defaultTitle;
    private String defaultCoverUrl;
    private int defaultStatus;
    private String defaultLabel;

    PRISATOMSpecial special;
    XMLTag videoDurationTag;
    XMLTag articleTypeTag;
    XMLTag labelsTag;
    XMLTag topInfoTag;

    /**
     * Held only in memory through setPublishTime; it is never read from or written to a tag.
     */
    private long publishTime;

    /**
     * Returned by getBookNewPoint when there is no pris:book tag.
     */
    private int defaultPageCount;

    PRISMBlogExtra mblogExtra;

    /**
     * Calls super.addAttribute directly because the override below drops every name starting with
     * 'x', and both namespace names do.
     */
    public ATOMEntry() {
        super("entry");
        super.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
        super.addAttribute("xmlns:pris", "http://www.publisher.example/ns/1.0");
    }

    /**
     * The 'x' test is broader than the namespace prefix: any attribute name beginning with 'x' is
     * silently ignored, and all other names pass to XMLTag.
     */
    @Override
    public void addAttribute(String name, String value) {
        // namespace attributes are only set by the constructor
        if (name.startsWith("x")) {
            return;
        }
        super.addAttribute(name, value);
    }

    /**
     * Routes a new child first by the first character of its name and then by exact name, so each
     * name costs only a few string compares. A recognised name either keeps the plain XMLTag in a
     * field or replaces it with a specialised tag object. A later duplicate overwrites the field,
     * but both copies stay in the child list. A null, empty or unrecognised name becomes a plain
     * child.
     */
    @Override
    public XMLTag addChild(String tag, String content) {
        // Built first so that every name yields a child. The specialised cases below replace it
        // with objects created without content, and those objects get their text only from the
        // setText step at the end.
        XMLTag childTag = new XMLTag(tag, content);
        if (!TextUtils.isEmpty(tag)) {
            switch (tag.charAt(0)) {
                case 'a':
                    if ((tag.equals("author"))) {
                        authorTag = childTag;
                        break;
                    } else if ((tag.equals("ar"))) {
                        artistTag = childTag;
                        break;
                    } else if (tag.equals("articleType")) {
                        articleTypeTag = childTag;
                    }
                    break;
                case 'b':
                    if ((tag.equals("bestComments"))) {
                        bestCommentsTag = childTag;
                        break;
                    } else if (tag.equals("baoyue")) {
                        baoyueTag = childTag;
                    }
                    break;
                case 'c':
                    if (tag.equals("content")) {
                        // The chained assignment records the same object in the field and keeps it
                        // as childTag, so the field and the child list share one instance.
                        childTag = contentTag = childTag;
                        break;
                    } else if (tag.equals("category")) {
                        childTag = categoryTag = childTag;
                        break;
                    } else if (tag.equals("catalog")) {
                        // catalog is swapped for a PRISATOMBookCatalogs object, which receives its
                        // content only through setText below.
                        childTag = bookCatalogs = new PRISATOMBookCatalogs();
                    }
                    break;
                case 'g':
                    if (tag.equals("group")) {
                        childTag = groupTag = childTag;
                        break;
                    }
                    break;
                case 'l':
                    if (tag.equals("link")) {
                        // Each link goes into links for getLink and is also appended as an
                        // ordinary child below.
                        childTag = new ATOMLink();
                        addLink((ATOMLink) childTag);
                        break;
                    } else if (tag.equals("latestaid")) {
                        childTag = latestAidTag = childTag;
                        break;
                    } else if (tag.equals("labels")) {
                        labelsTag = childTag;
                    } else if (tag.equals("logo")) {
                        childTag = logoTag = childTag;
                        break;
                    }
                    break;
                case 'r':
                    if (tag.equals("related")) {
                        childTag = relatedTag = childTag;
                        break;
                    }
                    break;
                case 'f':
                    if (tag.equals("freeBaoyue")) {
                        childTag = freeBaoyueTag = childTag;
                        break;
                    } else if (tag.equalsIgnoreCase("freeRead")) {
                        childTag = freeReadTag = childTag;
                        break;
                    }
                    break;

                case 's':
                    if ((tag.equals("source"))) {
                        childTag = sourceTag = childTag;
                        break;
                    } else if (tag.equals("status")) {
                        childTag = statusTag = childTag;
                        break;
                    } else if (tag.equals("slogan")) {
                        childTag = sloganTag = childTag;
                        break;
                    } else if (tag.equals("subtitle")) {
                        childTag = subtitleTag = childTag;
                        break;
                    } else if (tag.equals("specialImg")) {
                        childTag = specialImgTag = childTag;
                    }
                    break;
                case 't':
                    if (tag.equals("title")) {
                        childTag = titleTag = childTag;
                        break;
                    } else if (tag.equals("tips")) {
                        childTag = tipsTag = childTag;
                    }
                    break;
                case 'u':
                    if (tag.equals("updated")) {
                        // updated is parsed into an ATOMUpdated object, which getUpdated returns.
                        updated = new ATOMUpdated();
                        childTag = updated;
                        break;
                    }
                    break;
                case 'v':
                    if (tag.equals("video_duration")) {
                        videoDurationTag = childTag;
                    }
                    break;
                case 'w':
                    if (tag.equals("web")) {
                        webTag = childTag;
                    }
                    break;
                case 'i':
                    if (tag.equals("id")) {
                        childTag = idTag = childTag;
                        break;
                    } else if (tag.equals("images")) {
                        childTag = imagesTag = childTag;
                        break;
                    } else if (tag.equals("insertSubStatus")) {
                        childTag = insertSubStatusTag = childTag;
                    }
                    break;
                case 'z':
                    if (tag.equals("zhuanti")) {
                        childTag = zhuantiTag = childTag;
                    }
                    break;
                case 'p':
                    // A length above 5 guarantees that charAt(5) exists. The inner switch uses the
                    // first letter after the prefix; for example, pris:book takes case 'b'.
                    if ((tag.length() > 5)
                            && tag.startsWith("pris:")) {
                        //检查是否是命名空间类型的标签
                        switch (tag.charAt(5)) {
                            case 'a':
                                if (tag.equals("pris:assess")) {
                                    // The element name is pris:assess, but the object is stored in
                                    // the access field that hasAccess, getAccessCount,
                                    // getAccessTimes and getAccessText read.
                                    childTag = access = new PRISATOMAccess();
                                }
                                break;

                            case 'b':
                                if (tag.equals("pris:book")) {
                                    childTag = book = new PRISATOMBook();
                                    break;
                                } else if (tag.equals("pris:bookreviews")) {
                                    childTag = bookReviews = new PRISATOMBookReviews();
                                    break;
                                } else if (tag.equals("pris:bump")) {
                                    childTag = bumpTag = childTag;
                                    break;
                                }

                                break;
                            case 'm':
                                if (tag.equals("pris:mblog")) {
                                    childTag = mblog = new PRISATOMMBlog();
                                    break;
                                } else if (tag.equals("pris:mblog_extra")) {
                                    childTag = mblogExtra = new PRISMBlogExtra();
                                    break;
                                }
                                break;
                            case 's':
                                if (tag.equals("pris:subscribe")) {
                                    childTag = subscribe = new PRISATOMSubscribe();
                                    break;
                                } else if (tag.equals("pris:special")) {
                                    childTag = special = new PRISATOMSpecial();
                                }
                                break;
                            case 'f':
                                if (tag.equals("pris:favorite")) {
                                    childTag = favorite = new PRISATOMFavorite();
                                    break;
                                }
                                break;
                            case 'e':
                                if (tag.equals("pris:entry_status")) {
                                    childTag = entryStatus = new PRISATOMEntryStatus();
                                    break;
                                }
                                break;
                            case 'r':
                                if (tag.equals("pris:ranking")) {
                                    childTag = ranking = new PRISATOMRank();
                                    break;
                                }
                                break;
                            case 'i':
                                if (tag.equals("pris:image_category")) {
                                    childTag = new PRISATOMIMAGECategory();
                                    addImageCategory((PRISATOMIMAGECategory) childTag);
                                    break;
                                } else if (tag.equals("pris:image_thumbnail")) {
                                    childTag = thumbnail = new PRISImageThumbnail();
                                    break;
                                }
                                break;
                            case 'c':
                                if (tag.equals("pris:customization")) {
                                    childTag = customizationTag = childTag;
                                    break;
                                }
                                break;
                            case 'd':
                                if (tag.equals("pris:detail")) {
                                    // the detail tag is kept aside and not added as a child
                                    detailTag = childTag;
                                    // Returning here also skips the setText step below, so this
                                    // tag keeps only what the XMLTag(tag, content) constructor did
                                    // with the content.
                                    return detailTag;
                                }
                                break;
                            case 't':
                                if (tag.equals("pris:topinfo")) {
                                    childTag = topInfoTag = childTag;
                                }
                                break;
                        }
                    }
                    break;
            }
        }
        // Null content skips setText, so a tag created only to carry attributes has no text set on
        // it.
        if (content != null) {
            childTag.setText(content);
        }
        // Appends the possibly replaced object, so for pris:book the child list holds the same
        // PRISATOMBook that the book field points to.
        return addChild(childTag);
    }

    private void addImageCategory(PRISATOMIMAGECategory category) {
        if (imageCategories == null) {
            imageCategories = new LinkedList<PRISATOMIMAGECategory>();
        }
        imageCategories.add(category);
    }

    /**
     * Public so links can be added outside parsing. Links added this way are reachable through
     * getLink, but unlike parsed links they are not appended as children.
     */
    public void addLink(ATOMLink link) {
        if (links == null) {
            links = new LinkedList<ATOMLink>();
        }
        links.add(link);
    }

    public String getLatestAid() {
        return latestAidTag != null ? latestAidTag.getText() : null;
    }

    /**
     * Installs the fallback used by getTitle, getId and the other Subscribe-aware getters; passing
     * null restores tag-only behaviour.
     */
    public void setSubscribe(Subscribe subscribe) {
        subscribeOverride = subscribe;
    }

    public ATOMUpdated getUpdated() {
        return updated;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * All bit setters follow one pattern: OR in the mask to set the bit, AND with its complement
     * to clear it, so the other bits are untouched.
     */
    public void setBit40(boolean bit40) {
        if (bit40) {
            flags |= (0x40);
        } else {
            flags &= (~(0x40));
        }
    }

    public boolean isBit10() {
        return ((flags & (0x10)) != 0);
    }

    public int getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(int state) {
        this.subscribeState = state;
    }

    public void setBit10(boolean bit10) {
        if (bit10) {
            flags |= (0x10);
        } else {
            flags &= (~(0x10));
        }
    }

    public boolean isBit1() {
        return ((flags & 0x01) != 0);
    }

    public boolean isBit2() {
        return ((flags & 0x02) != 0);
    }

    public void setBit2(boolean bit2) {
        if (bit2) {
            flags |= (0x02);
        } else {
            flags &= (~(0x02));
        }
    }

    public boolean isBit8() {
        return ((flags & 0x08) != 0);
    }

    /**
     * Private: only setSubscribed writes bit 0x20, and only isSubscribed reads it, through
     * isBit20.
     */
    private void setBit20(boolean bit20) {
        if (bit20) {
            flags |= (0x20);
        } else {
            flags &= (~(0x20));
        }
    }

    private boolean isBit20() {
        return ((flags & 0x20) != 0);
    }

    public String getSubscribeInfo() {
        return subscribeInfo;
    }

    public boolean hasIdTag() {
        return idTag != null;
    }

    public PRISImageThumbnail getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns null, never an empty array, when there is no images tag or it has no children.
     * Otherwise there is one slot per child, in order, holding that child's getText.
     */
    public String[] getImageUrls() {
        String[] imgUrls = null;
        if (imagesTag != null) {
            List<XMLTag> imgUrlTags = imagesTag.getChildren();
            if (imgUrlTags != null && imgUrlTags.size() > 0) {
                int count = imgUrlTags.size();
                imgUrls = new String[count];
                for (int i = 0; i < count; i++) {
                    String val = imgUrlTags.get(i).getText();
                    imgUrls[i] = val;
                }
            }
        }
        return imgUrls;
    }

    public boolean hasContentTag() {
        return contentTag != null;
    }

    public boolean hasTitleTag() {
        return titleTag != null;
    }

    public boolean hasAccess() {
        return access != null;
    }

    public boolean hasRanking() {
        return ranking != null;
    }

    public boolean hasEntryStatus() {
        return entryStatus != null;
    }

    /**
     * Needs both self="1" on the customization tag and a type outside the three cases listed. For
     * example, self="1" with type "rss" gives true, while a missing self attribute gives false
     * whatever the type is.
     */
    public boolean isCustomizedSelf() {
        if (customizationTag != null && "1".equals(customizationTag.getAttributeValue("self"))) {
            CustomizationType customizationType = getCustomizationType();
            switch (customizationType) {
                case SinaMblog:
                case NetEaseMblog:
                case YoudaoNote:
                    return false;
            }
            return true;
        }
        return false;
    }

    public boolean hasCustomization() {
        return customizationTag != null;
    }

    /**
     * The title tag wins even if its text is null; the Subscribe fallback is used only when no
     * title tag was parsed.
     */
    public String getTitle() {
        return (hasTitleTag()) ? titleTag.getText() : (subscribeOverride != null ? subscribeOverride.getTitle() : null);
    }

    public String getTips() {
        return tipsTag != null ? tipsTag.getText() : null;
    }

    public String getId() {
        return (hasIdTag()) ? idTag.getText() : (subscribeOverride != null ? subscribeOverride.getId() : null);
    }

    /**
     * A zhuanti tag takes precedence outright: its more attribute is returned even when that
     * attribute is absent, and the summary child is then never read.
     */
    public String getSummary() {
        if (zhuantiTag != null) {
            return zhuantiTag.getAttributeValue("more");
        }
        XMLTag tag = findChild("summary");
        return tag != null ? tag.getText() : null;
    }

    /**
     * Without an override, each call builds a new Subscribe from this entry, so two calls return
     * distinct objects.
     */
    public Subscribe getSubscribeOrDefault() {
        return subscribeOverride != null ? subscribeOverride : new Subscribe(this);
    }

    public String getContent() {
        return hasContentTag() ? contentTag.getText() : null;
    }

    public String getContentType() {
        return hasContentTag() ? contentTag.getAttributeValue("type") : null;
    }

    /**
     * The status tag holds several counters as attributes (assess, imgs, type); a missing tag or
     * attribute reads as 0.
     */
    public int getAssessCount() {
        return statusTag != null ? statusTag.getAttributeInt("assess", 0) : 0;
    }

    public int getImageCount() {
        return statusTag != null ? statusTag.getAttributeInt("imgs", 0) : 0;
    }

    public int getStatusType() {
        return statusTag != null ? statusTag.getAttributeInt("type", 0) : 0;
    }

    //Slogan
    public ImageInfo getImageInfo() {
        // Image info comes from the slogan's bv child, parsed by ATOMFeedMetadata.parseImageInfo;
        // the result is null when either tag is missing.
        if (sloganTag != null) {
            XMLTag tag = sloganTag.findChild("bv");
            if (tag != null) {
                return ATOMFeedMetadata.parseImageInfo(tag);
            }
        }
        return null;
    }

    public String getSpecialImage() {
        return specialImgTag != null ? specialImgTag.getText() : null;
    }


    //Logo
    public String getLogoHref() {
        return logoTag != null ? logoTag.getAttributeValue("href") : null;
    }

    public int getGroupId() {
        return groupTag != null ? groupTag.getAttributeInt("id", 0) : 0;
    }

    public String getGroupName() {
        return groupTag != null ? groupTag.getAttributeValue("name") : null;
    }

    /**
     * getAccessCount uses PRISATOMAccess.getTimes, while getAccessTimes below reads the gtimes
     * attribute directly; both return 0 without the tag.
     */
    public int getAccessCount() {
        return hasAccess() ? access.getTimes() : 0;
    }

    public int getAccessTimes() {
        return hasAccess() ? access.getAttributeInt("gtimes", 0) : 0;
    }

    public String getAccessText() {
        return hasAccess() ? access.getHref() : null;
    }

    /**
     * Returns the comment link's post href, not its plain href.
     */
    public String getNewCommentLink() {
        ATOMLink link = getLink(ATOMLink.ATOMLinkType.ECommentNew);
        return link != null ? link.getPostHref() : null;
    }

    public String getRankingText() {
        return hasRanking() ? ranking.getText() : null;
    }

    public double getRankingScore() {
        return hasRanking() ? ranking.getScore() : 0.0;
    }

    public String getSubscribeText() {
        return subscribe != null ? subscribe.getText() : null;
    }

    /**
     * When bit 0x08 is set, the state is kept only in bit 0x20 and the tag is left alone.
     * Otherwise it is written as "1" or "0" to the subscribed attribute of pris:subscribe, updated
     * in place or added once. Any type other than ESubscribed also clears bit 0x10 and resets
     * subscribeState to 0.
     */
    public void setSubscribed(PRISATOMSubscribe.ESubscribedType type) {
        if (isBit8()) {
            setBit20(type == PRISATOMSubscribe.ESubscribedType.ESubscribed);
        } else {
            if (subscribe != null) {
                XMLAttribute attr = subscribe.findAttribute("subscribed");
                if (attr == null) {
                    subscribe.addAttribute("subscribed",
                            type == PRISATOMSubscribe.ESubscribedType.ESubscribed ? "1" : "0");
                } else {
                    attr.setValue(type == PRISATOMSubscribe.ESubscribedType.ESubscribed ? "1" : "0");
                }
            } else {
                // The next line dereferences subscribe, so this call must go through the override
                // above, which assigns the field for pris:subscribe.
                addChild("pris:subscribe");
                subscribe.addAttribute("subscribed",
                        type == PRISATOMSubscribe.ESubscribedType.ESubscribed ? "1" : "0");
            }
        }
        if (type != PRISATOMSubscribe.ESubscribedType.ESubscribed) {
            setBit10(false);
            setSubscribeState(0);
        }
    }

    /**
     * A pris:subscribe tag decides whenever it is present. Bit 0x20 is consulted only when there
     * is no tag and bit 0x08 is set; every other case reads as not subscribed.
     */
    public boolean isSubscribed() {
        if (subscribe != null) {
            return subscribe.getSubscribedType() == PRISATOMSubscribe.ESubscribedType.ESubscribed;
        }
        if (isBit8()) {
            return isBit20();
        }
        return false;
    }

    /**
     * Checked in order: a subscribable pris:subscribe gives true; otherwise any alternate link
     * gives false; otherwise a sub_href attribute on the customization tag gives true. For
     * example, an entry with an alternate link and a sub_href but no subscribable tag gives false.
     */
    public boolean hasSubscribeLink() {
        if (subscribe != null) {
            boolean can = subscribe.isSubscribable();
            if (can) {
                return can;
            }
        }
        if (getLinkUrl(ATOMLink.ATOMLinkType.EAlernate) != null) {
            return false;
        }
        if (customizationTag != null && customizationTag != null) {
            XMLAttribute attr = customizationTag.findAttribute("sub_href");
            if (attr != null) {
                return true;
            }
        }
        return false;
    }

    public int getSubscribeTimes() {
        return subscribe != null ? subscribe.getTimes() : 0;
    }

    public String getSubscribeLabel() {
        return subscribe != null ? subscribe.getLabel() : null;
    }

    public String getSubscribeExtra() {
        return subscribe != null ? subscribe.getExtra() : null;
    }

    public final int getBumpTimes() {
        return bumpTag != null ? bumpTag.getAttributeInt("times", 0) : 0;
    }

    /**
     * Collapses the entry status type into one value: EBook and EMagazine give 4096, EMBlog 1024,
     * EOicture, EAlbum and EIStyle 512, EVideo and EAudio 2048, EDailBest 32768, and every other
     * type, including the ENews fallback, 256.
     */
    public int getEntryFlags() {
        PRISATOMEntryStatus.EntryStatusType entryType = getEntryStatusType();
        switch (entryType) {
            case EBook:
            case EMagazine: {
                return 4096;
            }
            case EMBlog: {
                return 1024;
            }
            case EOicture:
            case EAlbum:
            case EIStyle: {
                return 512;
            }
            case EVideo:
            case EAudio: {
                return 2048;
            }
            case EDailBest:
                return 32768;
            default: {
                return 256;
            }
        }
    }

    /**
     * True for the two local-book customization types, or when the entry status type is EBook or
     * EMagazine.
     */
    public boolean isBookLike() {
        return isLocalBook() || getEntryFlags() == 4096;
    }

    /**
     * Tests the status subtype string "mag"; this is separate from the EMagazine type that
     * isMagazineStatus checks.
     */
    public boolean isMagazine() {
        return entryStatus != null ? "mag".equals(entryStatus.getSubtype()) : false;
    }

    /**
     * An installed Subscribe answers outright. Otherwise only the two customization types in the
     * switch count as local books.
     */
    public boolean isLocalBook() {
        if (subscribeOverride != null) {
            return subscribeOverride.isLocalBook();
        } else {
            CustomizationType type = getCustomizationType();
            switch (type) {
                case BaiduWenku:
                case SinaIAsk: {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The TXT, PDF and UMD checks all parse the MIME of the EBookOriginal link and give false when
     * the link or its MIME is missing.
     */
    public boolean isTxtType() {
        ATOMLink link = getOriginalLink();
        if (link != null) {
            String content2 = link.getMime();
            if (content2 != null) {
                MimeType mime = MimeType.parse(content2);
                return MimeType.TXT.equals(mime);
            }
        }
        return false;
    }

    /**
     * Compares raw strings instead of parsing: the main MIME must equal EPUB's string form and the
     * sub-MIME the fixed-layout form. A null value simply fails the equals test.
     */
    public boolean isFixedEpub() {
        ATOMLink link = getOriginalLink();
        if (link != null) {
            String content2 = link.getMime();
            if (MimeType.EPUB.toString().equals(content2)) {
                String content3 = link.getSubMime();
                return MimeType.FIXED_LAYOUT.toString().equals(content3);
            }
        }
        return false;
    }

    public boolean isPdfType() {
        ATOMLink link = getOriginalLink();
        if (link != null) {
            String content2 = link.getMime();
            if (content2 != null) {
                MimeType mime = MimeType.parse(content2);
                return MimeType.PDF.equals(mime);
            }
        }
        return false;
    }

    public boolean isUmdType() {
        ATOMLink link = getOriginalLink();
        if (link != null) {
            String content2 = link.getMime();
            if (content2 != null) {
                MimeType mime = MimeType.parse(content2);
                return MimeType.UMD.equals(mime);
            }
        }
        return false;
    }

    /**
     * Three-level fallback: the entry_status tag, then the installed Subscribe, then ENews.
     */
    public final PRISATOMEntryStatus.EntryStatusType getEntryStatusType() {
        return (hasEntryStatus() ? entryStatus.getEntryStatusType() : (subscribeOverride != null ? subscribeOverride.getEntryStatus_Type() : PRISATOMEntryStatus.EntryStatusType.ENews));
    }

    public final String getEntryStatusName() {
        return hasEntryStatus() ? entryStatus.getStyle() : null;
    }

    /**
     * text stays null, so a missing source tag or child yields null; getSourceTitle turns that
     * into an empty string.
     */
    private String getSourceChildText(String subPath) {
        String text = null;
        if (sourceTag != null) {
            XMLTag tag = sourceTag.findChild(subPath);
            if (tag != null) {
                return tag.getText();
            }
        }
        return text;
    }

    public String getSourceTitle() {
        String text = getSourceChildText("title");
        return text != null ? text : "";
    }

    /**
     * Falls back to defaultAuthorName when the author tag or its name child is missing.
     */
    public String getAuthorName() {
        if (authorTag != null) {
            XMLTag nameTag = authorTag.findChild("name");
            if (nameTag != null) {
                return nameTag.getText();
            }
        }
        return defaultAuthorName;
    }

    public String getAuthorProfile() {
        if (authorTag != null) {
            XMLTag profileTag = authorTag.findChild("profile");
            if (profileTag != null) {
                return profileTag.getText();
            }
        }
        return null;
    }

    public String getArtist() {
        return artistTag != null ? artistTag.getText() : null;
    }

    /**
     * Only the integer 1 in the articleType text counts as an article; a missing tag reads as 0.
     */
    public boolean isArticle() {
        int value = articleTypeTag != null ? articleTypeTag.getTextAsInt(0) : 0;
        return value == 1;
    }

    public String getMblogUserName() {
        return mblog != null ? mblog.getUserName() : null;
    }

    public String getMblogUserProfileUrl() {
        return mblog != null ? mblog.getUserProfileImgUrl() : null;
    }

    public String getMblogRetweetName() {
        return mblog != null ? mblog.getRetweetedName() : null;
    }

    public String getMblogRetweetProfileUrl() {
        return mblog != null ? mblog.getRetweetedProfileImgUrl() : null;
    }

    public String getChapterName() {
        return book != null ? book.getSectionName() : null;
    }

    public Date getChapterUpdate() {
        return book != null ? book.getSectionUpdated() : null;
    }

    public String getBookIdChecked() {
        return getBookId(true);
    }

    /**
     * The entry-level baoyue tag is preferred, and pris:book's baoyue is used only when that is
     * absent. The id comes from the b child; with checkOwner true it is returned only if
     * isValidNonceTag accepts that child. For example, a b child with id="42" and no nonce
     * attributes returns "42" either way.
     */
    public String getBookId(boolean checkOwner) {
        XMLTag bookIdTag = baoyueTag;
        if (bookIdTag == null && book != null && book.getBaoyue() != null) {
            bookIdTag = book.getBaoyue();
        }
        if (bookIdTag != null) {
            XMLTag tag = bookIdTag.findChild("b");
            if (tag != null && (!checkOwner || isValidNonceTag(tag))) {
                return tag.getAttributeValue("id");
            }
        }
        return null;
    }

    /**
     * Uses the same tag lookup as getBookId but defaults to true. With no tag, no b child or no
     * linkDetail attribute, the result stays "1"; only an explicit value other than "1" makes it
     * false.
     */
    public boolean isLinkDetail() {
        XMLTag linkTag = baoyueTag;
        String result = "1";
        if (linkTag == null && book != null && book.getBaoyue() != null) {
            linkTag = book.getBaoyue();
        }
        if (linkTag != null) {
            XMLTag tag = linkTag.findChild("b");
            if (tag != null) {
                result = tag.getAttributeValue("linkDetail") == null ? "1" : tag.getAttributeValue("linkDetail");
            }
        }
        return result.equals("1");
    }

    /**
     * Reads only the entry-level baoyue tag; unlike getBookId, it does not fall back to
     * pris:book's baoyue.
     */
    public XMLTag getBookTag() {
        return baoyueTag != null ? baoyueTag.findChild("b") : null;
    }

    /**
     * Returns the same result as getUBookId(true).
     */
    public String getUBookIdChecked() {
        if (freeBaoyueTag != null) {
            XMLTag tag = freeBaoyueTag.findChild("b");
            if (tag != null) {
                return isValidNonceTag(tag) ? tag.getAttributeValue("id") : null;
            }
        }
        return null;
    }

    public String getUBookId(boolean checkOwner) {
        if (freeBaoyueTag != null) {
            XMLTag tag = freeBaoyueTag.findChild("b");
            if (tag != null) {
                return (!checkOwner || isValidNonceTag(tag)) ? tag.getAttributeValue("id") : null;
            }
        }
        return null;
    }

    public XMLTag getUBookTag() {
        return freeBaoyueTag != null ? freeBaoyueTag.findChild("b") : null;
    }

    /**
     * The freeRead tag only has to be present; the value returned is the entry's own id.
     */
    public String getVBookId() {
        return freeReadTag != null ? getId() : null;
    }

    /**
     * Reading has a side effect: a missing or empty bookId attribute on freeRead is filled with
     * the entry id before the tag is returned, so later reads see it.
     */
    public XMLTag getVBookTag() {
        if (freeReadTag != null) {
            if (TextUtils.isEmpty(freeReadTag.getAttributeValue("bookId"))) {
                freeReadTag.addAttribute("bookId", getId());
            }
            return freeReadTag;
        }
        return null;
    }

    // a tag without nonce data is always valid; otherwise the decrypted info must match this user and book
    private boolean isValidNonceTag(XMLTag tag) {
        if (tag != null) {
            String nounce = tag.getAttributeValue("nonce");
            String info = tag.getAttributeValue("info");
            if (!TextUtils.isEmpty(nounce) && !TextUtils.isEmpty(info)) {
                // If the decrypted text does not parse as JSON, the exception is printed and
                // control falls to the final false; a null tag also gives false.
                String content = EnctryUtil.decrypt(nounce, info);
                try {
                    JSONObject json = new JSONObject(content);
                    String userId = json.optString("userId");
                    String bookId = json.optString("bookId");
                    return (PRISService.getInstance().getResolvedAccount().equals(userId)
                            && getId().equals(bookId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the owner-checked lookup, so an id that isValidNonceTag rejects counts as absent.
     */
    public boolean hasBookId() {
        return !TextUtils.isEmpty(getBookIdChecked());
    }

    public boolean hasUBookId() {
        return !TextUtils.isEmpty(getUBookIdChecked());
    }

    public boolean hasVBookId() {
        return !TextUtils.isEmpty(getVBookId());
    }

    public long getBookWords() {
        return book == null ? 0 : book.getWords();
    }

    public int getBookTotalArticleCount() {
        return book == null ? 0 : book.getTotalArticleCount();
    }

    /**
     * Null when there is no labels tag or it has no children. Children with empty text are
     * skipped, so the list is empty when every child is empty.
     */
    public List<String> getLabels() {
        List<String> labels = null;
        if (labelsTag != null) {
            List<XMLTag> tags = labelsTag.getChildren();
            if (tags != null && tags.size() > 0) {
                labels = new ArrayList<String>();
                for (XMLTag tag : tags) {
                    if (!TextUtils.isEmpty(tag.getText())) {
                        labels.add(tag.getText());
                    }
                }
            }
        }
        return labels;
    }

    public List<ATOMEntry> getSpecialEntries() {
        return special == null ? null : special.getEntries();
    }

    public String getBookTranslator() {
        return book == null ? null : book.getTranslator();
    }

    public String getBookPublisher() {
        return book == null ? null : book.getPublisher();
    }

    public int getBookPrice() {
        return book == null ? 0 : book.getPrice();
    }

    public int getBookNPrice() {
        return book == null ? 0 : book.getNPrice();
    }

    public int getBookWPrice() {
        return book == null ? 0 : book.getWPrice();
    }

    public int getBookNWPrice() {
        return book == null ? 0 : book.getNwPrice();
    }

    /**
     * The book getters read pris:book; without it they return a fixed value or one of the default
     * fields. For example, getBookVip returns defaultMode, 2, and getBookTheme returns an empty
     * string.
     */
    public int getBookVip() {
        return book == null ? defaultMode : book.getVip();
    }

    public int getAutoBuy() {
        return book == null ? 0 : book.getAutoSubscribed();
    }

    public int getBookFollow() {
        return book == null ? 0 : book.getAutoFollow();
    }

    public int getBookState() {
        return book == null ? 0 : book.getState();
    }

    public int getOpenComment() {
        return book == null ? 0 : book.getOpenComment();
    }

    public String getBookTheme() {
        return book == null ? "" : book.getTheme();
    }

    public String getAnchor() {
        return book == null ? null : book.getAnchor();
    }

    public int getTtsDisabled() {
        return book == null ? 0 : book.getTtsDisabled();
    }

    public int getBookPayment() {
        return book == null ? defaultFlag : book.getPayment();
    }

    public int getBookIntegrity() {
        return book == null ? defaultIndex : book.getIntegrity();
    }

    public int getBookRecommend() {
        return book == null ? 0 : book.getRecommend();
    }

    public String getBookPayDesc() {
        return book == null ? defaultName : book.getPayDesc();
    }

    public String getBookKeyName() {
        return book == null ? null : book.getKeyName();
    }

    public String getCategory() {
        return book == null ? null : book.getCategory();
    }

    public String getBookAuthorizer() {
        return book == null ? null : book.getAuthorizer();
    }

    public String getBookRecomContent() {
        return book == null ? null : book.getRecomContent();
    }

    public String getBookDiscountDesc() {
        return book == null ? null : book.getDiscountDesc();
    }

    public long getBookDiscountExpiring() {
        return book == null ? -1 : book.getDiscountExpiring();
    }

    public String getBookActivityId() {
        return book == null ? null : book.getActivityId();
    }

    public String getBookActivityDesc() {
        return book == null ? null : book.getCartDesc();
    }

    public boolean isBookInCart() {
        return book == null ? false : book.isAddFlag();
    }

    public long getBookSize() {
        return book == null ? defaultUpdateTime : book.getSize();
    }

    public boolean isBookOriginal() {
        return book != null ? book.isTypeOne() : false;
    }

    public int getBookSmallType() {
        return book != null ? book.getBookType() : 0;
    }

    public int getBookProgress() {
        return book != null ? book.getReadCount() : 0;
    }

    public String getRelateId() {
        return book != null ? book.getRelateId() : "";
    }

    public boolean isBookPerfect() {
        return book != null ? book.isStyleOneOrTwo() : false;
    }

    /**
     * Owned means pris:book reports categoryBy 1; without a book the result is false.
     */
    public boolean isBookOwned() {
        boolean own = false;
        if (book != null) {
            own = (book.getCategoryBy() == 1);
        }
        return own;
    }

    public int getBookNewPoint() {
        return book == null ? defaultPageCount : book.getNewPoints();
    }

    public long getBookDownloadTimes() {
        return book == null ? defaultSize : book.getDownloadTimes();
    }

    public String getBookSharer() {
        return book == null ? defaultTitle : book.getSharer();
    }

    public String getBookSharerUserId() {
        return book == null ? defaultCoverUrl : book.getSharerUserId();
    }

    public boolean isBookDeleted() {
        return book != null ? book.isDeleted() : false;
    }

    public int getBookPrivacy() {
        return book == null ? defaultStatus : book.getPrivacy();
    }

    public String getBookPriceString() {
        return book == null ? defaultLabel : book.getPriceString();
    }

    /**
     * Without a book, the share, reduce and sales checks report false and their begin and end
     * getters return -1.
     */
    public final boolean hasBookShare() {
        return book != null && book.hasShare();
    }

    public final long getBookShareBegin() {
        return book != null ? book.getShareBegin() : -1;
    }

    public final long getBookShareEnd() {
        return book != null ? book.getShareEnd() : -1;
    }

    public boolean hasBookReduce() {
        return book != null && book.hasReduce();
    }

    public long getBookReduceBegin() {
        return book != null ? book.getReduceBegin() : -1;
    }

    public long getBookReduceEnd() {
        return book != null ? book.getReduceEnd() : -1;
    }

    public boolean hasBookSales() {
        return book != null && book.hasPeriod();
    }

    public long getBookSalesBegin() {
        return book != null ? book.getPeriodBegin() : -1;
    }

    public long getBookSalesEnd() {
        return book != null ? book.getPeriodEnd() : -1;
    }

    public String getBookLatestSection() {
        return book == null ? null : book.getLatestSection();
    }

    public int getBookAllNeedBuy() {
        return book == null ? 0 : book.getAllNeedBuy();
    }

    public ATOMLink getBookLink() {
        return book == null ? null : book.getLink(ATOMLink.ATOMLinkType.EBookBuyHardCopy);
    }

    /**
     * The pris:book updated date in milliseconds, or noTime (0) when there is no book or no date.
     */
    public long getBookPayTime() {
        return book != null && book.getUpdatedDate() != null ? book.getUpdatedDate().getTime() : noTime;
    }

    /**
     * The latest updated time of the pay-info and original links, never below 0. For example, 500
     * and 800 give 800, and no links give 0. getDownloadState and getBookStateFree compare the
     * stored copy's time against this value.
     */
    public long getBookMaxTime() {
        long time = noTime;
        ATOMLink link = getLink(ATOMLink.ATOMLinkType.EBookPayInfo);
        if (link != null) {
            time = Math.max(time, link.getUpdatedTime());
        }
        link = getLink(ATOMLink.ATOMLinkType.EBookOriginal);
        if (link != null) {
            time = Math.max(time, link.getUpdatedTime());
        }
        return time;
    }

    /**
     * Equivalent to asking whether the pay-info link's updated time is positive; a missing link or
     * a time of 0 or less means not paid.
     */
    public boolean isBookPaid() {
        ATOMLink link = getLink(ATOMLink.ATOMLinkType.EBookPayInfo);
        return (link != null ? Math.max(0L, link.getUpdatedTime()) : 0L) > 0L;
    }

    /**
     * All three conditions must hold: an original link exists, its update mode is 1, and the given
     * local time is strictly earlier than the link's updated time. For example, local time 1000
     * against link time 2000 with mode 1 gives true.
     */
    public boolean isBeforeOriginalDeadline(long localEntryTime) {
        ATOMLink link = getLink(ATOMLink.ATOMLinkType.EBookOriginal);
        return link != null && localEntryTime < link.getUpdatedTime() && link.getUpdateMode() == 1;
    }

    /**
     * Without pris:book this is always false, because getBookPayment then returns defaultFlag, 0.
     */
    public boolean isBookCompleteSet() {
        return getBookVip() == 2 && getBookPayment() == 1;
    }

    /**
     * Catalog-only means a nonempty EBookTocCatalog href without the vip-2, payment-1 pair.
     */
    public boolean isBookCatalogOnly() {
        return hasBookCatalog() && !isBookCompleteSet();
    }

    public boolean hasBookCatalog() {
        ATOMLink link = getLink(ATOMLink.ATOMLinkType.EBookTocCatalog);
        return link != null && link.getHref().length() > 0;
    }

    public boolean isBookNotMode3() {
        return getBookIntegrity() != 3;
    }

    public boolean isBookMode0() {
        return getBookIntegrity() == 0;
    }

    /**
     * True for integrity 3 or vip 1. Without a book the defaults, -1 and 2, match neither, so the
     * result is false.
     */
    public boolean isBookMode3OrType1() {
        return getBookIntegrity() == 3 || getBookVip() == 1;
    }

    public boolean isMagazineStatus() {
        return getEntryStatusType() == PRISATOMEntryStatus.EntryStatusType.EMagazine;
    }

    /**
     * Returns a single code. If the original link's MIME is not a known module, the result is 16,
     * or 32 when it matches the preferred MIME, before subscription is considered. Otherwise an
     * entry that is not subscribed gets 1, and a subscribed one gets a code derived from the
     * account's BookState row.
     */
    public short getDownloadState() {
        //Download Base State
        int downloadState = 1;
        ATOMLink link = getOriginalLink();
        if (link != null) {
            String mime = link.getMime();
            String subMime = link.getSubMime();
            boolean knownModule = ProtocolUtil.isKnownModule(mime, subMime);
            boolean prefMime = ProtocolUtil.matchesPrefMime(mime, subMime);
            if (!knownModule) {
                return prefMime ? (short) 32 : (short) 16;
            }
        }
        //User Book State
        if (isSubscribed()) {
            // The row is keyed by the current account id and the entry id; no row means 128.
            BookState bookState = ManagerBook.getBookState(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), getId());
            if (bookState != null) {
                // The percentage is checked in this order, so the exact values -1 and -855 win
                // before the ranges. For example, 50 gives 64 and -50 gives 1024, while 0, values
                // of -100 or less, and values above 100 reach the final 8.
                if (bookState.downloadPercentage == -1.0F) {
                    downloadState = 4;
                } else if (bookState.downloadPercentage == -855.0F) {
                    downloadState = 512;
                } else if (bookState.downloadPercentage > 0.0F && bookState.downloadPercentage < 100.0F) {
                    downloadState = 64;
                } else if (bookState.downloadPercentage > -100.0F && bookState.downloadPercentage < -1.0F) {
                    downloadState = 1024;
                } else if (bookState.downloadPercentage == 100.0F && !isBeforeOriginalDeadline(bookState.bookUpdatedTime)
                        && (bookState.payment != 0 || getBookPayment() != 1 || getBookVip() != 2)) {
                    if (bookState.bookUpdatedTime < getBookMaxTime()) {
                        downloadState = 2;
                    }
                } else {
                    downloadState = 8;
                }
            } else {
                downloadState = 128;
            }
        }
        return (short) downloadState;
    }

    /**
     * Adjusts only the plain state 1: a subscribed entry whose cache path does not exist on disk
     * is reported as 8.
     */
    public short getDownloadStateChecked() {
        short state = getDownloadState();
        if (state == 1 && isSubscribed() && !new File(getCachePath()).exists()) {
            state = 8;
        }
        return state;
    }

    /**
     * TXT books get a directory named by the id and PDF and UMD books a dot-prefixed directory.
     * Other formats get a file named by the id plus the extension MimeType gives for the original
     * link's MIME, or no extension without that link. For example, id "7" gives the user book
     * directory followed by "7/" for TXT and ".7/" for PDF.
     */
    public String getCachePath() {
        String dstPath;
        if (isTxtType()) {
            dstPath = CacheManagerEx.getUserBookDir() + getId() + "/";
        } else if (isPdfType() || isUmdType()) {
            dstPath = CacheManagerEx.getUserBookDir() + "." + getId() + "/";
        } else {
            ATOMLink atomLink = getOriginalLink();
            String mime = "";
            if (atomLink != null) {
                mime = MimeType.getExtension(atomLink.getMime());
            }
            dstPath = CacheManagerEx.getUserBookDir() + getId() + mime;
        }
        return dstPath;
    }


    /**
     * Starts at 2 and reads the same BookState row, but without requiring a subscription or
     * looking at the download percentage. No row gives 128. A time before the original deadline,
     * or an unpaid stored copy of a complete set, gives 8. Otherwise the result is 1 if the stored
     * time is at least getBookMaxTime, and stays 2 if it is older.
     */
    public short getBookStateFree() {
        //User Book State
        int state = 2;
        BookState bookState = ManagerBook.getBookState(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), getId());
        if (bookState != null) {
            if (!isBeforeOriginalDeadline(bookState.bookUpdatedTime)
                    && (bookState.payment != 0 || getBookPayment() != 1 || getBookVip() != 2)) {
                if (bookState.bookUpdatedTime >= getBookMaxTime()) {
                    state = 1;
                }
            } else {
                state = 8;
            }
        } else {
            state = 128;
        }
        return (short) state;
    }

    public int getVideoDuration() {
        return videoDurationTag != null ? videoDurationTag.getAttributeInt("value", 0) : 0;
    }

    public final String getCategoryLabel() {
        return categoryTag != null ? categoryTag.getAttributeValue("label") : null;
    }

    /**
     * -1, not 0, marks a missing category tag or count attribute.
     */
    public final int getCategoryCount() {
        return categoryTag != null ? categoryTag.getAttributeInt("count", -1) : -1;
    }

    //CustomContent:自定义专辑
    public boolean isCustomContent() {
        if (categoryTag != null) {
            return "1".equals(categoryTag.getAttributeValue("iscustomcontent"));
        }
        return false;
    }

    public boolean hasZhuantiTag() {
        return zhuantiTag != null;
    }

    public int getZhuantiType() {
        return zhuantiTag != null ? zhuantiTag.getAttributeInt("type", 0) : 0;
    }

    //Top
    public String[] getTopInfo() {
        // Unlike getImageUrls, a topinfo tag whose child list is empty yields an empty array
        // rather than null.
        String[] infos = null;
        if (topInfoTag != null) {
            List<XMLTag> topInfoTags = topInfoTag.getChildren();
            if (topInfoTags != null) {
                infos = new String[topInfoTags.size()];
                for (int i = 0; i < infos.length; i++) {
                    infos[i] = topInfoTags.get(i).getText();
                }
            }
        }
        return infos;
    }

    /**
     * Scans linearly in the order links were added; the first link of the type wins and null
     * elements are skipped.
     */
    public ATOMLink getLink(ATOMLink.ATOMLinkType linkType) {
        if (links != null) {
            for (ATOMLink link : links) {
                if (link != null && link.getLinkType() == linkType) {
                    return link;
                }
            }
        }
        return null;
    }

    /**
     * Checked in order: for EConver, an ad item supplies its image URL first. Otherwise a zhuanti
     * tag answers EConver from its cover attribute and ESubPreview from href, returning even a
     * missing value without looking at links. Every other case takes the href of the first
     * matching link.
     */
    public final String getLinkUrl(ATOMLink.ATOMLinkType linkType) {
        ATOMLink link;
        String linkUrl = null;
        if (adItem != null && (linkType == ATOMLink.ATOMLinkType.EConver)) {
            linkUrl = adItem.getImgURL();
        } else {
            if (zhuantiTag != null) {
                if (linkType == ATOMLink.ATOMLinkType.EConver) {
                    return zhuantiTag.getAttributeValue("cover");
                } else if (linkType == ATOMLink.ATOMLinkType.ESubPreview) {
                    return zhuantiTag.getAttributeValue("href");
                }
            }
            link = getLink(linkType);
            linkUrl = link != null ? link.getHref() : null;
        }
        return linkUrl;
    }

    public ATOMLink getOriginalLink() {
        return getLink(ATOMLink.ATOMLinkType.EBookOriginal);
    }


    /**
     * Dispatches on the first character and then requires an exact, case-sensitive match; null,
     * empty or unknown strings give Normal.
     */
    public static CustomizationType parseCustomizationType(String type) {
        CustomizationType cType = CustomizationType.Normal;
        if (!TextUtils.isEmpty(type)) {
            switch (type.charAt(0)) {
                case 'b': {
                    if (type.equals("baiduwenku")) {
                        cType = CustomizationType.BaiduWenku;
                    }
                    break;
                }
                case 'n': {
                    if (type.equals("neteasemblog")) {
                        cType = CustomizationType.NetEaseMblog;
                    }
                    break;
                }
                case 'q': {
                    if (type.equals("qqzone")) {
                        cType = CustomizationType.QQZone;
                    }
                    break;
                }
                case 's': {
                    if (type.equals("sinamblog")) {
                        cType = CustomizationType.SinaMblog;
                    } else if (type.equals("sinaiask")) {
                        cType = CustomizationType.SinaIAsk;
                    }
                    break;
                }
                case 'y': {
                    if (type.equals("youdaoreader")) {
                        cType = CustomizationType.YoudaoReader;
                    } else if (type.equals("youdaonote")) {
                        cType = CustomizationType.YoudaoNote;
                    }
                    break;
                }
                case 'r': {
                    if (type.equals("rss")) {
                        cType = CustomizationType.RSS;
                    }
                    break;
                }
                case 'w': {
                    if (type.equals("weixinpublic")) {
                        cType = CustomizationType.WeiXinPublic;
                    }
                    break;
                }
                case 'g': {
                    if (type.equals("googlereader")) {
                        cType = CustomizationType.GoogleReader;
                    }
                    break;
                }
            }
        }
        return cType;

    }

    public String getCustomizationTypeText() {
        return customizationTag != null ? customizationTag.getAttributeOrDefault("type", null) : null;
    }

    /**
     * The tag's type attribute wins. Only when it is absent does an installed Subscribe decide,
     * and with neither the result is Normal.
     */
    public CustomizationType getCustomizationType() {
        String strType = null;
        if (customizationTag != null) {
            strType = customizationTag.getAttributeOrDefault("type", null);
        }

        if (strType == null && subscribeOverride != null) {
            return subscribeOverride.getCustomizationType();
        }
        return parseCustomizationType(strType);
    }

    /**
     * A zhuanti tag's times attribute takes precedence; otherwise the customization tag's id
     * attribute is returned under this name.
     */
    public String getCustomizationTimes() {
        String ret = null;
        if (zhuantiTag != null) {
            ret = zhuantiTag.getAttributeValue("times");
        } else if (customizationTag != null) {
            ret = customizationTag.getAttributeOrDefault("id", null);
        }
        return ret;
    }

    public String getCustomizationSubHref() {
        return customizationTag != null ? customizationTag.getAttributeOrDefault("sub_href", null) : null;
    }

    public String getCustomizationDesc() {
        return customizationTag != null ? customizationTag.getAttributeOrDefault("desc", null) : null;
    }

    /**
     * Two entries are equal only when both ids are non-null and match, so an entry with a null id
     * equals no entry, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ATOMEntry)) {
            return false;
        }
        return ((((ATOMEntry) o).getId() != null) && (getId() != null) ? getId().equals(((ATOMEntry) o).getId()) : false);
    }

    /**
     * Equal entries share a non-null id and therefore the same hash; an entry without an id falls
     * back to the superclass hash.
     */
    @Override
    public int hashCode() {
        String id = getId();
        return id != null ? id.hashCode() : super.hashCode();
    }

    /**
     * Updates the existing id tag, or adds one through addChild so that idTag is assigned;
     * setTitle follows the same pattern.
     */
    public void setId(String entryId) {
        if (idTag != null) {
            idTag.setText(entryId);
        } else {
            addChild("id", entryId);
        }
    }

    /**
     * Compares explicitly instead of subtracting, so extreme indices cannot overflow; the order is
     * ascending by sortIndex.
     */
    public int compareSortIndex(ATOMEntry another) {
        return sortIndex < another.sortIndex ? -1 : (sortIndex > another.sortIndex ? 1 : 0);
    }

    public void setTitle(String title) {
        if (titleTag != null) {
            titleTag.setText(title);
        } else {
            addChild("title", title);
        }
    }

    public void setPublishTime(long pubTime) {
        publishTime = pubTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getTemplate() {
        return getLinkUrl(ATOMLink.ATOMLinkType.ETemplate);
    }

    /**
     * Book-like entries pass the cover-thumbnail URL through TemplateImage.toThumbImagePath;
     * others return it unchanged, null included.
     */
    public String getConverThumbnail() {
        String convert_thumbnail = getLinkUrl(ATOMLink.ATOMLinkType.EConverThumbnail);
        return isBookLike() ? TemplateImage.toThumbImagePath(convert_thumbnail) : convert_thumbnail;
    }

    /**
     * An entry counts as audio when pris:book's type is 21 or the id starts with "audio_".
     */
    public boolean isAudio() {
        return getBookSmallType() == 21 || (getId() != null && getId().startsWith("audio_"));
    }

    public String getPromotionType() {
        return book != null ? book.getPromotionType() : null;
    }

    public String getPromotionInfo() {
        return book != null ? book.getPromotionInfo() : null;
    }

    public String getSubscribeClicks() {
        return subscribe != null ? subscribe.getClicks() : null;
    }

    public String getSubscribeClicksCount() {
        return subscribe != null ? subscribe.getClicksCount() : null;
    }

    public String getUpdateFrequency() {
        return subscribe != null ? subscribe.getUpdateFrequency() : null;
    }

    // the user's own subscription list carries these on pris:subscribe
    public boolean isOffline() {
        return subscribe != null && subscribe.getAttributeInt("offline", 0) == 1;
    }

    public int getOfflineLevel() {
        return subscribe != null ? subscribe.getAttributeInt("offlinelevel", 0) : 0;
    }

    public String getOldImage() {
        return subscribe != null ? subscribe.getAttributeValue("oldimage") : null;
    }

    /**
     * A missing subscribe tag or refreshtime attribute reads as 0.
     */
    public long getRefreshTime() {
        return subscribe != null ? subscribe.getAttributeLong("refreshtime", 0) : 0;
    }

    public boolean isNeedUpdate() {
        return subscribe != null && subscribe.getAttributeInt("needupdate", 0) == 1;
    }

    public String getRankHref() {
        return hasRanking() ? ranking.getAttributeValue("href") : null;
    }

    public int getRelateType() {
        return book != null ? book.getRelateType() : 0;
    }

    /**
     * Reads the overdue child of pris:book as an integer, or 0 when it is absent; isBookUpload
     * below reads the upload child the same way and compares it with 1.
     */
    public int getOverDue() {
        XMLTag tag = book != null ? book.findChild("overdue") : null;
        return tag != null ? tag.getTextAsInt(0) : 0;
    }

    public boolean isBookUpload() {
        XMLTag tag = book != null ? book.findChild("upload") : null;
        return tag != null && tag.getTextAsInt(0) == 1;
    }

    // names of the book's top download info, children of pris:book/dinfo
    public String[] getBookInfoNames() {
        XMLTag tag = book != null ? book.findChild("dinfo") : null;
        List<XMLTag> names = tag != null ? tag.getChildren() : null;
        // Returns null rather than an empty array when dinfo is missing or has no children.
        if (names == null || names.isEmpty()) {
            return null;
        }
        String[] result = new String[names.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = names.get(i).getText();
        }
        return result;
    }

    // the file format of a customised local book (SinaIAsk, BaiduWenku)
    public String getFileFormat() {
        return customizationTag != null ? customizationTag.getAttributeOrDefault("format", null) : null;
    }
}
