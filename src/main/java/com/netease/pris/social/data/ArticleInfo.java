/*
 * Describes an article item (id, title, source, cover, update time, type, comment and praise
 * counts, template address) and builds it from debug sample data, an Article, a JSON object or an
 * Android Parcel. The JSON keys itemID and sourceID use a capital ID, unlike the field names, and
 * toJson writes the same keys the JSON constructor reads. The cover is turned into a path by
 * TemplateImage when read. The Parcel constructor follows writeToParcel's field order.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;
import com.netease.pris.atom.data.Article;
import com.netease.pris.template.TemplateImage;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleInfo extends AppSocialBase implements Parcelable{

    /**
     * 是否打开开发测试开关.
     */
    private static final boolean debugEnabled = DebugConstant.USE_DEBUG_DATA;

    /**
     * 内容唯一Id
     */
    private String itemId;

    /**
     * 主题
     */
    private String title;

    /**
     * 来源.
     */
    private String source;

    /**
     * 来源 id.
     */
    private String sourceId;

    /**
     * 封面
     */
    private String cover;
    
    /**
     * 最后更新时间.
     */
    private long time;

    /**
     * 类型
     */
    private int type;

    /**
     * 点评数
     */
    private int commentCount;

    /**
     * 点赞数
     */
    private int praiseCount;

    /**
     * 模板地址.
     */
    private String template;
    
    public ArticleInfo(){
        if(debugEnabled){
            SecureRandom random = new SecureRandom();
            itemId = DebugData.randomItemId();
            title = DebugData.randomText();
            source = DebugData.randomText();
            sourceId = DebugData.randomSourceId();
            cover = DebugData.randomImage();
            // Subtracts up to 1,000,000 ms (about 16.7 minutes) from now, so sample items look
            // recently updated.
            time = System.currentTimeMillis() - random.nextInt(1000000);
            type = random.nextInt(10);
            commentCount = random.nextInt(10000);
            praiseCount = random.nextInt(10000);
            // Every sample item gets the same fixed template address.
            template = "http://cdn.example/UBqGoDnvvdsf9QutNjw3oQ==/6597131339308560358.zip";
        }
    }

    /**
     * Copies only id, title, template, thumbnail and update time from the Article. Source and
     * sourceId stay null, and type and both counts stay 0.
     */
    public ArticleInfo(Article article){
        itemId = article.getId();
        title = article.getTitle();
        template = article.getTemplate();
        cover = article.getImageThumbnailHref();
        time = article.getUpdateTime();
    }

    /**
     * Keys must match toJson exactly, including the capital ID spellings; a key written as itemId
     * would be ignored, and the field would become an empty string.
     */
    public ArticleInfo(JSONObject obj) {
        itemId = obj.optString("itemID");
        title = obj.optString("title");
        source = obj.optString("source");
        sourceId = obj.optString("sourceID");
        time = obj.optLong("time");
        cover = obj.optString("cover");
        type = obj.optInt("type");
        commentCount = obj.optInt("commentCount");
        praiseCount = obj.optInt("praiseCount");
        template = obj.optString("template");
    }

    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("itemID", itemId);
            obj.put("title", title);
            obj.put("source", source);
            obj.put("sourceID", sourceId);
            obj.put("time", time);
            obj.put("cover", cover);
            obj.put("type", type);
            obj.put("commentCount", commentCount);
            obj.put("praiseCount", praiseCount);
            obj.put("template", template);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The read order matches writeToParcel. The long time sits between strings, so moving this
     * readLong would throw off every field read after it.
     */
    public ArticleInfo(Parcel in) {
        itemId = in.readString();
        title = in.readString();
        source = in.readString();
        sourceId = in.readString();
        time = in.readLong();
        cover = in.readString();
        type = in.readInt();
        commentCount = in.readInt();
        praiseCount = in.readInt();
        template = in.readString();
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns a path derived by TemplateImage from the stored cover, not the raw stored value.
     */
    public String getCoverImage() {
        return TemplateImage.toCoverImagePath(cover);
    }

    public long getTime() {
        return time;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(itemId);
        out.writeString(title);
        out.writeString(source);
        out.writeString(sourceId);
        out.writeLong(time);
        out.writeString(cover);
        out.writeInt(type);
        out.writeInt(commentCount);
        out.writeInt(praiseCount);
        out.writeString(template);
    }

    public static final Parcelable.Creator<ArticleInfo> CREATOR = new Parcelable.Creator<ArticleInfo>() {

		@Override
		public ArticleInfo createFromParcel(Parcel source) {
			return new ArticleInfo(source);
		}

		@Override
		public ArticleInfo[] newArray(int size) {
			return new ArticleInfo[size];
		}
	};
    
}
