/*
 * Keeps a queue of per-chapter auto-buy settings, polled from the front, with at most one cell per
 * chapter id, plus a separate list of chapter ids that have been added. clear resets both lists
 * together.
 */
package com.netease.pris.newbook

import com.netease.pris.newbook.entity.BookAutoBuyChapterCell

class BookAutoBuyChapterManager {
    private val autoBuyChapterCells = ArrayList<BookAutoBuyChapterCell>()
    private val chapterIds = ArrayList<String>()

    // Replaces any cell with the same chapter id; auto-buy cells go to the front,
    // others are placed right behind a leading auto-buy cell.
    fun addAutoBuyChapter(autoBuyChapterCell: BookAutoBuyChapterCell) {
        val size = autoBuyChapterCells.size
        if (size > 0) {
            // Walks backward so that removing an element does not shift the indices still to be
            // visited.
            for (i in size - 1 downTo 0) {
                val cell = autoBuyChapterCells[i]
                if (cell.chapterId == autoBuyChapterCell.chapterId) {
                    autoBuyChapterCells.remove(cell)
                }
            }
        }
        if (autoBuyChapterCell.autoBuy) {
            autoBuyChapterCells.add(0, autoBuyChapterCell)
        } else {
            // Example: queue [A(auto), B] plus non-auto C gives [A, C, B]; queue [B] plus C gives
            // [C, B].
            if (autoBuyChapterCells.size == 0) {
                autoBuyChapterCells.add(0, autoBuyChapterCell)
            } else {
                if (autoBuyChapterCells[0].autoBuy) {
                    autoBuyChapterCells.add(1, autoBuyChapterCell)
                } else {
                    autoBuyChapterCells.add(0, autoBuyChapterCell)
                }
            }
        }
    }

    fun pollAutoBuyChapter() : BookAutoBuyChapterCell? {
        if (autoBuyChapterCells.size == 0) {
            return null
        }
        // Pops the front cell, so the most recently added auto-buy cell comes out first.
        return autoBuyChapterCells.removeAt(0)
    }

    fun addChapterId(chapterId: String) {
        chapterIds.add(chapterId)
    }

    /**
     * Linear scan of the list; duplicate ids added through addChapterId are kept.
     */
    fun containsChapterId(chapterId: String) : Boolean {
        return chapterIds.contains(chapterId)
    }

    fun clear() {
        autoBuyChapterCells.clear()
        chapterIds.clear()
    }
}
