package com.netease.wenman.pushservice.db

interface IDao<T> {
    fun findOne(columnName: String): T?

    fun findAll(): List<T>

    fun findByColumn(columnName: String, columnValue: String): List<T>

    fun isValid(item: T): Boolean

    fun count(): Long

    /**
     * CommandDaoImpl returns -1 here when the item is invalid or the insert throws.
     */
    fun insert(item: T): Long

    fun deleteAll(): Int

    fun delete(item: T): Int
}
