/*
 * Turns a "pris:entry_status" element into an EntryStatusType. The type comes first from the
 * comma-separated numeric codes in the "style" attribute, mapped by typeFromCode. Only when no
 * usable code is there does it come from the "type" attribute's name, through typeFromName. ENews
 * is the result when neither gives a match. toCodeString maps a type back to its code string, and
 * every constant survives the round trip through typeFromCode.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.XMLTag;

public class PRISATOMEntryStatus extends XMLTag {
	public PRISATOMEntryStatus() {
		super("pris:entry_status");
	}

	public static enum EntryStatusType {
		EAlbum,
		ENews,
		EPIC_News,
		EVideo,
		EAudio,
		EMBlog,
		ERss,
		EIStyle,
		EForum,
		EEnglish,
		EBook,
		EMagazine,
		ENewsPaper,
		EGuessLike,
		ECollection,
		EHeadline,
		ERankingList,
		EDailBest,
		EOicture
	};

	/**
	 * Returns the last comma-separated part that parses as an integer from 0 to 21, or 0 if none
	 * does. For "3,abc,25,7", "abc" throws and is skipped and 25 is out of range, so the result is
	 * 7. Parts with spaces, such as " 7", fail Integer.parseInt and are skipped.
	 * getEntryStatusType takes the first valid part instead.
	 */
	public static int parseStyleCode(String style) {
		int code = 0;
		if (!TextUtils.isEmpty(style)) {
			String parts[] = style.split(",");
            for (int i = 0; i < parts.length; ++i) {
                if (parts[i].length() > 0) {
                	try 
                	{
                    	int ic = Integer.parseInt(parts[i]);
                    	if (ic >= 0 && ic <= 21)
                    	{
                        	code = ic;
                    	}
                	}
                    catch (NumberFormatException ne)
                    {
                    }
                }
            }
		}
		return code;
				
	}
	
	/**
	 * Codes without a case, such as 0, 12, 13, 15 or any negative number, return ENews, so an
	 * input of 0 gives the same result as an unknown code.
	 */
	public static EntryStatusType typeFromCode(int code) {
		EntryStatusType type = EntryStatusType.ENews;
		switch (code) {
		case 1:
			type = EntryStatusType.EAlbum;
			break;
		case 2:
			type = EntryStatusType.EPIC_News;
			break;
		case 3:
			type = EntryStatusType.EMBlog;
			break;
		case 4:
			type = EntryStatusType.EIStyle;
			break;
		case 5:
			type = EntryStatusType.EForum;
			break;
		case 6:
			type = EntryStatusType.EEnglish;
			break;
		case 7:
			type = EntryStatusType.EVideo;
			break;
		case 8:
			type = EntryStatusType.EBook;
			break;
		case 9:
			type = EntryStatusType.EMagazine;
			break;
		case 10:
			type = EntryStatusType.ERss;
			break;
		case 11:
			type = EntryStatusType.EAudio;
			break;
		case 14:
			type = EntryStatusType.ENewsPaper;
			break;
		case 16:
			type = EntryStatusType.EGuessLike;
			break;
		case 17:
			type = EntryStatusType.ECollection;
			break;
		case 18:
			type = EntryStatusType.EHeadline;
			break;
		case 19:
			type = EntryStatusType.ERankingList;
			break;
		case 20:
			type = EntryStatusType.EDailBest;
			break;
		case 21:
			type = EntryStatusType.EOicture;
			break;
        default:
            break;		
		}
		
		return type;
	}

	/**
	 * Lowercases the name and dispatches on its first character, so matching ignores case; names
	 * not listed return ENews. The 'm' case uses endsWith, so "MBlog" becomes "mblog" and gives
	 * EMBlog, while "sinamblog" starts with 's' and gives ENews.
	 */
	public static EntryStatusType typeFromName(String n) {
		EntryStatusType type = EntryStatusType.ENews;

		if (!TextUtils.isEmpty(n)) {
			n = n.toLowerCase();
			switch (n.charAt(0)) {
			case 'a':
				if (n.equals("album")) {
					type = EntryStatusType.EAlbum;
					break;
				}
				if (n.equals("audio")) {
					type = EntryStatusType.EAudio;
				}
				break;
			case 'b':
				if (n.equals("book")) {
					type = EntryStatusType.EBook;
				}
				break;
			case 'd':
				if (n.equals("daily_best")) {
					type = EntryStatusType.EDailBest;
				}
				break;
			case 'e':
				if (n.equals("english")) {
					type = EntryStatusType.EEnglish;
				}
				break;
			case 'f':
				if (n.equals("forum")) {
					type = EntryStatusType.EForum;
				}
				break;
			case 'i':
				if (n.equals("istyle")) {
					type = EntryStatusType.EIStyle;
				}
				break;
			case 'm':
				if (n.endsWith("mblog")) {
					type = EntryStatusType.EMBlog;
					break;
				}
				if (n.endsWith("magazine")) {
					type = EntryStatusType.EMagazine;
				}
				break;

			case 'n':
				if (n.equals("news")) {
					type = EntryStatusType.ENews;
					break;
				}
				if (n.equals("newspaper")) {
					type = EntryStatusType.ENewsPaper;
				}
				break;
			case 'p':
				if (n.equals("pic_news")) {
					type = EntryStatusType.EPIC_News;
				}
				break;
			case 'r':
				if (n.equals("rss")) {
					type = EntryStatusType.ERss;
				}
				break;
			case 'v':
				if (n.equals("video")) {
					type = EntryStatusType.EVideo;
				}
				break;
			}
		}

		return type;
	}

	/**
	 * The reverse of typeFromCode; EHeadline, for example, gives "18". The type must not be null,
	 * because a switch on a null enum throws NullPointerException.
	 */
	public static String toCodeString(EntryStatusType type) {
		String typeString = "0";

		switch (type) {
		case EAlbum:
			typeString = "1";
			break;
		case ENews:
			typeString = "0";
			break;
		case EPIC_News:
			typeString = "2";
			break;
		case EMBlog:
			typeString = "3";
			break;
		case EIStyle:
			typeString = "4";
			break;
		case EForum:
			typeString = "5";
			break;
		case EEnglish:
			typeString = "6";
			break;
		case EVideo:
			typeString = "7";
			break;
		case EBook:
			typeString = "8";
			break;
		case EMagazine:
			typeString = "9";
			break;
		case ERss:
			typeString = "10";
			break;
		case EAudio:
			typeString = "11";
			break;
		case ENewsPaper:
			typeString = "14";
			break;
		case EGuessLike:
			typeString = "16";
			break;
		case ECollection:
			typeString = "17";
			break;
		case EHeadline:
			typeString = "18";
			break;
		case ERankingList:
			typeString = "19";
			break;
		case EDailBest:
			typeString = "20";
			break;
		case EOicture:
			typeString = "21";
		default:
			break;
		}

		return typeString;
	}

	

	public final String getStyle() {
		return getAttributeValue("style");
	}

	/**
	 * The first comma-separated style part that is an integer from 0 to 21 decides the type. So
	 * "3,7" gives EMBlog here, while parseStyleCode("3,7") returns 7. With no such part, the
	 * "type" attribute's name is used; an empty "type" leaves ENews.
	 */
	public final EntryStatusType getEntryStatusType() {
		EntryStatusType type = EntryStatusType.ENews;

		String style = getAttributeValue("style");
		if (!TextUtils.isEmpty(style)) {
			String parts[] = style.split(",");
            for (int i = 0; i < parts.length; ++i) {
                if (parts[i].length() > 0) {
                	try 
                	{
                    	int c = Integer.parseInt(parts[i]);
                    	if (c >= 0 && c <= 21)
                    	{
                        	type = typeFromCode(c);
                        	return type;      		
                    	}
                	}
                    catch (NumberFormatException ne)
                    {
                    	//can not parse type
                    }
                }
            }
		}

		style = getAttributeValue("type");
		if (TextUtils.isEmpty(style)) {
			return type;
		}
		style = style.toLowerCase();

		type = typeFromName(style);
		return type;
	}
	
	
	public String getSubtype() {
		return getAttributeValue("subtype");
	}
}
