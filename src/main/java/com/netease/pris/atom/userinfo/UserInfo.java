package com.netease.pris.atom.userinfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.xml.XMLAttribute;
import com.netease.xml.XMLTag;

import java.util.List;

/**
 * <userinfo> of a user: children nickname, gender, avatar, intro, profession, description and any
 * number of label and tag; a child's editable="1" and maxlength attributes say how the profile
 * editor may change it. The tag can be sent back as it is after editing.
 */
public class UserInfo extends XMLTag implements Parcelable {

    private static final int DEFAULT_MAX_LENGTH = 32;

    public UserInfo() {
        super("userinfo");
    }

    private String childText(String name) {
        XMLTag child = findChild(name);
        return child != null ? child.getValue() : null;
    }

    private boolean hasChild(String name) {
        return !TextUtils.isEmpty(childText(name));
    }

    private void setChildText(String name, String value) {
        XMLTag child = findChild(name);
        if (child == null) {
            addChild(name, value);
        } else {
            child.setValue(value);
        }
    }

    private String[] childTexts(String name) {
        List<XMLTag> list = findChildren(name);
        if (list == null) {
            return null;
        }
        String[] texts = new String[list.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = list.get(i).getValue();
        }
        return texts;
    }

    private boolean isEditable(String name) {
        XMLTag child = findChild(name);
        return child == null || child.getAttributeInt("editable", 1) != 0;
    }

    private int maxLength(String name) {
        XMLTag child = findChild(name);
        return child != null ? child.getAttributeInt("maxlength", DEFAULT_MAX_LENGTH) : DEFAULT_MAX_LENGTH;
    }

    public String getNickname() {
        return childText("nickname");
    }

    public String getName() {
        return getNickname();
    }

    public void setNickname(String nickname) {
        setChildText("nickname", nickname);
    }

    public boolean isNicknameEditable() {
        return isEditable("nickname");
    }

    public int getNicknameMaxLength() {
        return maxLength("nickname");
    }

    public String getGender() {
        return childText("gender");
    }

    public boolean hasGender() {
        return hasChild("gender");
    }

    public void setGender(String gender) {
        setChildText("gender", gender);
    }

    public String getAvatarUrl() {
        return childText("avatar");
    }

    public boolean hasAvatar() {
        return hasChild("avatar");
    }

    public String getIntro() {
        return childText("intro");
    }

    public String getIntroduction() {
        return getIntro();
    }

    public boolean hasIntroduction() {
        return hasChild("intro");
    }

    public void setIntro(String intro) {
        setChildText("intro", intro);
    }

    public boolean isIntroEditable() {
        return isEditable("intro");
    }

    public int getIntroMaxLength() {
        return maxLength("intro");
    }

    public String getProfession() {
        return childText("profession");
    }

    public boolean hasProfession() {
        return hasChild("profession");
    }

    public String getDescription() {
        return childText("description");
    }

    public boolean hasDescription() {
        return hasChild("description");
    }

    public String[] getLabels() {
        return childTexts("label");
    }

    public boolean hasLabels() {
        return findChildren("label") != null;
    }

    public int getLabelMaxLength() {
        return maxLength("label");
    }

    public void clearLabels() {
        List<XMLTag> labels = findChildren("label");
        if (labels != null) {
            getChildren().removeAll(labels);
        }
    }

    public void addLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            addChild("label", label);
        }
    }

    public String[] getTags() {
        return childTexts("tag");
    }

    public boolean hasTags() {
        return findChildren("tag") != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Children are written as name, value and attributes, one level deep, as the tag holds them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<XMLTag> children = getChildren();
        int count = children != null ? children.size() : 0;
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            XMLTag child = children.get(i);
            dest.writeString(child.getName());
            dest.writeString(child.getValue());
            List<XMLAttribute> attributes = child.getAttributes();
            int n = attributes != null ? attributes.size() : 0;
            dest.writeInt(n);
            for (int j = 0; j < n; j++) {
                dest.writeString(attributes.get(j).getName());
                dest.writeString(attributes.get(j).getValue());
            }
        }
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            UserInfo info = new UserInfo();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                XMLTag child = info.addChild(in.readString(), in.readString());
                int n = in.readInt();
                for (int j = 0; j < n; j++) {
                    child.addAttribute(in.readString(), in.readString());
                }
            }
            return info;
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
