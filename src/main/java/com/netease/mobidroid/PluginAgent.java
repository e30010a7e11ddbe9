/*
 * Turns static callbacks from the auto-track plugin for UI interactions and fragment lifecycle
 * changes into tracking calls. Each interaction hook checks the listener type, packs details such
 * as positions, ids or checked state into a string map and passes it to trackViewEvent.
 * trackViewEvent builds a ViewEvent and sends it to EventDispatcher only when batch mode is on.
 * Fragment hooks accept platform or AndroidX fragments, run the matching isFragmentVisible check
 * and report resume or pause to ScreenLifecycleCallbacks when its instance exists. Interaction
 * hooks and setFragmentUserVisibleHint catch every Throwable and log it, so tracking errors never
 * reach the caller.
 */
package com.netease.mobidroid;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.netease.mobidroid.autotrack.EventDispatcher;
import com.netease.mobidroid.autotrack.ViewEvent;
import com.netease.mobidroid.log.ActivityMatcher;
import com.netease.mobidroid.log.DebugLog;
import com.netease.mobidroid.log.FragmentTypes;
import com.cydanex.mobidroid.pageview.ScreenLifecycleCallbacks;

import java.util.HashMap;
import java.util.Map;

/**
 * this class is only designed interacted with auto-tracker plugin.
 */
public class PluginAgent {

    private static final String EXCEPTION_TAG = "DA.Agent.Exception";


    private static final String FRAGMENT_LIFECYCLE_TAG = "DA.FragmentLifeCycle";

    /**
     * Returns silently for a null view. The event is dropped unless DAConfig2 is in batch mode and
     * a dispatcher instance exists. The event records the canonical class name of the view's
     * context, which getCanonicalName returns as null for anonymous or local classes. properties
     * may be null.
     */
    private static void trackViewEvent(View view, int type, Map<String, String> properties) {
        if (view == null) {
            return;
        }

        if (DAConfig2.getInstance().getBatch() && EventDispatcher.instance != null) {
            ViewEvent event = new ViewEvent(view, view.getContext().getClass().getCanonicalName());
            event.setProperties(properties);
            EventDispatcher.instance.dispatch(event, type);
        }
    }

    public static void onClick(View view) {
        try {
            trackViewEvent(view, 11, null);
        } catch (Throwable e) {
            DebugLog.debug(EXCEPTION_TAG, e.getMessage());
        }
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
        try {
            // Both the listener type and an AlertDialog are required. getButton returns null when
            // which is not a button id, for example a list-item index such as 0, and
            // trackViewEvent then tracks nothing.
            if ((listener instanceof DialogInterface.OnClickListener) && (dialog instanceof AlertDialog)) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                Button dialogButton = alertDialog.getButton(which);

                Map<String, String> properties = new HashMap<>();
                properties.put(Constants2.WHICH_KEY, String.valueOf(which));
                trackViewEvent(dialogButton, 11, properties);
            }
        } catch (Throwable e) {
            DebugLog.debug(EXCEPTION_TAG, e.getMessage());
        }
    }

    public static void onItemClick(Object listener, AdapterView parent, View view, int position, long id) {
        try {
            // Also accepts OnItemSelectedListener because onItemSelected delegates here. A Spinner
            // is tracked as the spinner itself with code 11 and no properties. Any other adapter
            // view tracks the row view with code 12; for example, position 3 and id 42 give
            // {"position":"3","id":"42"}.
            if (listener instanceof AdapterView.OnItemClickListener || listener instanceof AdapterView.OnItemSelectedListener) {
                if (parent instanceof Spinner) {
                    trackViewEvent(parent, 11, null);
                } else {
                    Map<String, String> properties = new HashMap<>();
                    properties.put(Constants2.POSITION_KEY, String.valueOf(position));
                    properties.put(Constants2.ITEM_ID_KEY, String.valueOf(id));
                    trackViewEvent(view, 12, properties);
                }
            }
        } catch (Throwable e) {
            DebugLog.debug(EXCEPTION_TAG, e.getMessage());
        }
    }

    public static void onItemSelected(Object listener, AdapterView parent, View view, int position, long id) {
        // Shares onItemClick's logic and its exception handling.
        onItemClick(listener, parent, view, position, id);
    }

    public static void onGroupClick(Object listener, ExpandableListView parent, View view, int groupPosition, long id) {
        try {
            // The instanceof test also rejects a null parent, so a null parent tracks nothing.
            if (listener instanceof ExpandableListView.OnGroupClickListener
                    && parent instanceof ExpandableListView) {
                Map<String, String> properties = new HashMap<>();
                properties.put(Constants2.GROUP_POSITION_KEY, String.valueOf(groupPosition));
                properties.put(Constants2.ID_KEY, String.valueOf(id));
                trackViewEvent(view, 13, properties);
            }
        } catch (Throwable e) {
            DebugLog.debug(EXCEPTION_TAG, e.getMessage());
        }
    }

    public static void onChildClick(Object listener, ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        try {
            if (listener instanceof ExpandableListView.OnChildClickListener
                    && parent instanceof ExpandableListView) {
                Map<String, String> properties = new HashMap<>();
                properties.put(Constants2.GROUP_POSITION_KEY, String.valueOf(groupPosition));
                properties.put(Constants2.CHILD_POSITION_KEY, String.valueOf(childPosition));
                properties.put(Constants2.ID_KEY, String.valueOf(id));
                // Child clicks add childPosition next to the group position and id, and use code
                // 14 rather than the group's 13.
                trackViewEvent(view, 14, properties);
            }
        } catch (Throwable e) {
            DebugLog.debug(EXCEPTION_TAG, e.getMessage());
        }
    }

    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
        try {
            // Fires once when the user lifts their finger; no progress value is attached.
            if (listener instanceof SeekBar.OnSeekBarChangeListener) {
                trackViewEvent(seekBar, 11, null);
            }
        } catch (Throwable e) {
            DebugLog.debug(EXCEPTION_TAG, e.getMessage());
        }
    }

    public static void onRatingChanged(Object listener, RatingBar ratingBar, float rating, boolean fromUser) {
        try {
            // Changes made by code, where fromUser is false, are skipped, so the fromUser property
            // recorded below is always "true".
            if (listener instanceof RatingBar.OnRatingBarChangeListener && fromUser) {
                Map<String, String> properties = new HashMap<>();
                properties.put(Constants2.RATING_VALUE_KEY, String.valueOf(rating));
                properties.put(Constants2.FROM_USER_KEY, String.valueOf(fromUser));
                trackViewEvent(ratingBar, 3, properties);
            }
        } catch (Throwable e) {
            DebugLog.debug(EXCEPTION_TAG, e.getMessage());
        }
    }

    public static void onCheckedChanged(Object listener, RadioGroup group, int checkedId) {
        try {
            if (listener instanceof RadioGroup.OnCheckedChangeListener) {
                Map<String, String> properties = new HashMap<>();
                // The checked id is resolved to a name through the application context; a null
                // group throws here and the catch below swallows it.
                String idName = ActivityMatcher.getIdName(group.getContext().getApplicationContext(), checkedId);
                properties.put(Constants2.CHECKED_ID_KEY, idName);
                trackViewEvent(group, 4, properties);
            }
        } catch (Throwable e) {
            DebugLog.debug(EXCEPTION_TAG, e.getMessage());
        }
    }

    public static void onCheckedChanged(Object listener, CompoundButton buttonView, boolean isChecked) {
        try {
            if (listener instanceof CompoundButton.OnCheckedChangeListener) {
                Map<String, String> properties = new HashMap<>();
                // The state is stored as the strings "YES" or "NO", not as a boolean.
                properties.put(Constants2.SWITCH_STATE_KEY, isChecked ? "YES" : "NO");
                trackViewEvent(buttonView, 4, properties);
            }
        } catch (Throwable e) {
            DebugLog.debug(EXCEPTION_TAG, e.getMessage());
        }
    }

    // 以下方法需要兼容android.app.Fragment 和 androidx.fragment.app.Fragment

    public static void onFragmentResume(Object fragment) {
        // The platform Fragment is tested first, and AndroidX is detected through FragmentTypes. A
        // fragment of any other type is ignored. This hook has no try block, so an exception
        // propagates to the caller.
        if (fragment instanceof Fragment) {
            Fragment nativeFragment = (Fragment) fragment;
            if (isFragmentVisible(nativeFragment)) {
                if (ScreenLifecycleCallbacks.instance != null) {
                    ScreenLifecycleCallbacks.instance.onFragmentResumed(nativeFragment);
                }
                DebugLog.error(FRAGMENT_LIFECYCLE_TAG, "onFragmentResume: " + fragment);
            }
        } else if (FragmentTypes.isAndroidXFragment(fragment)) {
            // > 前面检查了类型，所以cast一定会成功
            androidx.fragment.app.Fragment v4Fragment = (androidx.fragment.app.Fragment) fragment;
            if (isFragmentVisible(v4Fragment)) {
                if (ScreenLifecycleCallbacks.instance != null) {
                    ScreenLifecycleCallbacks.instance.onFragmentResumed(v4Fragment);
                }
                DebugLog.error(FRAGMENT_LIFECYCLE_TAG, "onV4FragmentResume: " + fragment);
            }
        }
    }

    public static void onFragmentPause(Object fragment) {
        // Uses the same visibility test as resume, so a hidden fragment, one with id 0, or one
        // whose parent is not visible reports no pause here.
        if (fragment instanceof Fragment) {
            Fragment nativeFragment = (Fragment) fragment;
            if (isFragmentVisible(nativeFragment)) {
                if (ScreenLifecycleCallbacks.instance != null) {
                    ScreenLifecycleCallbacks.instance.onFragmentPaused(nativeFragment);
                }
                DebugLog.error(FRAGMENT_LIFECYCLE_TAG, "onFragmentPause: " + fragment);
            }
        } else if (FragmentTypes.isAndroidXFragment(fragment)) {
            // > 前面检查了类型，所以cast一定会成功
            androidx.fragment.app.Fragment v4Fragment = (androidx.fragment.app.Fragment) fragment;
            if (isFragmentVisible(v4Fragment)) {
                if (ScreenLifecycleCallbacks.instance != null) {
                    ScreenLifecycleCallbacks.instance.onFragmentPaused(v4Fragment);
                }
                DebugLog.error(FRAGMENT_LIFECYCLE_TAG, "onV4FragmentPause: " + fragment);
            }
        }
    }

    private static final String FRAGMENT_AGENT_TAG = "DA.FragmentAgent";

    /**
     * 检测v4 Fragment是否可见<br/>
     * 1 是否设置了fragment id<br/>
     * 2 是否执行了hide()<br/>
     * 3 是否 userVisibleHint<br/>
     * 4 递归检查parent fragment<br/>
     *
     * @param v4Fragment v4 fragment
     * @return 是否可见
     */
    private static boolean isFragmentVisible(androidx.fragment.app.Fragment v4Fragment) {
        // Checks run in order: non-zero id, not hidden, user-visible hint, then a visible parent.
        // The first failure decides the result. For example, a child with id 7 and a visible hint
        // under a hidden parent returns false.
        boolean visible = true;
        boolean isSetId = v4Fragment.getId() != 0;

        if (!isSetId) {
            DebugLog.debug(FRAGMENT_AGENT_TAG, "skip non-id v4fragment " + v4Fragment);
            visible = false;
        } else if (v4Fragment.isHidden()) {
            DebugLog.debug(FRAGMENT_AGENT_TAG, "skip hidden v4fragment " + v4Fragment);
            visible = false;
        } else if (!v4Fragment.getUserVisibleHint()) {
            DebugLog.debug(FRAGMENT_AGENT_TAG, "skip !userVisibleHint v4fragment " + v4Fragment);
            visible = false;
        } else {

            androidx.fragment.app.Fragment parentFragment = v4Fragment.getParentFragment();
            // The recursion goes up one level per nesting depth and stops at the top fragment,
            // whose getParentFragment returns null.
            if (parentFragment != null && isFragmentVisible(parentFragment) == false) {
                visible = false;
                DebugLog.debug(FRAGMENT_AGENT_TAG, "skip !visible parent v4fragment " + v4Fragment);
            }
        }
        return visible;
    }

    /**
     * 检测native Fragment是否可见<br/>
     * 1 是否设置了fragment id<br/>
     * 2 是否执行了hide()<br/>
     * 3 是否 userVisibleHint<br/>
     * 4 递归检查parent fragment<br/>
     *
     * @param fragment native fragment
     * @return 是否可见
     */
    private static boolean isFragmentVisible(final Fragment fragment) {
        boolean visible = true;
        // Below API 15 the result is always false, so platform fragments never count as visible
        // there. getParentFragment needs API 17, so on API 15 and 16 the parent is treated as
        // visible.
        if (Build.VERSION.SDK_INT >= 15) {
            boolean isSetId = fragment.getId() != 0;
            if (!isSetId) {
                DebugLog.debug(FRAGMENT_AGENT_TAG, "skip non-id fragment " + fragment);
                visible = false;
            } else if (fragment.isHidden()) {
                DebugLog.debug(FRAGMENT_AGENT_TAG, "skip hidden fragment " + fragment);
                visible = false;
            } else if (!fragment.getUserVisibleHint()) {
                DebugLog.debug(FRAGMENT_AGENT_TAG, "skip !userVisibleHint fragment " + fragment);
                visible = false;
            } else {
                boolean parentVisible = true;
                if (Build.VERSION.SDK_INT >= 17) {
                    Fragment parentFragment = fragment.getParentFragment();
                    if (parentFragment != null) {
                        parentVisible = isFragmentVisible(parentFragment);
                    }
                }
                if (!parentVisible) {
                    visible = false;
                    DebugLog.debug(FRAGMENT_AGENT_TAG, "skip !visible parent fragment " + fragment);
                }
            }
        } else {
            visible = false;
        }

        return visible;
    }

    /**
     * Acts only on fragments that are already resumed. Becoming visible needs the full visibility
     * test, while becoming invisible needs only a non-zero id, because by then the hint or hidden
     * state no longer reads as visible. Trace: hidden=true gives isVisibleToUser false; a resumed
     * fragment with id 7 then gets onFragmentPaused.
     */
    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        try {
            // Below API 15 a platform fragment fails this test and also fails the AndroidX test
            // below, so nothing is reported.
            if (fragment instanceof Fragment && Build.VERSION.SDK_INT >= 15) {
                Fragment nativeFragment = (Fragment) fragment;
                if (nativeFragment.isResumed()) {
                    if (isVisibleToUser ? isFragmentVisible(nativeFragment) : nativeFragment.getId() != 0) {
                        DebugLog.debug(FRAGMENT_AGENT_TAG, "@isVisibleToUser = " + isVisibleToUser + " , @isResumed = true @fragment = " + fragment);
                        if (ScreenLifecycleCallbacks.instance != null) {
                            if (isVisibleToUser) {
                                ScreenLifecycleCallbacks.instance.onFragmentResumed(nativeFragment);
                            } else {
                                ScreenLifecycleCallbacks.instance.onFragmentPaused(nativeFragment);
                            }
                        }
                    }
                } else {
                    DebugLog.debug(FRAGMENT_AGENT_TAG, "@isVisibleToUser = " + isVisibleToUser + " , @isResumed = false @fragment = " + fragment);
                }
            } else if (fragment != null && fragment instanceof androidx.fragment.app.Fragment) {
                androidx.fragment.app.Fragment v4Fragment = (androidx.fragment.app.Fragment) fragment;

                if (v4Fragment.isResumed()) {
                    if (isVisibleToUser ? isFragmentVisible(v4Fragment) : v4Fragment.getId() != 0) {
                        DebugLog.debug(FRAGMENT_AGENT_TAG, "@isVisibleToUser = " + isVisibleToUser + " , @isResumed = true @v4fragment = " + fragment);
                        if (ScreenLifecycleCallbacks.instance != null) {
                            if (isVisibleToUser) {
                                ScreenLifecycleCallbacks.instance.onFragmentResumed(v4Fragment);
                            } else {
                                ScreenLifecycleCallbacks.instance.onFragmentPaused(v4Fragment);
                            }
                        }
                    }
                } else {
                    DebugLog.debug(FRAGMENT_AGENT_TAG, "@isVisibleToUser = " + isVisibleToUser + " , @isResumed = false @v4fragment = " + fragment);
                }
            }
        } catch (Throwable ex) {
            DebugLog.debug(FRAGMENT_AGENT_TAG, ex.getLocalizedMessage());
        }
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        // > hidden = !visibleToUser
        setFragmentUserVisibleHint(fragment, !hidden);
    }
}
