/*
 * Flattens a list of CenterModule objects, parsed from JSON, into RecyclerView rows. A module
 * whose type is 40 gives one row per book (Subscribe), and every other module gives a single row.
 * getItemAt maps a flat position back to a module or a book by walking the list. getItemViewType
 * uses that result to choose the type, createModuleViewHolder maps the type to a layout, and
 * binding checks the class of the inflated view. setData resets the list, addModules appends to it
 * and updateModule replaces one entry. None of them notify, so the caller must refresh the
 * RecyclerView.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.pris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookStoreModuleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookStoreContentFragmentAdapter extends RecyclerView.Adapter {

    /**
     * Holds only modules whose type is in SUPPORMODULES, in display order.
     */
    private List<CenterModule> modules = new ArrayList<>();

    private CenterNode centerNode = null;
    private LayoutInflater inflater;

    private IMallDiscoverItemClickListener itemClickListener;

    public BookStoreContentFragmentAdapter(Context context, IMallDiscoverItemClickListener itemClickListener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
    }

    /**
     * centerNode is set before addModules because each CenterModule is built with it.
     */
    public void setData(CenterNode centerNode, List<JSONObject> data) {
        modules.clear();
        this.centerNode = centerNode;
        addModules(data);
    }

    public void addModules(List<JSONObject> data) {
        if (data != null && data.size() > 0) {
            // Numbering continues from the current size, and pos rises for every JSON object,
            // including dropped ones. With 3 modules already held and two new objects where the
            // first is unsupported, the kept module is built with index 4.
            int pos = modules.size();
            for (JSONObject jsonObject : data) {
                CenterModule module = new CenterModule(centerNode, jsonObject, pos++);
                if (CenterModule.SUPPORMODULES.contains(module.getModule())) {
                    modules.add(module);
                }
            }
        }
    }

    /**
     * An index at or past the end is ignored. An unsupported replacement leaves the old module in
     * place. A valid replacement inherits the old module's rec position and is flagged as changed.
     */
    public void updateModule(JSONObject json, int pos) {
        if (pos < modules.size()) {
            CenterModule module = new CenterModule(centerNode, json, pos);
            if (CenterModule.SUPPORMODULES.contains(module.getModule())) {
                CenterModule oldModule = modules.get(pos);
                if (oldModule != null) {
                    module.setRecPosition(oldModule.getRecPosition());
                }
                module.setChanged(true);
                modules.set(pos, module);
            }
        }
    }


    /**
     * Returns the live list, so changes made through it change what the adapter shows.
     */
    public List<CenterModule> getModules() {
        return modules;
    }

    public void setModules(List<CenterModule> modules) {
        this.modules = modules;
    }

    // Modules of type 40 are expanded into one row per book
    @Override
    public int getItemCount() {
        // For example, modules of types 10, 40 (with 3 books) and 30 give 1 + 3 + 1 = 5 rows.
        int i = 0;
        for (CenterModule centerModule : modules) {
            if (centerModule.getModule() == 40) {
                i += centerModule.getBooks().size();
            } else {
                i++;
            }
        }
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Module rows report their own module type, book rows report 40, and a position with no
        // item reports 0, which gets the blank layout.
        Object item = getItemAt(position);
        if(item instanceof CenterModule)
            return ((CenterModule)item).getModule();
        return (item instanceof Subscribe) ? 40 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createModuleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindModuleViewHolder((ModuleViewHolder) holder, position);
    }

    /**
     * Dispatches on the inflated view class, not on the view type. Module views receive the module
     * and its adapter position, and book cells receive the book plus a tag holding the bind time
     * in milliseconds.
     */
    public void bindModuleViewHolder(ModuleViewHolder holder, int position){
        if (holder != null) {
            Object obj = getItemAt(position);
            View itemView = holder.itemView;
            if (itemView instanceof BookStoreModuleView) {
                BookStoreModuleView view = (BookStoreModuleView) itemView;
                CenterModule module = (CenterModule) obj;
                view.bindModule(module, position);
                view.setItemClickListener(itemClickListener);
            } else if (itemView instanceof BookItemCell) {
                BookItemCell cell = ((BookItemCell) itemView);
                Subscribe book = (Subscribe) obj;
                cell.setSubscribe(book);
                cell.setTag(System.currentTimeMillis());
            }
        }
    }


    /**
     * i is the first flat position of the current module. With types 10, 40 (3 books) and 30: pos
     * 0 returns the type 10 module, and pos 2 sees i=1 and j=3, so it returns book 1. pos 4 skips
     * past the books to i=4 and returns the type 30 module. Past the end the method returns null.
     * Each call walks the list from the start.
     */
    private Object getItemAt(int pos) {
        int i = 0, j;
        for (CenterModule centerModule : modules) {
            if (centerModule.getModule() == 40) {
                j = centerModule.getBooks().size();
                if (pos >= (i + j)) {
                    i += j;
                    continue;
                }
                return centerModule.getBooks().get(pos - i);
            } else {
                if (pos == i) {
                    return centerModule;
                }
                i++;
            }
        }
        return null;
    }

    public static class ModuleViewHolder extends RecyclerView.ViewHolder {

        ModuleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Several module types share the generic book module layout, and types 44 and 46 share the
     * wide-cover layout.
     */
    public ModuleViewHolder createModuleViewHolder(ViewGroup parent, int viewType) {
        int layoutID;
        switch (viewType) {
            case 1:
                layoutID = R.layout.bookstore_two_banner_layout_item;
                break;
            case 10:
                layoutID = R.layout.discover_banner_view_layout;
                break;
            case 16:
                layoutID = R.layout.discover_advertisement_banner_layout;
                break;
            case 30:
                layoutID = R.layout.book_store_category_view;
                break;
            case 32:
                layoutID = R.layout.book_store_rounded_user_head_view;
                break;
            case 34:
            case 36:
            case 37:
            case 38:
            case 39:
            case 51:
            case 52:
            case 53:
            case 55:
            case 56:
            case 58:
                layoutID = R.layout.bookstore_book_module_layout;
                break;
            case 35:
                layoutID = R.layout.bookstore_monthly_subscription_service_layout_item;
                break;
            case 40:
                layoutID = R.layout.book_item_cell;
                break;
            case 41:
                layoutID = R.layout.book_store_special_single_cover;
                break;
            case 42:
                layoutID = R.layout.book_store_special_multi_cover;
                break;
            case 44:
            case 46:
                layoutID = R.layout.book_store_special_wide_cover;
                break;
            case 45:
                layoutID = R.layout.bookstore_discount_time_limit_layout_item;
                break;
            case 49:
                layoutID = R.layout.bookstore_navigation_layout;
                break;
            case 50:
                layoutID = R.layout.bookstore_two_banner_has_text_layout;
                break;
            case 57:
                layoutID = R.layout.bookstore_book_note_layout;
                break;
            case 61:
                layoutID = R.layout.bookstore_wonderful_comment_layout;
                break;
            // Types not listed here, including 0, get the blank module layout.
            default:
                layoutID = R.layout.book_store_blank_module_layout;
                break;
        }
        View view = inflater.inflate(layoutID, parent, false);
        return new ModuleViewHolder(view);
    }

}
