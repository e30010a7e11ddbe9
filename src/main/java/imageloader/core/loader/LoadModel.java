/*
 * Holds everything one image load needs: the source path or Uri, the url size and quality kept in
 * a UrlData, the decode size, gif and bitmap flags, placeholder and error drawables, animation,
 * progress listener, transformations, cache strategy and the ImageView or callback that receives
 * the result. Callers fill it through setters, most of them chainable. Then parseUriScheme
 * reconciles path and uri and records the scheme. The is…Image checks, isValidImage and initAsGif
 * all read that scheme, so parseUriScheme must run before them. setOnlyIfEmpty fills unset fields
 * from another model, and clearRef nulls the context, view, callback and transformation
 * references.
 */
package imageloader.core.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import imageloader.core.animation.IAnimator;
import imageloader.core.model.ProgressListener;
import imageloader.core.transformation.TransformationHolder;
import imageloader.core.url.UrlCrop;
import imageloader.core.url.UrlData;
import imageloader.core.url.UrlQuality;
import imageloader.core.url.UrlType;
import imageloader.core.util.LogUtil;
import imageloader.core.util.UriScheme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求数据的封装类,该类的所有getter/setter方法都可以被子类复写,用以自定义行为
 */
public class LoadModel {
    public static final String tag="LoadModel";
    //请求原图
    public static final int SIZE_ORIGINAL =Integer.MIN_VALUE;
    
    //自定义magic code的url
    protected UrlData urlData =new UrlData();
    //上下文,fragment
    protected Context context;
    protected Fragment fragment;
    //文件或网络的路径
    protected String path;
    //转换后的路径
    protected Uri uri;
    /**
     * Only parseUriScheme writes this. Until then it is null and every is…Image check returns
     * false.
     */
    private String scheme;

    //是否自由设置size,以及解码的宽高
    protected boolean autoSize = false;
    protected int decodeWidth;
    protected int decodeHeight;

    //是否播放gif动画
    protected boolean asGif;
    // 是否强制 as bitmap
    protected boolean asBitmap;
    //是否禁止网络请求
    protected boolean networkDisabled;

    //占位图和错误图的资源和Drawable
    protected int placeDrawableId;
    protected Drawable placeDrawable;
    protected int errorDrawableId;
    protected Drawable errorDrawable;
    //动画的资源
    protected int animId;
    protected IAnimator animator;
    //加载进度的监听器,可动态显示加载进度.
    protected ProgressListener listener;

    //变换列表
    protected List<TransformationHolder> transformationHolders = new ArrayList<>();
    //网络图片的缓存策略,默认为仅缓存结果
    protected CacheStrategy cacheStrategy = CacheStrategy.RESULT;
    //imageViewTarget.setScaleType(scaleType)
    protected ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;
    protected String etag;
    //与LoadRequest操作的ImageView
    protected ImageView imageViewTarget;
    //LoadRequest完成后,通过结果回调给用户使用
    protected LoadCompleteCallback<?> completeTarget;

    public String getScheme() {
        return scheme;
    }
    
    public Context getContext() {
        return context;
    }

    public LoadModel setContext(Context context) {
        this.context = context;
        return this;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public LoadModel setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public String getPath() {
        return path;
    }

    public LoadModel setPath(String path) {
        this.path = path;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * When both a uri and a path are set, initUri keeps this uri and overwrites path with its
     * string form.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public UrlData getUrlData() {
        return urlData;
    }

    public LoadModel setUrlData(UrlData urlData) {
        this.urlData = urlData;
        return this;
    }

    public int getUrlWidth() {
        return urlData.getWidth();
    }

    public LoadModel setUrlWidth(int urlWidth) {
        urlData.setWidth(urlWidth);
        return this;
    }

    public int getUrlHeight() {
        return urlData.getHeight();
    }

    public LoadModel setUrlHeight(int urlHeight) {
        urlData.setHeight(urlHeight);
        return this;
    }

    public UrlQuality getQuality() {
        return urlData.getQuality();
    }

    public LoadModel setQuality(UrlQuality quality) {
        urlData.setQuality(quality);
        return this;
    }

    public int getQualityValue() {
        return urlData.getQualityValue();
    }

    public LoadModel setQualityValue(int qualityValue) {
        urlData.setQualityValue(qualityValue);
        return this;
    }

    public UrlType getType() {
        return urlData.getType();
    }

    public LoadModel setType(UrlType type) {
        urlData.setType(type);
        return this;
    }

    public UrlCrop getUrlCrop() {
        return urlData.getCrop();
    }

    public LoadModel setUrlCrop(UrlCrop urlCrop) {
        urlData.setCrop(urlCrop);
        return this;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public LoadModel setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
        return this;
    }

    public int getDecodeWidth() {
        return decodeWidth;
    }

    public LoadModel setDecodeWidth(int decodeWidth) {
        this.decodeWidth = decodeWidth;
        return this;
    }

    public int getDecodeHeight() {
        return decodeHeight;
    }

    public LoadModel setDecodeHeight(int decodeHeight) {
        this.decodeHeight = decodeHeight;
        return this;
    }

    public int getPlaceDrawableId() {
        return placeDrawableId;
    }

    public void setPlaceDrawableId(int placeDrawableId) {
        this.placeDrawableId = placeDrawableId;
    }

    public Drawable getPlaceDrawable() {
        return placeDrawable;
    }

    public void setPlaceDrawable(Drawable placeDrawable) {
        this.placeDrawable = placeDrawable;
    }

    public int getErrorDrawableId() {
        return errorDrawableId;
    }

    public void setErrorDrawableId(int errorDrawableId) {
        this.errorDrawableId = errorDrawableId;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    public int getAnimId() {
        return animId;
    }

    public void setAnimId(int animId) {
        this.animId = animId;
    }

    public IAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(IAnimator animator) {
        this.animator = animator;
    }

    public ProgressListener getListener() {
        return listener;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public List<TransformationHolder> getTransformationHolders() {
        return transformationHolders;
    }

    public void setTransformationHolders(List<TransformationHolder> transformationHolders) {
        this.transformationHolders = transformationHolders;
    }

    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    public void setCacheStrategy(CacheStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public LoadModel setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public ImageView getImageViewTarget() {
        return imageViewTarget;
    }

    public LoadModel setImageViewTarget(ImageView imageViewTarget) {
        this.imageViewTarget = imageViewTarget;
        return this;
    }

    public LoadCompleteCallback getCompleteTarget() {
        return completeTarget;
    }

    public LoadModel setCompleteTarget(LoadCompleteCallback completeTarget) {
        this.completeTarget = completeTarget;
        return this;
    }

    public boolean isAsGif() {
        return asGif;
    }

    public LoadModel setAsGif(boolean asGif) {
        this.asGif = asGif;
        return this;
    }

    public boolean isAsBitmap() {
        return asBitmap;
    }

    public void setAsBitmap(boolean asBitmap) {
        this.asBitmap = asBitmap;
    }

    public boolean isNetworkDisabled() {
        return networkDisabled;
    }

    public void setNetworkDisabled(boolean networkDisabled) {
        this.networkDisabled = networkDisabled;
    }

    /**
     * 部分属性只在对应属性未设置(值为空)时从sourceModel赋值
     */
    public LoadModel setOnlyIfEmpty(LoadModel sourceModel){
        // Only these six fields are merged; urlData, sizes, flags, drawables and completeTarget
        // keep this model's values. References are assigned, not copied, so both models then share
        // the same listener and the same transformation list.
        if (context==null){
            context=sourceModel.context;
        }
        if (fragment==null){
            fragment=sourceModel.fragment;
        }
        // An empty path counts as unset, not only a null one.
        if (TextUtils.isEmpty(path)){
            path=sourceModel.path;
        }
        if (listener==null){
            listener=sourceModel.listener;
        }
        // Only a null list is replaced. A model after clearRef picks up the source's list, but a
        // fresh model with its empty list keeps it.
        if (transformationHolders==null){
            transformationHolders=sourceModel.transformationHolders;
        }
        if (imageViewTarget==null){
            imageViewTarget=sourceModel.imageViewTarget;
        }
        return this;
    }

    private void initUri(){
        if (this.uri ==null&&!TextUtils.isEmpty(path)){
            this.uri = Uri.parse(path);
        }else if (this.uri !=null&&TextUtils.isEmpty(path)){
            this.path = this.uri.toString();
        }else if (this.uri !=null&&!TextUtils.isEmpty(path)){
            //若都不空,那以uri为准
            this.path = this.uri.toString();
        }else {
            // Path is set first so that Uri.parse receives an empty string instead of null, which
            // it would reject with NullPointerException.
            this.path = "";
            this.uri = Uri.parse(path);
        }
    }

    public void initUrlType(){
    }

    //网络图片按url类型,本地文件和资源按路径后缀判断是否为gif
    public void initAsGif(){
        // This only ever switches asGif on, so a true set through setAsGif is kept. It reads
        // scheme, so before parseUriScheme neither branch can match. Network urls rely on the
        // UrlData type, while file and resource images rely on the path suffix.
        if (isNetworkImage()&&getUrlData().getType()==UrlType.GIF){
            asGif=true;
        }else if ((isFileImage()||isResourceImage())&&!TextUtils.isEmpty(path)&&
                path.endsWith(UrlType.GIF.toString())){
            asGif =true;
        }
    }

    /**
     * An empty or schemeless path such as "a.png" gives a null scheme here. When
     * UriScheme.isKnownScheme rejects the scheme, the error is only logged and nothing is reset.
     * isValidImage repeats the same check for callers that need to decide.
     */
    public void parseUriScheme(){
        initUri();
        this.scheme = uri.getScheme();
        if (!UriScheme.isKnownScheme(this.scheme)){
            LogUtil.error("parseUriScheme error: "+uri);
        }
    }

    /**
     * Both Http and Https count as network. equals is called on the constant, so a null scheme
     * yields false instead of throwing.
     */
    public boolean isNetworkImage(){
        return UriScheme.Http.toString().equals(this.scheme)||
                UriScheme.Https.toString().equals(this.scheme);
    }

    public boolean isFileImage(){
        return UriScheme.File.toString().equals(this.scheme);
    }

    public boolean isResourceImage(){
        return UriScheme.Resource.toString().equals(this.scheme);
    }

    public boolean isContentImage(){
        return UriScheme.Content.toString().equals(this.scheme);
    }

    // 是否为支持加载的图片
    public boolean isValidImage(){
        return UriScheme.isKnownScheme(this.scheme);
    }

    /**
     * Leaves path, uri, scheme, urlData, sizes and flags intact, so toString and the is…Image
     * checks still work afterwards. The nulled transformation list can be refilled by
     * setOnlyIfEmpty.
     */
    public void clearRef() {
        this.context =null;
        this.fragment =null;
        this.listener =null;
        this.completeTarget =null;
        this.imageViewTarget =null;
        this.animator =null;
        this.transformationHolders =null;
    }

    @Override
    public String toString() {
        // Serialises only the request's identity and decode options as JSON, leaving out
        // drawables, targets and listeners. If a JSONException occurs, it is printed and the
        // entries put before it are still returned.
        JSONObject obj=new JSONObject();
        try {
            // uri is normally set by parseUriScheme; before that it is written as "null".
            obj.put("uri",String.valueOf(uri));
            obj.put("autoSize",autoSize);
            obj.put("decodeWidth",decodeWidth);
            obj.put("decodeHeight",decodeHeight);
            obj.put("asGif",asGif);
            obj.put("networkDisabled",networkDisabled);
            obj.put("urlData",urlData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
