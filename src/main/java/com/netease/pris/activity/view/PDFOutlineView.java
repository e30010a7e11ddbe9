package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.PDFActivity;
import com.netease.pris.book.formats.pdf.OutlineActivityData;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.database.ManagerBook;
import com.netease.readbook.model.BookEntity;
import com.netease.service.pris.PRISService;

/**
 * Side panel of the PDF reader with two tabs: the document outline and the book's bookmarks.
 * Picking an outline entry goes to its page (or asks to buy when the entry is a paid page of an
 * unpaid book); picking a bookmark opens its page. A tap beside the panel closes it.
 */
public class PDFOutlineView extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final int TAB_OUTLINE = 0;
    private static final int TAB_MARKS = 1;

    private PDFActivity activity;
    private BookEntity bookEntity;
    private int chapterIndex = -1;
    private boolean payPage;
    private int tabType = TAB_OUTLINE;

    private final LinearLayout panel;
    private final TextView outlineTab;
    private final TextView marksTab;
    private final ListView listView;
    private final TextView emptyView;
    private final EntryAdapter adapter = new EntryAdapter();

    private OutlineItem[] outline;
    private BookMark[] marks;

    public PDFOutlineView(Context context) {
        this(context, null);
    }

    public PDFOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        setBackgroundColor(0x66000000);
        setOnClickListener(this);

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        addView(panel, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT));

        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        outlineTab = createTab(context, R.string.pdf_outline_tab_toc);
        marksTab = createTab(context, R.string.pdf_outline_tab_marks);
        tabs.addView(outlineTab, new LinearLayout.LayoutParams(0, dp(44), 1));
        tabs.addView(marksTab, new LinearLayout.LayoutParams(0, dp(44), 1));
        panel.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(context);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        content.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(R.string.pdf_outline_empty);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setGravity(Gravity.CENTER);
        content.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
        panel.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private TextView createTab(Context context, int textId) {
        TextView tab = new TextView(context);
        tab.setText(textId);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tab.setOnClickListener(this);
        return tab;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setActivity(PDFActivity activity) {
        this.activity = activity;
    }

    public void setBookEntity(BookEntity bookEntity) {
        this.bookEntity = bookEntity;
    }

    /** The page shown in the reader; the outline entry it falls in is marked. */
    public void setChapterIndex(int index) {
        chapterIndex = index;
    }

    /** True when the reader shows the extra purchase page, which no outline entry covers. */
    public void setIsPayPage(boolean payPage) {
        this.payPage = payPage;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType == TAB_MARKS ? TAB_MARKS : TAB_OUTLINE;
    }

    /** Reloads the outline and the bookmarks and shows the chosen tab. */
    public void refresh() {
        outline = OutlineActivityData.getInstance().outlineItems;
        marks = bookEntity != null ? ManagerBook.getBookmarks(getContext(),
                PRISService.getInstance().getAccountId(), bookEntity.getBookId()) : null;
        showTab(tabType);
    }

    private void showTab(int tab) {
        tabType = tab;
        outlineTab.setTextColor(tab == TAB_OUTLINE ? 0xff2e8ae6 : Color.DKGRAY);
        marksTab.setTextColor(tab == TAB_MARKS ? 0xff2e8ae6 : Color.DKGRAY);
        adapter.notifyDataSetChanged();
        if (tab == TAB_OUTLINE) {
            int current = currentOutlineIndex();
            if (current >= 0) {
                listView.setSelection(current);
            }
        }
    }

    /** The last outline entry starting at or before the current page, or -1. */
    private int currentOutlineIndex() {
        int found = -1;
        if (outline != null && !payPage) {
            for (int i = 0; i < outline.length; i++) {
                if (outline[i].page <= chapterIndex) {
                    found = i;
                }
            }
        }
        return found;
    }

    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(250);
        panel.startAnimation(slideIn);
    }

    public void close(boolean animate) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (!animate) {
            setVisibility(View.GONE);
            return;
        }
        TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slideOut.setDuration(250);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
        });
        panel.startAnimation(slideOut);
    }

    @Override
    public void onClick(View v) {
        if (v == outlineTab) {
            showTab(TAB_OUTLINE);
        } else if (v == marksTab) {
            showTab(TAB_MARKS);
        } else if (v == this) {
            close(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object entry = adapter.getItem(position);
        close(false);
        if (activity == null) {
            return;
        }
        if (entry instanceof OutlineItem) {
            OutlineItem item = (OutlineItem) entry;
            boolean locked = "1".equals(item.isVip) && bookEntity != null && !bookEntity.getPayment();
            activity.onBuyOrGoto(locked, locked ? -1 : item.page);
        } else if (entry instanceof BookMark) {
            activity.setTargetPage(entry);
        }
    }

    private class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            Object[] items = tabType == TAB_OUTLINE ? outline : marks;
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return tabType == TAB_OUTLINE ? outline[position] : marks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(parent.getContext());
            text.setPadding(dp(16), dp(12), dp(16), dp(12));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            if (tabType == TAB_OUTLINE) {
                OutlineItem item = outline[position];
                text.setPadding(dp(16 + 16 * Math.max(0, item.level)), dp(12), dp(16), dp(12));
                text.setText(item.title);
                text.setTextColor(position == currentOutlineIndex() ? 0xff2e8ae6 : Color.BLACK);
            } else {
                BookMark mark = marks[position];
                String title = mark.markText != null && mark.markText.length() > 0 ? mark.markText
                        : String.valueOf(mark.chapterIndex + 1);
                text.setText(title + "  " + Math.round(mark.percent * 100) + "%");
                text.setTextColor(Color.BLACK);
            }
            return text;
        }
    }
}
