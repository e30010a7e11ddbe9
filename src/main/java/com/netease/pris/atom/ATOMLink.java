/*
 * Wraps an Atom "link" element and turns its attributes into typed values. Most strings pass
 * straight through, "updated" becomes epoch milliseconds, "config" and "bg" are read as
 * hexadecimal, and several integer attributes become booleans. The "rel" attribute is also sorted
 * into an ATOMLinkType. When attributes arrive through addAttribute, a "rel" value is sorted at
 * once and cached in linkType. getLinkType returns that cache, or otherwise sorts getRel() again
 * on each call. The other getters read the attribute store inherited from XMLTag, so they reflect
 * whatever attributes were added before the call.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.util.ISO8601DateFormat;
import com.netease.xml.XMLAttribute;
import com.netease.xml.XMLTag;

import java.util.Date;

public class ATOMLink extends XMLTag {
	/**
	 * Fixes the element name to "link"; attributes are filled in afterwards through addAttribute.
	 */
	public ATOMLink() {
		super("link");
	}

	public final String getHref() {
		return getAttributeValue("href");
	}

	public final String getRel() {
		return getAttributeValue("rel");
	}

	public final String getTitle() {
		return getAttributeValue("title");
	}
	
	public final String getGuide() {
		return getAttributeValue("guide");
	}
	
	public final String getPostHref() {
		return getAttributeValue("posthref");
	}
	
	/**
	 * Parses "updated" with the shared ISO 8601 formatter and returns its milliseconds since the
	 * epoch. An empty or missing value, a null parse result or any exception all give 0, the same
	 * result as a timestamp exactly at the epoch.
	 */
	public final long getUpdatedTime() {
		try {
			String s = getAttributeValue("updated");
			if (!TextUtils.isEmpty(s)) {
				Date date = ISO8601DateFormat.sharedInstance().parse(s);
				if (date != null) {
					return date.getTime();
				}
			}
			return 0;
		} catch (Exception ex) {
		}
		
		return 0;
	}
	
	public final int getUpdateMode() {
		return getAttributeInt("updatemode", 0);
	}
	
	/**
	 * True when the integer read with 0 as the fallback equals 0, false for any other number.
	 * isDefaultPic and isUseBg work the other way round and need an explicit 1.
	 */
	public final boolean isShadow() {
		return getAttributeInt("shadow", 0) == 0;
	}
	
	/**
	 * True when "titleshow" reads as 0, using 0 as the fallback, as in isShadow.
	 */
	public final boolean isTitleShow() {
		return getAttributeInt("titleshow", 0) == 0;
	}
	/**
	 * True when "needtrim" reads as 0, using 0 as the fallback, as in isShadow.
	 */
	public final boolean isNeedTrim() {
		return getAttributeInt("needtrim", 0) == 0;
	}
	
	/**
	 * Only an explicit value of 1 gives true; 0, the fallback and any other number give false.
	 */
	public final boolean isDefaultPic() {
		return getAttributeInt("isdefaultpic", 0) == 1;
	}
	
	public boolean isUseBg(){
		return getAttributeInt("usebg", 0) == 1;
	}
	
	/**
	 * Reads "config" as hexadecimal after stripping a lowercase "0x" prefix, so "0x1F" and "1F"
	 * both give 31. An uppercase "0X" is not stripped, so parsing throws and 0 is returned. The
	 * same 0 comes back for empty, missing or non-hex text, and for values above Integer.MAX_VALUE
	 * such as "80000000".
	 */
	public int getConfig(){
		String s = getAttributeValue("config");
		int out = 0;
		if (!TextUtils.isEmpty(s)) {
			if (s.startsWith("0x")) {
				s = s.substring(2);				
			}
			try{
				out = Integer.parseInt(s, 16);
			}catch (Exception ex) {
			}
		}
		return out;
	}
	
	/**
	 * Strips one leading '#' and parses the rest as hexadecimal, so "#FF0000" gives 0xFF0000 =
	 * 16711680. Only NumberFormatException is caught. A bare "#" (empty remainder), non-hex text,
	 * or eight digits whose first digit is 8 or more, such as "#80FF0000", all leave 0. A
	 * six-digit color comes back with a zero top byte.
	 */
	public int getBgColor(){
		int out = 0;
		String s = getAttributeValue("bg");
		if (!TextUtils.isEmpty(s)){
			if (s.charAt(0) == '#')
				s = s.substring(1);
			try{
				out = Integer.parseInt(s, 16);
			}catch (NumberFormatException ne){
			}
		}
		return out;
	}
	
	public final String getMime() {
		return getAttributeValue("mime");
	}

	public final String getSubMime() {
		return getAttributeValue("submime");
	}
	
	/**
	 * The attribute name is matched exactly as "bookliveStyle", mixed case included; 0 is the
	 * fallback.
	 */
	public final int getBookLiveStyle(){
		return getAttributeInt("bookliveStyle", 0);
	}
	
	/**
	 * Targets for sorting the "rel" attribute. parseLinkType returns EAlernate for a null or empty
	 * value and EUnknown for a value that matches none of its strings.
	 */
	public static enum ATOMLinkType {
		ESearch, 
		EAlernate, 
		EContent, 
		EComment, 
		EEdit, 
		EConver, 
		EConverThumbnail, 
		EPagePre, 
		EPageNext, 
		EPageFirst,
		EPageLast,
		EUnknown,
		ELogin,
		ECnverImage,
		EUserInfo,
		EUserModifyInfo,
		EUserModifyUserIcon,
		EUserModifyPassword,
		ESubList,
		ESubRecommend,
		ESubGet,
		ESubAdd,
		ESubDel,
		ESubGetSummary,
		ESubRefresh,
		EIllegalReport,
		EFavoriteAdd,
		EFavoriteDel,
		RFavoriteGet,
		EPRISExtra,
		ECheckFavorite,
		EStatisticsReport,
		ERelated,
		EWeibo,
		EInfoGet,
		ESaveSubSequence,
		ECoverVertical,
		ECoverHorizontal,
		ESubPreview,
		ESearchEngine,
		EPrisFont,
		EErrReport,
		EShortUrl,
		EYoudaoReaderAuth,
		EBookDetail,
		EBookReview,
		EBookPreview,
		EBookSample,
		EBookOriginal,
		EBookContent,
		EBookPayInfo,
		EBookTocCatalog,
		EBookBuyHardCopy,
		EAddBookToCart,
		EBookCapability,
		EAd,
		ETemplate,
		ESearchAssociate,
		ESubNodeList,
		EBook,
		ECommentNew,
		ESpecialTopic,
	    EPackage,
	    EQiandao,
	    EHongbao,
	    EHongbaoExchange
	};
	
	/**
	 * Type sorted from the latest "rel" attribute passed through addAttribute; null until then.
	 * getLinkType never stores its fallback result here.
	 */
	ATOMLinkType linkType;
	
	@Override
	public void addAttribute(XMLAttribute attr) {
		super.addAttribute(attr);
		if ("rel".equals(attr.getName())) {
			linkType = parseLinkType(attr.getValue());
		}
	}

	/**
	 * Switches on the first character and then compares whole strings, so each value is only
	 * checked against candidates with the same initial. Matching is exact and case-sensitive.
	 * "next" reaches case 'n' and returns EPageNext, while "Next" hits no case and stays EUnknown.
	 */
	private ATOMLinkType parseLinkType(final String relValue) {
		if (relValue == null || relValue.length() <= 0) {
			return ATOMLinkType.EAlernate;
		}
		// Stays EUnknown whenever every equals check fails, and also when the first character has
		// no case, since the switch has no default.
		ATOMLinkType result = ATOMLinkType.EUnknown;
		switch(relValue.charAt(0)) {
		case 'a':
			if (relValue.equals("alternate")) {
				result = ATOMLinkType.EAlernate;
			} else if (relValue.equals("ad")) {
				result = ATOMLinkType.EAd;
			} else if (relValue.equals("pris_addBookToCart")) {
				result = ATOMLinkType.EAddBookToCart;
			}
			break;
		case 'b':
			if (relValue.equals("book_detail")) {
				result = ATOMLinkType.EBookDetail;
			} else if (relValue.equals("bookreview")) {
				result = ATOMLinkType.EBookReview;
			} else if (relValue.equals("book_preview")) {
				result = ATOMLinkType.EBookPreview;
			} else if (relValue.equals("book_sample")) {
				result = ATOMLinkType.EBookSample;
			} else if (relValue.equals("book_original")) {
				result = ATOMLinkType.EBookOriginal;
			} else if (relValue.equals("book_content")) {
				result = ATOMLinkType.EBookContent;
			} else if (relValue.equals("book_payinfo")) {
				result = ATOMLinkType.EBookPayInfo;
			} else if (relValue.equals("buy_hardcopy")) {
				result = ATOMLinkType.EBookBuyHardCopy;
			} else if (relValue.equals("pris_bookCapability")) {
				result = ATOMLinkType.EBookCapability;
			} else if (relValue.equals("pris_book")) {
				result = ATOMLinkType.EBook;
				
			}
			break;
		case 'c':
            if (relValue.equals("comments")) {
                result = ATOMLinkType.EComment;
            }
            break;
        case 'e':
            if (relValue.equals("edit")) {
                result = ATOMLinkType.EEdit;
            }
            break;
        case 'l':
            if (relValue.equals("last")) {
                result = ATOMLinkType.EPageLast;
            } else if (relValue.equals("pris_login")) {
                result = ATOMLinkType.ELogin;
            }
            break;
        case 'n':
            if (relValue.equals("next")) {
                result = ATOMLinkType.EPageNext;
            } else if (relValue.equals("pris_coverImage")) {
                result = ATOMLinkType.ECnverImage;
            } else if (relValue.equals("newcomments")) {
                result = ATOMLinkType.ECommentNew;
            }
            break;
        case 'f':
            if (relValue.equals("first")) {
                result = ATOMLinkType.EPageFirst;
            }
            break;
        case 'p':
            // Values starting with "pris_" and longer than five characters are dispatched again on
            // index 5, the character right after the prefix; the length check keeps charAt(5) in
            // range. For example, "pris_book" has 'b' there and returns EBook. These values never
            // reach the "previous" or "package" checks below.
            if (relValue.startsWith("pris_") && relValue.length() > 5) {
                switch(relValue.charAt(5)) {
                case 'S':
                    if (relValue.equals("pris_SaveSubSequence")) {
                        result = ATOMLinkType.ESaveSubSequence;
                    }
                    break;
                case 'a':
                    if (relValue.equals("pris_addBookToCart")) {
                        result = ATOMLinkType.EAddBookToCart;
                    }
                    break;
                case 'b':
                    if (relValue.equals("pris_bookCapability")) {
                        result = ATOMLinkType.EBookCapability;
                    } else if (relValue.equals("pris_book")) {
                        result = ATOMLinkType.EBook;
                    }
                    break;
                case 'c':
                    if (relValue.equals("pris_coverImage")) {
                        result = ATOMLinkType.ECnverImage;
                    }
                    break;
                case 'l':
                    if (relValue.equals("pris_login")) {
                        result = ATOMLinkType.ELogin;
                    }
                    break;
                case 'f':
                    if (relValue.equals("pris_favoriteAdd")) {
                        result = ATOMLinkType.EFavoriteAdd;
                    } else if (relValue.equals("pris_favoriteDel")) {
                        result = ATOMLinkType.EFavoriteDel;
                    } else if (relValue.equals("pris_favoriteGet")) {
                        result = ATOMLinkType.RFavoriteGet;
                    } else if (relValue.equals("pris_font")) {
                        result = ATOMLinkType.EPrisFont;
                    }
                    break;
                case 'h':
                    if (relValue.equals("pris_hongbao")) {
                        result = ATOMLinkType.EHongbao;
                    } else if (relValue.equals("pris_hongbao_exchange")){
                        result = ATOMLinkType.EHongbaoExchange;
                    }
                    break;
                case 'i':
                    if (relValue.equals("pris_illegalReport")) {
                        result = ATOMLinkType.EIllegalReport;
                    } else if (relValue.equals("pris_infoGet")) {
                        result = ATOMLinkType.EInfoGet;
                    }
                    break;
                case 'e':
                    if (relValue.equals("pris_extra")) {
                        result = ATOMLinkType.EPRISExtra;
                    } else if (relValue.equals("pris_errReport")) {
                        result = ATOMLinkType.EErrReport;
                    }                    
                    break;
                case 's':
                    // Names starting with "pris_s" are told apart by their third character from
                    // the end. "pris_subDel" (11 characters) has 'D' at index 8, and
                    // "pris_subList" (12 characters) has 'i' at index 9. Values that share that
                    // character, such as "pris_subList", "pris_searchEngine" and
                    // "pris_subNodeList", are then separated by equals. A length of at least 6
                    // keeps the index at 3 or above.
                    switch(relValue.charAt(relValue.length()-3)) {
                    case 'D':
                        if (relValue.equals("pris_subDel")) {
                            result = ATOMLinkType.ESubDel;
                        }
                        break;
                    case 'i':
                        if (relValue.equals("pris_subList")) {
                            result = ATOMLinkType.ESubList;
                        }  else if (relValue.equals("pris_searchEngine")) {
                            result = ATOMLinkType.ESearchEngine;
                        } else if (relValue.equals("pris_subNodeList")) {
                            result = ATOMLinkType.ESubNodeList;
                        }
                        break;
                    case 'A':
                        if (relValue.equals("pris_subAdd")) {
                            result = ATOMLinkType.ESubAdd;
                        }
                        break;
                    case 'G':
                        if (relValue.equals("pris_subGet")) {
                            result = ATOMLinkType.ESubGet;
                        }
                        break;
                    case 'e':
                        if (relValue.equals("pris_subRecommend")) {
                            result = ATOMLinkType.ESubRecommend;
                        } else if (relValue.equals("pris_subRefresh")) {
                            result = ATOMLinkType.ESubRefresh;
                        }
                        break;
                    case 'a':
                        if (relValue.equals("pris_subGetSummary")) {
                            result = ATOMLinkType.ESubGetSummary;
                        }
                        break;
                    case 'o':
                        if (relValue.equals("pris_statisticsReport")) {
                            result = ATOMLinkType.EStatisticsReport;
                        }
                        break;
                    case 'U':
                        if (relValue.equals("pris_shortUrl")) {
                            result = ATOMLinkType.EShortUrl;
                        }    
                        break;
                    default:
                        break;    
                    }
                    break;
                case 'u':
                   if (relValue.equals("pris_userGet")) {
                       result = ATOMLinkType.EUserInfo;
                   } else if (relValue.equals("pris_userModifyInfo")) {
                       result = ATOMLinkType.EUserModifyInfo;
                   } else if (relValue.equals("pris_userModifyIcon")) {
                       result = ATOMLinkType.EUserModifyUserIcon;
                   } else if (relValue.equals("pris_userModifyPassword")) {
                       result = ATOMLinkType.EUserModifyPassword;
                   }
                   break;
                case 'q':
                    if (relValue.equals("pris_qiandao")) {
                        result = ATOMLinkType.EQiandao;
                    }
                    break;
                case 'y':
                   if (relValue.equals("pris_youdaoReaderAuth")) {
                       result = ATOMLinkType.EYoudaoReaderAuth;
                   }
                   break;
                }
                // Leaves the outer case 'p' once a "pris_" value has been dispatched, whether it
                // matched or not.
                break;
            } else if (relValue.equals("previous")) {
                result = ATOMLinkType.EPagePre;
            } else if (relValue.equals("package")) {
                result = ATOMLinkType.EPackage;
            }
            break;
        case 'r':
            if (relValue.equals("related")) {
                result = ATOMLinkType.ERelated;
            }
            break;
        case 's':
            if (relValue.equals("search")) {
                result = ATOMLinkType.ESearch;
            } else if (relValue.equals("sub_preview")) {
                result = ATOMLinkType.ESubPreview;
            } else if (relValue.equals("searchAssociate")) {
                result = ATOMLinkType.ESearchAssociate;
            } else if (relValue.equals("sp")) {
                result = ATOMLinkType.ESpecialTopic;
            }
            break;
        case 't':
            if (relValue.equals("toc_catalog")) {
                result = ATOMLinkType.EBookTocCatalog;
            } else if (relValue.equals("template")){
                result = ATOMLinkType.ETemplate;
            }
            break;
        case 'w':
            if (relValue.equals("weibo")) {
                result = ATOMLinkType.EWeibo;
            }
            break;
        case 'x':
            if (relValue.equals("x-stanza-cover-image")) {
                result = ATOMLinkType.EConver;
            } else if(relValue.equals("x-stanza-cover-image-thumbnail")) {
                result = ATOMLinkType.EConverThumbnail;
            } else if(relValue.equals("x-cover-image-vertical")) {
                result = ATOMLinkType.ECoverVertical;
            } else if(relValue.equals("x-cover-image-horizontal")) {
                result = ATOMLinkType.ECoverHorizontal;
            }
            break;
			}
		
		return result;
	}

	/**
	 * Uses the type cached by addAttribute when there is one. Otherwise it sorts getRel() on every
	 * call, which yields EAlernate when that value is null or empty.
	 */
	public ATOMLinkType getLinkType() {
		if (linkType != null) {
			return linkType;
		} else {
			return parseLinkType(getRel());
		}
	}
	


}
