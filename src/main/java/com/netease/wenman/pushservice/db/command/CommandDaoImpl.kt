/*
 * Implements IDao for CommandBean on the command table of the shared PushDatabaseHelper database.
 * insert and delete call isValid first and return -1 when a bean lacks a product or command type.
 * The read methods build beans from the product, cmd_type, package_name and extra columns. Most
 * database errors are logged and turned into -1, an empty list or 0 instead of being thrown;
 * deleteAll is the exception and lets them propagate.
 */
package com.netease.wenman.pushservice.db.command

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

import com.netease.wenman.pushservice.db.IDao
import com.netease.wenman.pushservice.db.PushDatabaseHelper
import com.netease.wenman.pushservice.db.TableConstant
import com.netease.wenman.pushservice.db.message.id.MessageIdDaoImpl
import com.netease.wenman.pushservice.util.SdkLog

/**
 * # @Description: 命令接口实现
 */
class CommandDaoImpl(context: Context) : IDao<CommandBean> {
    /**
     * This is the process-wide helper, so every CommandDaoImpl instance works on the same
     * database.
     */
    private val databaseHelper: PushDatabaseHelper = PushDatabaseHelper.getInstance(context)

    override fun findOne(columnName: String): CommandBean? {
        return findItem(columnName)
    }

    /**
     * Only product and cmdType are checked. packageName is not, so an empty package name still
     * passes and satisfies the NOT NULL column.
     */
    override fun isValid(item: CommandBean): Boolean {
        return !TextUtils.isEmpty(item.product) && !TextUtils.isEmpty(item.cmdType)
    }

    /**
     * Returns the new row id, or -1 when the bean is invalid or an exception is caught.
     * SQLiteDatabase.insert itself also returns -1 on a failed insert without throwing.
     */
    override fun insert(item: CommandBean): Long {
        var result: Long = -1
        if (isValid(item)) {
            val database: SQLiteDatabase = databaseHelper.writableDatabase
            try {
                result = database.insert(
                    TableConstant.cmdTable.TABLE,
                    null,
                    toContentValues(item)
                )
            } catch (e: Exception) {
                SdkLog.error(TAG, "addItem error: $e")
            }
        }
        return result
    }

    /**
     * Matches on product and cmdType only, so every duplicate row of that command is removed at
     * once whatever its packageName or extra. Returns the number of rows removed, or -1 for an
     * invalid bean or a caught error.
     */
    override fun delete(item: CommandBean): Int {
        var result = -1
        if (isValid(item)) {
            try {
                val database: SQLiteDatabase = databaseHelper.writableDatabase
                val selection = "${TableConstant.cmdTable.PRODUCT_COLUMN} = ? and ${TableConstant.cmdTable.CMD_TYPE_COLUMN} = ?"
                val selectionArgs = arrayOf(
                    item.product,
                    item.cmdType
                )
                result = database.delete(
                    TableConstant.cmdTable.TABLE,
                    selection,
                    selectionArgs
                )
            } catch (e: Exception) {
                SdkLog.error(TAG, "deleteItem error: $e")
            }
        }
        return result
    }

    /**
     * columnName is placed into the WHERE text as is, while only columnValue is bound as an
     * argument, so the name is expected to be a cmdTable column name. An empty name or value
     * returns an empty list without querying.
     */
    override fun findByColumn(columnName: String, columnValue: String): List<CommandBean> {
        val list = ArrayList<CommandBean>()
        if (!TextUtils.isEmpty(columnName) && !TextUtils.isEmpty(columnValue)) {

            val database: SQLiteDatabase = databaseHelper.writableDatabase
            val columns = arrayOf(
                TableConstant.cmdTable.PRODUCT_COLUMN,
                TableConstant.cmdTable.CMD_TYPE_COLUMN,
                TableConstant.cmdTable.PACKAGE_NAME_COLUMN,
                TableConstant.cmdTable.EXTRA_COLUMN
            )
            var cursor: Cursor? = null
            try {
                 cursor = database.query(
                    TableConstant.cmdTable.TABLE,
                    columns,
                    "$columnName = ?",
                    arrayOf(columnValue), null, null, null
                )
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val product = cursor.getString(cursor.getColumnIndex(TableConstant.cmdTable.PRODUCT_COLUMN))
                        val cmdType = cursor.getString(cursor.getColumnIndex(TableConstant.cmdTable.CMD_TYPE_COLUMN))
                        val packageName = cursor.getString(cursor.getColumnIndex(TableConstant.cmdTable.PACKAGE_NAME_COLUMN))
                        val extra = cursor.getString(cursor.getColumnIndex(TableConstant.cmdTable.EXTRA_COLUMN))
                        list.add(CommandBean(product, cmdType, packageName, extra))
                    }
                }
            } catch (e: Exception) {
                SdkLog.error(MessageIdDaoImpl.TAG, "queryItems error: $e")
            } finally {
                // Closing in finally releases the cursor even when reading a row throws partway
                // through.
                cursor?.close()
            }
        }
        return list
    }



    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite returns them. If reading
     * fails midway, the rows already read are still returned.
     */
    override fun findAll(): List<CommandBean> {
        val list = ArrayList<CommandBean>()
        val database: SQLiteDatabase = databaseHelper.writableDatabase
        val columns = arrayOf(
            TableConstant.cmdTable.PRODUCT_COLUMN,
            TableConstant.cmdTable.CMD_TYPE_COLUMN,
            TableConstant.cmdTable.PACKAGE_NAME_COLUMN,
            TableConstant.cmdTable.EXTRA_COLUMN
        )

        var cursor:Cursor? = null
        try{
            cursor =  database.query(
                TableConstant.cmdTable.TABLE,
                columns, null, null, null, null, null
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val product = cursor.getString(cursor.getColumnIndex(TableConstant.cmdTable.PRODUCT_COLUMN))
                    val cmdType = cursor.getString(cursor.getColumnIndex(TableConstant.cmdTable.CMD_TYPE_COLUMN))
                    val packageName = cursor.getString(cursor.getColumnIndex(TableConstant.cmdTable.PACKAGE_NAME_COLUMN))
                    val extra = cursor.getString(cursor.getColumnIndex(TableConstant.cmdTable.EXTRA_COLUMN))
                    list.add(CommandBean(product, cmdType, packageName, extra))
                }
            }
        } catch (e:Exception){
            SdkLog.error(TAG, "queryAllItems error: $e");
        }finally {
            cursor?.close()
        }
        return list
    }

    override fun count(): Long {
        var cursor:Cursor? = null
        try{
            val database: SQLiteDatabase = databaseHelper.writableDatabase
            // count(*) always yields exactly one row, so moving to the first row and reading
            // column 0 is enough. On a caught error the method falls through to return 0.
            cursor = database.rawQuery("select count(*) from " + TableConstant.cmdTable.TABLE, null)
            var count:Long = 0
            if (cursor != null) {
                cursor.moveToFirst()
                count = cursor.getLong(0)
            }
            return count
        } catch (e:Exception){
            SdkLog.error(TAG, "queryCount error: $e");
        }finally {
            cursor?.close()
        }
        return 0
    }

    /**
     * A null where clause deletes every row, and the call returns how many rows were removed.
     * Unlike the other methods, exceptions here are not caught.
     */
    override fun deleteAll(): Int {
        val database: SQLiteDatabase = databaseHelper.writableDatabase
        val whereClause = null
        val whereArgs = null
        return database.delete(TableConstant.cmdTable.TABLE, whereClause, whereArgs)
    }


    /**
     * The id column is left out, so SQLite assigns the INTEGER PRIMARY KEY itself on insert.
     */
    fun toContentValues(item: CommandBean):ContentValues{
        val values = ContentValues()
        values.put(TableConstant.cmdTable.PRODUCT_COLUMN, item.product)
        values.put(TableConstant.cmdTable.CMD_TYPE_COLUMN, item.cmdType)
        values.put(TableConstant.cmdTable.PACKAGE_NAME_COLUMN, item.packageName)
        if (item.extra == null) {
            item.extra = ""
        }
        values.put(TableConstant.cmdTable.EXTRA_COLUMN, item.extra)
        return values
    }

    fun findItem(columnName: String): CommandBean? {
        return null
    }

    companion object {
        private var TAG: String = "CommandDaoImpl"
    }
}
