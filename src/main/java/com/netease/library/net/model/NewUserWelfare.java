/*
 * Parses a new-user welfare response: a top-level code and msg, then a "data" object with a
 * status, a message, an optional Welfare block and an optional WelcomeGift block. Welfare holds
 * display texts, an image, a list of Subscribe books with a parallel list of Boolean flags, and an
 * optional Prompts block of text variants. status starts at -1 and is overwritten only when "data"
 * is an object, so isSuccess is false for a null or data-less response. The nested classes are
 * inner classes, created by the enclosing constructors as each JSON block is found.
 */
package com.netease.library.net.model;

import com.netease.pris.atom.data.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewUserWelfare {
    // status 状态码，0正常
    int status;
    // message 状态码描述，正常为success
    String message;

    // code
    int code;
    // msg
    String msg;

    Welfare welfare;
    WelcomeGift welcomeGift;

    /**
     * Holds the object passed to the constructor. It stays null when that argument is null.
     */
    private JSONObject rawJson;

    public NewUserWelfare() {
        status = -1;
    }

    public NewUserWelfare(JSONObject jsonObject) {
        status = -1;
        if (jsonObject != null) {
            rawJson = jsonObject;
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            if (jsonObject.optJSONObject("data") != null) {
                // When "data" has no "status" key, optInt yields 0, so isSuccess returns true.
                JSONObject data = jsonObject.optJSONObject("data");
                // 状态码，0正常
                status = data.optInt("status");
                // 状态码描述，正常为success
                message = data.optString("message");
                // 当前登录账号的福利信息
                if (data.optJSONObject("welfare") != null) {
                    // Each nested block is parsed only when its key holds a JSON object, so
                    // getWelfare and getWelcomeGift return null otherwise.
                    welfare = new Welfare(data.optJSONObject("welfare"));
                }
                // 欢迎礼盒
                if (data.optJSONObject("welcomeGift") != null) {
                    welcomeGift = new WelcomeGift(data.optJSONObject("welcomeGift"));
                }
            }
        }
    }

    /**
     * True only for status 0. The -1 set by both constructors keeps it false until a "data" object
     * is parsed.
     */
    public boolean isSuccess() {
        return status == 0;
    }

    /**
     * 取得首页弹框首页图
     */
    public String getWelfareImage() {
        // Returns null when no Welfare block was parsed. Otherwise it returns the "image" value,
        // which is an empty string when that key is missing.
        return welfare == null ? null : welfare.getImage();
    }

    public Welfare getWelfare() {
        return welfare;
    }

    public WelcomeGift getWelcomeGift() {
        return welcomeGift;
    }

    /**
     * 欢迎礼盒
     */
    public class WelcomeGift {
        String image;
        String url;

        /**
         * Missing keys give empty strings through optString, not null.
         */
        public WelcomeGift(JSONObject jsonObject) {
            image = jsonObject.optString("image");
            url = jsonObject.optString("url");
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 福利信息
     */
    public class Welfare {
        // 福利码对应type字段
        int type;
        // 标题
        String title;
        // 标题2
        String description;
        // 弹窗文案
        String content;
        // 按钮文案
        String buttonText;
        // 图片
        String image;

        private ArrayList<Subscribe> subscribes;
        /**
         * Runs parallel to subscribes: loadOtherParams appends one false per book, so flags[i]
         * belongs to subscribes[i]. Code changing one list must keep both the same length.
         */
        private ArrayList<Boolean> flags;

        Prompts prompts;

        public Welfare(JSONObject jsonObject) {
            type = jsonObject.optInt("type");
            title = jsonObject.optString("title");
            description = jsonObject.optString("description");
            content = jsonObject.optString("content");
            buttonText = jsonObject.optString("buttonText");
            image = jsonObject.optString("image");

            // Both lists are created before "other_params" is read, so the getters return empty
            // lists rather than null when there are no books.
            subscribes = new ArrayList<Subscribe>();
            flags =  new ArrayList<Boolean>();
            if(jsonObject.optJSONObject("other_params") != null) {
                loadOtherParams(jsonObject.optJSONObject("other_params"));
            }

            if (jsonObject.optJSONObject("prompts") != null) {
                prompts = new Prompts(jsonObject.optJSONObject("prompts"));
            }
        }

        /**
         * A missing "books" array leaves both lists empty. Entries come from optJSONObject, which
         * gives null for a non-object element, and that value is passed to Subscribe as is.
         */
        private void loadOtherParams(JSONObject other_params) {
            JSONArray subs = other_params.optJSONArray("books");
            if (subs == null) {
                return;
            }
            for (int i = 0; i < subs.length(); i++) {
                JSONObject jb = subs.optJSONObject(i);
                Subscribe subscribe = new Subscribe(jb);
                subscribes.add(subscribe);
                flags.add(false);
            }
        }

        public int getType() {
            return type;
        }

        public String getImage() {
            return image;
        }

        public ArrayList<Subscribe> getSubscribes() {
            return subscribes;
        }

        public ArrayList<Boolean> getFlags() {
            return flags;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
        public Prompts getPrompts() {
            return prompts;
        }
    }

    /**
     * Inner class holding day/night and login-state text variants. Each field is an empty string
     * when its key is absent.
     */
    public class Prompts {
        public Prompts(JSONObject jsonObject){
            storeText = jsonObject.optString("storeText");
            loginTextDay = jsonObject.optString("loginTextDay");
            loginTextNight = jsonObject.optString("loginTextNight");
            personalPageTextDay = jsonObject.optString("personalPageTextDay");
            personalPageTextNight = jsonObject.optString("personalPageTextNight");
            readerTextOnLogin = jsonObject.optString("readerTextOnLogin");
            readerTextOnNotLogin = jsonObject.optString("readerTextOnNotLogin");
        }

        String storeText;
        String loginTextDay;
        String loginTextNight;
        String personalPageTextDay;
        String personalPageTextNight;
        String readerTextOnLogin;
        String readerTextOnNotLogin;


        public String getStoreText() {
            return storeText;
        }

        public String getLoginTextDay() {
            return loginTextDay;
        }

        public String getPersonalPageTextDay() {
            return personalPageTextDay;
        }

        public String getReaderTextOnLogin() {
            return readerTextOnLogin;
        }

        public String getReaderTextOnNotLogin() {
            return readerTextOnNotLogin;
        }

        public String getLoginTextNight() {
            return loginTextNight;
        }

        public String getPersonalPageTextNight() {
            return personalPageTextNight;
        }
    }
}
