/*
 * Runs only when the local catalog entry for the chapter has authorWordNeedUpdate equal to 1;
 * otherwise it reports an error and releases at once. For a code 0 response, data.content is
 * written to articleUuid plus "_aw" in the book's hidden user directory. The catalog flag is then
 * reset to 0 with its update time kept, and listeners get a SocialNotify of sourceUuid with
 * articleUuid as extra1.
 */
package com.netease.service.pris.v4;

import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 单独请求章节的“作者有话说”内容，并写入书籍缓存目录。
 */
public class  PRISGetChapterAuthorWordTransaction extends PSocialBaseTransaction{

    private String sourceUuid;
    
    private String articleUuid;
    
    /**
     * Loaded in execute and reused in onComplete to update the catalog, so execute must run first.
     */
    private BookCatalog catalog;
    
    /**
     * Filled from create's userName argument and used as the user key in catalog queries.
     */
    private String userId;
    
    protected PRISGetChapterAuthorWordTransaction() {
        super(4020);
        
    }
    
    public static PRISGetChapterAuthorWordTransaction create(String sourceUuid,String articleUuid,String userName){
        PRISGetChapterAuthorWordTransaction trans = new PRISGetChapterAuthorWordTransaction();
        trans.sourceUuid = sourceUuid;
        trans.articleUuid = articleUuid;
        trans.userId = userName;
        return trans;
    }
    
    @Override
    public void execute() {
        catalog = ManagerBook.getCatalogByChapter(ContextUtil.getContext(),
            userId, sourceUuid, articleUuid);
        if (catalog == null || catalog.authorWordNeedUpdate != 1) {
            notifyError(0, null);
            release();
            return;
        }
        
        StringBuilder url = new StringBuilder();
        url.append("/author/word.json").append("?sourceUuid=")
            .append(sourceUuid).append("&articleUuid=").append(articleUuid);
        PrisHttpRequest request = new PrisHttpRequest(url.toString());
        sendResult(request);

    }

    @Override
    protected void onComplete(int id, Object errorObject) {
        // A null or non-JSON response is reported as an error event.
        if(errorObject!=null&&(errorObject instanceof JSONObject)){
            JSONObject jsonObj = (JSONObject) errorObject;
            // optInt gives 0 when "code" is missing, so such a response is treated as success.
            int code = jsonObj.optInt("code");
            if (code == 0) {
                JSONObject data = jsonObj.optJSONObject("data");
                String authorword = data.optString("content");
                // Empty content or a failed write gives false and an error event, and the catalog
                // still has authorWordNeedUpdate set.
                boolean result = writeAuthorWordFile(authorword);
                if(result){
                    // The existing authorWordUpdateTime is passed back unchanged while the update
                    // flag becomes 0.
                    ManagerBook.updateCatalogAuthorWord(ContextUtil.getContext(), userId, sourceUuid, catalog, catalog.authorWordUpdateTime, 0);
                    SocialNotify notify = new SocialNotify(sourceUuid,null);
                    notify.setExtra1(articleUuid);
                    notifyListener(id, notify);
                }else{
                    onEvent(0, null);
                }
            }else{
                onEvent(0, null);
            }
        }else{
            onEvent(0, null);
        }
    }
    private boolean writeAuthorWordFile(String content){
        // Empty or null content returns false without touching the file.
        if(!TextUtils.isEmpty(content)){
            FileWriter writer =null;
            try{
                String path = CacheManagerEx.getHiddenUserDir(sourceUuid)+articleUuid+"_aw";
                File file = new File(path);
                // An old file is deleted before writing; if there is none, missing parent
                // directories are created.
                if (file.exists()) {
                    if (!file.delete()) {
                        NTLog.error("PRISGetChapterAuthorWordTransaction",
                            "delete file fail in writeFile");
                    }
                } else if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                writer = new FileWriter(file);
                writer.write(content);
                writer.flush();
                // The writer is still closed by the finally block after this return.
                return true;
            }catch(IOException e){
                e.printStackTrace();
            }finally{
                if(writer!=null){
                    try{
                        writer.close();
                    }catch(IOException e){
                       e.printStackTrace();
                    }
                }
            }
        }
        return false;
        
    }
}
