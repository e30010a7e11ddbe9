/*
 * Holds one stored read-duration record: its row id and content string.
 */
package com.netease.pris.newbook.entity

class ReadDurationRecord(val recordId: Int, val content: String)
