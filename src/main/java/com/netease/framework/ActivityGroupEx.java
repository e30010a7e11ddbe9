/*
 * Extends ActivityGroup so that each of six lifecycle steps (create, start, resume, pause, stop,
 * destroy) first runs the platform's own handling and then passes this activity to the matching
 * static ActivityDispatcher method through a public dispatch method. Every override calls super
 * before dispatching, so ActivityDispatcher always sees the group after the framework has finished
 * that step. The dispatch methods are public, so another caller can also forward a different
 * activity through them.
 */
package com.netease.framework;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;

/**
 * {@link ActivityGroup}的包装类。负责Activity生命周期状态的分发。
 */
public class ActivityGroupEx extends ActivityGroup implements LifecycleCallbacks, LifecycleHooks
{
    /**
     * @see android.app.ActivityGroup#ActivityGroup()
     */
    public ActivityGroupEx()
    {
        // Defaults to multi-activity mode by passing false to the boolean constructor.
        this(false);
    }

    /**
     * @param singleActivityMode
     * @see android.app.ActivityGroup#ActivityGroup(boolean)
     */
    public ActivityGroupEx(boolean singleActivityMode)
    {
        super(singleActivityMode);
    }

    String getCallingActivityName()
    {
        // Only usable when this group was started with startActivityForResult; otherwise
        // getCallingActivity returns null and this call throws NullPointerException.
        return getCallingActivity().getClassName();
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchCreate(Activity activity)
    {
        ActivityDispatcher.create(activity);
    }
    
    /**
     * The body is empty, so calling this hook has no effect.
     */
    @Override
    public void onEmptyHook()
    {
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchDestroy(Activity activity)
    {
        ActivityDispatcher.destroy(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchPause(Activity activity)
    {
        ActivityDispatcher.pause(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchResume(Activity activity)
    {
        ActivityDispatcher.resume(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchStart(Activity activity)
    {
        ActivityDispatcher.start(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchStop(Activity activity)
    {
        ActivityDispatcher.stop(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dispatchCreate(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dispatch runs only after super.onDestroy has returned.
        dispatchDestroy(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        dispatchPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        dispatchResume(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        dispatchStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        dispatchStop(this);
    }
}
