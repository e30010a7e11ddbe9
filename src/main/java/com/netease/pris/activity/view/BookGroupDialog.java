/*
 * Shows the books of one shelf group as a list in a dialog and hosts two popups over it: a
 * per-book operation menu and a move-to-group picker. setGroupData fills the list from a group tag
 * and records whether the group is local-only. updateList later rebuilds the list from a parent
 * tag, filtering by that stored flag, and closes the dialog once nothing is left. Each popup opens
 * over a translucent mask added to windowLayout, which fades in, dismisses the popup when tapped
 * and is removed when the popup closes. The context must be an Activity, since its window goes to
 * both popups.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ContextUtil;
import com.netease.category.R;
import com.netease.framework.SkinManager;
import com.netease.pris.activity.adapter.BookGroupDialogAdapter;
import com.netease.pris.activity.adapter.BookOperateGroupPopWindowAdapter;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.atom.data.Book;
import com.netease.pris.fragments.BookShelfFragment;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BookGroupDialog extends Dialog implements View.OnClickListener {

    /**
     * Passed to the adapter by setGroupData; the adapter decides what each value changes.
     */
    public enum Type {
        Manager,
        Common
    }

    private ImageView exitIcon;
    private TextView titleView;
    private ListView listView;
    private BookGroupDialogAdapter adapter;

    private Context context;
    private View topView;
    private View bottomView;
    /**
     * A single list that setGroupData and updateList clear, refill and hand to the adapter each
     * time.
     */
    private List<HomeBookCellTag> displayedTags;
    /**
     * Set only by setGroupData from the group tag; updateList reads it to decide which children to
     * keep.
     */
    private boolean localOnly;
    private BookOperatePopWindow operatePopWindow;
    private RelativeLayout windowLayout;
    private BookOperateGroupPopWindow groupPopWindow;
    /**
     * The last non-null tag given to setGroupData or updateList; returned by getCurrentTag.
     */
    private HomeBookCellTag currentTag;

    public BookGroupDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.book_group_window);
        exitIcon = (ImageView)findViewById(R.id.exit_icon);
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);
        titleView = (TextView)findViewById(R.id.title_text);
        windowLayout = (RelativeLayout)findViewById(R.id.window_layout);


        // Taps on the areas above and below the list close the dialog through onClick.
        topView.setOnClickListener(this);
        bottomView.setOnClickListener(this);

        adapter = new BookGroupDialogAdapter(context, this);
        listView = (ListView)findViewById(R.id.book_list);
        listView.setAdapter(adapter);


        // The cast requires an Activity context; both popups attach to windowLayout and receive
        // the activity window.
        operatePopWindow = new BookOperatePopWindow(windowLayout, ((Activity)context).getWindow());
        adapter.setOperatePopWindow(operatePopWindow);

        groupPopWindow = new BookOperateGroupPopWindow(windowLayout, ((Activity)context).getWindow());
    }

    @Override
    protected void onStart() {
        // The status bar is switched to light mode before the dialog starts.
        StatusBarUtil.setLightStatusBar(getContext(), getWindow(), true);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.top_view:
            case R.id.bottom_view:
                MAStatistic.trackGroupDialogClose();
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public void showOperatePopWindow(HomeBookCellTag tag) {
        // The isShowing check stops a second tap from stacking another mask under a popup that is
        // already open.
        if(operatePopWindow != null && !operatePopWindow.isShowing()) {
            operatePopWindow.bindBookTag(tag);
            operatePopWindow.showWithAnchor(false);
            final View mask = new View(context);
            operatePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    windowLayout.removeView(mask);
                }
            });

            mask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    operatePopWindow.dismiss();
                }
            });
            // The mask fills windowLayout; 0x99000000 is translucent black in ARGB, and the alpha
            // animation fades it in from transparent over 300 ms.
            windowLayout.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mask.setBackgroundColor(0x99000000);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            mask.startAnimation(animation);
        }
    }

    public void showGroupPopWindow(HomeBookCellTag tag) {
        if(groupPopWindow != null  && !groupPopWindow.isShowing()) {
            // The picker data comes from ShelfManager: the groups returned by getOtherGroups for
            // this tag, and the tags returned by selectTags given the tag's local-only flag.
            groupPopWindow.setData(ShelfManager.getOtherGroups(ShelfManager.getShelfTags(), tag), ShelfManager.selectTags(tag, tag.isLocalOnly()));
            groupPopWindow.showPopup(false);
            final View mask = new View(context);
            groupPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    windowLayout.removeView(mask);
                }
            });

            groupPopWindow.setOnGroupItemClickListener(new BookOperateGroupPopWindowAdapter.OnGroupItemClickListener() {


                @Override
                public void onItemSelected() {
                    adapter.removeSelected();
                    if(adapter.getCount() == 0) {
                        BookGroupDialog.this.dismiss();
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            mask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    groupPopWindow.dismiss();
                }
            });
            windowLayout.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mask.setBackgroundColor(0x99000000);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            mask.startAnimation(animation);
        }
    }

    public View getWindowLayout() {
        return windowLayout;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setGroupData(HomeBookCellTag tag, BookGroupDialog.Type type) {
        // Clearing first makes a repeated call replace the shown books rather than append to them.
        // Callers must pass a non-null tag, since it is used below without a check.
        if(displayedTags == null) {
            displayedTags = new ArrayList<HomeBookCellTag>();
        }
        else {
            displayedTags.clear();
        }
        if(tag != null) {
            this.currentTag = tag;
            displayedTags.addAll(tag.getChildren());
        }
        this.localOnly = tag.isLocalOnly();
        adapter.setTags(displayedTags);
        adapter.setDialogType(type);
        titleView.setText(tag.getData().getGroup());
        adapter.notifyDataSetChanged();

    }

    public void updateList(HomeBookCellTag parent) {
        if(displayedTags == null) {
            displayedTags = new ArrayList<HomeBookCellTag>();
        }
        else {
            displayedTags.clear();
        }
        // A null parent leaves children null, so the list ends up empty and the dialog closes.
        List<HomeBookCellTag> children = null;
        if(parent != null) {
            this.currentTag = parent;
            children = parent.getChildren();
        }

        if(children != null) {
            Iterator<HomeBookCellTag> iterator = children.iterator();
            while(iterator.hasNext()) {
                HomeBookCellTag tag = iterator.next();
                // Outside local-only mode every child is listed.
                if(!this.localOnly) {
                    displayedTags.add(tag);
                    continue;
                }

                // only local or uploaded books are listed in local-only mode
                Book book = (Book)tag.getData();
                if(book.isLocal() || book.isBookUpload()) {
                    displayedTags.add(tag);
                }
            }
        }
        if(adapter != null) {
            adapter.setTags(displayedTags);
            adapter.notifyDataSetChanged();
        }
        // An empty result, e.g. after the last book has left the group, closes the dialog.
        if(displayedTags.size() == 0) {
            this.dismiss();
        }
    }

    public void scrollToPosition(final int position) {
        if(listView != null) {
            // Posting defers setSelection to a later pass of the UI thread, so it applies after
            // pending list changes instead of immediately.
            listView.post(new Runnable(){

                @Override
                public void run() {
                    listView.setSelection(position);

                }});

        }
    }

    /**
     * The positions are handed to the adapter as pending ids; this dialog does not read them
     * itself.
     */
    public void setSelectedPositions(LinkedList<Integer> positions){
        if(adapter != null){
            adapter.setPendingIds(positions);
        }
    }

    /**
     * Colours and drawables come from SkinManager using the ContextUtil context and
     * com.netease.pris.R resources. Nothing happens if the layout is missing.
     */
    public void applySkin() {
        if(windowLayout != null) {
            Context skinContext = ContextUtil.getContext();
            windowLayout.setBackgroundColor(SkinManager.getInstance(skinContext).getColor(com.netease.pris.R.color.color_ffffff));
            listView.setBackgroundColor(SkinManager.getInstance(skinContext).getColor(com.netease.pris.R.color.color_ffffff));

            topView.setBackgroundDrawable(SkinManager.getInstance(skinContext).getDrawable((com.netease.pris.R.drawable.top_after_group_mask)));
            titleView.setTextColor(SkinManager.getInstance(skinContext).getColor(com.netease.pris.R.color.subs_group_title_color));
            bottomView.setBackgroundDrawable(SkinManager.getInstance(skinContext).getDrawable(com.netease.pris.R.drawable.bottom_after_group_mask));
            exitIcon.setImageDrawable(SkinManager.getInstance(skinContext).getDrawable(com.netease.pris.R.drawable.icon_exit));
        }
    }

    /**
     * The current PrisFontManager typeface is applied to windowLayout through
     * PrisFonts.applyTypeface.
     */
    public void applyFont() {
        if(windowLayout != null){
            PrisFonts.applyTypeface(windowLayout, PrisFontManager.getInstance().getTypeface());
        }
    }

    public HomeBookCellTag getCurrentTag() {
        return this.currentTag;
    }

    /**
     * Both open-book listeners are stored on the adapter rather than on this dialog.
     */
    public void setOnOpenBookListener(BookShelfFragment.OnOpenBookListener listener) {
        this.adapter.setOpenBookListener(listener);
    }

    public void setOnOpenBookSpeechListener(BookShelfFragment.OnOpenBookSpeechListener listener) {
        this.adapter.setOpenBookSpeechListener(listener);
    }
}
