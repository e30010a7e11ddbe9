package com.netease.yq.common.adsdk.model;

import java.util.HashMap;

/**
 * Where an ad view goes: the ad category and location it is requested for, its style, its
 * orientation and extra values for the request.
 */
public class AdSceneBuilder {
    private final String category;
    private final String location;
    private final AdStyle style;
    private final int orientation;
    private final HashMap<String, String> extra;

    private AdSceneBuilder(Builder builder) {
        category = builder.category;
        location = builder.location;
        style = builder.style;
        orientation = builder.orientation;
        extra = builder.extra;
    }

    public String getCategory() {
        return category;
    }

    public String getLocation() {
        return location;
    }

    public AdStyle getStyle() {
        return style;
    }

    public int getOrientation() {
        return orientation;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }

    public static class Builder {
        private final String category;
        private final String location;
        private final AdStyle style;
        private final int orientation;
        private HashMap<String, String> extra;

        public Builder(String category, String location, AdStyle style, int orientation) {
            this.category = category;
            this.location = location;
            this.style = style;
            this.orientation = orientation;
        }

        public Builder setExtra(HashMap<String, String> extra) {
            this.extra = extra;
            return this;
        }

        public AdSceneBuilder build() {
            return new AdSceneBuilder(this);
        }
    }
}
