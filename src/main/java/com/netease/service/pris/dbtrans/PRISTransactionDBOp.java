/*
 * Runs one database operation chosen by the transaction type, with payload as the input. Type 1800
 * marks an article read in several tables, and 1801 marks a message read and lowers the new-push
 * counter. Type 1803 deletes conversion images, and 1804 notifies the listener of the popup
 * message whose time window contains now. Only types 1801 and 1804 have factories here; the other
 * types need the constructor.
 */
package com.netease.service.pris.dbtrans;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.task.Transaction;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.database.ManagerArticleRead;
import com.netease.pris.database.ManagerConverImage;
import com.netease.pris.database.ManagerHeadline;
import com.netease.pris.database.ManagerOffline;
import com.netease.pris.database.ManagerTmpArticle;
import com.netease.pris.msgcenter.MsgManager;
import com.netease.service.pris.PRISService;

import java.util.List;

public class PRISTransactionDBOp extends Transaction
{

    /**
     * The meaning of payload depends on the type: a String or Article for 1800, a String id for
     * 1801, a List for 1803, and none for 1804.
     */
    protected PRISTransactionDBOp(int id, Object obj)
    {
        super(id);
        payload = obj;
    }

    public static Transaction nextId()
    {
        return new PRISTransactionDBOp(1804, null);
    }
    
    public static Transaction createDeleteMessage(String id)
    {
        return new PRISTransactionDBOp(1801, id);
    }

    @Override
    public void execute()
    {
        final PRISService service = PRISService.getInstance();
        int msgType = getType();
        switch (msgType)
        {
        case 1800:
            // A String id updates the read status, headline and temporary article tables; an
            // Article also updates the offline table, and any other payload is ignored.
            if (payload != null)
            {
                if (payload instanceof String)
                {
                    String id = (String)payload;
                    ManagerArticleRead.insertReadStatus(ContextUtil.getContext(), 
                            service.getAccountId(), id);
                    ManagerHeadline.markHeadlineRead(ContextUtil.getContext(), id);
                    ManagerTmpArticle.markArticleRead(ContextUtil.getContext(), id);
                }
                else if (payload instanceof Article)
                {
                    String id = ((Article)payload).getId();
                    ManagerArticleRead.insertReadStatus(ContextUtil.getContext(), 
                            service.getAccountId(), id);
                    ManagerHeadline.markHeadlineRead(ContextUtil.getContext(), id);
                    ManagerTmpArticle.markArticleRead(ContextUtil.getContext(), id);
                    ManagerOffline.markOfflineRead(ContextUtil.getContext(), id);
                }
            }

            break;
        case 1801:
            // The cast needs payload to be a String or null; the counter drops by one per call but
            // never below zero.
            String id = (String)payload;
            MsgManager.markRead(ContextUtil.getContext(), id);
            decrementPushCounter();
            
            break;

        case 1803:
            ManagerConverImage.deleteConvertImages((List)payload);
            break;
            
        case 1804:
            List<UIPushMessage> messages = MsgManager.getPopupMessages(ContextUtil.getContext());
            if(messages == null)
            {
                break;
            }
            long currentTime = System.currentTimeMillis();
            for(UIPushMessage msg : messages)
            {
                // The window is inclusive at both ends. The first message inside it is sent, and
                // the loop stops there, so messages after it are not checked.
                if(currentTime >= msg.getStartTime() && currentTime <= msg.getEndTime())
                {
                    notifyListener(0, msg);
                    break;
                }
                else if(msg.getEndTime() < currentTime)
                {
                    MsgManager.updatePopup(msg, false);
                }
            }
            break;
        }
    }

    private void decrementPushCounter()
    {
        int num = PrefConfig.getNewPushCount();
        if(num > 0)
        {
            num--;
            PrefConfig.setNewPushCount(num);
        }
    }

    
    /**
     * Set only by the constructor and read by execute.
     */
    Object payload;
}
