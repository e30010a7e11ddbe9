/*
 * Holds one linked microblog account: its platform type, credentials, flag bits, status and an
 * optional authentication callback. It can be built fresh for a type, from a ManagerAccount
 * record, from a database cursor or from a Parcel. writeToParcel and the Parcel constructor
 * round-trip every field except authenticate. The type and cursor constructors set flag bit 0,
 * plus bit 5 when accountFlagForType gives 2; getMode and getState read bit ranges of those flags.
 */
package com.netease.service.mblog.base;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.database.ManagerAccount;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.social.data.AppUserInfo;

public class LoginResult implements Parcelable {

	private int type;
	private int platform;
	private int flags;
	private int status;
	private boolean verified;

	private long loginTime;
	private boolean active;
	private String account;
	private String alias;
	private String userName;
	private String token;
	private String tokenSecret;
	private String displayName;

	private String refreshToken;

	private Authenticate authenticate;
	
	/**
	 * Callers pass ordinal() to setStatus, which for these three constants equals value.
	 */
	public enum ACCOUNT_STATUS {
		STATUS_EXPIRED(0), STATUS_BOUND(1), STATUS_UNBOUND(2);
		
	    private final int value;
		ACCOUNT_STATUS(int value) {
			this.value = value;
		}
	}

	/**
	 * As an inner class, each instance is tied to its LoginResult; it carries the login and
	 * callback URLs and receives the authenticated user.
	 */
	public abstract class Authenticate {

		public String loginUrl;

		public String callbackUrl;

		public Authenticate(String loginUrl, String callbackUrl) {
			this.loginUrl = loginUrl;
			this.callbackUrl = callbackUrl;
		}

		public abstract void onAuthenticated(String user, String token,
				String refreshToken);

	}

	/**
	 * Marks the result active and sets flag bit 0; bit 5 is added when accountFlagForType returns
	 * 2.
	 */
	public LoginResult(int type) {
		this.type = type;
		active = true;
		flags |= 1;
		setOAuth(TableClassColumns.WeiboAccountColumn.accountFlagForType(this.type));
	}

	/**
	 * Maps account types to result types: -1 to -7, 1 to -5, 2 to 3, 3 to 2, 5 to 15, 40 to 13 and
	 * 0 to 0. Any other type leaves type 0. Unlike the other constructors, it sets no flags and
	 * leaves active false.
	 */
	public LoginResult(ManagerAccount.Account account) {
		int type = account.getType();

		switch (type) {
		case -1:
			this.type = -7;
			break;
		case 0:
			this.type = 0;
			break;
		case 1:
			this.type = -5;
			break;
		case 2:
			this.type = 3;
			break;
		case 3:
			this.type = 2;
			break;
		case 5:
			this.type = 15;
			break;
		case 40:
			this.type = 13;
			break;
		}

		// The account field takes the value returned by getPassword.
		this.account = account.getPassword();

		AppUserInfo appInfo = account.getUserInfo();

		if (appInfo != null) {
			userName = appInfo.getUserId();
			displayName = appInfo.getProfileInfo().getNickname();
		}
	}

	/**
	 * Reads fixed column indexes, so it depends on the query's column order.
	 */
	public LoginResult(Cursor cursor) {
		type = cursor.getInt(5);
		setUserName(cursor.getString(3));
		setToken(cursor.getString(2));
		setDisplayName(cursor.getString(9));
		setRefreshToken(cursor.getString(8));
		setAccount(cursor.getString(6));
		setAlias(cursor.getString(7));

		// setFlags replaces all flags, so bit 0 and the OAuth bit have to be ORed in after it.
		setFlags(cursor.getInt(11));
		setLoginTime(cursor.getLong(12));

		active = cursor.getInt(13) != 0 ? true
				: false;
		flags |= 1;
		setOAuth(TableClassColumns.WeiboAccountColumn.accountFlagForType(type));

		// For type 2, a missing user name falls back to the alias.
		if (type == 2 && userName == null)
			userName = alias;
	}

	public int getType() {
		return type;
	}

	/**
	 * Reverses the mapping in the ManagerAccount constructor; unmapped types, including 0, give 0.
	 */
	public int toAccountType() {
		int type = 0;
		switch (this.type) {
		case -7:
			type = -1;
			break;
		case -5:
			type = 1;
			break;
		case 2:
			type = 3;
			break;
		case 3:
			type = 2;
			break;
		case 13:
			type = 40;
			break;
		case 15:
			type = 5;
			break;
		}

		return type;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Returns the low four bits of flags; the type and cursor constructors set bit 0 among them.
	 */
	public int getMode() {
		return flags & 0xf;
	}

	public int getFlags() {
		return flags;
	}

	public int getState() {
		return calcState(type, flags);
	}

	/**
	 * The parameter is a flag value from accountFlagForType, not the result type; only 2 sets bit
	 * 5 (0x20).
	 */
	public void setOAuth(int type) {
			if (type == 2)
			flags |= 1 << 5;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;

	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getDisplayName() {
		return displayName;
	}
	
	public int getPlatform() {
	    return platform;
	}
	
	public void setStatus(int status) {
		this.status = status;		
	}

	public int getStatus() {
		return status;	}	
	
	public void setAuthenticate(Authenticate authenticate) {
		this.authenticate = authenticate;
	}

	public Authenticate getAuthenticate() {
		return authenticate;
	}
	
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	public boolean isVerified() {
		return verified;
	}

	/**
	 * Looks only at flags from bit 4 up; a value of 2 there gives 2 and anything else gives 1. For
	 * example, 0x21 >> 4 = 2 gives 2, while 0x31 >> 4 = 3 gives 1. type is not used.
	 */
	public static final int calcState(int type, int flags) {

		int status = flags >> 4;

		switch (status) {
		case 2:
			return 2;
		}

		return 1;
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor's read order field for field; booleans travel
	 * as 1 or 0, and authenticate is not written.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(userName);
		dest.writeString(token);
		dest.writeString(tokenSecret);
		dest.writeInt(platform);
		dest.writeString(displayName);
		dest.writeString(refreshToken);
		dest.writeString(account);
		dest.writeString(alias);
		dest.writeInt(this.flags);
		dest.writeLong(loginTime);
		dest.writeInt(status);
		dest.writeInt((verified ? 1 : 0));
		dest.writeInt(active ? 1 : 0);
	}
	
	/**
	 * Reads in exactly writeToParcel's order, so the restored object has no authenticate.
	 */
	public LoginResult(Parcel in) {
		type = in.readInt();
		userName = in.readString();
		token = in.readString();
		tokenSecret = in.readString();
		platform = in.readInt();
		displayName = in.readString();
		refreshToken = in.readString();
		account = in.readString();
		alias = in.readString();
		flags = in.readInt();
		loginTime = in.readLong();
		status = in.readInt();	
		verified  = (1 == in.readInt());
		active    = (1 == in.readInt());
	}
	
	public static final Parcelable.Creator<LoginResult> CREATOR 
        = new Parcelable.Creator<LoginResult>()
	{
	    @Override
	    public LoginResult createFromParcel(Parcel in) {
	        return new LoginResult(in);
	    }
	    
	    @Override
	    public LoginResult[] newArray(int size) {
	        return new LoginResult[size];
	    }
	};
	

}
