package com.netease.mobidroid.log;

/**
 * Tells the fragment kinds apart without needing AndroidX at run time.
 */
public class FragmentTypes {

    public static boolean isAndroidXFragment(Object fragment) {
        try {
            return Class.forName("androidx.fragment.app.Fragment").isInstance(fragment);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
