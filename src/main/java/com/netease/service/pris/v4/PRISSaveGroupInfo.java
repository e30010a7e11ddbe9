/*
 * Saves the current grouping of a data category locally and uploads it to the server; for books it
 * also saves the order. execute skips the work when nothing needs saving and clears the in-memory
 * change flag. It then writes groups to ManagerTmpSubscribe and posts a JSON "groups" array of the
 * qualifying items. onEvent and onComplete set and clear a persisted per-user, per-category "group
 * updated" mark that execute also checks, so that state carries across runs.
 */
package com.netease.service.pris.v4;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.task.NotifyTransaction;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.database.ManagerSubUpdateGroup;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.service.pris.PRISBaseTransaction;
import com.netease.service.pris.PRISService;

import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISSaveGroupInfo extends PRISBaseTransaction{
    DataCategory category;
    String userId;
    public PRISSaveGroupInfo(DataCategory category){
        super(0);
        this.category = category;
        // The user id is read once at construction, so execute and the callbacks use the user
        // active at that time.
        this.userId = PRISService.getInstance().getUserId();
    }
    @Override
    public void execute(){
      List<IGroupable> subscribes = DataCenter.getAllList(category);
      int len = subscribes.size();
      DataSubCenter<IGroupable> subCenter = DataCenter.getDataSubCenter(category);
      // Books are saved whenever the list is non-empty; other categories also need either the
      // in-memory change flag or the persisted mark.
      if(category == DataCategory.Book){
          if(len == 0){
              release();
              return;
          }
      }else{
        if(len == 0 || (!subCenter.isGroupChanged() && !ManagerSubUpdateGroup.isGroupUpdated(userId, category))){          
              release();
              return;
        }
      }
  
      // The change flag is cleared before saving, so edits made during this run set it again and
      // are picked up by a later run.
      subCenter.resetGroupChanged();

      if (category == DataCategory.Book && subscribes.size() == 1) {
        IGroupable groupable = subscribes.get(0);
        if (groupable instanceof Book) {
          Book book = (Book)groupable;
          // A sole book whose order is -1 or lower and whose zone type is 0 gets order -10000
          // before it is saved and sent.
          if (book.getOrder() <= -1 && book.getZoneType() == 0) {
            book.setOrder(-10000);
          }
        }
      }
    
      Context context = ContextUtil.getContext();
      if(this.category == DataCategory.Subscribe){
        ManagerTmpSubscribe.saveSubscribeGroups(context, subscribes, userId);
      }else{
          // Every category except Subscribe takes this path and saves both groups and orders.
          ManagerTmpSubscribe.saveBookGroups(context, subscribes, userId);
          ManagerTmpSubscribe.saveBookOrders(context, subscribes, userId);
      }
      JSONArray groups = new JSONArray();
      JSONObject json = new JSONObject();
      try{
          if(this.category == DataCategory.Book){

            json.put("groups", groups);
            for(int i = 0; i< len; i++){
                IGroupable sub = subscribes.get(i);
                // Local books are still sent when their small type is not -1; every item is cast
                // to Book here, so the Book list must hold only Book items.
                if (!sub.isLocal() || ((Book) sub).getBookSmallType() != -1) {
                  JSONObject subJson = new JSONObject();
                  subJson.put("id", sub.getId());
                  subJson.put("order", ((Book) sub).getOrder());
                  subJson.put("subscribeTime", ((Book) sub).getmSubRecordTime());
                  subJson.put("zoneType", ((Book) sub).getZoneType());
                  // Group fields are sent only for a positive group id, so items with a gid of 0
                  // or less are sent without a group.
                  if (sub.getGid() > 0) {
                    subJson.put("groupId", sub.getGid());
                    subJson.put("groupName", sub.getGroup());
                  }
                  groups.put(subJson);
                }
            }
          }else{
              json.put("groups", groups);
              for(int i = 0; i< len; i++){
                  IGroupable sub = subscribes.get(i);
                  if(!sub.isLocal()){
                      JSONObject subJson = new JSONObject();
                      subJson.put("id", sub.getId());
                      if(sub.getGid() > 0){
                          subJson.put("groupId", sub.getGid());
                          subJson.put("groupName", sub.getGroup());
                      }
                      groups.put(subJson);
                  }
              }              
          }
      }catch(JSONException excp){

      }
      // When no item qualified, nothing is posted and the transaction is released.
      if(groups.length() > 0){
          PrisHttpRequest request = new PrisHttpRequest("/saveGroup.atom", THttpMethod.POST);
          request.addUrlParam("range", category.getRange());
          request.addUrlParam("seq", "1");
          request.setEntity(new ByteArrayEntity (json.toString().getBytes()));
          sendResult(request);
      }else{
          release();
      }
    }
    
    @Override
    public NotifyTransaction createNotify(Object listener, int transId, int notifyId) {
        return new NotifyTransaction (this, listener, transId, notifyId);
    }
    @Override
    protected void onEvent(int transId, Object result){
        // Marks the upload as pending; onComplete clears the mark, and while it stays set execute
        // re-sends non-Book groups even without new changes.
        ManagerSubUpdateGroup.setGroupUpdated(userId, category, true);
    }
    @Override
    protected void onComplete(int transId, Object result){
        ManagerSubUpdateGroup.setGroupUpdated(userId, category, false);
    }
}
