/*
 * Holds a chapter id and whether that chapter is set to auto-buy.
 */
package com.netease.pris.newbook.entity

class BookAutoBuyChapterCell(val chapterId : String, val autoBuy : Boolean)
