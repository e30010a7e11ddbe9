/*
 * Relays the ExpandableListActivity lifecycle in the same way as the other Ex wrappers: each of
 * the six overridden callbacks calls super first and then forwards this activity to the matching
 * ActivityDispatcher method through its public dispatch method. A subclass that overrides one of
 * these callbacks must call super, or that step is never dispatched.
 */
package com.netease.framework;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.os.Bundle;

/**
 * {@link ExpandableListActivity}的包装类。负责Activity生命周期状态的分发。
 */
public class ExpandableListActivityEx extends ExpandableListActivity implements LifecycleCallbacks, LifecycleHooks
{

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
        // Dispatching after super.onCreate means ActivityDispatcher sees this activity only once
        // the superclass has completed its creation step.
        dispatchCreate(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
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
        // Forwarded only after the platform's onStop has returned.
        dispatchStop(this);
    }
}
