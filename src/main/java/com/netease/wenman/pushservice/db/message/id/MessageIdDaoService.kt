/*
 * Wraps another IDao of message id beans and passes every IDao call straight to it. On top of that
 * it adds a capped insert, a lookup of the row with the smallest timestamp and a test for whether
 * a push id is present.
 */
package com.netease.wenman.pushservice.db.message.id

import com.netease.wenman.pushservice.db.IDao
import com.netease.wenman.pushservice.db.TableConstant

class MessageIdDaoService(private val dao: IDao<MessageIdBean>) : IDao<MessageIdBean> {
    private  val capacity = 100

    /**
     * Inserts a valid item. If the table was already at maxCapacity, it then deletes the oldest
     * row's push id entries once the count exceeds the cap. With 100 rows and the default cap of
     * 100, the insert makes 101 and the deletion brings it back to 100. If the insert fails, the
     * count stays put and nothing is deleted.
     */
    fun addWithLimit(item: MessageIdBean, maxCapacity: Int = capacity) {
        if (isValid(item)) {
            // 检查表中的条目数量是否已经达到上限
            val currentSize = count()
            if (currentSize >= maxCapacity) {
                // 插入新的条目
                insert(item)
                if (count() > maxCapacity) {
                    // 找出时间戳最小的条目并删除
                    val oldItem = findOldestItem()
                    if (null != oldItem) {
                        delete(oldItem)
                    }
                }
            } else {
                // 插入新的条目
                insert(item)
            }
        }
    }

    //查找最早的数据
    fun findOldestItem(): MessageIdBean? {
        return findOne(TableConstant.recentMsgIdTable.messageTimestampColumn)
    }

    /**
     * True when at least one stored row has this push id.
     */
    fun containsPushId(pushId: String): Boolean {
        return findByColumn(TableConstant.recentMsgIdTable.pushIdColumn, pushId).isNotEmpty()
    }

    override fun insert(item: MessageIdBean): Long {
        return dao.insert(item)
    }
    override fun findAll(): List<MessageIdBean>  = dao.findAll()

    override fun findByColumn(columnName: String, columnValue: String): List<MessageIdBean> {
        return dao.findByColumn(columnName,columnValue)
    }

    override fun count(): Long {
        return dao.count()
    }

    override fun isValid(item: MessageIdBean): Boolean {
        return dao.isValid(item)
    }

    override fun deleteAll(): Int {
        return dao.deleteAll()
    }

    override fun delete(item: MessageIdBean): Int {
        return dao.delete(item)
    }

    override fun findOne(columnName: String): MessageIdBean? {
        return dao.findOne(columnName)
    }
}
