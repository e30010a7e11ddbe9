// Stand-in for the Meizu pay SDK's channel list page: shows that no payment can be made here.
package com.meizu.flyme.indpay.process.pay.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText("Payment is not available");
        text.setPadding(48, 48, 48, 48);
        text.setTextColor(0xFF333333);
        return text;
    }
}
