package com.netease.library.net.model;

import com.netease.library.ui.base.adapter.entity.MultiItemEntity;

/**
 * A row of the shopping cart: an activity header (CartActivityItem) or a book (CartBookItem).
 */
public interface CartItem extends MultiItemEntity {
    void setSelected(boolean selected);
}
