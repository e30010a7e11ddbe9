/*
 * Binds each Subscribe to a recommendation row, filling title, author, content and cover image,
 * showing a play marker for audio books, and opening SubsInfoActivity for that item when the row
 * is tapped.
 */
package com.netease.library.ui.info.adapter

import android.view.View
import android.widget.ImageView

import com.netease.library.ui.base.adapter.BaseQuickAdapter
import com.netease.library.ui.base.adapter.BaseViewHolder
import com.netease.pris.R
import com.netease.pris.activity.SubsInfoActivity
import com.netease.pris.atom.data.Subscribe
import com.netease.util.ImageUtilNew

class OverDueRecommendAdapter(data: List<Subscribe>) : BaseQuickAdapter<Subscribe, BaseViewHolder>(R.layout.view_book_overdue_recomemd_item, data) {
    override fun convert(holder: BaseViewHolder, item: Subscribe) {
        holder.setText(R.id.overdue_recomemd_title, item.title)
        holder.setText(R.id.overdue_recomemd_author, item.bookAuthor)
        holder.setText(R.id.overdue_recomemd_content, item.content)

        val subsIcon = holder.getView(R.id.overdue_recomemd_cover) as ImageView

        ImageUtilNew.loadImage(mContext, subsIcon, item.sourceListCoverImage)
        holder.setVisible(R.id.overdue_recomemd_iv_play, item.isAudioBook())

        // The listener is set again on every bind, so a reused row opens the item it now shows.
        holder.getConvertView().setOnClickListener { view: View ->
            SubsInfoActivity.launch(mContext, item)
        }
    }

}
