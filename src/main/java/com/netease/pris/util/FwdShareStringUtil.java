/*
 * Picks a ContextUtil.ShareFowardTextType for what is shared and where, then builds the text with
 * ContextUtil.getShareText, which takes up to three string arguments after the type. Channel
 * numbers steer the choice: 3 selects the _WEIBO_ constants, 15 and 16 the _WEIXIN_ ones, and any
 * other value the plain constant. Subscribe arguments are read without null checks, while a null
 * PRISBaoYue yields an empty string.
 */
package com.netease.pris.util;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ContextUtil.ShareFowardTextType;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.data.Subscribe;

public class FwdShareStringUtil {

	public static String getCartoonPageShareText(Subscribe subscribe){
		return ContextUtil.getShareText(ContextUtil.ShareFowardTextType.GET_CARTOON_PAGE_SHARE_TEXT, null, subscribe.getTitle(),null);
	}

	public static String getBookBodySelShareText(String digestTitle, Subscribe subscribe) {
		ShareFowardTextType fowardTextType = ShareFowardTextType.GET_BOOK_BODY_SEL_SHARE_TEXT;
		// Local books get their own constant; the selected digest text goes in as the last
		// argument.
		if (subscribe.isLocalBook())
		{
			fowardTextType = ShareFowardTextType.GET_LOCAL_BOOK_BODY_SEL_SHARE_TEXT;
		}

		return ContextUtil.getShareText(fowardTextType, null,subscribe.getTitle(),digestTitle);
	}

	public static String getTopicShareText(String subject, int shareType) {
		ShareFowardTextType tf = ShareFowardTextType.GET_TOPIC_SHARE_TEXT;
		// On channel 3 or 15/16, topics reuse the GET_BAOYE_ constants; other channels use
		// GET_TOPIC_SHARE_TEXT.
		if (shareType == 3)
			tf = ShareFowardTextType.GET_BAOYE_SHARE_WEIBO_TEXT;
		else if (shareType == 15 || shareType == 16)
			tf = ShareFowardTextType.GET_BAOYE_SHARE_WEIXIN_TEXT;

		return ContextUtil.getShareText(tf, null, subject, null);
	}

	public static String getBookShareText(Subscribe subscribe, int shareType) {
		ShareFowardTextType fowardTextType;
		// Non-book subscriptions always use GET_SHARE_SINGLE_SOURCE_SHARE_TEXT. For books the
		// first true test wins, in the order handsel, reduced price, audio, share, else whole
		// book; the branch for other channels has no audio test, so audio books there fall through
		// to share or whole book.
		if (subscribe.isBookStatus())
		{
			if (shareType == 3)
			{
				if(subscribe.isBookHandsel())
					fowardTextType = ShareFowardTextType.GET_BOOK_SHARE_HANDSEL_WEIBO_TEXT;
				else if (subscribe.hasBookReduce())
					fowardTextType = ShareFowardTextType.GET_LIMITED_FREE_BOOK_SHARE_WEIBO_TEXT;
				else if (subscribe.isAudioBook())
					fowardTextType = ShareFowardTextType.GET_AUDIO_SHARE_WEIBO_TEXT;
				else if (subscribe.hasBookShare())
					fowardTextType = ShareFowardTextType.GET_WHOLE_BOOK_SHARE_FREE_WEIBO_TEXT;
				else
					fowardTextType = ShareFowardTextType.GET_WHOLE_BOOK_SHARE_WEIBO_TEXT;
			}
			else if (shareType == 15 || shareType == 16)
			{
				if(subscribe.isBookHandsel())
					fowardTextType = ShareFowardTextType.GET_BOOK_SHARE_HANDSEL_WEIXIN_TEXT;
				else if (subscribe.hasBookReduce())
					fowardTextType = ShareFowardTextType.GET_LIMITED_FREE_BOOK_SHARE_WEIXIN_TEXT;
				else if (subscribe.isAudioBook())
					fowardTextType = ShareFowardTextType.GET_AUDIO_SHARE_WEIXIN_CIRCLE_TEXT;
				else if (subscribe.hasBookShare())
					fowardTextType = ShareFowardTextType.GET_WHOLE_BOOK_SHARE_FREE_WEIXIN_TEXT;
				else
					fowardTextType = ShareFowardTextType.GET_WHOLE_BOOK_SHARE_WEIXIN_CIRCLE_TEXT;
			}
			else
			{
				if (subscribe.isBookHandsel())
					fowardTextType = ShareFowardTextType.GET_BOOK_SHARE_HANDSEL_TEXT;
				else if(subscribe.hasBookReduce())
					fowardTextType = ShareFowardTextType.GET_LIMITED_FREE_BOOK_SHARE_TEXT;
				else if(subscribe.hasBookShare())
					fowardTextType = ShareFowardTextType.GET_WHOLE_BOOK_SHARE_FREE_TEXT;
				else
					fowardTextType = ShareFowardTextType.GET_WHOLE_BOOK_SHARE_TEXT;
			}
		}
		else
			fowardTextType = ShareFowardTextType.GET_SHARE_SINGLE_SOURCE_SHARE_TEXT;

		// The title and the subscribe count, as a decimal string, fill the last two arguments.
		return ContextUtil.getShareText(fowardTextType, null, subscribe.getTitle(), String.valueOf(subscribe.getSubscribe_Times()));
	}

	public static String getBaoyueShareText(PRISBaoYue bao, int channel) {
		if (bao == null)
			return "";

		int p = bao.getPrice();
		p = p / 100;
		// Whole amounts print without decimals: 1200 gives 12 with no remainder, so "12"; 1250
		// leaves 1250 - 1200 = 50, so it is formatted as "12.50".
		String price = (bao.getPrice() - p * 100) == 0 ? String.valueOf(p) : String.format("%.2f", bao.getPrice() / 100f);
		String book = bao.getShareBook();
		// Only on channel 15, a book name over 6 characters is cut to its first 6 plus "...", so
		// an 8-character name becomes 9 characters.
		if(channel == 15 && !TextUtils.isEmpty(book) && book.length() > 6) {

			book = book.substring(0,6) + "...";
		}
		ShareFowardTextType tf = ShareFowardTextType.GET_BAOYE_SHARE_TEXT;
		if (channel == 3)
			tf = ShareFowardTextType.GET_BAOYE_SHARE_WEIBO_TEXT;
		else if (channel == 15 || channel == 16)
			tf = ShareFowardTextType.GET_BAOYE_SHARE_WEIXIN_TEXT;
		// The order differs from the book methods: book name first, then count, then price.
		return ContextUtil.getShareText(tf, book, String.valueOf(bao.getCount()), price);
	}

	/**
	 * This getter and every one after it sends the title alone, in the same argument slot, under
	 * one fixed constant.
	 */
	public static String getWholeBookWeixinCircleText(String title, int channel)
	{
		return ContextUtil.getShareText(ContextUtil.ShareFowardTextType.GET_WHOLE_BOOK_SHARE_WEIXIN_CIRCLE_TEXT, null, title, null);
	}

	public static String getWholeBookWeixinPrivateTitleText(String title,int channel)
	{
		return ContextUtil.getShareText(ContextUtil.ShareFowardTextType.GET_WHOLE_BOOK_SHARE_WEIXIN_PRIVATE_TITLE_TEXT, null, title, null);
	}

	public static String getWholeBookWeixinPrivateContentText(String title,int channel)
	{
		return ContextUtil.getShareText(ContextUtil.ShareFowardTextType.GET_WHOLE_BOOK_SHARE_WEIXIN_PRIVATE_CONTENT_TEXT, null, title, null);
	}

	public static String getAudioWeiboText(String title,int channel)
	{
		return ContextUtil.getShareText(ContextUtil.ShareFowardTextType.GET_AUDIO_SHARE_WEIBO_TEXT, null, title, null);
	}

	public static String getAudioWeixinCircleText(String title,int channel)
	{
		return ContextUtil.getShareText(ContextUtil.ShareFowardTextType.GET_AUDIO_SHARE_WEIXIN_CIRCLE_TEXT, null, title, null);
	}

	public static String getAudioWeixinPrivateTitleText(String title,int channel)
	{
		return ContextUtil.getShareText(ContextUtil.ShareFowardTextType.GET_AUDIO_SHARE_WEIXIN_PRIVATE_TITLE_TEXT, null, title, null);
	}

	public static String getAudioWeixinPrivateContentText(String title,int channel)
	{
		return ContextUtil.getShareText(ContextUtil.ShareFowardTextType.GET_AUDIO_SHARE_WEIXIN_PRIVATE_CONTENT_TEXT, null, title, null);
	}

}
