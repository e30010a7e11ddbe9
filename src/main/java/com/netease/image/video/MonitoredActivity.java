/*
 * A base activity that calls registered LifecycleListener objects after its own create, start,
 * stop and destroy steps, and looks up a per-activity log name from manifest meta-data. Listeners
 * are kept in registration order without duplicates. The log name is loaded on first request and
 * cached.
 */
package com.netease.image.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * An {@link Activity} that can manage {@link LifecycleListener}s.
 */
public class MonitoredActivity extends Activity
{
    private final ArrayList lifecycleListeners = new ArrayList();
	/**
	 * Meta-data key whose value must be a string resource id.
	 */
	private final String logNameMetaKey = "logname";

    /**
     * A null result is not cached, so a missing name is looked up again on every call to
     * getLogName.
     */
    private String cachedLogName;

    /**
     * Reads the activity's "logname" meta-data as an int resource id and resolves it to a string.
     * It returns null when the activity info, its meta-data or a positive id is missing, or when
     * the resource lookup fails. A literal string value reads as 0 through getInt and so yields
     * null.
     */
    private String loadLogName()
    {
        ActivityInfo ai = null;
        try
        {
            PackageManager pm = this.getPackageManager();
            ai = pm.getActivityInfo(getActivityComponent(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        String logName = null;
        if (ai != null && ai.metaData != null)
        {
            int rid = ai.metaData.getInt(logNameMetaKey);
            if (rid > 0)
            {
                try
                {
                    logName = this.getResources().getString(rid);
                }
                catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return logName;
    }
    
    private ComponentName getActivityComponent()
    {
        ComponentName cn = this.getComponentName();
        // Falls back to a name built from this class when getComponentName returns null.
        return cn == null ? new ComponentName(this, this.getClass()) : cn;
    }

    public String getLogName()
    {
        return cachedLogName == null ? (cachedLogName = loadLogName()) : cachedLogName;
    }    
    
    public void addLifecycleListener(LifecycleListener listener)
    {
        // Adding an equal listener again keeps a single entry, so it is notified once per event.
        if (!lifecycleListeners.contains(listener))
        {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener)
    {
        lifecycleListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // Only listeners added before this point hear about creation.
        for (Object element : lifecycleListeners)
        {
            ((LifecycleListener) element).onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        for (Object element : lifecycleListeners)
        {
            ((LifecycleListener) element).onActivityDestroyed(this);
        }
    }

    @Override
    public boolean onSearchRequested()
    {
        // Returning false stops the search UI from opening for this activity.
        return false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (Object element : lifecycleListeners)
        {
            ((LifecycleListener) element).onActivityStarted(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (Object element : lifecycleListeners)
        {
            ((LifecycleListener) element).onActivityStopped(this);
        }
    }
}
