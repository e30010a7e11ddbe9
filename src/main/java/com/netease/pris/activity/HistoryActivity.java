/*
 * Lists up to ten recently opened subscriptions from DataCenter and lets the user open one, delete
 * one, or clear them all. items is the shared list: loadRecentItems fills it once in onCreate and
 * the adapter is given that same list. Each deletion removes entries through
 * DataCenter.removeLastSubscribe, tells AccountManager that Subscribe data changed, edits items
 * and notifies the adapter. Clearing starts from the title button or from any options menu item,
 * and both go through a confirm dialog. The empty view and the list are switched by the size of
 * items.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.HistoryListAdapter;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.RightDirectionListener;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.ui.DialogHelper;
import com.netease.pris.util.ActionBarHelper;
import com.netease.pris.util.VersionUtils;
import com.netease.service.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(11)
public class HistoryActivity extends BaseActivity implements View.OnClickListener{

    private List<IGroupable> items;
    private HistoryListAdapter adapter;
    private ListView listView;
    private RelativeLayout emptyView;
    private IGroupable selectedItem;

    private Menu menu = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the window uses it; the
        // action bar is enabled only from SDK 14.
        if(ActionBarHelper.isEnabled()){
            setTheme(android.R.style.Theme_DeviceDefault_Light);

            if (VersionUtils.getSdkVersion() >= 14)
                enableActionBar();
        }
        super.onCreate(savedInstanceState);
        setThemeEnabled(true);

        setContentView(R.layout.activity_history);
        setTitle(R.string.menu_usehistory);

        items = new ArrayList<IGroupable>();

        TextView tv = (TextView) this.findViewById(R.id.title_button);
        tv.setText(R.string.btn_clear);
        tv.setVisibility(View.VISIBLE);
        tv.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.cancel_button_right_padding), 0);
        tv.setOnClickListener(this);
        ((FlingLinearLayout)findViewById(R.id.fling_layout)).setRightDirectionListener(new RightDirectionListener() {
            @Override
            public void onRightFling() {
                finish();
            }
        });
        emptyView = (RelativeLayout) findViewById(R.id.empty);

        listView = (ListView) findViewById(R.id.history_list);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnCreateContextMenuListener(contextMenuListener);

        loadRecentItems();

        // The adapter is created and attached only when there is at least one item; otherwise only
        // the empty view is shown.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            adapter = new HistoryListAdapter(this);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }
        // Display options 0 clears every action bar display flag, so the title and home elements
        // set up by the helper are not shown.
        if(ActionBarHelper.isEnabled()){
            ActionBarHelper.setup(getActionBar(), true);
            getActionBar().setDisplayOptions(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the action bar helper is enabled.
        if(ActionBarHelper.isEnabled()){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_list_push, menu);
            this.menu = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected options item opens the clear dialog; the default handling still runs
        // afterwards.
        showClearDialog();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies at most the first ten entries of the last-used Subscribe list: 15 entries copy
     * indexes 0 to 9, 4 entries copy all four. The raw List cast lets the untyped DataCenter list
     * go into items.
     */
    private List<IGroupable> loadRecentItems() {
        items.clear();
        List list = DataCenter.getLastList(DataCategory.Subscribe);

        // top 10
        if (list.size() > 10) {
            for (int i = 0; i < 10; ++i) {
                ((List) items).add(list.get(i));
            }
        } else {
            items.addAll(list);
        }

        return items;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position,
                                long id) {
            // The row position is used directly as an index into items. Statistics are logged only
            // when the subscription is non-null.
            Subscribe item = items.get(position).getSubscribe();

            DialogHelper.openSubscribe(HistoryActivity.this, item);
            if (item != null) {
                PrisStatistic.trackEvent(4136, item.getId(), 0);
            }
        }

    };

    View.OnCreateContextMenuListener contextMenuListener =  new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // An out-of-range index leaves the menu empty. The chosen row is kept in selectedItem
            // because the menu item callback does not carry it.
            int index = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;

            if (index < 0 || index >= items.size()) {
                return;
            }

            selectedItem = items.get(index);

            menu.setHeaderTitle(selectedItem.getTitle());

            MenuItem itemRead = menu.add(0, 0, 0, getString(R.string.LongClick_CarouselRead_Read));
            itemRead.setOnMenuItemClickListener(menuItemListener);

            MenuItem itemDelete = menu.add(0, 1, 0, getString(R.string.LongClick_Delete));
            itemDelete.setOnMenuItemClickListener(menuItemListener);

        }

    };

    MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(android.view.MenuItem menuItem) {
            // Item 0 opens the remembered subscription; item 1 deletes it from DataCenter and
            // items, then picks the empty view or the list from the remaining size.
            switch (menuItem.getItemId()) {
                case 0:
                    DialogHelper.openSubscribe(HistoryActivity.this, selectedItem.getSubscribe());
                    break;
                case 1:
                    DataCenter.removeLastSubscribe(selectedItem);
                    AccountManager.getInstance().notifyDataChanged(DataCategory.Subscribe);

                    items.remove(selectedItem);
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                    break;
            }

            return true;
        }

    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_button) {
            showClearDialog();
        }

    }

    /**
     * Only which == -1 acts. With no items a toast is shown and nothing changes; otherwise every
     * item is removed from DataCenter, one Subscribe change notification is sent, items is emptied
     * and the empty view is shown before the same toast.
     */
    private void showClearDialog() {
        ConfirmDialog.show(this, -1, 2131756305,
                2131755726, 2131755725, 2131755724, new ConfirmDialog.ActionCallback() {

                    @Override
                    public void onAction(int which, int overwrite, boolean dontAsk) {
                        if (which == -1) {
                            if (items.size() == 0) {
                                ToastUtils.showToast(HistoryActivity.this, 2131755727);
                                return;
                            }

                            for (int i = 0; i < items.size(); i++) {
                                DataCenter.removeLastSubscribe(items.get(i));
                            }

                            AccountManager.getInstance().notifyDataChanged(DataCategory.Subscribe);
                            items.clear();
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                            ToastUtils.showToast(HistoryActivity.this, 2131755727);
                        }
                    }

                });
    }

}
