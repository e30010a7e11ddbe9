/*
 * Stores, reads and removes one account's read-duration records through a content provider, all at
 * one URI and filtered by the account_name column. A record's content goes into the comment
 * column, and the provider's _ID comes back as its record id, which is the id the delete method
 * matches. Missing input makes each method return its failure value without touching the resolver.
 */
package com.netease.pris.database

import android.content.ContentValues
import android.content.Context
import android.provider.BaseColumns
import android.text.TextUtils
import com.netease.pris.newbook.entity.ReadDurationRecord
import com.netease.pris.provider.TableClassColumns.ReadDurationRecordColumns

class ManagerReadDurationRecord {
    companion object {
        fun insertReadDurationRecord(
            context: Context?,
            accountName: String,
            record: ReadDurationRecord?
        ): Boolean {
            // An empty account name is rejected just like a null context or record.
            if (context == null
                || TextUtils.isEmpty(accountName)
                || record == null) {
                return false
            }

            val values = ContentValues()
            values.put("account_name", accountName)
            values.put("comment", record.content)

            val uri = context.contentResolver.insert(ReadDurationRecordColumns.readDurationRecordUri, values)
            // Success here means only that the provider returned a row URI.
            return uri != null
        }

        fun queryReadDurationRecords(context: Context?, accountName: String): List<ReadDurationRecord>? {
            // Null here, unlike an empty list, signals bad input rather than an account with no
            // rows.
            if (context == null
                || TextUtils.isEmpty(accountName)) {
                return null
            }

            val ret = ArrayList<ReadDurationRecord>()

            val cursor = context.contentResolver.query(
                ReadDurationRecordColumns.readDurationRecordUri,
                null,
                "account_name=?",
                arrayOf(accountName),
                null
            )
            // A null cursor yields an empty list; the cursor is closed once all rows are read.
            cursor?.run {
                if (moveToFirst()) {
                    do {
                        val recordId =
                            getInt(getColumnIndex(BaseColumns._ID))
                        val content =
                            getString(getColumnIndex("comment"))
                        val model = ReadDurationRecord(recordId, content)
                        ret.add(model)
                    }while (moveToNext())
                }
                close()
            }
            return ret
        }

        // Deletes the records with the given ids; the selection is "_id=? or _id=? ..."
        fun deleteReadDurationRecords(
            context: Context?,
            accountName: String,
            ids: IntArray?
        ): Boolean {
            if (context == null
                || TextUtils.isEmpty(accountName)
                || ids == null) {
                return false
            }

            // An empty id array succeeds without a provider call, since the selection would be
            // empty.
            if (ids.isEmpty()) {
                return true
            }

            var selection = ""
            val selectionArgs = Array(ids.size) { "" }
            // For ids [3, 7] this builds "_id=? or _id=?" with args ["3", "7"].
            for(i in 0 until ids.size) {
                selection += BaseColumns._ID + "=?"
                if (i != ids.size - 1) {
                    selection += " or "
                }
                selectionArgs[i] = ids[i].toString()
            }
            val ret = context.contentResolver.delete(
                ReadDurationRecordColumns.readDurationRecordUri,
                selection,
                selectionArgs
            )
            return ret != -1
        }
    }
}
