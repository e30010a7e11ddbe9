/*
 * Describes one font entry, built from a database row, from an XML description, or as a fixed
 * system or local entry. Its download and use state is kept as bit flags in one int. The low bits
 * record progress (downloaded, used, downloading, updated) and two high bits mark system and local
 * fonts. The set methods OR bits in, and only setInitStatus, setState and removeUpdated clear
 * bits. The description and preview image are stored as one JSON string, which getDescJSON writes
 * and the Cursor constructor reads back.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.pris.util.font.PrisFonts;
import com.netease.xml.XMLTag;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PrisFont {
    
    private static final int STATE_INIT = 0;
    private static final int STATE_DOWNLOADED = 1;
    private static final int STATE_USED = 2;
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_SYSTEM = 0x00010000;
    private static final int STATE_LOCAL = 0x00020000;
    private static final int STATE_UPDATED = 8;
    /**
     * Column order for queries; the C_ indices below are positions in this array, so the two must
     * change together.
     */
    public static String[] Projection ={
       "_id",
       "name",
       "desc",
       "md",
       "len",
       "path",
       "state",
       "url",
       "featured"
    };
    
    private static final int C_ID = 0;
    private static final int C_NAME = 1;
    private static final int C_DESC = 2;
    private static final int C_MD5  = 3;
    private static final int C_LENGTH = 4;
    private static final int C_PATH = 5;
    private static final int C_STATE = 6;
    private static final int C_URL = 7;
    private static final int C_FEATURED = 8;
    

    /*
     * 字体描述格式：
     * <pre><name>…</name><desc>…</desc><preview w='…' h='…'>图片地址</preview>
     * <url>…</url><md5>…</md5><length>…</length><jingbian>…</jingbian></pre>
     */
    
    private static final String J_K_DESC = "desc";
    /**
     * Keys of the description JSON shared by getDescJSON and the Cursor constructor.
     */
    private static final String J_K_IMAGE = "img";

    private int _ID;
    private String mName;
    private String mDesc;
    private ImageInfo mImageInfo;
    private String mURL;
    private String mMD5;
    private long mLength;
    private String mPath;
    private int mState;
    /**
     * Progress kept in memory only; no constructor sets it and it is not a stored column.
     */
    private int mPercent;
    private int mFeatured;
    

    public PrisFont() {
        
    }
    
    public void setPercent(int percent){
        mPercent=percent;
    }
    
    public int getPercent(){
        return mPercent;
    }

    /**
     * The state is STATE_DOWNLOADED plus STATE_SYSTEM and the length is 0, so isDownloaded is true
     * with no file.
     */
    public static PrisFont getSystemDefaultFont(String name,String path) {
        return new PrisFont(name,path,0,STATE_SYSTEM);
    }
    
    /**
     * The length comes from the file PrisFonts resolves for a fixed key, not from the given path,
     * and is cast to int; File.length gives 0 when that file is missing.
     */
    public static PrisFont getFzlthFont(String name,String path){
        String fontPath=PrisFonts.getFontPath("HYQH");
        File f=new File(fontPath);
        return new PrisFont(name,path,(int)f.length(),STATE_LOCAL);
    }

    /**
     * STATE_DOWNLOADED is always added to the given state bits.
     */
    public PrisFont(String name,String path,int length,int state) {
        this.mName = name;
        this.mPath = path;
        this.mLength=length;
        this.mState = STATE_DOWNLOADED|state;
    }

    /**
     * The path is read before the state because isFontExist needs it; a row whose file is gone
     * loses its stored state and starts at STATE_INIT. A description that is not valid JSON is
     * ignored, leaving the description and image null.
     */
    public PrisFont(Cursor cursor) {
        _ID=cursor.getInt(C_ID);
        mName = cursor.getString(C_NAME);
        mURL = cursor.getString(C_URL);
        mMD5=cursor.getString(C_MD5);
        mLength=cursor.getLong(C_LENGTH);
        mPath = cursor.getString(C_PATH);
        if(isFontExist()){
            mState = cursor.getInt(C_STATE);
        }else{
            mState=STATE_INIT;
        }
        mFeatured = cursor.getInt(C_FEATURED);
        String json = cursor.getString(C_DESC);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                mDesc = jsonObject.optString(J_K_DESC);
                JSONObject jsonObject2 = jsonObject.optJSONObject(J_K_IMAGE);
                if (jsonObject2 != null) {
                    mImageInfo = new ImageInfo(jsonObject2);
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Child tags missing from the XML give null strings and 0 for length and featured; a preview
     * without a URL gives no image. The id, path and state keep their defaults, so the font starts
     * at STATE_INIT.
     */
    public PrisFont(XMLTag zi) {
        mName = getChildValue(zi, "name");
        mDesc = getChildValue(zi, "desc");
        
        XMLTag preview = zi.findChild("preview");
        if (null != preview) {
            int w = preview.getAttributeInt("w", 0);
            int h = preview.getAttributeInt("h", 0);
            String url = preview.getValue();
            if (!TextUtils.isEmpty(url)) {
                mImageInfo = new ImageInfo(url, w, h);
            }
        }
        
        XMLTag lengthTag = zi.findChild("length");
        if (null != lengthTag) {
            mLength = lengthTag.getLongValue(0L);
        }
        
        mURL = getChildValue(zi, "url");
        mMD5 = getChildValue(zi, "md5");
        
        XMLTag jingbianTag = zi.findChild("jingbian");
        if (null != jingbianTag) {
            mFeatured = jingbianTag.getIntValue(0);
        }
    }

    private String getChildValue(XMLTag tag, String name) {
        XMLTag childTag = tag.findChild(name);
        return null != childTag?childTag.getValue():null;
    }
    
    public boolean isSystemFont() {
        if ((mState & STATE_SYSTEM) != 0) {
            return true;
        }

        return false;
    }

    public boolean isLocalFont() {
        if ((mState & STATE_LOCAL) != 0) {
            return true;
        }

        return false;
    }
    
    
    /**
     * The path "default" counts as present without a file check; any other non-empty path is
     * resolved through PrisFonts and must exist on disk. An empty path gives false.
     */
    public boolean isFontExist(){
        if(!TextUtils.isEmpty(mPath)){
            String typePath;
            if(mPath.equals("default")){
                return true;
            }
            
            typePath = PrisFonts.getFontPath(mPath);
            File file=new File(typePath);
            if(file!=null&&file.exists()){
                return true;
            }else{
                return false;
            }
           
        }else{
            return false;
        }
    }

    /**
     * System fonts always count as downloaded. Local fonts need only a non-empty path and ignore
     * the downloaded bit. Any other font needs STATE_DOWNLOADED.
     */
    public boolean isDownloaded() {
        boolean isok;
        if (isSystemFont()) {
            return true;
        }

        if (isLocalFont()) {
            if (!TextUtils.isEmpty(mPath)) {
                isok = true;
            } else {
                isok = false;
            }
        } else {
            if ((mState & STATE_DOWNLOADED) != 0) {
                isok = true;
            } else {
                isok = false;
            }
        }
        return isok;
    }

    /**
     * Clears every bit, including the system and local markers.
     */
    public void setInitStatus() {
        mState = STATE_INIT;

    }
    
    /**
     * Replaces all bits at once, unlike the set methods that OR in one bit.
     */
    public void setState(int state){
        mState=state;
    }

    public void setDownloaded() {
        mState |= STATE_DOWNLOADED;
    }

    public void setDownloading() {
        mState |= STATE_DOWNLOADING;
    }

    public boolean isUseed() {
        return ((mState & STATE_USED) != 0);
    }

    public void setUsed() {
        mState |= STATE_USED;
    }

    public boolean isUpdated() {
        return ((mState & STATE_UPDATED) != 0);
    }

    public void setUpdated() {
        mState |= STATE_UPDATED;
    }

    public void removeUpdated() {
        mState &= ~STATE_UPDATED;
    }
    
    public String getName() {
        return mName;
    }
    
    public void setName(String name){
        mName=name;
    }

    public String getDesc() {
        return mDesc;
    }

    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    public int getDownloadingPercent() {
        return mPercent;
    }

    public boolean isDownloading() {
        return (mState & STATE_DOWNLOADING) != 0;
    }

    /**
     * Writes the same keys the Cursor constructor parses, adding the image only when present; an
     * exception returns whatever had already been put.
     */
    public String getDescJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(J_K_DESC, mDesc);
            if (null != mImageInfo) {
                json.put(J_K_IMAGE, mImageInfo.getJSONObject());
            }
        } catch (Exception e) {

        }

        return json.toString();
    }
    public String getURL() {
        return mURL;
    }

    public String getMD5() {
        return mMD5;
    }

    public long getLength() {
        return mLength;
    }
    
    public void setLength(long length){
        mLength=length;
    }

    public String getPath() {
        return mPath;
    }
    
    public void setPath(String path){
        this.mPath=path;
    }

    public int getState() {
        return mState;
    }
    
    public int getFeatured() {
        return mFeatured;
    }
    
    /**
     * Only the value 1 counts as featured.
     */
    public boolean isFeatured() {
        return (mFeatured==1);
    }

}
