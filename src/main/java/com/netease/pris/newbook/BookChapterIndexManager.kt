/*
 * Maps chapter ids to their positions in two navigation lists, the book's own and the SDK's, so
 * one id can be looked up in either ordering. Both maps are rebuilt together, and an unknown id
 * reads as -1.
 */
package com.netease.pris.newbook

import com.netease.bookparser.book.model.NavPoint

import java.util.HashMap

class BookChapterIndexManager {
    private var chapterIndexes = HashMap<String, Int>()
    private var sdkChapterIndexes = HashMap<String, Int>()

    fun updateChapterIndexes(bookChapterIndexList: List<NavPoint>,
                             bookChapterIndexListInSDK: List<NavPoint>) {
        chapterIndexes.clear()
        sdkChapterIndexes.clear()
        for ((i, point) in bookChapterIndexList.withIndex()) {
            // If an id appears twice, its later position wins.
            chapterIndexes[point.id] = i
        }
        for ((i, point) in bookChapterIndexListInSDK.withIndex()) {
            sdkChapterIndexes[point.id] = i
        }
    }

    fun getChapterIndex(chapterId: String) : Int {
        val index = chapterIndexes[chapterId]
        return index ?: -1
    }

    fun getSdkChapterIndex(chapterId: String) : Int {
        val index = sdkChapterIndexes[chapterId]
        return index ?: -1
    }

    fun clear() {
        chapterIndexes.clear()
        sdkChapterIndexes.clear()
    }
}
