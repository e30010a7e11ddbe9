/*
 * Table and column names used both by the schema SQL in PushDatabaseHelper and by the DAO queries
 * and ContentValues keys, so both sides refer to the same names.
 */
package com.netease.wenman.pushservice.db

object TableConstant {
    /**
     * 数据库通用字段
     */
    val ID_COLUMN = "id"

    /**
     * 存放命令的表
     */
    object cmdTable {
        val TABLE = "command"
        val PRODUCT_COLUMN = "product"
        val CMD_TYPE_COLUMN = "cmd_type"
        val PACKAGE_NAME_COLUMN = "package_name"
        val EXTRA_COLUMN = "extra"
    }

    /**
     * 用于消息去重的表
     */
    object recentMsgIdTable {
         val TABLE = "message"
        val MESSAGE_ID_COLUMN = "message_id"
        val PUSH_ID_COLUMN = "push_id"
        val MESSAGE_TIMESTAMP_COLUMN = "message_timestamp"
        /**
         * These are aliases of the constants just above; each pair holds the identical string.
         */
        val tableName = TABLE
        val messageIdColumn = MESSAGE_ID_COLUMN
        val pushIdColumn = PUSH_ID_COLUMN
        val messageTimestampColumn = MESSAGE_TIMESTAMP_COLUMN
    }
}
