/*
 * Purchase prompt panel with a title, a message, a buy button and an agreement checkbox row. bind
 * fills the texts from a BuyInfo; it switches to the balance message and the second button label
 * when the book has a valid free-package record and the user is logged in. The buy button either
 * starts a login flow or passes the BuyInfo and checkbox state to the registered BuyTipsListener.
 * Every checkbox change is saved through PlugStatistics and reported to the listener.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.comic.buy.BuyInfo;
import com.netease.config.PlugStatistics;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.book.data.BaoYueFreeInfo;
import com.netease.pris.db.BookDataManager;
import com.netease.service.account.AccountManager;

public class PrisBuyTipsView extends FrameLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    TextView titleView;
    TextView messageView;
    Button buyButton;
    CheckBox agreeCheckBox;
    View agreeRow;
    BuyInfo buyInfo;

    /**
     * Callbacks from the panel: a buy request carrying the agreement state, and each agreement
     * change.
     */
    public interface BuyTipsListener {
        public void onBuy(BuyInfo buyInfo, boolean checked);

        public void onAgreeChanged(boolean checked);
    }

    private BuyTipsListener listener;

    public PrisBuyTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PrisBuyTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrisBuyTipsView(Context context) {
        super(context);
    }

    /**
     * Requires onFinishInflate to have run. The chapter title wins over the book title. The
     * message and button start at their default texts and are overwritten only when the book is
     * free-package, its record exists and is valid, and the user is logged in. An empty record
     * text falls back to the balance tip, and the agree row always ends hidden.
     */
    public void bind(BuyInfo buyInfo) {
        this.buyInfo = buyInfo;
        if (buyInfo.chapter != null) {
            titleView.setText(buyInfo.chapter.title);
        } else {
            titleView.setText(buyInfo.title);
        }

        messageView.setText(R.string.buy_tips_without_balance);
        buyButton.setText(R.string.buy_btn);
        final String bytTipsWithBalance = getContext().getString(R.string.buy_tips_with_balance);
        if (buyInfo.book.isBookBaoYueFree()) {
            BaoYueFreeInfo bInfo = BookDataManager.getBaoYueFreeInfo(getContext(), AccountManager.getInstance().getUserId(), buyInfo.book.getBookBaoYueFreeId());
            if (bInfo != null && bInfo.isValid()) {
                String text = bInfo.getText();
                if (TextUtils.isEmpty(text)) {
                    text = bytTipsWithBalance;
                }
                if (AccountManager.getInstance().isLoggedIn()) {
                    messageView.setText(text);
                    buyButton.setText(R.string.buy_btn2);
                }
            }
        }
        hideAgreeRow();
    }

    public void hideAgreeRow() {
        // INVISIBLE keeps the row's space in the layout.
        agreeRow.setVisibility(View.INVISIBLE);
    }

    public void setAgreeChecked(boolean checked) {
        // Skipping an unchanged value avoids firing onCheckedChanged, which would rewrite the
        // stored preference and notify the listener.
        if (agreeCheckBox.isChecked() != checked) {
            agreeCheckBox.setChecked(checked);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) this.findViewById(R.id.title);
        messageView = (TextView) this.findViewById(R.id.message);
        agreeRow = this.findViewById(R.id.agree_row);
        buyButton = (Button) findViewById(R.id.button_buy);
        agreeCheckBox = (CheckBox) findViewById(android.support.design.R.id.checkbox);

        // The saved state is applied before the listener is attached, so restoring it does not
        // fire onCheckedChanged.
        agreeCheckBox.setChecked(PlugStatistics.isBuyTipsChecked());
        agreeCheckBox.setOnCheckedChangeListener(this);
        buyButton.setOnClickListener(this);
        agreeRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_buy:
            if (!AccountManager.getInstance().isLoggedIn()) {
                // Logged-out users get a login flow chosen by comparing the button's current text
                // with the default buy label: the default text starts login-and-return, while the
                // free-package label starts a plain login.
                if (buyButton.getText().toString().equals(getContext().getString(R.string.buy_btn))) {
                    LoginCollectionActivity.startLoginAndReturn((Activity) getContext(),
                            5, 101);
                } else {
                    LoginCollectionActivity.startLogin((Activity) getContext(),
                            5, 103);
                }
            } else {
                if (listener != null) {
                    listener.onBuy(buyInfo, agreeCheckBox.isChecked());
                }
            }
            break;
        case R.id.agree_row:
            // Tapping anywhere on the row toggles the checkbox, which in turn fires
            // onCheckedChanged.
            agreeCheckBox.toggle();
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PlugStatistics.setBuyTipsChecked(isChecked);
        if (listener != null) {
            listener.onAgreeChanged(isChecked);
        }
    }

    public void setBuyTipsCheckChangeListener(BuyTipsListener listener) {
        this.listener = listener;
    }
}
