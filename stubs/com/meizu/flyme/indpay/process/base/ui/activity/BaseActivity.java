// Stand-in for the Meizu pay SDK's base page: shows fragments by class name in the content view.
package com.meizu.flyme.indpay.process.base.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.meizu.pay.ui.handler.BackHandlerProvider;

public abstract class BaseActivity extends Activity {

    public abstract BackHandlerProvider getBackHandler();

    public abstract int getContentViewId();

    public void showFragment(boolean addToBackStack, String fragmentClassName, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, fragmentClassName, args);
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(getContentViewId(), fragment);
        if (addToBackStack && getFragmentManager().findFragmentById(getContentViewId()) != null) {
            transaction.addToBackStack(fragmentClassName);
        }
        transaction.commitAllowingStateLoss();
    }
}
