/*
 * Reaches private members of Glide's request-manager classes by reflection. With it a caller can
 * find Glide's lifecycle fragment for an Activity or an androidx Fragment, read that fragment's
 * lifecycle and the lifecycle's listener set, and copy request and target trackers between
 * RequestManagers. The static block looks up each Field and Method once, by name, and makes it
 * accessible. Each public method checks its own handle for null and returns false or null instead
 * of throwing when a handle is missing or a call fails.
 */
package imageloader.integration.glide.fraud;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerFragment;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.SupportRequestManagerFragment;

import imageloader.core.util.Environment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 *     desc   : 用反射获取RequestManager相关成员变量
 * </pre>
 */
public class RequestManagerHelper {
    /**
     * Tag the two find methods search for in a FragmentManager; if it differs from the tag Glide
     * uses, findFragmentByTag misses and only the pending map is consulted.
     */
    private static final String FRAGMENT_TAG = "com.bumptech.glide.manager";

    /**
     * Private member names in Glide's classes; they must match the Glide build on the classpath,
     * since getDeclaredField and getDeclaredMethod throw on a mismatch.
     */
    private static final String FIELD_PENDING_REQUEST_MANAGER_FRAGMENTS = "pendingRequestManagerFragments";
    private static final String FIELD_PENDING_SUPPORT_REQUEST_MANAGER_FRAGMENTS = "pendingSupportRequestManagerFragments";
    private static final String FIELD_REQUEST_TRACKER = "requestTracker";
    private static final String FIELD_TARGET_TRACKER = "targetTracker";
    private static final String FIELD_IMAGE_VIEW_TARGET_FACTORY = "imageViewTargetFactory";
    private static final String METHOD_GLIDE_LIFECYCLE = "getGlideLifecycle";
    private static final String FIELD_LIFECYCLE_LISTENERS = "lifecycleListeners";

    private static Field imageViewTargetFactoryField;
    /**
     * Handles from here down are filled once by the static block and read without synchronization
     * afterwards.
     */
    private static Field pendingSupportRequestManagerFragmentsField;
    private static Field pendingRequestManagerFragmentsField;
    private static Field requestTrackerField;
    private static Field targetTrackerField;
    private static Method getGlideLifecycleMethod;
    private static Method getGlideLifecycleMethodSupport;
    private static Field lifecycleListenersField;

    /**
     * Stays true only if all seven lookups and their setAccessible calls succeed.
     */
    static boolean canReflect;

    static {
        canReflect = true;

        // Each lookup has its own try, so one missing member does not stop the rest. A throwing
        // getDeclaredField leaves that handle null, while a throwing setAccessible leaves it set
        // but clears canReflect.
        try {
            pendingSupportRequestManagerFragmentsField = RequestManagerRetriever.class
                    .getDeclaredField(FIELD_PENDING_SUPPORT_REQUEST_MANAGER_FRAGMENTS);
            pendingSupportRequestManagerFragmentsField.setAccessible(true);
        } catch (Exception e) {
            canReflect = false;
        }

        if (pendingRequestManagerFragmentsField == null) {
            try {
                pendingRequestManagerFragmentsField = RequestManagerRetriever.class
                        .getDeclaredField(FIELD_PENDING_REQUEST_MANAGER_FRAGMENTS);
                pendingRequestManagerFragmentsField.setAccessible(true);
            } catch (Exception e) {
                canReflect = false;
            }
        }

        if (requestTrackerField == null) {
            try {
                requestTrackerField = RequestManager.class.getDeclaredField(FIELD_REQUEST_TRACKER);
                requestTrackerField.setAccessible(true);
            } catch (Exception e) {
                canReflect = false;
            }
        }

        if (targetTrackerField == null) {
            try {
                targetTrackerField = RequestManager.class.getDeclaredField(FIELD_TARGET_TRACKER);
                targetTrackerField.setAccessible(true);
            } catch (Exception e) {
                canReflect = false;
            }
        }

        if (getGlideLifecycleMethod == null) {
            try {
                getGlideLifecycleMethod = RequestManagerFragment.class.getDeclaredMethod(METHOD_GLIDE_LIFECYCLE);
                getGlideLifecycleMethod.setAccessible(true);
            } catch (Exception e) {
                canReflect = false;
            }
        }

        if (getGlideLifecycleMethodSupport == null) {
            try {
                getGlideLifecycleMethodSupport = SupportRequestManagerFragment.class
                        .getDeclaredMethod(METHOD_GLIDE_LIFECYCLE);
                getGlideLifecycleMethodSupport.setAccessible(true);
            } catch (Exception e) {
                canReflect = false;
            }
        }

        if (lifecycleListenersField == null) {
            try {
                lifecycleListenersField = Class.forName("com.bumptech.glide.manager.ActivityFragmentLifecycle")
                        .getDeclaredField(FIELD_LIFECYCLE_LISTENERS);
                lifecycleListenersField.setAccessible(true);
            } catch (Exception e) {
                canReflect = false;
            }
        }
    }

    /**
     * Points target's requestTracker and targetTracker at the same objects inactive holds, so
     * afterwards both managers share one tracker pair. The second copy runs even if the first
     * threw, so false can mean only one tracker moved.
     */
    public static boolean copyRequestManager(RequestManager target, RequestManager inactive) {
        boolean success = true;
        if (requestTrackerField == null || targetTrackerField == null) {
            success = false;
        } else {
            try {
                Object o = requestTrackerField.get(inactive);
                requestTrackerField.set(target, o);
            } catch (Exception e) {
                success = false;
            }
            try {
                Object o = targetTrackerField.get(inactive);
                targetTrackerField.set(target, o);
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Returns the fragment already added under FRAGMENT_TAG, else the one the retriever keeps in
     * its pending map for this activity's FragmentManager, else null.
     */
    public static RequestManagerFragment findRequestManagerFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        RequestManagerFragment current = (RequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current != null)
            return current;
        RequestManagerRetriever retriever = Glide.get(Environment.appContext).getRequestManagerRetriever();

        RequestManagerFragment pending = null;
        if (pendingRequestManagerFragmentsField != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<FragmentManager, RequestManagerFragment> map = (Map<FragmentManager, RequestManagerFragment>) pendingRequestManagerFragmentsField
                        .get(retriever);
                // A null map or a failed cast throws inside the try and is swallowed, leaving
                // pending null.
                pending = map.get(fm);
            } catch (Exception ignore) {
            }
        }
        if (pending != null)
            return pending;
        return null;
    }

    /**
     * Same lookup as for an Activity, but it searches the parent's child FragmentManager and the
     * support pending map.
     */
    public static SupportRequestManagerFragment findSupportRequestManagerFragment(Fragment parent) {
        androidx.fragment.app.FragmentManager fm = parent.getChildFragmentManager();
        SupportRequestManagerFragment current = (SupportRequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current != null)
            return current;
        RequestManagerRetriever retriever = Glide.get(Environment.appContext).getRequestManagerRetriever();

        SupportRequestManagerFragment pending = null;
        if (pendingSupportRequestManagerFragmentsField != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<androidx.fragment.app.FragmentManager, SupportRequestManagerFragment> map = (Map<androidx.fragment.app.FragmentManager, SupportRequestManagerFragment>) pendingSupportRequestManagerFragmentsField
                        .get(retriever);
                pending = map.get(fm);
            } catch (Exception ignore) {}
        }

        if (pending != null)
            return pending;
        return null;
    }

    /**
     * Invokes the fragment's private getGlideLifecycle; a missing handle or any throw, including a
     * null target, gives null.
     */
    public static Lifecycle getGlideLifecycleByRequestManagerFragment(RequestManagerFragment target) {
        if(getGlideLifecycleMethod != null) {
            try {
                return (Lifecycle) getGlideLifecycleMethod.invoke(target);
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    public static Lifecycle getGlideLifecycleBySupportRequestManagerFragment(SupportRequestManagerFragment target) {
        if(getGlideLifecycleMethodSupport != null) {
            try {
                return (Lifecycle) getGlideLifecycleMethodSupport.invoke(target);
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * Field.get returns the lifecycle's own set rather than a copy, so editing it changes which
     * listeners that lifecycle notifies. A lifecycle of another class makes get throw, giving
     * null.
     */
    @SuppressWarnings("unchecked")
    public static Set<LifecycleListener> getLifecycleListeners(Lifecycle lifecycle) {
        if(lifecycleListenersField != null) {
            try {
                return (Set<LifecycleListener>) lifecycleListenersField.get(lifecycle);
            } catch (Exception ignore) {
            }
        }
        return null;
    }
}
