/*
 * Parses a search response envelope into its code, message, paging values, spelling suggestions
 * and book items. Parsing errors are printed, and whatever was read before the error is kept.
 */
package com.netease.library.net.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSearchResult {
    public int code;
    public String msg;
    public String nextPage;
    public int page;
    /**
     * Initialised empty so the getters never return null, even when job is null or has no data.
     */
    public List<String> correctWords = new ArrayList<>();
    public List<BookSearchItem> books = new ArrayList<>();


    public BookSearchResult(JSONObject job) {
        if (null != job) {
            try {
                code = job.optInt("code");
                msg = job.optString("msg");
                if (job.optJSONObject("data") != null) {
                    JSONObject data = job.optJSONObject("data");
                    nextPage = data.optString("nextPage");
                    page = data.optInt("page");
                    JSONArray jsonArray = data.optJSONArray("correctWords");
                    for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
                        // Each entry must be a string. A non-string entry throws, the catch below
                        // stops parsing, and books stays empty.
                        correctWords.add((String) jsonArray.get(index));
                    }
                    // Unlike correctWords, books is required. getJSONArray throws when it is
                    // missing, leaving books empty while the earlier fields keep their values.
                    JSONArray js = data.getJSONArray("books");
                    for (int i = 0; i < js.length(); i++) {
                        BookSearchItem item = new BookSearchItem((JSONObject) js.get(i));
                        books.add(item);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public List<BookSearchItem> getBooks() {
        return books;
    }


    /**
     * 是否有当前页码
     */
    public boolean hasPage() {
        // Page 0, the default when data or the page key is missing, counts as no page.
        return page > 0;
    }

    public String getPageText() {
        return hasPage() ? String.valueOf(page) : null;
    }

    /**
     * 正确的单词
     */

    public List<String> getCorrectWords() {
        return correctWords;
    }

}
