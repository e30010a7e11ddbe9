/*
 * Re-themes views from a skin resource provider. During inflation, applySkinAttributes reads a
 * view's attributes and keeps the resource ids of skinnable ones in a ViewSkinResource, stored in
 * a weak map keyed by the view. It applies the current skin at once when that skin is not the
 * app's own. refreshViews and refreshViewsWithTag later walk the map. applyViewSkin resolves each
 * id through getDrawable2, getColor or getColorStateList, which ask the IResources provider first
 * and fall back to the app's resources. The current Skin comes from SkinConfig's skin name via
 * reloadSkin, or from setSkin and setResources.
 */
package com.netease.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.SkinConfig;
import com.netease.pris.activity.view.BookNameAndStateView;
import com.netease.pris.activity.view.RepeatedLineView;
import com.netease.pris.activity.view.progressbars.CircularProgressBar;
import com.netease.pris.activity.view.progressbars.WaitingProgressBar;
import com.netease.pris.base.R;
import com.netease.pris.activity.view.HomeCProgressHeaderView;
import com.netease.pris.fragments.widgets.GradientTextView;
import com.netease.pris.mall.widget.PrisLabelsView;

import java.util.Map;
import java.util.WeakHashMap;

public class SkinManager {

	private Context mContext = null;
	/**
	 * Weak keys let tracked views be garbage collected, and their entries then disappear; values
	 * hold only resource ids.
	 */
	private WeakHashMap<View, ViewSkinResource> mViewResources = new WeakHashMap<View, ViewSkinResource>();
	private Resources mAppResources;
	private String mPackageName;
	private PackageManager mPackageManager;

	// skin
	private Skin mSkin;
	/**
	 * While null, every lookup goes to the app's own resources.
	 */
	private IResources mSkinResources;

	/**
	 * The order inside each attribute array fixes the index read back. sTextAttrs positions 0 to 5
	 * become resIds[0] to resIds[5] in applySkinAttributes.
	 */
	private static int[] sViewAttrs = {
			android.R.attr.background
	};
	private static int[] sTextAttrs = {
			android.R.attr.textColor,
			android.R.attr.textColorHint,
			android.R.attr.drawableTop,
			android.R.attr.drawableBottom,
			android.R.attr.drawableLeft,
			android.R.attr.drawableRight
	};
	private static int[] sImageAttrs = {
			android.R.attr.src
	};
	private static int[] sButtonAttrs = {
			android.R.attr.button
	};
	private static int[] sListAttrs = {
			android.R.attr.divider
	};

	private static int[] sExpandableListAttrs = {
			android.R.attr.childDivider
	};

    private static int[] sCircularProgressAttrs = {
            R.attr.cpb_color
    };

	private static int[] sHeaderProgressAttrs = {
			R.attr.chp_color
	};


	private static SkinManager sInstance = null;

	/**
	 * Created lazily from the application context, so the instance does not hold an activity. The
	 * check is not synchronized. If the first call passes a null context it returns null, and the
	 * next call tries again.
	 */
	public static SkinManager getInstance(Context context) {
		if (sInstance != null) {
			return sInstance;
		}

		initInstance(context);
		return sInstance;
	}

	private static void initInstance(Context context) {
		sInstance = null;
        if (context != null) {
            sInstance = new SkinManager(context.getApplicationContext());
        }
	}

	private SkinManager(Context context) {
		mContext = context;
		mAppResources = mContext.getResources();
		mPackageName = mContext.getPackageName();
		mPackageManager = mContext.getPackageManager();
		reloadSkin();
	}

	public void reloadSkin() {

		// An empty name or the app's own package name selects the default skin. The night skin
		// name is built by SkinConfig rather than looked up as a package. Any other name is loaded
		// as an installed package, falling back to the default skin when loadSkin returns null.
		String packageName = SkinConfig.getInstance().getSkinName();

		if (mPackageName != null && !TextUtils.isEmpty(packageName) && !mPackageName.equals(packageName)) {
			// 夜间模式单独处理，不直接加载
			if (packageName.equals("internal.skin.black")) {
				mSkin = SkinConfig.getInstance().buildNightSkin();
			} else {
				mSkin = loadSkin(packageName);
				if (mSkin == null) {
					mSkin = getDefaultSkin();
				}
			}
		} else {
			mSkin = getDefaultSkin();
		}
	}

	public void setSkin(Skin skin) {
		// Replaces only the Skin; the resource provider is left as it is.
		mSkin = skin;
		if (mSkin == null) {
			mSkin = getDefaultSkin();
		}
	}

	/**
	 * 获取当前皮肤是否是原始默认的皮肤
	 */
	public boolean isDefaultSkin() {

		// A missing skin counts as the default one and is filled in. Otherwise the skin is default
		// when its package name equals the app's, which is what getDefaultSkin builds.
		if (mSkin == null) {
			mSkin = getDefaultSkin();
			return true;
		}

		String skinPkgName = mSkin.getPackageName();
		return mPackageName.equals(skinPkgName);
	}

	/**
	 * @desc 皮肤资源替换接口
	 */
	public void setResources(IResources resources) {
		// Clearing the provider also resets the skin to the default; setting one leaves mSkin
		// unchanged.
		mSkinResources = resources;
		if (mSkinResources == null) {
			mSkin = getDefaultSkin();
		}
	}

	/**
	 * @desc 对view控件进行资源设置，记录
	 */
	public boolean applySkinAttributes(View view, AttributeSet attrs) {
		// Returns whether the view was recorded for later refreshes. Both arguments are required;
		// null gives false with nothing recorded.
		if (view == null || attrs == null) {
			return false;
		}

		boolean hasSkinAttrs = false;
		// Fields left unset stay -1, which applyViewSkin skips because it only applies positive
		// ids.
		ViewSkinResource viewSkinResource = new ViewSkinResource();
		int[] resIds = null;

		// 普通界面默认的背景设置
		int background = getResourceId(attrs, sViewAttrs);
		// The background is checked for every view type. Ids not above 0x70000000, including the
		// -1 returned for a missing attribute, are ignored.
		if (background >= 0x70000000) {
			viewSkinResource.setBackground(background);
			hasSkinAttrs = true;
		}

		//---->> pris custom component,但是其父类没有包含背景属性
		if (view instanceof PrisLabelsView) {
			hasSkinAttrs = true;
		}

		if (view instanceof WaitingProgressBar) {
			hasSkinAttrs = true;
		}

		if (view instanceof BookNameAndStateView) {
			hasSkinAttrs = true;
		}

        if(view instanceof RepeatedLineView) {
            hasSkinAttrs = true;
        }

		if (view instanceof TextView) {
			resIds = getResourceIds(attrs, sTextAttrs);
			if (resIds != null) {

				if (resIds[0] > 0x70000000) {
					viewSkinResource.setTextColor(resIds[0]);
					hasSkinAttrs = true;
				}
				
				// The hint color is stored but does not mark the view as skinnable, so a TextView
				// whose only reference is a hint color is not tracked. It still gets the one-time
				// application below when a non-default skin is active.
				if (resIds[1] > 0x70000000) {
					viewSkinResource.setHintTextColor(resIds[1]);
				}

				// top
				if (resIds[2] > 0x70000000) {
					viewSkinResource.setDrawableTop(resIds[2]);
					hasSkinAttrs = true;
				}
				// bottom
				if (resIds[3] > 0x70000000) {
					viewSkinResource.setDrawableBottom(resIds[3]);
					hasSkinAttrs = true;
				}
				// left
				if (resIds[4] > 0x70000000) {
					viewSkinResource.setDrawableLeft(resIds[4]);
					hasSkinAttrs = true;
				}
				// right
				if (resIds[5] > 0x70000000) {
					viewSkinResource.setDrawableRight(resIds[5]);
					hasSkinAttrs = true;
				}
			}
		}

		if (view instanceof AbsListView) {
			// 默认使用ListView的divider属性
			int divider = getResourceId(attrs, sListAttrs);

			if (divider > 0x70000000) {
				viewSkinResource.setDivider(divider);
				hasSkinAttrs = true;
			}

			// para ExpandableListView
			if (view instanceof ExpandableListView) {
				int childDivider = getResourceId(attrs, sExpandableListAttrs);
				if (childDivider > 0x70000000) {
					viewSkinResource.setChildDivider(childDivider);
					hasSkinAttrs = true;
				}
			}
		}

		if (view instanceof ImageView) {
			int imageSrc = getResourceId(attrs, sImageAttrs);
			if (imageSrc > 0x70000000) {
				viewSkinResource.setImageSrc(imageSrc);
				hasSkinAttrs = true;
			}
		}

		if (view instanceof CheckBox) {
			// A CheckBox is also a TextView, so its button drawable is applied inside
			// applyViewSkin's TextView branch.
			int buttonDrawable = getResourceId(attrs, sButtonAttrs);
			if (buttonDrawable > 0x70000000) {
				viewSkinResource.setButtonDrawable(buttonDrawable);
				hasSkinAttrs = true;
			}
		}

        if (view instanceof CircularProgressBar) {
            int color = getResourceId(attrs, sCircularProgressAttrs);
            if (color > 0x70000000) {
                viewSkinResource.setCircularColor(color);
                hasSkinAttrs = true;
            }
        }

		if (view instanceof HomeCProgressHeaderView) {
			int color = getResourceId(attrs, sHeaderProgressAttrs);
			if (color > 0x70000000) {
				viewSkinResource.setHeaderColor(color);
				hasSkinAttrs = true;
			}
		}

		if (hasSkinAttrs) {
			mViewResources.put(view, viewSkinResource);
		}

		// 第一次加载即可设置，不需要全局刷新
		if (!isDefaultSkin()) {
			applyViewSkin(view, viewSkinResource);
		}
		
		return hasSkinAttrs;
	}

	public int getTrackedViewCount() {
		return mViewResources.size();
	}

	/**
	 * Reads only the first attribute in names. Returns -1 for null or empty input or an absent
	 * value. The TypedArray is recycled before returning, as the framework requires.
	 */
	private int getResourceId(AttributeSet attrs, int[] names) {
		int resId = -1;
		if (attrs == null || names == null || names.length == 0) {
			return resId;
		}

		TypedArray a = mContext.obtainStyledAttributes(attrs, names);
		TypedValue value = a.peekValue(0);
		if (value != null) {
			resId = value.resourceId;
		}
		a.recycle();

		return resId;
	}

	/**
	 * Returns one slot per name, prefilled with -1 for attributes that are absent. Returns null
	 * only for null or empty input.
	 */
	private int[] getResourceIds(AttributeSet attrs, int[] names) {
		int[] values = null;
		if (attrs == null || names == null || names.length == 0) {
			return values;
		}

		values = new int[names.length];
		for (int i = 0, N = values.length; i < N; i++) {
			values[i] = -1;
		}

		TypedArray a = mContext.obtainStyledAttributes(attrs, names);
		for (int i = 0, N = values.length; i < N; i++) {
			TypedValue value = a.peekValue(i);
			if (value != null) {
				values[i] = value.resourceId;
			}
		}
		a.recycle();

		return values;
	}

	/**
	 * A view qualifies only when it is in the window with this exact token and carries an Integer
	 * under fragment_type_tag equal to tag. The cast assumes any such tag is an Integer.
	 */
	public void refreshViewsWithTag(IBinder windowToken, int tag) {
		for (Map.Entry<View, ViewSkinResource> entry : mViewResources.entrySet()) {
			View view = entry.getKey();
			ViewSkinResource viewSkinResource = entry.getValue();
			if (viewSkinResource != null && view.getWindowToken() == windowToken) {
				Object fragmentTag = view.getTag(R.id.fragment_type_tag);
				if (fragmentTag != null && tag == ((Integer)fragmentTag).intValue()) {
					applyViewSkin(view, viewSkinResource);
				}
			}
		}
	}

	/**
	 * Tokens are compared by identity, so only views attached to that window are refreshed.
	 */
	public void refreshViews(IBinder windowToken) {
		for (Map.Entry<View, ViewSkinResource> entry : mViewResources.entrySet()) {
			View view = entry.getKey();
			ViewSkinResource viewSkinResource = entry.getValue();
			if (viewSkinResource != null && view.getWindowToken() == windowToken) {
				applyViewSkin(view, viewSkinResource);
			}
		}
	}

	public void refreshAllViews() {
		// A null token matches only tracked views whose getWindowToken() is null, which is the
		// case for views not attached to a window.
		refreshViews(null);
	}

	/**
	 * The background is applied to every view type first. The else-if chain after it takes the
	 * first matching type only, so a view matching an earlier branch never reaches a later one.
	 */
	private void applyViewSkin(View view, ViewSkinResource resource) {
		if (view == null || resource == null) {
			return;
		}

		// background
		int background = resource.getBackground();
		if (background > 0) {
			setViewBackground(view, getDrawable2(background));
		}

		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			int textColor = resource.getTextColor();
			if (textColor > 0) {
				// Text color is applied as a state list so state variants come from the skin. Hint
				// color is applied as a single color.
				textView.setTextColor(getColorStateList(textColor));
			}

			int hintTextColor = resource.getHintTextColor();
			if (hintTextColor > 0) {
				textView.setHintTextColor(getColor(hintTextColor));
			}

			int top = resource.getDrawableTop();
			int bottom = resource.getDrawableBottom();
			int left = resource.getDrawableLeft();
			int right = resource.getDrawableRight();
			if (top > 0 || bottom > 0 || left > 0 || right > 0) {
				// All four compound drawables are replaced together, so a side with no recorded id
				// is set to null, clearing any drawable there.
				textView.setCompoundDrawablesWithIntrinsicBounds(
						(left > 0 ? getDrawable2(left) : null),
						(top > 0 ? getDrawable2(top) : null),
						(right > 0 ? getDrawable2(right) : null),
						(bottom > 0 ? getDrawable2(bottom) : null));
			}

			int buttonDrawable = resource.getButtonDrawable();
			if (buttonDrawable > 0 && view instanceof CheckBox) {
				((CheckBox) view).setButtonDrawable(getDrawable2(buttonDrawable));
			}
			
			if (view instanceof GradientTextView) {
				((GradientTextView)view).refreshSkin();
			}
		} else if (view instanceof WaitingProgressBar) {
            ((WaitingProgressBar) view).refreshSkin();
		} else if (view instanceof ImageView) {
			int imageSrc = resource.getImageSrc();
			if (imageSrc > 0) {
				((ImageView) view).setImageDrawable(getDrawable2(imageSrc));
			}
		} else if (view instanceof ListView) {
			int divider = resource.getDivider();
			if (divider > 0) {
				((ListView) view).setDivider(getDrawable2(divider));
			}

			int childDivider = resource.getChildDivider();
			if (childDivider > 0 && view instanceof ExpandableListView) {
				((ExpandableListView) view).setChildDivider(getDrawable2(childDivider));
			}
		} else if (view instanceof PrisLabelsView) {
			((PrisLabelsView) view).refreshSkin();
		} else if (view instanceof BookNameAndStateView) {
			((BookNameAndStateView) view).applySkinColors();
		} else if(view instanceof RepeatedLineView) {
			((RepeatedLineView) view).refreshColor();
		} else if (view instanceof CircularProgressBar) {
            int color = resource.getCircularColor();
            if (color > 0) {
                ((CircularProgressBar) view).setColor(getColor(color));
            }
        } else if(view instanceof HomeCProgressHeaderView) {
			int color = resource.getHeaderColor();
			if (color > 0) {
				((HomeCProgressHeaderView) view).setArcColor(getColor(color));
			}
		}

	}

	/**
	 * Padding is saved and restored because setting a background drawable can replace the view's
	 * padding with the drawable's own padding.
	 */
	public static void setViewBackground(View v, Drawable d) {
		if (v == null || d == null) {
			return;
		}

		int paddingLeft = v.getPaddingLeft();
		int paddingTop = v.getPaddingTop();
		int paddingRight = v.getPaddingRight();
		int paddingBottom = v.getPaddingBottom();
		v.setBackgroundDrawable(d);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Translates an app resource id to the provider's id. Without a provider, or when it returns a
	 * non-positive id, the original id is kept.
	 */
	public int mapResourceId(int resid) {

		if (mSkinResources != null) {
			int newResId = mSkinResources.getResourceId(resid);
			if (newResId > 0) {
				resid = newResId;
			}
		}
		return resid;
	}

	/**
	 * Asks the provider first. A NotFoundException or a null result falls back to the app's
	 * resources. Without a provider, the app lookup can still throw NotFoundException to the
	 * caller.
	 */
	public Drawable getDrawable2(int id) throws Resources.NotFoundException {
		Drawable drawable = null;
		if (mSkinResources == null) {
			drawable = mAppResources.getDrawable(id);
		} else {
			try {
				drawable = mSkinResources.getDrawable(id);
			} catch (Resources.NotFoundException e) {
				// NotFoundException时防止第三方皮肤的崩溃
				return mAppResources.getDrawable(id);
			}
			if (drawable == null) {
				Log.i("SkinManager", "failed get by null! return default drawable");
			} else {
				Log.i("SkinManager", "return new skin pkg drawable");
			}
			if (drawable == null) {
				drawable = mAppResources.getDrawable(id);
			}
		}
		return drawable;
	}

	public Drawable getDrawable(int id) throws Resources.NotFoundException {
		return getDrawable2(id);
	}

	/**
	 * Falls back to the app's color only when the provider throws; whatever value the provider
	 * returns is used as is.
	 */
	public int getColor(int id) throws Resources.NotFoundException {

		int color = 0;
		if (mSkinResources == null) {
			color = mAppResources.getColor(id);
		} else {
			try {
				color = mSkinResources.getColor(id);
			} catch(Resources.NotFoundException e) {
				color = mAppResources.getColor(id);
			}

		}

		return color;
	}

	/**
	 * Same fallback rule as getColor, applied to color state lists.
	 */
	public ColorStateList getColorStateList(int id) throws Resources.NotFoundException {
		ColorStateList colorStateList = null;
		if (mSkinResources == null) {
			colorStateList = mAppResources.getColorStateList(id);
		} else {
			try {
				colorStateList = mSkinResources.getColorStateList(id);
			} catch (Resources.NotFoundException e) {
				colorStateList = mAppResources.getColorStateList(id);
			}
		}
		return colorStateList;
	}

	/**
	 * 根据包信息构建Skin
	 * 
	 * @param local
	 *            是否当前包
	 */
	public Skin buildSkin(String label, PackageManager pm, PackageInfo pkgInfo, boolean local) {
		// Returns null when the package manager or package info is missing; this is how
		// getDefaultSkin and loadSkin report a package that could not be found.
		Skin skin = null;
		if (pm == null || pkgInfo == null) {
			return skin;
		}

		skin = new Skin();
		// label
		skin.setLabel(label);

		// packageName
		String packageName = pkgInfo.applicationInfo.packageName;
		skin.setPackageName(packageName);

		// name or icon
		if (mPackageName.equals(packageName)) {
			skin.setName(null);
			skin.setIcon(this.mContext.getResources().getDrawable(R.drawable.default_skin_icon));
		} else {
			skin.setName(pm.getApplicationLabel(pkgInfo.applicationInfo).toString());
			skin.setIcon(pm.getApplicationIcon(pkgInfo.applicationInfo));
		}

		// version name
		skin.setVersionName(pkgInfo.versionName);

		// is default
		skin.setLocal(local);

		// is current applied

		skin.setApplied(packageName.equals(SkinConfig.getInstance().getSkinName()));

		return skin;
	}

	public Skin getDefaultSkin() {

		PackageInfo packageInfo = null;
		// 默认加载
		try {
			// If the app's own package cannot be looked up, packageInfo stays null and the method
			// returns null.
			packageInfo = mPackageManager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return buildSkin(null, mPackageManager, packageInfo, true);
	}

	public Skin loadSkin(String packageName) {
		Skin s = null;
		if (!TextUtils.isEmpty(packageName)) {

			PackageInfo packageInfo = null;
			try {
				// A missing package leaves packageInfo null, so the result is null and reloadSkin
				// falls back to the default skin. Like getDefaultSkin, it passes true as local.
				packageInfo = mPackageManager.getPackageInfo(packageName,
						PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			s = buildSkin(null, mPackageManager, packageInfo, true);
		}

		return s;
	}

	/**
	 * Resource ids recorded for one tracked view. -1 marks an attribute with no recorded id.
	 */
	private class ViewSkinResource {

		/** view 背景 **/
		private int mBackground = -1;

		private int mTextColor = -1;
		private int mDivider = -1;
		private int mImageSrc = -1;
		private int mDrawableLeft = -1;
		private int mDrawableTop = -1;
		private int mDrawableBottom = -1;
		private int mButtonDrawable = -1;
		private int mChildDivider = -1;
		private int mHintTextColor = -1;
		private int mDrawableRight = -1;
        private int mCircularColor = -1;
		private int mHeaderColor = -1;

		public int getBackground() {
			return mBackground;
		}

		public int getTextColor() {
			return mTextColor;
		}

		public int getHintTextColor() {
			return mHintTextColor;
		}

		public int getDivider() {
			return mDivider;
		}

		public int getImageSrc() {
			return mImageSrc;
		}

		public int getDrawableRight() {
			return mDrawableRight;
		}
		
		public int getDrawableLeft() {
			return mDrawableLeft;
		}
		
		public int getDrawableTop() {
			return mDrawableTop;
		}
		
		public int getDrawableBottom() {
			return mDrawableBottom;
		}
		
		public int getButtonDrawable() {
			return mButtonDrawable;
		}
		
		public int getChildDivider() {
			return mChildDivider;
		}

        public int getCircularColor() {
            return mCircularColor;
        }

		public int getHeaderColor() {
			return mHeaderColor;
		}

		public void setBackground(int background) {
			mBackground = background;
		}

		public void setTextColor(int textColor) {
			mTextColor = textColor;
		}

		public void setHintTextColor(int textColorHint) {
			mHintTextColor = textColorHint;
		}

		public void setDivider(int divider) {
			mDivider = divider;
		}

		public void setChildDivider(int childDivider) {
			mChildDivider = childDivider;
		}

		public void setImageSrc(int imageSrc) {
			mImageSrc = imageSrc;
		}

		public void setDrawableLeft(int drawableLeft) {
			mDrawableLeft = drawableLeft;
		}

		public void setButtonDrawable(int buttonDrawable) {
			mButtonDrawable = buttonDrawable;
		}

		public void setDrawableTop(int drawableTop) {
			mDrawableTop = drawableTop;
		}

		public void setDrawableBottom(int drawableBottom) {
			mDrawableBottom = drawableBottom;
		}
		public void setDrawableRight(int drawableRight) {
			mDrawableRight = drawableRight;
		}
		public void setCircularColor(int circularColor){mCircularColor = circularColor;}
		public void setHeaderColor(int headColor) {mHeaderColor = headColor;}
	}
}
