/*
 * Base for formatters, sharing a map from android.util.Log levels to one-letter codes; unmapped
 * levels such as ASSERT look up as null.
 */
package netease.wm.log.formatter;

import android.util.Log;
import android.util.SparseArray;

public abstract class AbsFormatter implements Formatter {
    public static SparseArray<String> levelNames = new SparseArray<>();

    static {
        levelNames.put(Log.VERBOSE, "V");
        levelNames.put(Log.DEBUG, "D");
        levelNames.put(Log.INFO, "I");
        levelNames.put(Log.WARN, "W");
        levelNames.put(Log.ERROR, "E");
    }
}
