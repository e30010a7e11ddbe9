/*
 * Models a tree of centre entries parsed from server JSON, where each node may hold children of
 * the same shape. The JSON constructor builds the whole subtree in one pass, giving each child its
 * index in the parent's array and the parent's name. Nodes can also be passed in Parcels, so
 * writeToParcel and the Parcel constructor must cover the same fields in the same order, and
 * children are parcelled recursively through CREATOR.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterNode implements Parcelable {

    private String name;
    private String id;
    private String url;
    /**
     * 1:声音类型
     */
    private int style;
    private boolean select;
    private boolean refreshable;
    private int position;
    private List<CenterNode> node;
    /**
     * Neither constructor sets it; it stays false until setParent is called.
     */
    private boolean isParent;
    /**
     * Set only on children built by the JSON constructor; a root node keeps null.
     */
    private String parentName;

    public CenterNode(JSONObject json, int position) {
        name = json.optString("name");
        id = json.optString("id");
        url = json.optString("url");
        style = json.optInt("style");
        select = json.optBoolean("select");
        refreshable = json.optBoolean("refreshable");
        this.position = position;
        // Children come from "node", or from "category" when "node" is absent; with neither, the
        // child list stays null rather than empty, so getNode can return null.
        JSONArray array = json.optJSONArray("node");
        if (array == null) {
            array = json.optJSONArray("category");
        }
        if (array != null) {
            node = new ArrayList<CenterNode>();
            for (int i = 0; i < array.length(); i++) {
                CenterNode node = new CenterNode(array.optJSONObject(i), i);
                node.parentName = name;
                this.node.add(node);
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; isParent and parentName are not in the
     * parcel, so a rebuilt node has false and null there.
     */
    public CenterNode(Parcel in) {
        name = in.readString();
        id = in.readString();
        url = in.readString();
        style = in.readInt();
        select = in.readByte() != 0;
        refreshable = in.readByte() != 0;
        position = in.readInt();
        node = in.readArrayList(CenterNode.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public String getParentName() {
        return parentName;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAudioStyle() {
        return style == 1;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    public int getPosition() {
        return position;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean isParent) {
        this.isParent = isParent;
    }

    public void setSelected(boolean select) {
        this.select = select;
    }

    public List<CenterNode> getNode() {
        return node;
    }

    public void setNode(List<CenterNode> node) {
        this.node = node;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeInt(style);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeByte((byte) (refreshable ? 1 : 0));
        dest.writeInt(position);
        dest.writeList(node);
    }

    public static final Creator<CenterNode> CREATOR = new Creator<CenterNode>() {

        @Override
        public CenterNode createFromParcel(Parcel source) {
            return new CenterNode(source);
        }

        @Override
        public CenterNode[] newArray(int size) {
            return new CenterNode[size];
        }

    };
}
