/*
 * Holds one audio album parsed from a server JSON object, plus derived state for timed free
 * listening and limited-time discounts. The JSON constructor copies the flat fields, then reads
 * the optional relate, promotion and freeRead sub-objects. The freeRead part is decrypted with
 * EnctryUtil into expires, remain, bookId and userId, and the local clock is recorded when it is
 * parsed. The time checks compare these values with System.currentTimeMillis(). A group of alias
 * getters at the end returns the same fields under other names.
 */
package com.netease.library.net.model;

import android.text.TextUtils;

import com.netease.pris.util.EnctryUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class AudioSource implements Serializable{

	private String sourceUuid;//专辑id

	private String title;//专辑标题

	private String cover;//专辑封面

	private String author;//专辑作者

	private String anchor;//主播名字

	private int bookType;

	private String description;//专辑简介

	private int articleCount;//文章总数

	private int price;//售价

	private int vipPrice;

	private int isAutoPurchase;

	private int isPaid;//是否已经购买

	private int subscribed;//是否已经订阅

	private int payType;//专辑付费类型

	private long updateTime;//专辑更新时间

	private long recentBuyTime;//专辑最近购买时间

	private int createBy;//创建方

	private int commentCount;//专辑评论总数

	private int bookStatus;//更新状态

	private String relateId;//关联书籍id

	private int relateType;//关联类型

	private int state;//状态

	/**
	 * 限时折扣信息
	 */
	private String promotionDesc;

	/**
	 * Discount end time, compared directly with System.currentTimeMillis(), so it is in epoch
	 * milliseconds. It is 0 when the JSON has no promotion object.
	 */
	private long promotionExpiring;

	private int discountPrice;

	private int discountVipPrice;

	private int promotionType;

	/**
	 * The encrypted payload and its nonce from freeRead. The JSON constructor passes both to
	 * EnctryUtil.decrypt.
	 */
	private String freeReadInfo;

	private String freeReadNonce;

	/**
	 * Device clock in milliseconds at parse time. It is the base for measuring how much of remain
	 * has elapsed.
	 */
	private long freeReadStartTime;

	private long expires;

	/**
	 * Milliseconds of free listening left at parse time. It is -1 when the decrypted JSON lacks
	 * the key, and 0 when there is no freeRead object or decryption yields nothing.
	 */
	private long remain;

	private String bookId;

	private String userId;

	public AudioSource() {
	}

	public AudioSource(String sourceUuid) {
		this.sourceUuid = sourceUuid;
	}

	/**
	 * obj must be non-null. Missing flat keys give empty strings or 0, while relateId,
	 * promotionDesc and the freeRead strings stay null when their sub-object is absent.
	 */
	public AudioSource(JSONObject obj) {
		this.sourceUuid = obj.optString("sourceUuid");
		this.title = obj.optString("title");
		this.cover = obj.optString("cover");
		this.author = obj.optString("author");
		this.anchor = obj.optString("anchor");
		this.bookType = obj.optInt("bookType");
		this.description = obj.optString("description");
		this.articleCount = obj.optInt("articleCount");
		this.price = obj.optInt("price");
		this.vipPrice = obj.optInt("vipPrice");
		this.isAutoPurchase = obj.optInt("isAutoPurchase");
		this.isPaid = obj.optInt("isPaid");
		this.subscribed = obj.optInt("subscribed");
		this.payType = obj.optInt("payType");
		this.updateTime = obj.optLong("updateTime");
		this.recentBuyTime = obj.optLong("recentBuyTime");
		this.createBy = obj.optInt("createBy");
		this.commentCount = obj.optInt("commentCount");
		this.bookStatus = obj.optInt("bookStatus");

		JSONObject relate = obj.optJSONObject("relate");
		if (relate != null) {
			this.relateId = relate.optString("relateId");
			this.relateType = relate.optInt("relateType");
		}
		JSONObject promotion = obj.optJSONObject("promotion");
		if (promotion != null) {
			this.promotionDesc = promotion.optString("desc");
			this.promotionExpiring = promotion.optLong("expiring");
			this.discountPrice = promotion.optInt("discountPrice");
			this.discountVipPrice = promotion.optInt("discountVipPrice");
			this.promotionType = promotion.optInt("type");
		}

		JSONObject freeRead = obj.optJSONObject("freeRead");
		if (freeRead != null) {
			this.freeReadInfo = freeRead.optString("info");
			this.freeReadNonce = freeRead.optString("nonce");
			// Recorded before decryption, so it is set whenever a freeRead object exists, even if
			// decryption then fails.
			this.freeReadStartTime = System.currentTimeMillis();
			// Any failure while decrypting or parsing the result is printed and swallowed.
			// expires, remain, bookId and userId keep their defaults, and the rest of the object
			// still loads.
			try {
				String result = EnctryUtil.decrypt(freeReadNonce, freeReadInfo);
				if (!TextUtils.isEmpty(result)) {
					JSONObject res = new JSONObject(result);
					// -1 marks a missing key. getRemainingTime treats it the same as having no
					// free time.
					this.expires = res.optLong("expires", -1);
					this.remain = res.optLong("remain", -1);
					bookId = res.optString("bookId");
					userId = res.optString("userId");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this.state = obj.optInt("state");
	}

	public String getSourceUuid() {
		return sourceUuid;
	}

	public void setSourceUuid(String sourceUuid) {
		this.sourceUuid = sourceUuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getArticleCount() {
		return articleCount;
	}

	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(int vipPrice) {
		this.vipPrice = vipPrice;
	}

	public int getIsAutoPurchase() {
		return isAutoPurchase;
	}

	public void setIsAutoPurchase(int isAutoPurchase) {
		this.isAutoPurchase = isAutoPurchase;
	}

	public int getIsPaid() {
		return isPaid;
	}

	public void setIsPaid(int isPaid) {
		this.isPaid = isPaid;
	}

	public int getSubscribed() {
		return subscribed;
	}

	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getRecentBuyTime() {
		return recentBuyTime;
	}

	public void setRecentBuyTime(long recentBuyTime) {
		this.recentBuyTime = recentBuyTime;
	}

	public int getCreateBy() {
		return createBy;
	}

	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public void setBookStatus(int bookStatus) {
		this.bookStatus = bookStatus;
	}

	public String getRelateId() {
		return relateId;
	}

	public void setRelateId(String relateId) {
		this.relateId = relateId;
	}

	public int getRelateType() {
		return relateType;
	}

	public void setRelateType(int relateType) {
		this.relateType = relateType;
	}

	/**
	 * True only when state equals 3.
	 */
	public boolean isCompleted() {
		return this.state == 3;
	}

	public int getState() {
		return state;
	}

	public String getPromotionDesc() {
		return promotionDesc;
	}

	public void setPromotionDesc(String promotionDesc) {
		this.promotionDesc = promotionDesc;
	}

	public long getPromotionExpiring() {
		return promotionExpiring;
	}

	public void setPromotionExpiring(long promotionExpiring) {
		this.promotionExpiring = promotionExpiring;
	}

	public int getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(int discountPrice) {
		this.discountPrice = discountPrice;
	}

	public int getDiscountVipPrice() {
		return discountVipPrice;
	}

	public void setDiscountVipPrice(int discountVipPrice) {
		this.discountVipPrice = discountVipPrice;
	}

	public int getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(int promotionType) {
		this.promotionType = promotionType;
	}

	public String getFreeReadInfo() {
		return freeReadInfo;
	}

	public void setFreeReadInfo(String freeReadInfo) {
		this.freeReadInfo = freeReadInfo;
	}

	public String getFreeReadNonce() {
		return freeReadNonce;
	}

	public void setFreeReadNonce(String freeReadNonce) {
		this.freeReadNonce = freeReadNonce;
	}

	public long getFreeReadStartTime() {
		return freeReadStartTime;
	}

	public void setFreeReadStartTime(long freeReadStartTime) {
		this.freeReadStartTime = freeReadStartTime;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public long getRemain() {
		return remain;
	}

	public void setRemain(long remain) {
		this.remain = remain;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 剩余免费阅读时间，无剩余信息时为 -1
	 */
	public long getRemainingTime() {
		// Subtracts the time elapsed since parsing from remain: remain 60000 with 20000 ms elapsed
		// gives 40000. A remain of 0 or less returns -1, and the result can go negative once the
		// time has run out.
		return remain > 0 ? remain - (System.currentTimeMillis() - freeReadStartTime) : -1;
	}

	/**
	 * 免费阅读是否已结束
	 */
	public boolean isFreeReadExpired() {
		// Truncates to whole seconds first, so 999 ms left becomes 0 and counts as expired. The -1
		// returned when there is no free time also becomes 0 after integer division and counts as
		// expired.
		long remainingTime = getRemainingTime() / 1000L;
		return remainingTime <= 0L;
	}

	/**
	 * 是否过限时购有效期
	 */
	public boolean isPromotionExpired() {
		// With no promotion, promotionExpiring is 0, so this returns true.
		long distanceTime = promotionExpiring - System.currentTimeMillis();
		return distanceTime <= 0L;
	}

	// 播放页、购买页使用的名称
	public String getId() {
		return sourceUuid;
	}

	public String getCoverUrl() {
		return cover;
	}

	/** 付费类型，2 为整本购买 */
	public int getChargeType() {
		return payType;
	}

	/**
	 * getTotalPrice and getOriginalPrice both return the undiscounted price.
	 */
	public int getTotalPrice() {
		return price;
	}

	public int getOriginalPrice() {
		return price;
	}

	/**
	 * Returns the discount price whether or not the promotion has expired. Check
	 * isPromotionExpired separately.
	 */
	public int getTotalDiscountPrice() {
		return discountPrice;
	}

	public long getDiscountEndTime() {
		return promotionExpiring;
	}

	/**
	 * isNoDiscount and isFullPrice are both true exactly when the promotion end time has passed.
	 */
	public boolean isNoDiscount() {
		return isPromotionExpired();
	}

	/** 无有效折扣时按原价购买 */
	public boolean isFullPrice() {
		return isNoDiscount();
	}

	/**
	 * True when free listening has run out or was never granted, as decided by isFreeReadExpired.
	 */
	public boolean isNoLimitFree() {
		return isFreeReadExpired();
	}

	public long getFreeEndTime() {
		// Parse time plus remain, in device-clock milliseconds. With remain -1 this is one
		// millisecond before the parse time.
		return freeReadStartTime + remain;
	}

	public long getFreeRemainTime() {
		return getRemainingTime();
	}

}
