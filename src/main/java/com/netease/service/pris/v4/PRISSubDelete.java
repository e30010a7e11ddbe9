/*
 * Sends pending deletions of subscriptions or books to the server and keeps them in an offline
 * store until the server answers. execute drains the category's delete sets from DataCenter,
 * removes those ids from the local tables, merges them with deletions saved earlier, and posts one
 * delete document. onDocumentEnd drops every id named in the reply from the offline store and logs
 * the category's remaining item count.
 */
package com.netease.service.pris.v4;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.PRISATOMError;
import com.netease.pris.atom.PRISATOMOK;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.database.ManagerOfflineInfo;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.pris.PRISBaseTransaction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PRISSubDelete extends PRISBaseTransaction {
    String userId;
    DataCategory category;
    public PRISSubDelete(String userId, DataCategory category){
        super(0);
        this.userId = userId;
        this.category = category;
    }
    
    /**
     * Both DataCenter sets are cleared and all their ids are removed from local storage, but only
     * the first set is added to deletes, so ids from the local-delete set are not posted.
     */
    private void collectDeletes(HashSet<String> deletes, DataCategory category){
        HashSet<String> disds = DataCenter.clearDeleteItems(category);
        HashSet<String> localDelIds = DataCenter.clearLocalDeleteItems(category);
        HashSet<String> delIds = new HashSet<String>();
        delIds.addAll(disds);
        delIds.addAll(localDelIds);
        
        if(delIds.size() > 0){
            // Any category other than Subscribe removes both book rows and book records.
            if(this.category == DataCategory.Subscribe){
                ManagerTmpSubscribe.deleteSubscribes(ContextUtil.getContext(), userId, delIds);
            }else{
                ManagerTmpSubscribe.deleteBooks(ContextUtil.getContext(), userId, delIds);
                ManagerTmpSubscribe.deleteBookRecords(ContextUtil.getContext(), userId, delIds);
            }
        }
        
        deletes.addAll(disds);
    }
    @Override
    public void execute() {
        HashSet<String> deletes = new HashSet<String>();
        Context context = ContextUtil.getContext();
        if(this.category != null){
            collectDeletes(deletes, this.category);
            deletes.addAll(DataCenter.getDeleteItems(this.category));
        }
        // Measured before the offline store is merged in, so the store is rewritten only when this
        // run found new deletions.
        boolean hasDeletes = deletes.size() > 0;
        // Earlier deletions that were never confirmed are added back, so they are posted again on
        // each run until a reply names them.
        deletes.addAll(ManagerOfflineInfo.getDeletedItems(context, userId));
        if(hasDeletes){
            ManagerOfflineInfo.saveDeletedItems(context, userId, deletes);
        }
        
        // An empty set releases the transaction without a request.
        if(deletes.size() > 0){
            PRISDocument doc = new PRISDocument();
            Iterator<String> itor = deletes.iterator();
            String id;
            while(itor.hasNext()){
                id = itor.next();
                ATOMEntry entry = new ATOMEntry();
                entry.setId(id);
                doc.entries.add(entry);
            }
            sendResult(PRISProtocolAPI.createDeleteRequest(doc, null, userId, null));
        }else{
            release();
        }
    }
    @Override
    public void onDocumentEnd(PRISDocument document){
        List<String> ids = new LinkedList<String> ();
        // Ids from entries, oks and errors are all removed, so an id the server answered with an
        // error is not retried.
        for(ATOMEntry entry : document.entries){
            ids.add(entry.getId());
        }
        for(PRISATOMOK ok: document.oks){
            ids.add(ok.getId());
        }
        for(PRISATOMError error: document.errors){
            ids.add(error.getId());
        }
        ManagerOfflineInfo.removeDeletedItems(ContextUtil.getContext(), userId, ids);
        // The statistic carries the category's current item count, with 0 as the last argument for
        // Subscribe and 1 for any other category.
        if (category == DataCategory.Subscribe) {
            DataSubCenter<IGroupable> subCenter = DataCenter.getDataSubCenter(DataCategory.Subscribe);
            int count = subCenter.getAllList().size();
            PrisStatistic.logEvent(4214, String.valueOf(count), 0);
        }
        else {
            DataSubCenter<IGroupable> subCenter = DataCenter.getDataSubCenter(DataCategory.Book);
            int count = subCenter.getAllList().size();
            PrisStatistic.logEvent(4214, String.valueOf(count), 1);
        }
    }
}
