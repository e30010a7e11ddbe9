// Stand-in for the customer-service SDK (com.qiyukf.unicorn), which is not part of this build.
package com.qiyukf.unicorn.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The conversation view. The stand-in shows the consultation's title and says that the service
 * cannot be reached; m is its root view.
 */
public class ServiceMessageFragment extends Fragment {

    private View m;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        String title = getArguments() != null ? getArguments().getString("title") : null;
        view.setText((title != null ? title + "\n" : "") + "客服暂不可用");
        m = view;
        return view;
    }
}
