/*
 * Parses a daily sign-in JSON payload into a count, a prompt string, an advert URL and an optional
 * nested Module. The outer constructor reads the plain fields first and builds the Module last. If
 * Module parsing throws a JSONException, the earlier fields stay set, the stack trace is printed
 * and module stays null. Module picks its content by its numeric type: 60 fills a
 * SubCenterCategory from "special", 59 fills a list of Subscribe items from "list", and any other
 * type leaves both empty.
 */
package com.netease.library.net.model;

import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailySignIn {

    private int count;
    private String propmt;
    private String advertUrl;
    private Module module;

    public DailySignIn(JSONObject jsonObject) {
        try {
            count = jsonObject.optInt("count");
            propmt = jsonObject.optString("propmt");
            advertUrl = jsonObject.optString("advertUrl");
            // The Module is built only when "module" holds a JSON object, so getModule returns
            // null when the key is missing or holds another type.
            if (jsonObject.optJSONObject("module") != null) {
                module = new Module(jsonObject.optJSONObject("module"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return count;
    }

    public String getAdvertUrl() {
        return advertUrl;
    }

    public Module getModule() {
        return module;
    }

    /**
     * Inner, non-static class, so it needs an enclosing DailySignIn instance. getSubscribes never
     * returns null because the list is created before the type switch.
     */
    public class Module {
        // 类型
        private int moduleType;
        // 提示
        private String hint;
        // 二级分类
        private SubCenterCategory category;
        // 订阅列表
        private ArrayList<Subscribe> subscribes;

        public Module(JSONObject jsonObject) throws JSONException {
            // The type is read from the "module" key inside the nested object. A missing key gives
            // 0, which matches neither branch below.
            moduleType = jsonObject.optInt("module");
            hint = jsonObject.optString("hint");

            subscribes = new ArrayList<>();
            if (moduleType == 60) {
                if (jsonObject.optJSONObject("special") != null) {
                    // The category is parsed from a new JSONObject rebuilt from the string form of
                    // "special". A JSONException from this constructor reaches DailySignIn's catch
                    // block.
                    JSONObject js = new JSONObject(jsonObject.optJSONObject("special").toString());
                    category = new SubCenterCategory(js);
                }
            } else if (moduleType == 59) {
                JSONArray subs = jsonObject.optJSONArray("list");
                for (int i = 0; i < subs.length(); i++) {
                    // get(i) throws JSONException for a bad index, and that exception is caught by
                    // the outer constructor. The cast throws ClassCastException when an entry is
                    // not an object.
                    JSONObject jb = (JSONObject) subs.get(i);
                    Subscribe subscribe = new Subscribe(jb);
                    subscribes.add(subscribe);
                }
            }
        }

        public ArrayList<Subscribe> getSubscribes() {
            return subscribes;
        }

        public int getModuleType() {
            return moduleType;
        }

        public SubCenterCategory getCategory() {
            return category;
        }

        public String getHint() {
            return hint;
        }
    }
}
