/*
 * Maps the child elements of a pris:book element onto typed fields and exposes them through
 * getters with fixed defaults. During parsing, addChild is called once per child. It lower-cases
 * the name, picks a branch by the first letter, stores a newly built tag in the matching field,
 * and then hands that tag to the single-argument addChild. Names that match no branch are still
 * added as plain tags. Link children are kept in a list in arrival order and searched by type in
 * getLink. Getters only read the fields, so they depend on parsing having run first; a missing
 * element yields 0, -1, 2, null or an empty string, depending on the getter.
 */
package com.netease.pris.atom.book;

import android.text.TextUtils;

import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.ATOMUpdated;
import com.netease.xml.XMLTag;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Each field holds the last child of that name seen by addChild, so a repeated element replaces
 * the earlier reference. A field stays null when its element never appears.
 */
public class PRISATOMBook extends XMLTag {
	XMLTag latestSectionTag;
	XMLTag allNeedBuyTag;
    XMLTag bookTypeTag;
    XMLTag typeTag;
    XMLTag styleTag;
    XMLTag newPointsTag;
    XMLTag readCountTag;
    XMLTag downloadTimesTag;
    XMLTag sharerTag;
    XMLTag sharerUserIdTag;
    XMLTag privacyTag;
    XMLTag priceStringTag;
    XMLTag isDeletedTag;
    XMLTag categoryByTag;
    XMLTag recomContentTag;
    XMLTag discountDescTag;
    XMLTag discountExpiringTag;
    XMLTag cartInfoTag;
    XMLTag totalArticleCountTag;
    XMLTag sectionTag;
    XMLTag wordsTag;
    XMLTag baoyueTag;
    XMLTag relateTag;
    XMLTag ttsDisabledTag;
    XMLTag stateTag;
    XMLTag translatorTag;
    ATOMUpdated updated;
    /**
     * Created lazily on the first link child, so it is null for a book with no links.
     */
    LinkedList<ATOMLink> links;
    XMLTag publisherTag;
    ATOMUpdated date;
    XMLTag price;
    XMLTag nPrice;
    XMLTag wPrice;
    XMLTag nwPrice;
    XMLTag page;
    XMLTag bindingTag;
    XMLTag isbn;
    XMLTag vip;
    XMLTag openNewsTag;
    XMLTag integrityTag;    // 是否连载完毕
    XMLTag paymentTag;
    XMLTag recommendTag;    // 精品推荐
    XMLTag theme;
    XMLTag autoSubscribedTag;    // 是否自动订阅
    XMLTag autoFollowTag;   // 是否主动关注用户
    XMLTag openCommentTag;  // 评论开关是否打开
    XMLTag anchor;
    XMLTag payDescTag;      // 付费标注
    XMLTag keyNameTag;
    XMLTag sizeTag;
    XMLTag categoryTag;
    XMLTag authorizerTag;
    XMLTag periodTag;       // 免费阅读或体验的周期

	XMLTag reduceTag;
	XMLTag shareTag;
	
	public PRISATOMBook() {
		super("pris:book");
	}

	@Override
	public XMLTag addChild(String name, String data) {
		// Lower-casing makes matching case-insensitive, so Price and price both reach the price
		// field; the stored tag also carries the lower-cased name.
		name = name.toLowerCase();
		// Default for any name that no case below claims, so unknown elements are still attached
		// as children rather than dropped.
		XMLTag child = new XMLTag(name, data);
		if(!TextUtils.isEmpty(name)){
		// Switching on the first letter narrows the equals checks to a few names per branch. A new
		// element must go under the case for its own first letter, or it falls through as a plain
		// tag.
		switch (name.charAt(0)) {
		case 'b':
			if (name.equals("binding"))
				child = bindingTag = new XMLTag(name, data);
			else if (name.equals("baoyue"))
				child = baoyueTag =new XMLTag(name, data); 
			else if(name.equals("booktype"))
			    child = bookTypeTag = new XMLTag(name, data);
			break;
		case 'u':
			if (name.equals("updated"))
				child = updated = new ATOMUpdated();
			break;
		case 'w':
			if (name.equals("wprice"))
				child = wPrice = new XMLTag(name, data);
			else if (name.equals("words"))
				child = wordsTag = new XMLTag(name, data);
			break;
		case 'a':
			if (name.equals("allneedbuy"))
				child = allNeedBuyTag = new XMLTag(name, data);
			else if (name.equals("autosubscribed"))
				child = autoSubscribedTag = new XMLTag(name, data);
			else if (name.equals("autofollow"))
				child = autoFollowTag = new XMLTag(name, data);
			else if (name.equals("authorizer"))
				child = authorizerTag = new XMLTag(name, data);
			else if (name.equals("anchor"))
				child = anchor = new XMLTag(name, data);
			break;
		case 'p':
			if (name.equals("price"))
				child = price = new XMLTag(name, data);
			else if (name.equals("publisher"))
				child = publisherTag = new XMLTag(name, data);
			else if (name.equals("page"))
				child = page = new XMLTag(name, data);
			else if (name.equals("payment"))
				child = paymentTag = new XMLTag(name, data);
			else if (name.equals("paydesc"))
				child = payDescTag = new XMLTag(name, data);
			else if (name.equals("privacy"))
				child = privacyTag = new XMLTag(name, data);
			else if (name.equals("pricestring"))
				child = priceStringTag = new XMLTag(name, data);
			break;
		case 't':
			if (name.equals("translator"))
				child = translatorTag = new XMLTag(name, data);
			else if (name.equals("type"))
				child = typeTag = new XMLTag(name, data);
			else if (name.equals("theme"))
				child = theme = new XMLTag(name, data);
			else if (name.equals("totalarticlecount"))
				child = totalArticleCountTag = new XMLTag(name, data);
			else if (name.equals("ttsdisabled"))
				child = ttsDisabledTag = new XMLTag(name, data);
			break;
		case 's':
			if (name.equals("size"))
				child = sizeTag = new XMLTag(name, data);
			else if (name.equals("state"))
				child = stateTag = new XMLTag(name, data);
			else if (name.equals("style"))
			    child = styleTag = new XMLTag(name, data);
			else if (name.equals("sharer"))
			    child = sharerTag = new XMLTag(name, data);
			else if (name.equals("shareruserid"))
			    child = sharerUserIdTag = new XMLTag(name, data);
			else if (name.equals("section"))
				child = sectionTag = new XMLTag(name, data);
			else if (name.equals("share"))
				child = shareTag = new XMLTag(name, data);
			break;
		case 'd':
			if (name.equals("date"))
				child = date = new ATOMUpdated();
			else if (name.equals("d"))
				child = periodTag = new XMLTag(name, data);
			else if (name.equals("downloadtimes"))
			    child = downloadTimesTag = new XMLTag(name, data);
			else if (name.equals("discountdesc"))
				child = discountDescTag = new XMLTag(name, data);
			else if (name.equals("discountexpiring"))
				child = discountExpiringTag = new XMLTag(name, data);
			break;
		case 'n':
			if (name.equals("nprice"))
				child = nPrice = new XMLTag(name, data);
			else if (name.equals("nwprice"))
				child = nwPrice = new XMLTag(name, data);
			else if (name.equals("newpoints"))
			    child = newPointsTag = new XMLTag(name, data);
			break;
		case 'i':
			if (name.equals("isbn"))
				child = isbn = new XMLTag(name, data);
			else if (name.equals("integrity"))
				child = integrityTag = new XMLTag(name, data);
			else if (name.equals("isdeleted"))
				child = isDeletedTag = new XMLTag(name, data);
			break;
		case 'v':
			if (name.equals("vip"))
				child = vip = new XMLTag(name, data);
			break;
		case 'o':
			if (name.equals("opennews"))
				child = openNewsTag = new XMLTag(name, data);
			else if (name.equals("opencomment"))
				child = openCommentTag = new XMLTag(name, data);
			break;
		case 'r':
			if (name.equals("recommend"))
				child = recommendTag = new XMLTag(name, data);
			else if (name.equals("reduce"))
				child = reduceTag = new XMLTag(name, data);
			else if (name.equals("recomcontent"))
				child = recomContentTag = new XMLTag(name, data);
			else if (name.equals("relate"))
				child = relateTag = new XMLTag(name, data);
			else if (name.equals("readcount"))
				child = readCountTag = new XMLTag(name, data);
			break;
		case 'l':
			// Links are both collected for getLink and attached as children, so every link stays
			// reachable, not just the last one.
			if (name.equals("link")) {
				ATOMLink link = new ATOMLink();
				child = link;
				addLink(link);
			} else if (name.equalsIgnoreCase("latestsection"))
				child = latestSectionTag = new XMLTag(name, data);
			break;
		case 'k':
			if (name.equals("keyname"))
				child = keyNameTag = new XMLTag(name, data);
			break;
		case 'c':
			if (name.equals("category"))
				child = categoryTag = new XMLTag(name, data);
			else if (name.equals("categoryby"))
				child = categoryByTag = new XMLTag(name, data);
			else if (name.equals("cartinfo"))
				child = cartInfoTag = new XMLTag(name, data);
			break;
		default:
			break;
		}
		}
		// Whichever tag was chosen, the specialised one or the default, is attached here, so the
		// stored field and the attached child are the same object.
		return addChild(child);
	}

	public XMLTag getBaoyue() {
		return baoyueTag;
	}

	public final String getTranslator() {
		return translatorTag == null ? null : translatorTag.getValue();
	}

	public final String getPublisher() {
		return publisherTag == null ? null : publisherTag.getValue();
	}

	/**
	 * Numeric getters return the same default for a missing element as the one they pass to
	 * getIntValue or getLongValue.
	 */
	public final int getPrice() {
		return price != null ? price.getIntValue(0) : 0;
	}

	public final int getNPrice() {
		return nPrice != null ? nPrice.getIntValue(0) : 0;
	}

	public final int getWPrice() {
		return wPrice != null ? wPrice.getIntValue(0) : 0;
	}

	public final int getNwPrice() {
		return nwPrice != null ? nwPrice.getIntValue(0) : 0;
	}

	/**
	 * The default here is 2 rather than 0, both when the element is absent and as the fallback
	 * passed to getIntValue.
	 */
	public final int getVip() {
		return vip != null ? vip.getIntValue(2) : 2;
	}

	public final int getAutoSubscribed() {
		return autoSubscribedTag != null ? autoSubscribedTag.getIntValue(0) : 0;
	}
	
	public final int getAutoFollow() {
		return autoFollowTag != null ? autoFollowTag.getIntValue(0) : 0;
	}

    public final int getOpenComment() {
		return openCommentTag != null ? openCommentTag.getIntValue(0) : 0;
	}
    
    /**
     * Theme and anchor return an empty string when absent, whereas most string getters here return
     * null.
     */
    public final String getTheme() {
        return theme == null ? "" : theme.getValue();
    }
    
    public final String getAnchor() {
        return anchor == null ? "" : anchor.getValue();
    }

    public final int getTtsDisabled() {
		return ttsDisabledTag != null ? ttsDisabledTag.getIntValue(0) : 0;
	}

	public final int getState() {
		return stateTag != null ? stateTag.getIntValue(0) : 0;
	}

    public final int getPayment() {
        return paymentTag != null ? paymentTag.getIntValue(0) : 0;
    }
    
    public final int getIntegrity() {
        return integrityTag != null ? integrityTag.getIntValue(0) : 0;
    }
    
    public final int getRecommend() {
        return recommendTag != null ? recommendTag.getIntValue(0) : 0;
    }

    public final String getPayDesc() {
        return payDescTag == null ? null : payDescTag.getValue();
    }

    public final String getKeyName() {
        return keyNameTag == null ? null : keyNameTag.getValue();
    }
    public final String getCategory() {
        return categoryTag == null ? null : categoryTag.getValue();
    }

    public final int getCategoryBy() {
        return categoryByTag != null ? categoryByTag.getIntValue(0) : 0;
    }
    
    public final String getAuthorizer() {
        return authorizerTag == null ? null : authorizerTag.getValue();
    }
    
    public final String getRecomContent() {
        return recomContentTag == null ? null : recomContentTag.getValue();
    }
    
    public final String getDiscountDesc() {
        return discountDescTag == null ? null : discountDescTag.getValue();
    }
    
    public final long getDiscountExpiring() {
        // -1 is returned both when the element is missing and as the parse fallback.
        return discountExpiringTag != null ? discountExpiringTag.getLongValue(-1) : -1;
    }
    
    public final String getActivityId() {
        // Cart data comes from attributes of the cartinfo element, not from its text.
        return cartInfoTag == null ? null : cartInfoTag.getAttributeValue("activityId");
    }
    
    public final String getCartDesc() {
        return cartInfoTag == null ? null : cartInfoTag.getAttributeValue("desc");
    }
    
    public final boolean isAddFlag() {
        // Only an addFlag of exactly 1 gives true; 0, 2, or a missing attribute or element give
        // false.
        return cartInfoTag == null ? false : (cartInfoTag.getAttributeInt("addFlag", 0) == 1);
    }

	public final boolean hasShare() {
		return shareTag != null;
	}

    /**
     * Share, reduce and period windows read their begin and end attributes as longs, with -1 for
     * both a missing tag and a missing attribute.
     */
    public final long getShareBegin() {
		return shareTag != null ? shareTag.getAttributeLong("begin", -1) : -1;
	}

	public final long getShareEnd() {
		return shareTag != null ? shareTag.getAttributeLong("end", -1) : -1;
	}

	public final boolean hasReduce() {
		return reduceTag != null;
	}
	
	public final long getReduceBegin() {
		return reduceTag != null ? reduceTag.getAttributeLong("begin", -1) : -1;
	}

	public final long getReduceEnd() {
		return reduceTag != null ? reduceTag.getAttributeLong("end", -1) : -1;
	}
	
	public final boolean hasPeriod() {
	    // A period counts only when its tag exists and at least one bound is set. For example,
	    // begin missing and end 500 gives -1 and 500, so true, while a d tag with neither
	    // attribute gives false. An explicit -1 cannot be told apart from an absent bound.
	    return periodTag == null ? false : (getPeriodBegin() != -1 || getPeriodEnd() != -1);
	}
    
    public final long getPeriodBegin() {
        return periodTag != null ? periodTag.getAttributeLong("begin", -1) : -1;
    }

   public final long getPeriodEnd() {
        return periodTag != null ? periodTag.getAttributeLong("end", -1) : -1;
    }

    public final long getSize() {
        // Returns 0 when the tag is missing, its value is null or it parses to 0, and otherwise
        // the parsed value, e.g. 2048 gives 2048; the value is parsed twice.
        return (sizeTag == null || sizeTag.getValue() == null || sizeTag.getLongValue(0) == 0) ? 0 : sizeTag.getLongValue(0);
    }


    public final boolean isTypeOne() {
		return typeTag != null && typeTag.getIntValue(0) == 1;
	}
	
	public final boolean isStyleOneOrTwo() {
		// Parses the style value up to twice and is true only for 1 or 2, so a missing style tag
		// gives false.
		return (styleTag != null) && (styleTag.getIntValue(0) == 1 || styleTag.getIntValue(0) == 2); 
	}

	public final int getBookType(){ //优先取typeTag，否则取bookTypeTag
	    int bookType = 0;
        // A present type element wins even when its value is 0, so type 0 with booktype 3 returns
        // 0; booktype is read only when no type element arrived.
        if (typeTag != null) {
            bookType = typeTag.getIntValue(0);
        } else if (bookTypeTag != null) {
            bookType = bookTypeTag.getIntValue(0);
        }
        return bookType;
	}
	public final int getRelateType() {
		return relateTag != null ? relateTag.getAttributeInt("relateType", 0)
				: 0;
	}

	public final String getRelateId() {
		// A missing relate element yields an empty string, while a missing relateId attribute
		// yields whatever getAttributeValue returns.
		return relateTag != null ? relateTag.getAttributeValue("relateId") : "";
	}

    public final int getNewPoints() {
        // -1 is the default here, which keeps a parsed 0 distinct from an absent element.
        return newPointsTag != null ? newPointsTag.getIntValue(-1) : -1;
    }
    
    public final int getReadCount() {
        return readCountTag != null ? readCountTag.getIntValue(0) : 0;
    }

    public final long getDownloadTimes() {
        return downloadTimesTag != null ? downloadTimesTag.getLongValue(0) : 0;
    }
    
    public final String getSharer() {
        return sharerTag == null ? null : sharerTag.getValue();
    }
    
    public final String getSharerUserId() {
        return sharerUserIdTag == null ? null : sharerUserIdTag.getValue();
    }
    
    public final int getPrivacy() {
        return privacyTag != null ? privacyTag.getIntValue(0) : 0;
    }
    
    public final String getPriceString() {
        return priceStringTag == null ? null : priceStringTag.getValue();
    }
    
    public final boolean isDeleted() {
        // Only a value of exactly 1 marks the book deleted.
        return isDeletedTag == null ? false : (isDeletedTag.getIntValue(0) == 1);
    }

    public final Date getUpdatedDate() {
        return updated == null ? null : updated.getDate();
    }

	public final String getLatestSection() {
		return latestSectionTag == null ? null : latestSectionTag.getValue();
	}

	public final int getAllNeedBuy() {
		return allNeedBuyTag != null ? allNeedBuyTag.getIntValue(0) : 0;
	}

	public final long getWords() {
		return wordsTag != null ? wordsTag.getLongValue(0) : 0;
	}

	public final int getTotalArticleCount() {
		return totalArticleCountTag != null ? totalArticleCountTag.getIntValue(0) : 0;
	}

	public final String getSectionName() {
		return sectionTag == null ? null : sectionTag.getAttributeValue("name");
	}

	/**
	 * The update attribute is passed to Date as milliseconds since the epoch, so update=1000 gives
	 * one second after the epoch; zero, negative or missing gives null.
	 */
	public final Date getSectionUpdated() {
		Date date = null;
        if (sectionTag != null) {
            long time = sectionTag.getAttributeLong("update", 0);
            if (time > 0) {
                date = new Date(time);
            }
        }
        return date;
	}

    private void addLink(ATOMLink link) {
        if (links == null) {
            links = new LinkedList<ATOMLink>();
        }

        links.add(link);
    }

    /**
     * Scans in arrival order and returns the first link whose type matches, so with duplicates the
     * earliest wins. Null entries are skipped, and null is returned when no links were parsed or
     * none match.
     */
    public ATOMLink getLink(ATOMLink.ATOMLinkType type) {
        if (links != null) {
            Iterator<ATOMLink> iterator = links.iterator();
            while (iterator.hasNext()) {
                ATOMLink link = iterator.next();
                if (link != null && link.getLinkType() == type) {
                    return link;
                }
            }
        }

        return null;
    }

    public String getPromotionType() {
        // Promotion data lives in attributes of the book element itself and defaults to an empty
        // string.
        return getAttributeValue("promotionType", "");
    }

    public String getPromotionInfo() {
        return getAttributeValue("promotionInfo", "");
    }
}
