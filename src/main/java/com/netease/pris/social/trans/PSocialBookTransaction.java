/*
 * Builds and runs the book-related social requests. Each factory picks a numeric transaction type
 * and fills only the fields that type reads. execute() turns that type into a PrisHttpRequest and
 * passes it to sendResult, and onComplete parses the JSON reply for the same type into a data
 * object for notifyListener. Types 98 and 99 check the reply's own success flag and send failures
 * through notifyError. A result that is not a JSONObject, or a type with no branch there, ends in
 * notifyError(0, null). getBatchItem gives only type 102 a JSON form for batching.
 */
package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.DebugConstant;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.social.data.AppBookCatalog;
import com.netease.pris.social.data.AppUploadBookInfo;
import com.netease.pris.social.data.BookBuy;
import com.netease.pris.social.data.BookCapacity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSocialBookTransaction extends PSocialBaseTransaction {
    /**
     * Which fields matter depends on the type: ids is read by 96 and 99, url only by 97, bookId by
     * 100 and 102, sectionId by 102, and userId by 96 only when ids is null or empty.
     */
    private List<String> ids;
    private String       url;
    private String       bookId;
    private String       sectionId;
    private String       userId;

    protected PSocialBookTransaction(int type) {
        super(type);
    }

    /**
     * ofIds and ofUser share type 96, and execute tells them apart by whether ids is non-empty, so
     * a non-empty id list always wins over userId.
     */
    public static PSocialBookTransaction ofIds(List<String> ids) {
        PSocialBookTransaction trans = new PSocialBookTransaction(96);
        trans.ids = ids;
        return trans;
    }

    public static PSocialBookTransaction ofUser(String userId) {
        PSocialBookTransaction trans = new PSocialBookTransaction(96);
        trans.userId = userId;
        return trans;
    }

    /**
     * Type 97 requests the given url unchanged, and onComplete parses its reply exactly like type
     * 96.
     */
    public static PSocialBookTransaction ofUrl(String url) {
        PSocialBookTransaction trans = new PSocialBookTransaction(97);
        trans.url = url;
        return trans;
    }

    public static PSocialBookTransaction ofCapacity() {
        return new PSocialBookTransaction(98);
    }

    /**
     * Type 99 needs a non-empty id list, because execute builds no request for it otherwise.
     */
    public static PSocialBookTransaction ofBuy(List<String> ids) {
        PSocialBookTransaction trans = new PSocialBookTransaction(99);
        trans.ids = ids;
        return trans;
    }

    public static PSocialBookTransaction ofActivities() {
        return new PSocialBookTransaction(101);
    }

    /**
     * Both ids go out as URL parameters, and onComplete turns the reply into one price string.
     */
    public static PSocialBookTransaction ofSectionPrice(String bookId, String sectionId) {
        PSocialBookTransaction trans = new PSocialBookTransaction(102);
        trans.bookId = bookId;
        trans.sectionId = sectionId;
        return trans;
    }

    @Override
    public void execute() {
        PrisHttpRequest request = null;

        switch (getType()) {
            case 96:
                // A non-empty list is sent as a POST body of the form {"ids":[...]}; for example
                // ids a and b give {"ids":["a","b"]}.
                if (this.ids != null && this.ids.size() > 0) {
                    try {
                        JSONObject params = new JSONObject();
                        JSONArray idsArray = new JSONArray();
                        for (int i = 0; i < this.ids.size(); i++) {
                            idsArray.put(this.ids.get(i));
                        }
                        params.put("ids", idsArray);
                        request = new PrisHttpRequest("/sns/info/getMyBook.atom",
                                THttpMethod.POST);
                        // getBytes() uses the platform's default charset for the JSON text.
                        ByteArrayEntity entity = new ByteArrayEntity(params.toString().getBytes());
                        request.setEntity(entity);
                    } catch (JSONException e1) {
                        // The exception can only come from params.put, which runs before the
                        // request is created, so request is still null when it reaches sendResult.
                        e1.printStackTrace();
                    }
                } else {
                    // Without ids the same endpoint is called as a GET, keyed by userId.
                    request = new PrisHttpRequest("/sns/info/getMyBook.atom");
                    request.addUrlParam("userId", this.userId);
                }
                break;
            case 97: {
                request = new PrisHttpRequest(this.url);
                break;
            }
            case 98: {
                request = new PrisHttpRequest("/book/capacity.atom");
                break;
            }
            case 99:
                // With null or empty ids this branch does nothing, so sendResult receives a null
                // request for type 99.
                if (this.ids != null && this.ids.size() > 0) {
                    try {
                        JSONObject postBody = new JSONObject();
                        JSONArray bookIDS = new JSONArray();
                        for(int i=0;i<this.ids.size();i++){                         
                            bookIDS.put(this.ids.get(i));
                        }
                        postBody.put("ids", bookIDS);
                        ByteArrayEntity entity = new ByteArrayEntity(postBody
                                .toString().getBytes());
                        request = new PrisHttpRequest("/book/buy.atom",
                                THttpMethod.POST);
                        request.setEntity(entity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 100: {
                // In mock mode the type answers at once with 20 default catalog entries and a
                // count of 50, then releases itself and returns before sendResult.
                if (DebugConstant.MOCK_DATA) {

                    List<AppBookCatalog> values = new ArrayList<AppBookCatalog>();
                    for (int i = 0; i < 20; i++) {
                        AppBookCatalog value = new AppBookCatalog();
                        values.add(value);
                    }
                    SocialNotify notify = new SocialNotify(values, null);
                    notify.setCount(50);
                    notifyListener(0, notify);
                    release();
                    return;
                }

                // Outside mock mode the catalog is requested with bookId sent as the "id"
                // parameter.
                request = new PrisHttpRequest("/book/txtCatalog.atom");
                request.addUrlParam("id", this.bookId);
                break;
            }
            case 101:
                request = new PrisHttpRequest("/book/activitiesInfo.atom");
                break;
            case 102:
                request = new PrisHttpRequest("/book/sectionPrice.atom");
                request.addUrlParam("bookId", bookId);
                request.addUrlParam("sectionId", sectionId);
                break;
        }
        // Every branch that does not return reaches this call, including any that left request
        // null.
        sendResult(request);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.pris.social.trans.PSocialBaseTransaction#onComplete(int
     * , java.lang.Object)
     */
    @Override
    protected void onComplete(int code, Object result) {
        if (result != null && result instanceof JSONObject) {
            JSONObject jResult = (JSONObject) result;
            switch (getType()) {
                case 96:
                // Types 96 and 97 share one parser, so a list and a page fetched by url arrive in
                // the same shape; optString gives "" when "next" is absent.
                case 97: {
                    AppUploadBookInfo resultObj = new AppUploadBookInfo(jResult);
                    SocialNotify notify = new SocialNotify(
                            resultObj, jResult.optString("next"));
                    notifyListener(0, notify);
                    return;
                }
                case 100: {
                    // The reply's "list" entries become AppBookCatalog objects, and its "count"
                    // field becomes the notify count.
                    JSONArray array = jResult.optJSONArray("list");
                    List<AppBookCatalog> values = new ArrayList<AppBookCatalog>();
                    for (int i = 0; i < array.length(); i++) {
                        values.add(new AppBookCatalog(array.optJSONObject(i)));
                    }
                    SocialNotify notify = new SocialNotify(values, null);
                    notify.setCount(jResult.optInt("count"));
                    notifyListener(0, notify);
                    return;
                }
                case 98: {
                    BookCapacity resultObj = new BookCapacity(jResult);
                    // The parsed object decides success itself; on failure its result code and
                    // description are passed on unchanged.
                    if (resultObj.isSuccess()) {
                        notifyListener(0, resultObj);
                    } else {
                        notifyError(resultObj.getResCode(),
                                resultObj.getResDesc());
                    }
                    return;
                }
                case 99: {
                    BookBuy resultObj = new BookBuy(jResult);
                    if (resultObj.isSuccess()) {
                        notifyListener(0, resultObj);
                    } else {
                        notifyError(resultObj.getResCode(),
                                resultObj.getResDesc());
                    }
                    return;
                }
                case 101:
                    AppActivitiesInfo resultObj = new AppActivitiesInfo(jResult);
                    notifyListener(0, resultObj);
                    return;
                case 102:
                    // optInt falls back to 0, so a reply with no resCode is treated as success.
                    int resCode = jResult.optInt("resCode");
                    if (resCode == 0) {
                        // The price chosen is nprice if present, else price, else -1; for example
                        // {"nprice":20,"price":30} yields "20", {"price":30} yields "30", and {}
                        // yields "-1".
                        int nprice = jResult.optInt("nprice", -1);
                        int price = jResult.optInt("price", -1);
                        notifyListener(0,
                                String.valueOf(nprice == -1 ? (price == -1 ? -1
                                        : price) : nprice));
                    } else {
                        notifyError(resCode, jResult.optString("resDesc"));
                    }
                    return;
            }
        }
        // Reached for non-JSON results and for types 100–102's missing siblings, i.e. any type
        // without a returning branch above.
        notifyError(0, null);
    }

    /* (non-Javadoc)
    * @see com.netease.pris.social.trans.PSocialBaseTransaction#getBatchItem()
    */
    @Override
    public String getBatchItem() {
        // Only type 102 has a batch form; every other type returns null. With bookId b1 and
        // sectionId s2 the body is { "url": "/book/sectionPrice.atom?bookId=b1&sectionId=s2",
        // "method": "GET" }.
        String body = null;
        switch (getType()) {
            case 102:
                String url = String.format(
                        "/book/sectionPrice.atom?bookId=%s&sectionId=%s",
                        bookId, sectionId);
                body = "{ " + "\"url\": \"" + url + "\", " + "\"method\": \""
                        + "GET" + "\" " + "}";
                break;
        }
        return body;
    }
}
