/*
 * Recognises image-storage urls by their host and, for those, builds an imageView query with
 * thumbnail, quality and type parameters. isNosUrl decides per url. builder runs that check once;
 * when it fails, every setter does nothing and build returns the url unchanged. Keywords given to
 * setNosKeyWords are held statically for all callers and replace the built-in host checks.
 */
package com.netease.nosimage;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * NOS url拼接处理工具类
 */

public class NOSImageUrlUtil {
    /**
     * Default substrings matched against the host when no keywords are set.
     */
    private static String nosDomain=".imagecdn.example";
    private static String nosHost="images.storage.example";
    private static List<String> nosKeyWords;

    /**
     * Replaces the default domain and host with the given keywords for isNosUrl.
     */
    public static void setNosKeyWords(List<String> list) {
        nosKeyWords = list;
    }

    public static boolean isNosUrl(String url){
        try {
            URL webUrl=new URL(url);
            // The host is lowercased before matching, so a keyword with upper-case letters never
            // matches.
            String host=webUrl.getHost().toLowerCase();
            // A non-empty keyword list is used alone, without the default domain and host. A null
            // or empty list falls back to the defaults.
            if (nosKeyWords != null && !nosKeyWords.isEmpty()) {
                for (String keyWord : nosKeyWords) {
                    if (host.contains(keyWord)) {
                        return true;
                    }
                }
                return false;
            }
            return host.contains(nosDomain)|| host.contains(nosHost);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return  false;
    }

    public static Builder builder(String url) {
        return new Builder(url);
    }

    public static final class Builder {
        private String originalUrl;
        private StringBuilder url;
        private boolean isNosImage;

        private Builder(String url) {
            this.url=new StringBuilder();
            this.originalUrl = url;
            // An empty url is treated as not matching without being parsed.
            if (!TextUtils.isEmpty(url) && isNosUrl(url)) {
                isNosImage = true;
            } else {
                isNosImage = false;
            }
            if (isNosImage){
                this.url.append(url);
                if (!url.contains("?imageView")) {
                    this.url.append(url.contains("?") ? "&imageView" : "?imageView");
                }
            }
        }

        public Builder thumbnail(int width,int height){
            if(isNosImage){
                // Non-positive sizes are ignored, and thumbnail(200,100) appends
                // "&thumbnail=200x100". Each call appends again, so calling twice repeats the
                // parameter.
                if(width>0&&height>0) url.append("&thumbnail=").append(width).append("x").append(height);
            }
            return this;
        }

        /**
         * mode is x (scale), y (crop) or z (fit), e.g. thumbnail(200,100,'y') appends
         * "&thumbnail=200y100".
         */
        public Builder thumbnail(int width,int height,char mode){
            if(isNosImage){
                if(width>0&&height>0) url.append("&thumbnail=").append(width).append(mode).append(height);
            }
            return this;
        }

        public Builder quality(int quality){
            if(isNosImage){
                // Only positive values are appended; quality(80) gives "&quality=80".
                if(quality>0) url.append("&quality=").append(quality);
            }
            return this;
        }

        public Builder type(String type){
            if(isNosImage){
                if(!TextUtils.isEmpty(type)) url.append("&type=").append(type);
            }
            return this;
        }

        public Builder thumbnailWidth(int width){
            if(isNosImage){
                // The other side is written as 0: thumbnailWidth(300) appends "&thumbnail=300x0".
                if(width>0) url.append("&thumbnail=").append(width).append("x").append(0);
            }
            return this;
        }

        public Builder thumbnailHeight(int height){
            if(isNosImage){
                // thumbnailHeight(150) appends "&thumbnail=0x150"; a non-positive height appends
                // nothing.
                if(height>0) url.append("&thumbnail=").append(0).append("x").append(height);
            }
            return this;
        }


        public String build(){
            // Non-matching urls come back exactly as passed in, including null or empty ones.
            if(!isNosImage){
                return originalUrl;
            }
            String tempUrl=url.toString();
            // If nothing follows the trailing "?imageView" or "&imageView", the original url is
            // returned, so a builder with no thumbnail gives back its input.
            if(tempUrl.endsWith("?imageView") || tempUrl.endsWith("&imageView")){
                tempUrl=originalUrl;
            }
            return tempUrl;
        }
    }
}
