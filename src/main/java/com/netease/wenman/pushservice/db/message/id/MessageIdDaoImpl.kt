/*
 * Stores and reads push-message records in the recent message id table, turning each cursor row
 * into a MessageIdBean and each bean into ContentValues for inserts. Every read uses the same
 * projection of the message id, push id and timestamp columns. Writes check isValid first. Errors
 * raised while rows are read or written are logged under TAG and become a partial or empty list, 0
 * or -1. findOne builds on findByColumn: it takes the smallest value of a column and then reloads
 * the rows that hold it.
 */
package com.netease.wenman.pushservice.db.message.id

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils

import com.netease.wenman.pushservice.db.IDao
import com.netease.wenman.pushservice.db.PushDatabaseHelper
import com.netease.wenman.pushservice.db.TableConstant
import com.netease.wenman.pushservice.util.SdkLog

class MessageIdDaoImpl(context: Context) : IDao<MessageIdBean> {

    private val dbHelper: PushDatabaseHelper = PushDatabaseHelper.getInstance(context)

    companion object {
        val TAG = "MessageIdDaoImpl"
    }

    /**
     * Loads every row of the table with no filter or order. If reading a row throws, the rows read
     * so far are returned.
     */
    override fun findAll(): List<MessageIdBean> {
        val messageItemsList = ArrayList<MessageIdBean>()
        val db = dbHelper.writableDatabase
        val projection = arrayOf(
            TableConstant.recentMsgIdTable.messageIdColumn,
            TableConstant.recentMsgIdTable.pushIdColumn,
            TableConstant.recentMsgIdTable.messageTimestampColumn
        )

        val cursor: Cursor? = db.query(
            TableConstant.recentMsgIdTable.tableName,
            projection,
            null,
            null,
            null,
            null,
            null
        )
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    val messageId =
                        cursor.getString(cursor.getColumnIndex(TableConstant.recentMsgIdTable.messageIdColumn))

                    val pushId =
                        cursor.getString(cursor.getColumnIndex(TableConstant.recentMsgIdTable.pushIdColumn))

                    val messageTimestamp =
                        cursor.getString(cursor.getColumnIndex(TableConstant.recentMsgIdTable.messageTimestampColumn))

                    val item = MessageIdBean(messageId, pushId, messageTimestamp)
                    messageItemsList.add(item)
                }
            }
        } catch (e: Exception) {
            SdkLog.error(TAG, "queryAllItems error: $e")
        } finally {
            cursor?.close()
        }
        return messageItemsList
    }

    /**
     * Only the push id and timestamp must be non-empty; an empty message id still passes, so
     * insert and delete accept it.
     */
    override fun isValid(item: MessageIdBean): Boolean {
        return (!TextUtils.isEmpty(item.pushId) && !TextUtils.isEmpty(item.timestamp))
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the item fails isValid or the
     * insert throws.
     */
    override fun insert(item: MessageIdBean): Long {
        // 验证输入参数的有效性
        if (!isValid(item)) {
            return -1L
        }
        val db = dbHelper.writableDatabase
        val values = contentValuesOf(item)
        var rowId = -1L
        rowId = try {
            db.insert(TableConstant.recentMsgIdTable.tableName, null, values)
        } catch (e: Exception) {
            SdkLog.error(TAG, "addItem error: $e")
            -1L
        }
        return rowId
    }

    /**
     * Deletes by push id alone, so every row that shares the item's push id is removed, whatever
     * its message id or timestamp. Returns the number of rows removed, or -1 for an invalid item
     * or an exception.
     */
    override fun delete(item: MessageIdBean): Int {
        // 验证输入参数的有效性
        if (!isValid(item)) {
            return -1
        }

        val whereClause = "${TableConstant.recentMsgIdTable.pushIdColumn} = ?"
        val whereArgs = arrayOf(item.pushId)
        var deleteCount = -1
        deleteCount = try {
            val db = dbHelper.writableDatabase
            db.delete(TableConstant.recentMsgIdTable.tableName, whereClause, whereArgs)
        } catch (e: Exception) {
            SdkLog.error(TAG, "deleteItem error: $e")
            -1
        }

        return deleteCount
    }

    override fun deleteAll(): Int {
        return 0
    }

    /**
     * Returns the rows whose named column equals the value. The value is bound as a query
     * argument, while the column name goes into the selection text as given. An empty name or
     * value returns an empty list without touching the database.
     */
    override fun findByColumn(columnName: String, columnValue: String): List<MessageIdBean> {
        val messageItemsList = ArrayList<MessageIdBean>()
        // 验证输入参数的有效性
        if (TextUtils.isEmpty(columnName) || TextUtils.isEmpty(columnValue)) {
            return messageItemsList
        }

        val db = dbHelper.writableDatabase
        val projection = arrayOf(
            TableConstant.recentMsgIdTable.messageIdColumn,
            TableConstant.recentMsgIdTable.pushIdColumn,
            TableConstant.recentMsgIdTable.messageTimestampColumn
        )
        val selection = "$columnName = ?"
        val selectionArgs = arrayOf(columnValue)

        var cursor: Cursor? = null
        try {
            // 使用传入的列名和值进行查询
            cursor = db.query(
                TableConstant.recentMsgIdTable.tableName,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
            )
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    val messageId =
                        cursor.getString(cursor.getColumnIndex(TableConstant.recentMsgIdTable.messageIdColumn))

                    val pushId =
                        cursor.getString(cursor.getColumnIndex(TableConstant.recentMsgIdTable.pushIdColumn))

                    val messageTimestamp =
                        cursor.getString(cursor.getColumnIndex(TableConstant.recentMsgIdTable.messageTimestampColumn))

                    val item = MessageIdBean(messageId, pushId, messageTimestamp)
                    messageItemsList.add(item)
                }
            }
        } catch (e: Exception) {
            SdkLog.error(TAG, "queryItems error: $e")
        } finally {
            cursor?.close()
        }
        return messageItemsList
    }

    override fun count(): Long {
        // count(*) always yields exactly one row, so column 0 after moveToFirst is the total; on
        // an exception 0 is returned.
        val sql = "SELECT count(*) FROM ${TableConstant.recentMsgIdTable.tableName}"
        var count: Long = 0
        var cursor: Cursor? = null
        try {
            val db = dbHelper.writableDatabase
            cursor = db.rawQuery(sql, null)
            if (null != cursor) {
                cursor.moveToFirst()
                count = cursor.getLong(0)
            }
        } catch (e: Exception) {
            SdkLog.error(TAG, "queryCount error: $e")
        } finally {
            cursor?.close()
        }
        return count
    }

    /**
     * Returns a row that holds the smallest value of the given column. For example, timestamps
     * "5", "3" and "9" give the minimum "3"; findByColumn then loads the rows equal to "3".
     */
    override fun findOne(columnName: String): MessageIdBean? {
        var messageIdBean: MessageIdBean? = null
        // 验证输入参数的有效性
        if (TextUtils.isEmpty(columnName)) {
            return messageIdBean
        }
        val sql = "SELECT min($columnName) FROM ${TableConstant.recentMsgIdTable.tableName}"
        var cursor: Cursor? = null
        cursor = dbHelper.writableDatabase.rawQuery(sql, null)
        if (null != cursor) {
            cursor.moveToFirst()
            // On an empty table min() yields NULL, which getString returns as null, so the method
            // returns null.
            val columnValue = cursor.getString(0)
            cursor.close()
            if (!TextUtils.isEmpty(columnValue)) {
                // 传入列名和对应的最小列值参数
                val messageIdBeanList = findByColumn(columnName, columnValue)
                // Several rows can share the minimum; only the first in query order is kept.
                if (null != messageIdBeanList && messageIdBeanList.isNotEmpty()) {
                    messageIdBean = messageIdBeanList[0]
                }
            }
        }
        return messageIdBean
    }

    /**
     * Maps each bean field to its column for insert; because insert calls isValid first, the push
     * id and timestamp values here are non-empty.
     */
    fun contentValuesOf(item: MessageIdBean): ContentValues {
        val values = ContentValues()
        values.put(TableConstant.recentMsgIdTable.messageIdColumn, item.messageId)
        values.put(TableConstant.recentMsgIdTable.pushIdColumn, item.pushId)
        values.put(TableConstant.recentMsgIdTable.messageTimestampColumn, item.timestamp)
        return values
    }

}
