/*
 * Turns JSON responses from the library service into lists of display rows and result wrappers,
 * covering comment feeds, cart contents and several catalog lists. Every method is static and
 * keeps no state between calls, reading fields through the org.json opt getters, which give null,
 * empty strings or zero for absent keys. The comment parsers flatten each thread into one list,
 * using item types and synthetic ids built from the comment id to mark reply blocks and expand
 * rows. Most methods return a BaseResult holding the items, the next-page link and sometimes an
 * extra value such as a total count or price summary.
 */
package com.netease.library.net.parser;

import android.text.TextUtils;

import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.config.PrefConfig;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.model.AudioSource;
import com.netease.library.net.model.BundleSaleResult;
import com.netease.library.net.model.CartActivityItem;
import com.netease.library.net.model.CartBookItem;
import com.netease.library.net.model.CartItem;
import com.netease.library.net.model.CartPrice;
import com.netease.library.net.model.RankNavigation;
import com.netease.library.net.model.UserComment;
import com.netease.library.net.model.UserReward;
import com.netease.pris.atom.data.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryParser {

  /**
   * Builds a preview feed of best comments followed by the all section, each comment followed by
   * its reply rows, and stops after five counted top-level comments; the all section only fills
   * the places the best section leaves. The extra value is the all section's totalcount.
   */
  public static BaseResult<List<UserComment>> parseBestAndAllComments(JSONObject response) {
    List<UserComment> comments = new ArrayList<>();
    List<UserComment> bestComments = new ArrayList<>();
    List<UserComment> allComments = new ArrayList<>();

    // counts top-level comments; parsing stops after five
    int loop = 0;
    // Holds all.totalcount, returned as the extra value; stays 0 when there is no all object.
    long allCount = 0;
    // Number of all entries parsed, later raised to totalcount when that is larger; it decides
    // whether a next link is forced.
    long currentSize = 0;

    JSONObject best = response.optJSONObject("best");
    if (best != null) {
      JSONArray list = best.optJSONArray("list");
      if (list != null && list.length() > 0) {
        // Header row with id 0 ahead of the best block; status 1 is set on every row of the best
        // section and on none of the all section.
        UserComment title = new UserComment(0L);
        title.setStatus(1);
        comments.add(title);
        bestComments.add(title);

        for (int i = 0; i < list.length(); i++) {
          JSONObject comment = list.optJSONObject(i);
          UserComment userComment = new UserComment(comment);
          userComment.setStatus(1);
          comments.add(userComment);
          bestComments.add(userComment);

          JSONArray replys = comment.optJSONArray("replyList");
          if (replys != null && replys.length() > 0) {
            // Marker row with id commentId + "comment_black" and item type 5, added only when the
            // reply list is non-empty, placed just before the reply rows.
            UserComment whiteBg = new UserComment(comment.optString("commentId") + "comment_black");
            whiteBg.setStatus(1);
            whiteBg.setItemType(5);
            comments.add(whiteBg);
            bestComments.add(whiteBg);
            for (int j = 0; j < replys.length(); j++) {
              JSONObject reply = replys.optJSONObject(j);
              UserComment treply = new UserComment(reply);
              treply.setStatus(1);
              treply.setItemType(3);
              comments.add(treply);
              bestComments.add(treply);
            }
          }

          String replyUrl = comment.optString("replyUrl");
          int replyCount = comment.optInt("replyCount");
          // Expand row only when a reply url exists and there are more than two replies; its
          // position is the number of replies already shown inline, so replyCount 7 with 2 inline
          // replies gives position 2, and no replyList gives 0.
          if (!TextUtils.isEmpty(replyUrl) && replyCount > 2) {
            UserComment replyMore = new UserComment(comment.optString("commentId") + "comment_more");
            replyMore.setReplyCount(replyCount);
            replyMore.setPosition(replys != null ? replys.length() : 0);
            replyMore.setStatus(1);
            replyMore.setReplyText(comment.optString("commentId"));
            replyMore.setReplyUrl(replyUrl);
            replyMore.setItemType(4);
            comments.add(replyMore);
            bestComments.add(replyMore);
          }
          // Counted after the comment and all its rows are added, so the fifth comment is kept in
          // full before the loop stops.
          loop++;
          if (loop == 5) {
            break;
          }
        }
      }
    }

    String next = null;
    JSONObject all = response.optJSONObject("all");
    if (all != null) {
      // next and totalcount are read even when the best section already used all five places, so
      // paging information is still returned.
      next = all.optString("next");
      allCount = all.optLong("totalcount");

      // When the best section supplied five comments, the all list is not parsed at all.
      if (loop < 5) {
        JSONArray list = all.optJSONArray("list");
        if (list != null && list.length() > 0) {
          // The all header goes into comments while allComments gets a separate instance with the
          // same id.
          UserComment title = new UserComment(0L);
          comments.add(title);
          allComments.add(new UserComment(0L));

          // Counts raw list entries, including ones later dropped because they match best rows.
          currentSize = currentSize + list.length();
          for (int i = 0; i < list.length(); i++) {
            JSONObject comment = list.optJSONObject(i);
            UserComment userComment = new UserComment(comment);
            comments.add(userComment);
            allComments.add(userComment);

            JSONArray replys = comment.optJSONArray("replyList");
            if (replys != null && replys.length() > 0) {
              UserComment whiteBg = new UserComment(comment.optString("commentId") + "comment_black");
              whiteBg.setItemType(5);
              comments.add(whiteBg);
              allComments.add(whiteBg);
              for (int j = 0; j < replys.length(); j++) {
                JSONObject reply = replys.optJSONObject(j);
                UserComment treply = new UserComment(reply);
                treply.setItemType(3);
                comments.add(treply);
                allComments.add(treply);
              }
            }

            String replyUrl = comment.optString("replyUrl");
            int replyCount = comment.optInt("replyCount");
            if (!TextUtils.isEmpty(replyUrl) && replyCount > 2) {
              UserComment replyMore = new UserComment(comment.optString("commentId") + "comment_more");
              replyMore.setReplyCount(replyCount);
              replyMore.setPosition(replys != null ? replys.length() : 0);
              replyMore.setReplyText(comment.optString("commentId"));
              replyMore.setReplyUrl(replyUrl);
              replyMore.setItemType(4);

              comments.add(replyMore);
              allComments.add(replyMore);
            }
            // comments already shown among the best ones do not count towards the limit
            if (!allComments.removeAll(bestComments)) {
              // removeAll compares with UserComment.equals and reports true only when this pass
              // removed something, so a comment matching a best row leaves the counter unchanged;
              // with three best comments, the loop stops after two further non-matching all
              // comments.
              loop++;

              if (loop == 5) {
                break;
              }
            }
          }
        }
      }

      // currentSize becomes the larger of the list length and totalcount; a list of 10 with
      // totalcount 42 gives 42.
      if (allCount > currentSize) {
        currentSize = allCount;
      }
    }

    // With more than five comments available but no next link, next gets a non-empty value so the
    // caller sees more to load; totalcount 12 with next "" gives next "next", while five or fewer
    // leave next as read.
    if (currentSize > 5 && TextUtils.isEmpty(next)) {
      next = "next";
    }

    // Drops every row equal to a best row, including matching rows from the all section, then
    // reinserts the best block at index 0 so best rows appear first and only once.
    comments.removeAll(bestComments);
    comments.addAll(0, bestComments);

    BaseResult<List<UserComment>> baseResult = new BaseResult<>(comments, next);
    baseResult.setExtra(allCount);
    return baseResult;
  }

  /**
   * Full-page variant without the five-comment cap: the best header carries best.totalcount, and a
   * header carrying the all totalcount is added only when the best section had rows, so a page
   * with only all comments has no header. The extra value is the all totalcount.
   */
  public static BaseResult<List<UserComment>> parseCommentsWithTotal(JSONObject response) {
    List<UserComment> comments = new ArrayList<>();
    List<UserComment> bestComments = new ArrayList<>();

    boolean hasBest = false;
    JSONObject best = response.optJSONObject("best");
    if (best != null) {
      JSONArray list = best.optJSONArray("list");
      if (list != null && list.length() > 0) {
        UserComment userComment = new UserComment(best.optLong("totalcount"));
        userComment.setStatus(1);
        comments.add(userComment);
        bestComments.add(userComment);

        for (int i = 0; i < list.length(); i++) {
          JSONObject comment = list.optJSONObject(i);

          UserComment tuserComment = new UserComment(comment);
          tuserComment.setStatus(1);
          comments.add(tuserComment);
          bestComments.add(tuserComment);

          JSONArray replys = comment.optJSONArray("replyList");
          if (replys != null && replys.length() > 0) {
            UserComment whiteBg = new UserComment(comment.optString("commentId") + "comment_black");
            whiteBg.setStatus(1);
            whiteBg.setItemType(5);
            comments.add(whiteBg);
            bestComments.add(whiteBg);
            for (int j = 0; j < replys.length(); j++) {
              JSONObject reply = replys.optJSONObject(j);
              UserComment treply = new UserComment(reply);
              treply.setStatus(1);
              treply.setItemType(3);
              comments.add(treply);
              bestComments.add(treply);
            }
          }

          String replyUrl = comment.optString("replyUrl");
          int replyCount = comment.optInt("replyCount");
          // Unlike the preview parser, the expand row also needs at least one inline reply, so its
          // position is always at least 1.
          if (!TextUtils.isEmpty(replyUrl) && replyCount > 2 && replys != null && replys.length() > 0) {
            UserComment replyMore = new UserComment(comment.optString("commentId") + "comment_more");
            replyMore.setReplyCount(replyCount);
            replyMore.setPosition(replys.length());
            replyMore.setStatus(1);
            replyMore.setReplyText(comment.optString("commentId"));
            replyMore.setReplyUrl(replyUrl);
            replyMore.setItemType(4);
            comments.add(replyMore);
            bestComments.add(replyMore);
          }
        }
        hasBest = true;
      }
    }

    String next = null;
    long totalnumber = 0;
    JSONObject all = response.optJSONObject("all");
    if (all != null) {
      next = all.optString("next");
      totalnumber = all.optLong("totalcount");

      JSONArray list = all.optJSONArray("list");
      if (list != null && list.length() > 0) {
        // The second header separates the two sections only when a best section exists above it.
        if (hasBest) {
          comments.add(new UserComment(totalnumber));
        }
        for (int i = 0; i < list.length(); i++) {
          JSONObject comment = list.optJSONObject(i);
          comments.add(new UserComment(comment));
          JSONArray replys = comment.optJSONArray("replyList");
          if (replys != null && replys.length() > 0) {
            UserComment whiteBg = new UserComment(comment.optString("commentId") + "comment_black");
            whiteBg.setItemType(5);
            comments.add(whiteBg);
            for (int j = 0; j < replys.length(); j++) {
              JSONObject reply = replys.optJSONObject(j);
              UserComment treply = new UserComment(reply);
              treply.setItemType(3);
              comments.add(treply);
            }
          }

          String replyUrl = comment.optString("replyUrl");
          int replyCount = comment.optInt("replyCount");
          if (!TextUtils.isEmpty(replyUrl) && replyCount > 2 && replys != null && replys.length() > 0) {
            UserComment replyMore = new UserComment(comment.optString("commentId") + "comment_more");
            replyMore.setReplyCount(replyCount);
            replyMore.setPosition(replys.length());
            replyMore.setReplyText(comment.optString("commentId"));
            replyMore.setReplyUrl(replyUrl);
            replyMore.setItemType(4);
            comments.add(replyMore);
          }
        }
      }
    }

    // Same reordering as the preview parser: rows equal to best rows are removed and the best
    // block is put back at the front.
    comments.removeAll(bestComments);
    comments.addAll(0, bestComments);
    BaseResult<List<UserComment>> baseResult = new BaseResult<>(comments, next);
    baseResult.setExtra(totalnumber);
    return baseResult;
  }

  /**
   * Flattens only the all section, with no headers, status flags or cap, and returns its next
   * link; here an expand row may appear without inline replies, giving position 0.
   */
  public static BaseResult<List<UserComment>> parseAllComments(JSONObject response) {
    List<UserComment> comments = new ArrayList<>();
    String next = null;
    JSONObject all = response.optJSONObject("all");
    if (all != null) {
      next = all.optString("next");
      JSONArray list = all.optJSONArray("list");
      if (list != null && list.length() > 0) {

        for (int i = 0; i < list.length(); i++) {
          JSONObject comment = list.optJSONObject(i);
          comments.add(new UserComment(comment));
          JSONArray replys = comment.optJSONArray("replyList");
          if (replys != null && replys.length() > 0) {
            UserComment whiteBg = new UserComment(comment.optString("commentId") + "comment_black");
            whiteBg.setItemType(5);
            comments.add(whiteBg);
            for (int j = 0; j < replys.length(); j++) {
              JSONObject reply = replys.optJSONObject(j);
              UserComment treply = new UserComment(reply);
              treply.setItemType(3);
              comments.add(treply);
            }
          }

          String replyUrl = comment.optString("replyUrl");
          int replyCount = comment.optInt("replyCount");
          if (!TextUtils.isEmpty(replyUrl) && replyCount > 2) {
            UserComment replyMore = new UserComment(comment.optString("commentId") + "comment_more");
            replyMore.setReplyCount(replyCount);
            replyMore.setPosition(replys != null ? replys.length() : 0);
            replyMore.setReplyText(comment.optString("commentId"));
            replyMore.setReplyUrl(replyUrl);
            replyMore.setItemType(4);
            comments.add(replyMore);
          }
        }
      }
    }

    return new BaseResult<>(comments, next);
  }

  /**
   * Treats each entry as a reply row with item type 3; when next is non-empty a trailing type 4
   * row carries next as its reply url so the list can load the following page. Without an all
   * object the result is an empty list with a null next.
   */
  public static BaseResult<List<UserComment>> parseCommentsWithNextLink(JSONObject response) {
    List<UserComment> comments = new ArrayList<>();
    String next = null;
    JSONObject all = response.optJSONObject("all");
    if (all != null) {
      JSONArray list = all.optJSONArray("list");
      if (list != null && list.length() > 0) {
        for (int i = 0; i < list.length(); i++) {
          JSONObject comment = list.optJSONObject(i);
          UserComment userComment = new UserComment(comment);
          userComment.setItemType(3);
          comments.add(userComment);
        }
      }
      next = all.optString("next");
      if (!TextUtils.isEmpty(next)) {
        UserComment replyMore = new UserComment();
        replyMore.setReplyUrl(next);
        replyMore.setItemType(4);
        comments.add(replyMore);
      }
    }
    return new BaseResult<>(comments, next);
  }

  /**
   * Returns an empty list when the response has no list array; otherwise the result has at least
   * five entries, padded with empty rewards, so 2 parsed entries gain 3 blanks and 7 parsed stay
   * 7.
   */
  public static List<UserReward> parseUserRewards(JSONObject response) {
    List<UserReward> userRewards = new ArrayList<>();
    JSONArray list = response.optJSONArray("list");
    if (list != null) {
      for (int i = 0; i < list.length(); i++) {
        JSONObject items = list.optJSONObject(i);
        userRewards.add(new UserReward(items));
      }

      // pad with empty entries up to five
      int size = userRewards.size();
      if (size < 5) {
        for (int i = size; i < 5; i++) {
          userRewards.add(new UserReward());
        }
      }
    }
    return userRewards;
  }

  /**
   * Yields one AudioSource per entry of data.sources, and an empty list when data or sources is
   * missing.
   */
  public static List<AudioSource> parseAudioSources(JSONObject response) {
    List<AudioSource> audioSources = new ArrayList<>();
    JSONObject data = response.optJSONObject("data");
    if (data != null) {
      JSONArray sources = data.optJSONArray("sources");
      for (int i = 0; sources != null && i < sources.length(); i++) {
        JSONObject source = sources.optJSONObject(i);
        AudioSource audioSource = new AudioSource(source);
        audioSources.add(audioSource);
      }
    }
    return audioSources;
  }

  /**
   * A null response, a missing data object or missing catalogs give an empty list; every bean
   * receives channelType both in its constructor and as its song id.
   */
  public static List<MusicInfoBean>  parseMusicCatalogs(JSONObject response, String channelType) {
    List<MusicInfoBean> musics = new ArrayList<>();
    if (response != null) {
      JSONObject data = response.optJSONObject("data");
      if (data != null) {
        JSONArray catalogs = data.optJSONArray("catalogs");
        for (int i = 0; catalogs != null && i < catalogs.length(); i++) {
          JSONObject catalog = catalogs.optJSONObject(i);
          MusicInfoBean  music = new MusicInfoBean(catalog, channelType);
          music.setSongId(channelType);
          musics.add(music);
        }
      }
    }
    return musics;
  }

  /**
   * Orders cart books under their activity headers, then puts books in no activity into a trailing
   * group, and sums prices into a CartPrice returned as the extra value with a null next link.
   * Activity totals, selected counts and promotion reductions are computed here from the books
   * actually present in the list.
   */
  public static BaseResult<List<CartItem>> parseCart(JSONObject response) {
    List<CartActivityItem> cartItems = new ArrayList<>();

    JSONArray activity = response.optJSONArray("activity");
    if (activity != null && activity.length() > 0) {
      for (int i = 0; i < activity.length(); i++) {
        CartActivityItem cartActivityItem = new CartActivityItem(activity.optJSONObject(i));
        cartItems.add(cartActivityItem);
      }
    }

    CartPrice price = new CartPrice();

    // A book counts as selected unless its id occurs anywhere in this stored string, matched as a
    // substring.
    String local = PrefConfig.getShoppingCartSelect();

    // books keeps list order keyed by id and indexMap maps each id to its list position for
    // sorting; a repeated id keeps the later item and position.
    final LinkedHashMap<String, CartBookItem> books = new LinkedHashMap<>();
    final HashMap<String, Integer> indexMap = new HashMap<>();
    JSONArray list = response.optJSONArray("list");
    if (list != null && list.length() > 0) {
      for (int i = 0; i < list.length(); i++) {
        CartBookItem bookItem = new CartBookItem(list.optJSONObject(i));
        bookItem.setSelected(local.indexOf(bookItem.getBookId()) < 0);
        if (bookItem.isSelected()) {
          price.addItemId(bookItem.getBookId());
        }
        books.put(bookItem.getBookId(), bookItem);
        indexMap.put(bookItem.getBookId(), i);
      }
    }

    long totalPrice = 0L;
    long payPrice = 0L;
    long reducePrice = 0L;
    int selectedNumber = 0;
    List<CartItem> newItems = new ArrayList<>();
    if (cartItems.size() > 0) {
      for (CartActivityItem activityItem : cartItems) {
        newItems.add(activityItem);
        List<String> bookIds = activityItem.getBookIds();
        // keep the books in the order of the cart list
        Collections.sort(bookIds, new Comparator<String>() {
          @Override
          public int compare(String o1, String o2) {
            return compareBookIds(o1, o2);
          }

          public int compareBookIds(String o1, String o2) {
            int index1 = indexMap.containsKey(o1) ? indexMap.get(o1) : Integer.MAX_VALUE;
            int index2 = indexMap.containsKey(o2) ? indexMap.get(o2) : Integer.MAX_VALUE;
            if (index1 > index2) {
              return 1;
            } else if (index1 < index2) {
              return -1;
            }
            return 0;
          }
        });
        long activityPrice = 0;
        long activityPayPrice = 0;
        int activitySelectedCount = 0;
        int activityBookCount = 0;
        // Each found book is placed right after its activity header and removed from books, so a
        // book listed by several activities appears only under the first, and whatever remains
        // forms the trailing group.
        for (String bookId : bookIds) {
          CartBookItem bookItem = books.get(bookId);
          if (bookItem != null) {
            activityBookCount++;
            activityPrice += bookItem.getPrice();
            activityPayPrice += bookItem.isSelected() ? bookItem.getPrice() : 0;
            activitySelectedCount += bookItem.isSelected() ? 1 : 0;
            newItems.add(bookItem);
            books.remove(bookId);
          }
        }

        // An activity whose found books sum to zero price, for example when none of its ids are in
        // the cart, loses its header and adds nothing to the totals.
        if (activityPrice == 0) {
          newItems.remove(activityItem);
        } else {
          activityItem.setTotalPrice(activityPrice);
          activityItem.setPayPrice(activityPayPrice);

          activityItem.setCount(activityBookCount);
          activityItem.setSelectedCount(activitySelectedCount);
          // The activity counts as selected only when every one of its books is selected; 3 books
          // with 2 selected gives false.
          activityItem.setSelected(activityItem.getCount() == activityItem.getSelectedCount());

          totalPrice += activityPrice;
          payPrice += activityPayPrice;
          selectedNumber += activitySelectedCount;

          CartActivityItem.Promotion promotion = activityItem.getPromotion();
          // A promotion reduction is added once per activity when the selected books' sum reaches
          // its threshold, so threshold 5000 with pay price 5200 adds the reduce amount, and 4900
          // adds nothing.
          if (promotion != null && activityPayPrice >= promotion.getThreshold()) {
            reducePrice += promotion.getReduceAmount();
          }
        }
      }
    }

    // True only when activity groups already put rows into newItems; the same value decides
    // whether the trailing group gets a header row and is what setAllSelected receives.
    boolean isAllSelected = newItems.size() > 0;
    // books that belong to no activity are grouped at the end
    if (books.size() > 0) {
      // Header for the trailing group; its totals are filled even when it is not added, and no
      // promotion applies to it.
      CartActivityItem activityItem = new CartActivityItem();
      if (isAllSelected) {
        newItems.add(activityItem);
      }
      Collection<CartBookItem> bookItems = books.values();
      long activityPrice = 0;
      long activityPayPrice = 0;
      int activitySelectedCount = 0;
      for (CartBookItem bookItem : bookItems) {
        activityPrice += bookItem.getPrice();
        activityPayPrice += bookItem.isSelected() ? bookItem.getPrice() : 0;
        activitySelectedCount += bookItem.isSelected() ? 1 : 0;
        newItems.add(bookItem);
      }
      activityItem.setTotalPrice(activityPrice);
      activityItem.setPayPrice(activityPayPrice);

      activityItem.setCount(bookItems.size());
      activityItem.setSelectedCount(activitySelectedCount);
      activityItem.setSelected(activityItem.getCount() == activityItem.getSelectedCount());

      totalPrice += activityPrice;
      payPrice += activityPayPrice;
      selectedNumber += activitySelectedCount;
    }

    price.setTotal(totalPrice);
    price.setPay(payPrice);
    price.setReduce(reducePrice);
    // The book count is the raw list length, duplicates included, while the selected count sums
    // only selected books placed in groups.
    price.setBookCount(list != null ? list.length() : 0);
    price.setSelectedBookCount(selectedNumber);
    price.setAllSelected(isAllSelected);

    BaseResult<List<CartItem>> result = new BaseResult<>(newItems, null);
    result.setExtra(price);

    return result;
  }

  public static BundleSaleResult parseBundleSale(JSONObject response) {
    JSONObject activity = response.optJSONObject("activity");
    return new BundleSaleResult(activity);
  }

  /**
   * The first entry is a title entry built from the activity object's own fields, followed by one
   * entry per list item; the activity object must be present because it is read directly, and next
   * comes from it.
   */
  public static BaseResult<List<BundleSaleResult>> parseBundleSaleList(JSONObject response) {
    List<BundleSaleResult> bundleSaleResults = new ArrayList<>();

    JSONObject parent = response.optJSONObject("activity");

    BundleSaleResult title = new BundleSaleResult(true);
    title.title = parent.optString("title");
    title.topTitle = parent.optString("top_title");
    title.type = parent.optInt("type");
    title.reduceBegin = parent.optLong("reduce_begin");
    title.reduceEnd = parent.optLong("reduce_end");
    title.bgImg = parent.optString("bgImg");
    title.description = parent.optString("description");
    bundleSaleResults.add(title);

    JSONArray list = parent.optJSONArray("list");
    if (list != null) {
      int size = list.length();
      for (int i = 0; i < size; i++) {
        bundleSaleResults.add(new BundleSaleResult(list.optJSONObject(i)));
      }
    }

    return new BaseResult<>(bundleSaleResults, parent.optString("next"));
  }

  public static BaseResult<List<Subscribe>> parseSubscribes(JSONObject response) {
    List<Subscribe> subscribes = new ArrayList<>();
    JSONArray list = response.optJSONArray("list");
    if (list != null && list.length() > 0) {
      for (int i = 0; i < list.length(); i++) {
        Subscribe subscribe = new Subscribe(list.optJSONObject(i));
        subscribes.add(subscribe);
      }
    }
    // The next link is read from the response root rather than from a nested object.
    return new BaseResult<>(subscribes, response.optString("next"));
  }


  /**
   * Looks for the array at the root list, then data.list, then data.books; once data is used it
   * replaces the root, so more, next and title are read from it. Rows get item type 8 when release
   * is positive and 3 otherwise, next comes from more.url when a more object exists, and the extra
   * value is the title.
   */
  public static BaseResult<List<Subscribe>> parseSubscribeList(int release, JSONObject rootObject) {
    JSONArray array = rootObject.optJSONArray("list");
    if (array == null) {
      JSONObject data = rootObject.optJSONObject("data");
      if (data != null) {
        rootObject = data;
        array = rootObject.optJSONArray("list");
        if (array == null) {
          array = rootObject.optJSONArray("books");
        }
      }
    }

    List<Subscribe> subscribes = new ArrayList<>();
    if (array != null && array.length() > 0) {
      int type = release > 0 ? 8 : 3;

      for (int i = 0; i < array.length(); i++) {
        Subscribe subscribe = new Subscribe(array.optJSONObject(i));
        subscribe.setItemType(type);
        subscribes.add(subscribe);
      }
    }

    String next;
    JSONObject more = rootObject.optJSONObject("more");
    if (more != null) {
      next = more.optString("url");
    } else {
      next = rootObject.optString("next");
    }
    BaseResult<List<Subscribe>> baseResult = new BaseResult<>(subscribes, next);
    baseResult.setExtra(rootObject.optString("title"));
    return baseResult;
  }

  /**
   * selectedIndex ends as the last entry flagged selected, or 0 when none is; with the third of
   * four entries selected it is 2. The extra value is rankName, or a fixed default title when that
   * is empty, and the second extra is the index.
   */
  public static BaseResult<List<RankNavigation>> parseRankNavigations(JSONObject response) {
    int selectedIndex = 0;
    JSONObject data = response.optJSONObject("data");
    JSONArray rankings = data != null ? data.optJSONArray("list") : null;
    List<RankNavigation> rankingNavses = new ArrayList<>();
    if (rankings != null && rankings.length() > 0) {
      for (int i = 0; i < rankings.length(); i++) {
        RankNavigation navs = new RankNavigation(rankings.optJSONObject(i));
        if (navs.selected) {
          selectedIndex = i;
        }
        rankingNavses.add(navs);
      }
    }
    BaseResult<List<RankNavigation>> baseResult = new BaseResult<>(rankingNavses, null);
    String rankName = data != null ? data.optString("rankName") : null;
    baseResult.setExtra(TextUtils.isEmpty(rankName) ? "排行榜" : rankName);
    baseResult.setSecondExtra(selectedIndex);
    return baseResult;
  }
}
