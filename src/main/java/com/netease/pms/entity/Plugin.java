/*
 * Holds one plugin's metadata and update flags, filled either from a server JSON object or from a
 * Parcel. It can be written back to a Parcel so it can pass between Android components. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order. The JSON
 * constructor fills only the server-provided fields; the update flags, soConfig and pluginState
 * are set through setters or a Parcel.
 */
package com.netease.pms.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 插件实体的vo类型
 */
public class Plugin implements Parcelable {

    private String uuid;
    private String pluginId;
    private String versionName;
    private int version;

    private String name;//插件名
    private String desc;//插件描述
    private String type;//插件类型
    private boolean hiddenFromUser;//是否对用户不可见

    /**
     * Read from JSON key minVersion; nothing in this class compares it against anything.
     */
    private int minVersion;
    /**
     * Read from JSON key fileSrc; toString labels it mDownloadUrl.
     */
    private String fileSrc;
    /**
     * Expected byte length of the plugin file; FileDownloadTask deletes a download whose length
     * differs from this value.
     */
    private long size;
    /**
     * Filled from JSON key fileMd5, not md5. A downloaded file's hash must equal this string
     * exactly, and HttpAction also uses it to name the resume temp file.
     */
    private String md5;

    /**
     * Set only from JSON (forceUpdate == 1) or a Parcel; unlike the other flags it has no setter.
     */
    private boolean forceUpdate;
    /**
     * These two flags are never read from JSON, so they stay false until a setter or a Parcel sets
     * them.
     */
    private boolean needForceUpdate;//需要强制更新
    private boolean haveUpdate;//有更新

    private boolean disable;

    private long createTime;

    /**
     * Like pluginState below, absent from the JSON mapping, so a JSON-built instance keeps null
     * here and 0 for the state.
     */
    private String soConfig;
    //插件状态
    private int pluginState;

    /**
     * Empty instance for callers that fill the fields through setters; every field starts at its
     * Java default.
     */
    public Plugin() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and any non-zero byte reads
     * back as true. A new field must go at the same position in both methods, or every later field
     * is read from the wrong bytes.
     */
    protected Plugin(Parcel in) {
        uuid = in.readString();
        pluginId = in.readString();
        versionName = in.readString();
        version = in.readInt();
        name = in.readString();
        desc = in.readString();
        type = in.readString();
        hiddenFromUser = in.readByte() != 0;
        minVersion = in.readInt();
        fileSrc = in.readString();
        size = in.readLong();
        md5 = in.readString();
        forceUpdate = in.readByte() != 0;
        needForceUpdate = in.readByte() != 0;
        haveUpdate = in.readByte() != 0;
        disable = in.readByte() != 0;
        createTime = in.readLong();
        soConfig = in.readString();
        pluginState = in.readInt();
    }

    /**
     * Maps a server JSON object onto the fields without throwing on missing keys: optString gives
     * "" and optInt/optLong give 0. A flag is true only when its value is exactly 1, so a value of
     * 2 gives false.
     */
    public Plugin(JSONObject json) {
        this.uuid = json.optString("uuid");
        this.pluginId = json.optString("pluginId");
        this.versionName = json.optString("versionName");
        this.version = json.optInt("version");

        this.name = json.optString("name");
        this.desc = json.optString("desc");
        this.type = json.optString("type");
        // The JSON key is userHidden, not hiddenFromUser.
        this.hiddenFromUser = json.optInt("userHidden") == 1;

        this.minVersion = json.optInt("minVersion");
        this.fileSrc = json.optString("fileSrc");
        this.size = json.optLong("size");
        this.md5 = json.optString("fileMd5");

        this.forceUpdate = json.optInt("forceUpdate") == 1;

        this.disable = json.optInt("disable") == 1;
        this.createTime = json.optLong("createTime");
    }

    /**
     * Writes each boolean as a single byte, 1 or 0, and must keep the field order that
     * Plugin(Parcel) reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(pluginId);
        dest.writeString(versionName);
        dest.writeInt(version);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(type);
        dest.writeByte((byte) (hiddenFromUser ? 1 : 0));
        dest.writeInt(minVersion);
        dest.writeString(fileSrc);
        dest.writeLong(size);
        dest.writeString(md5);
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
        dest.writeByte((byte) (needForceUpdate ? 1 : 0));
        dest.writeByte((byte) (haveUpdate ? 1 : 0));
        dest.writeByte((byte) (disable ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeString(soConfig);
        dest.writeInt(pluginState);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Lets Android rebuild Plugin objects and arrays from a Parcel; Parcelable requires the field
     * to be named CREATOR.
     */
    public static final Creator<Plugin> CREATOR = new Creator<Plugin>() {
        @Override
        public Plugin createFromParcel(Parcel in) {
            return new Plugin(in);
        }

        @Override
        public Plugin[] newArray(int size) {
            return new Plugin[size];
        }
    };

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setHiddenFromUser(boolean hiddenFromUser) {
		this.hiddenFromUser = hiddenFromUser;
	}

	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	public void setFileSrc(String fileSrc) {
		this.fileSrc = fileSrc;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setNeedForceUpdate(boolean needForceUpdate) {
		this.needForceUpdate = needForceUpdate;
	}

	public void setHaveUpdate(boolean haveUpdate) {
		this.haveUpdate = haveUpdate;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setSoConfig(String soConfig) {
		this.soConfig = soConfig;
	}

	public void setPluginState(int pluginState) {
		this.pluginState = pluginState;
	}

	public String getUuid() {
		return uuid;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getType() {
		return type;
	}

	public boolean isHiddenFromUser() {
		return hiddenFromUser;
	}

	public int getMinVersion() {
		return minVersion;
	}

	public String getFileSrc() {
		return fileSrc;
	}

	public long getSize() {
		return size;
	}

	public String getMd5() {
		return md5;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public boolean isNeedForceUpdate() {
		return needForceUpdate;
	}

	public boolean isHaveUpdate() {
		return haveUpdate;
	}

	public boolean isDisable() {
		return disable;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getSoConfig() {
		return soConfig;
	}

	public int getPluginState() {
		return pluginState;
	}

	/**
	 * Builds a multi-line dump with one label:value pair per field, each ending in a newline.
	 * Labels differ from field names; for example, fileSrc prints as mDownloadUrl and md5 as mMD5.
	 * Null strings print as "null".
	 */
	@Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mPluginUUID:").append(uuid).append("\n")
                .append("mPluginId:").append(pluginId).append("\n")
                .append("mVersionName:").append(versionName).append("\n")
                .append("mVersionCode:").append(version).append("\n")
                .append("mName:").append(name).append("\n")
                .append("mDescription:").append(desc).append("\n")
                .append("type:").append(type).append("\n")
                .append("mIsHiddenFromUser:").append(hiddenFromUser).append("\n")
                .append("mSupportMinVersion:").append(minVersion).append("\n")
                .append("mDownloadUrl:").append(fileSrc).append("\n")
                .append("mSize:").append(size).append("\n")
                .append("mMD5:").append(md5).append("\n")
                .append("mForceUpdate:").append(forceUpdate).append("\n")
                .append("mNeedForceUpdate:").append(needForceUpdate).append("\n")
                .append("mHaveUpdate:").append(haveUpdate).append("\n")
                .append("mDisable:").append(disable).append("\n")
                .append("mCreateTime:").append(createTime).append("\n")
                .append("mSoConfig:").append(soConfig).append("\n")
                .append("mPluginState:").append(pluginState).append("\n");
        return sb.toString();
    }
}
