/*
 * Loads BaoYue column pages and single BaoYue info or detail, and keeps locally stored BaoYue
 * entries in sync with the server. The type set by each factory chooses both the request and the
 * parsing. 405 and 406 fetch column pages, and 407 and 408 fetch a single BaoYue. 409 and 410 post
 * the ids of stored entries, split by whether each has a book id, and reconcile the database with
 * the reply. execute builds one request; onComplete parses the string reply, saves through
 * ManagerBook where needed and notifies the listener with a SocialNotify. A parse failure or
 * unexpected reply ends in notifyError(0, null).
 */
package com.netease.service.pris;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.NotifyTransaction;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.social.SocialNotify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISBaoYueTransaction extends PRISBaseTransaction
{
    /**
     * Sent unchanged for 405, 406 and 408. For 407, a non-empty path takes precedence over the
     * baoyueId options.
     */
    private String path;

    private String baoyueId;

    private boolean requireBookList;

    /**
     * Used only when 407 has no path, and appended as s= only when greater than zero.
     */
    private int pageStart;
    
    private boolean fullFlag = false;
    
    protected PRISBaoYueTransaction(int type)
    {
        super(type);
    }
    
    public static PRISBaoYueTransaction applyConfigJson(String path)
    {
        PRISBaoYueTransaction tr = new PRISBaoYueTransaction(405);
        tr.path = path;
        return tr;
    }
    
    public static PRISBaoYueTransaction createColumnsNext(String path)
    {
        PRISBaoYueTransaction tr = new PRISBaoYueTransaction(406);
        tr.path = path;
        return tr;
    }
    
    public static PRISBaoYueTransaction createInfo(String path)
    {
        PRISBaoYueTransaction tr = new PRISBaoYueTransaction(407);
        tr.path = path;
        return tr;
    }
    
    /**
     * Leaves path null, so execute composes the info query from these options.
     */
    public static PRISBaoYueTransaction createInfoOptions(String baoyueId, boolean requireBookList, boolean f, int pageStart)
    {
        PRISBaoYueTransaction tr = new PRISBaoYueTransaction(407);
        tr.baoyueId = baoyueId;
        tr.requireBookList = requireBookList;
        tr.fullFlag = f;
        tr.pageStart = pageStart;
        return tr;
    }
    
    public static PRISBaoYueTransaction createDetail(String path)
    {
        PRISBaoYueTransaction tr = new PRISBaoYueTransaction(408);
        tr.path = path;
        return tr;
    }
    
    public static PRISBaoYueTransaction createPaidStatus()
    {
        return new PRISBaoYueTransaction(409);
    }
    
    public static PRISBaoYueTransaction createFreeReadStatus()
    {
        return new PRISBaoYueTransaction(410);
    }
    
    @Override
    public void execute()
    {
        THttpRequest request = null;
        switch (this.getType()) {
            case 405:
                // An empty path falls back to the default column page.
                if (TextUtils.isEmpty(path)) {
                    path = "/book/baoyueColumns.atom";
                }
                request = new PrisHttpRequest(path);
                break;
            // Like 408, this type sends the given path with no fallback.
            case 406:
                request = new PrisHttpRequest(path);
                break;
            case 407:
                // Example: baoyueId b1, pageStart 20, requireBookList true and f false give
                // /book/baoyueInfo.atom?baoyueId=b1&s=20&requirebooklist=1.
                if( path == null || path.length() <= 0 ){
                    StringBuffer sb = new StringBuffer("/book/baoyueInfo.atom");
                    sb.append("?baoyueId=").append(baoyueId);
                    if (pageStart > 0) {
                        sb.append("&s=").append(pageStart);
                    }
                    if (requireBookList) {
                        sb.append("&requirebooklist=1");
                    }
                    if (fullFlag) {
                        sb.append("&f=1");
                    }
                    // Stored back into path, so a repeated execute reuses the composed query.
                    path = sb.toString();
                }
                request = new PrisHttpRequest(path);
                break;
            case 408:
                request = new PrisHttpRequest(path);
                break;
            case 409:
            {
                // Collects stored entries without a book id. Case 410 takes the complementary set,
                // so each stored entry belongs to exactly one of the two status requests.
                List<BookBaoYue> pre = ManagerBook.getBaoYueList(ContextUtil.getContext(), PRISService.getInstance().getAccountId());
                ArrayList<String> bookIds = null;
                if( pre != null && pre.size() > 0 ){
                    bookIds = new ArrayList<String>();
                    for( BookBaoYue item : pre ){
                        if( !item.hasBookId() )
                            bookIds.add(item.getEffectiveBookId());   
                    }
                }
                if( bookIds != null && bookIds.size() > 0 ){
                    try
                    {
                        JSONArray jsonArray = new JSONArray();
                        for( String bid : bookIds )
                        {
                            jsonArray.put(bid);
                        }
                        JSONObject jsonObj = new JSONObject();
                        // The body is JSON such as {"baoyueIds":["a","b"]}, posted as raw bytes.
                        jsonObj.put("baoyueIds", jsonArray);
                        String data = jsonObj.toString();
                        request = new PrisHttpRequest("/book/multiBaoyueInfo.atom", THttpMethod.POST);
                        request.setEntity(new ByteArrayEntity(data.getBytes()));
                    }
                    catch (JSONException e)
                    {
                        // A JSON failure leaves request null, which the check after the switch
                        // turns into notifyError and release.
                        e.printStackTrace();
                    }
                }
                else {
                    // With no matching stored entries, execute returns here before any request,
                    // notification or release.
                    return;
                }
                
            }
                break;
            case 410:
            {
                List<BookBaoYue> pre = ManagerBook.getBaoYueList(ContextUtil.getContext(), PRISService.getInstance().getAccountId());
                ArrayList<String> bookIds = null;
                if( pre != null && pre.size() > 0 ){
                    bookIds = new ArrayList<String>();
                    for( BookBaoYue item : pre ){
                        if( item.hasBookId() )
                            bookIds.add(item.getEffectiveBookId());   
                    }
                }
                if( bookIds != null && bookIds.size() > 0 ){
                    try
                    {
                        JSONArray jsonArray = new JSONArray();
                        for( String bid : bookIds )
                        {
                            jsonArray.put(bid);
                        }
                        JSONObject jsonObj = new JSONObject();
                        // Same shape as the paid-status body, but under the key bookIds and posted
                        // to the free-read endpoint.
                        jsonObj.put("bookIds", jsonArray);
                        String data = jsonObj.toString();
                        request = new PrisHttpRequest("/book/getBookFreeReadStatus.atom", THttpMethod.POST);
                        request.setEntity(new ByteArrayEntity(data.getBytes()));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else {
                    return;
                }
                
            }
                break;

            default:
                break;
        }
        // A null request here comes from a JSON failure or an unknown type. The listener gets an
        // error and the transaction is released.
        if( request != null )
            sendResult(request);
        else
        {
            notifyError(0,null);
            release();
        }
    }

    @Override
    public NotifyTransaction createNotify(Object obj, int responseCode, int type)
    {
        return new NotifyTransaction(this, obj, responseCode, type);
    }

    @Override
    protected void onComplete(int responseCode, Object rsp)
    {
        // A null or non-string response skips parsing and ends in the notifyError at the bottom.
        if( rsp != null && (rsp instanceof String) ){
            switch (getType()) {
                case 405:
                case 406:
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject((String)rsp);
                        LinkedList<SubCenterCategory> items = new LinkedList<SubCenterCategory>();
                        // A missing baoyue array still notifies with an empty list and a null
                        // next.
                        JSONArray jsonArray = jsonObj.optJSONArray("baoyue");
                        String next = null;
                        if( jsonArray != null ){
                            for( int i=0;i< jsonArray.length(); ++i)
                            {
                                items.add(new SubCenterCategory(jsonArray.optJSONObject(i)));
                            }
                            next = jsonObj.optString("next");
                        }
                        notifyListener(0, new SocialNotify(items,next));
                        // Each successful branch returns, so the notifyError at the end runs only
                        // after a failure.
                        return;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                    break;
                case 407:
                case 408:
                {
                    try {
                        JSONObject jsonObject = new JSONObject((String) rsp);
                        // The same object is parsed twice: PRISBaoYue goes to the listener, and
                        // BookBaoYue is saved for the current account.
                        JSONObject baoyue = jsonObject.optJSONObject("baoyue");
                        if (baoyue != null) {
                            PRISBaoYue info = new PRISBaoYue(baoyue);
                            BookBaoYue bbaoyue = new BookBaoYue(baoyue);
                            ManagerBook.saveBaoYue(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bbaoyue);
                            notifyListener(0, new SocialNotify(info, jsonObject.optString("next")));
                            return;
                        } else {
                            // A reply without a baoyue object is reported as an error.
                            notifyError(0,null);
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case 409:
                {
                    try{
                        List<BookBaoYue> pre = ManagerBook.getBaoYueList(ContextUtil.getContext(), PRISService.getInstance().getAccountId());
                        // Maps stored entries without a book id by getEffectiveBookId. Each id in
                        // the reply is removed, and whatever remains is deleted. Example: stored A
                        // and B with a reply listing only A means A is saved and B is deleted.
                        HashMap<String,BookBaoYue> baoyueMap = new HashMap<String, BookBaoYue>();
                        for( BookBaoYue baoyue : pre ){
                            if( !baoyue.hasBookId() )
                                baoyueMap.put(baoyue.getEffectiveBookId(), baoyue);
                        }
                        
                        JSONObject jsonObject = new JSONObject((String) rsp);
                        LinkedList<BookBaoYue> items = new LinkedList<BookBaoYue>();
                        JSONArray baoyue = jsonObject.optJSONArray("baoyue");
                        if( baoyue != null ){
                            for( int i=0;i<baoyue.length();++i )
                            {
                                BookBaoYue info = new BookBaoYue(baoyue.optJSONObject(i));
                                items.add(info);
                                baoyueMap.remove(info.getEffectiveBookId());
                            }
                        }
                        // Returned entries are saved whether or not they were stored before. Only
                        // stored entries missing from the reply are deleted.
                        ManagerBook.saveBaoYueList(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), items);
                        if( baoyueMap.size() > 0 ){
                            ArrayList<BookBaoYue> deletes = new ArrayList<BookBaoYue>();
                            deletes.addAll(baoyueMap.values());
                            ManagerBook.deleteBaoYue(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), deletes);
                        }
                        notifyListener(0, new SocialNotify(items,null));
                        return;
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
                    break;
                case 410:
                {
                    try{
                        List<BookBaoYue> pre = ManagerBook.getBaoYueList(ContextUtil.getContext(), PRISService.getInstance().getAccountId());
                        // Same reconciliation as 409, but over stored entries that have a book id
                        // and the reply's freeRead array.
                        HashMap<String,BookBaoYue> baoyueMap = new HashMap<String, BookBaoYue>();
                        for( BookBaoYue baoyue : pre ){
                            if( baoyue.hasBookId() )
                                baoyueMap.put(baoyue.getEffectiveBookId(), baoyue);
                        }
                        
                        JSONObject jsonObject = new JSONObject((String) rsp);
                        LinkedList<BookBaoYue> items = new LinkedList<BookBaoYue>();
                        JSONArray baoyue = jsonObject.optJSONArray("freeRead");
                        if( baoyue != null ){
                            for( int i=0;i<baoyue.length();++i )
                            {
                                BookBaoYue info = new BookBaoYue(baoyue.optJSONObject(i));
                                // Sets the entry's book id from its baoyueId before it is saved
                                // and before its key is removed from the map.
                                info.setBookId(info.baoyueId);
                                items.add(info);
                                baoyueMap.remove(info.getEffectiveBookId());
                            }
                        }
                        ManagerBook.saveBaoYueList(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), items);
                        if( baoyueMap.size() > 0 ){
                            ArrayList<BookBaoYue> deletes = new ArrayList<BookBaoYue>();
                            deletes.addAll(baoyueMap.values());
                            ManagerBook.deleteBaoYue(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), deletes);
                        }
                        notifyListener(0, new SocialNotify(items,null));
                        return;
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
                    break;

                default:
                    break;
            }
            
        }
        
        // Reached on a null or non-string response, a JSON parse failure in any case, or an
        // unknown type.
        notifyError(0, null);
    }

}
