/*
 * Fetches the summary of a subscription category and merges it into DataCenter, in online or
 * offline mode. The constructor takes the category's update lock only when the account is the
 * current one. notifyListener and notifyError release it under the same check. When the document
 * finishes, entries marked as deleted are stripped out, and the remaining subscribes replace the
 * category's group. A PRISSubDelete is queued whenever deletions are pending. Each DataCenter step
 * is skipped when the account is no longer current.
 */
package com.netease.service.pris.v4;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerOfflineInfo;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.service.pris.PRISBaseTransaction;
import com.netease.service.pris.PRISService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PRISTransactionSummary extends PRISBaseTransaction
{
    DataCategory category;
    String accountId;

    public PRISTransactionSummary(DataCategory c, String accountId)
    {
        // The transaction type comes from the category, 606 for Book and 605 for all others.
        super(getTransactionType(c));
        category = c;
        this.accountId = accountId;
        // The lock is taken at construction, before execute runs, so other updates of this
        // category wait for this summary.
        if(this.accountId.equals(PRISService.getInstance().getCurrentAccount())){
            DataCenter.requestUpdateLock(c);
        }
    }

    @Override
    public void execute()
    {
        if(PRISConfig.isOnlineMode()){
            THttpRequest request = PRISProtocolAPI.createSummaryRequest(null, null);
            // Book asks for the fixed range "allbook" rather than the category's own range value.
            if (category == DataCategory.Book)
                request.addUrlParam("range", "allbook");
            else
                request.addUrlParam("range", category.getRange());
            sendResult(request);
        }else
            PRISService.getInstance().runOffline(this);
    }

    /**
     * Removes entries whose id appears in the union of DataCenter's deleted items and the
     * account's offline deleted items. The entries are indexed by id, so each deleted id costs one
     * map lookup and at most one list removal. An empty list returns at once, and nothing is
     * queued.
     */
    private void removeDeletedEntries(DataCategory category, List<ATOMEntry> entryList) {
        if (entryList.size() > 0) {
            HashSet<String> delItems=DataCenter.getDeleteItems(category);
            delItems.addAll(ManagerOfflineInfo.getDeletedItems(ContextUtil.getContext(), accountId));
            if (delItems.size() > 0) {
                Map<String, ATOMEntry> map = new HashMap<String, ATOMEntry>();
                for (ATOMEntry entry : entryList) {
                    map.put(entry.getId(), entry);
                }
                for (String itemId : delItems) {
                    ATOMEntry willRemovedEntry=map.get(itemId);
                    if(willRemovedEntry!=null){
                        entryList.remove(willRemovedEntry);
                    }
                }
                // Queued whenever any deletion is pending, even if none of those ids were in this
                // summary.
                getEngine().submit(new PRISSubDelete(accountId, category));
            }
        }
    }

    @Override
    public void onDocumentEnd(PRISDocument doc)
    {
        if(accountId.equals(PRISService.getInstance().getCurrentAccount())){
            // Filtering and reading the subscribes both happen before doc.release, so the document
            // is no longer needed when DataCenter is updated.
            removeDeletedEntries(category, doc.entries);
            List<Subscribe> subList = doc.getSubscribes();
            doc.release();
            DataCenter.updateSubscribesGroup(accountId, category, subList, 0);
        }
    }

    @Override
    public void notifyListener(int arg0, Object arg1)
    {
        // The current-account check repeats the one in the constructor, so the lock is released
        // only for the account that could have taken it.
        if(accountId.equals(PRISService.getInstance().getCurrentAccount())){
            DataCenter.releaseUpdateLock(category);
        }
        super.notifyListener(arg0, arg1);
    }

    @Override
    public void notifyError(int arg0, Object arg1)
    {
        // The error path releases the lock too, so a failed request does not leave the category
        // locked.
        if(accountId.equals(PRISService.getInstance().getCurrentAccount())){
            DataCenter.releaseUpdateLock(category);
        }
        super.notifyError(arg0, arg1);
    }

    private static int getTransactionType(DataCategory category){
        int type= 605;
        switch(category){
            case Book: type=606;break;
            default:
        }
        return type;
    }
}
