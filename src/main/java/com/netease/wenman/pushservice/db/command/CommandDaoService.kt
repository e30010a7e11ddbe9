/*
 * Wraps another IDao<CommandBean> and forwards every IDao call to it. It adds filterCommands,
 * which reduces the stored command history to a net command per product. filterCommands reads all
 * rows through findAll and counts start against stop and enable against disable. For whichever
 * side of each pair wins, it keeps one stored bean.
 */
package com.netease.wenman.pushservice.db.command

import com.netease.wenman.pushservice.db.IDao

class CommandDaoService constructor(private val dao: IDao<CommandBean>) : IDao<CommandBean> {


    /**
     * Goes through findItem, which calls the wrapped dao's findOne.
     */
    override fun findOne(columnName: String): CommandBean? {
        return findItem(columnName)
    }

    override fun isValid(item: CommandBean): Boolean {
        return dao.isValid(item)
    }

    override fun insert(item: CommandBean): Long {
        return dao.insert(item)
    }

    override fun delete(item: CommandBean): Int {
        return dao.delete(item)
    }


    /**
     * 过滤命令，得到必要的命令
     * 启动和停止：总数量大于0取启动，总数量小于0取停止
     * 打开和关闭：总数量大于0取打开，总数量小于0取关闭
     * @return 过滤得到的命令
     */
    fun filterCommands() :List<CommandBean>{
        val allCommands: List<CommandBean> = findAll()
        val filteredCommands: MutableList<CommandBean> = ArrayList()
        // productMap keeps every command of a product so they can be counted. commandMap keeps one
        // bean per product and type; because set overwrites, the last row of each type read wins.
        val productMap = HashMap<String, ArrayList<CommandBean>>()
        val commandMap = HashMap<String, HashMap<String, CommandBean>>()
        for (command in allCommands) {
            if (productMap[command.product] == null) {
                productMap[command.product] = ArrayList()
            }
            productMap[command.product]?.add(command)
            if (commandMap[command.product] == null) {
                commandMap[command.product] = HashMap()
            }
            commandMap[command.product]?.set(command.cmdType, command)
        }

        // Example: rows start, stop, start for one product give startCommandCount 1, so a start
        // bean is kept. Rows start, stop give 0, so neither a start nor a stop is added. cmdType
        // values other than "1" to "4" are not counted.
        for ((product, commands) in productMap) {
            var startCommandCount = 0
            var enableCommandCount = 0
            for (command in commands) {
                when (command.cmdType) {
                    CommandBean.startType.toString() -> {
                        startCommandCount++
                    }
                    CommandBean.stopType.toString() -> {
                        startCommandCount--
                    }
                    CommandBean.enableType.toString() -> {
                        enableCommandCount++
                    }
                    CommandBean.disableType.toString() -> {
                        enableCommandCount--
                    }
                }
            }
            // Non-null because the first loop puts every product key into commandMap as well as
            // productMap.
            val productCommands = commandMap[product]!!
            if (startCommandCount > 0 && productCommands.containsKey(CommandBean.startType.toString())) {
                filteredCommands.add(productCommands[CommandBean.startType.toString()]!!)
            } else if (startCommandCount < 0 && productCommands.containsKey(CommandBean.stopType.toString())) {
                filteredCommands.add(productCommands[CommandBean.stopType.toString()]!!)
            }
            if (enableCommandCount > 0 && productCommands.containsKey(CommandBean.enableType.toString())) {
                filteredCommands.add(productCommands[CommandBean.enableType.toString()]!!)
            } else if (enableCommandCount < 0 && productCommands.containsKey(CommandBean.disableType.toString())) {
                filteredCommands.add(productCommands[CommandBean.disableType.toString()]!!)
            }
        }
        // Products are visited in HashMap iteration order, so the order of the returned commands
        // is not defined.
        return filteredCommands
    }

    override fun findAll(): List<CommandBean> {
        return dao.findAll()
    }

    override fun findByColumn(columnName: String, columnValue: String): List<CommandBean> {
        return  dao.findByColumn(columnName, columnValue)
    }

    override fun count(): Long {
        return  dao.count()
    }

    fun findItem(columnName: String): CommandBean? {
        return dao.findOne(columnName)
    }

    override fun deleteAll(): Int {
        return dao.deleteAll()
    }
}
