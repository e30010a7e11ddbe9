/*
 * Stores installed plugin records in the plugin table of plugin.db, one row per plugin keyed by
 * its uuid, and converts Plugin objects to and from rows. Writes build ContentValues from a
 * Plugin's getters and pass through the shared PluginSQLiteOpenHelper. Reads query the columns
 * listed below and rebuild Plugin objects in parsePlugin. A host key and plugin id pair identifies
 * a plugin for lookups and deletes, while updates match on the uuid. createTable runs from the
 * helper's onCreate, so the table exists before the first read or write.
 */
package com.netease.pms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.pms.entity.Plugin;
import com.netease.pms.log.NTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件数据库
 */
public class PluginTable {

    /**
     * Projection used by every query; it includes host_key, although parsePlugin does not copy
     * that column into the Plugin.
     */
    static String[] columns = {
            "plugin_uuid",
            "plugin_id",
            "host_key",
            "version_name",
            "version_code",
            "name",
            "description",
            "type",
            "is_hidden_from_user",
            "support_min_version",
            "download_url",
            "size",
            "md5",
            "need_force_update",
            "have_update",
            "disable",
            "create_time",
            "so_config"};

    public static void createTable(SQLiteDatabase db) {
        // 50 is only an initial capacity; the buffer grows to hold the full statement.
        StringBuffer sql = new StringBuffer(50);
        // plugin_uuid is the primary key, and the trailing UNIQUE clause forbids two rows with the
        // same host key and plugin id, so one host cannot register the same plugin id twice even
        // under different uuids.
        sql.append(" CREATE TABLE ").append("plugin").append(" ( ")
                .append("plugin_uuid").append(" TEXT NOT NULL PRIMARY KEY,")
                .append("plugin_id").append(" TEXT NOT NULL,")
                .append("host_key").append(" TEXT NOT NULL,")
                .append("version_name").append(" TEXT NOT NULL,")
                .append("version_code").append(" INTEGER,")
                .append("name").append(" TEXT,")
                .append("description").append(" TEXT,")
                .append("type").append(" TEXT,")
                .append("is_hidden_from_user").append(" INTEGER DEFAULT 0,")
                .append("support_min_version").append(" INTEGER,")
                .append("download_url").append(" TEXT NOT NULL,")
                .append("size").append(" INTEGER,")
                .append("md5").append(" TEXT NOT NULL,")
                .append("need_force_update").append(" INTEGER DEFAULT 0,")
                .append("have_update").append(" INTEGER DEFAULT 0,")
                .append("disable").append(" INTEGER DEFAULT 0,")
                .append("create_time").append(" INTEGER,")
                .append("so_config").append(" TEXT,")
                .append("UNIQUE (host_key, ").append("plugin_id").append(")")
                .append(")");
        // Runs inside onCreate, once per new database file; the statement has no IF NOT EXISTS, so
        // a second call on the same database would fail.
        db.execSQL(sql.toString());
    }

    /**
     * Inserts a new row for the plugin under the given host key and returns false when SQLite
     * rejects it, for example for an existing uuid, an existing host key and plugin id pair, or a
     * null in a NOT NULL column such as md5 or download_url.
     */
    public static boolean addPlugin(Plugin plugin, String hostKey) {
        NTLog.debug("PluginTable", "db addPlugin:" + plugin.toString());
        ContentValues values = new ContentValues();
        values.put("plugin_uuid", plugin.getUuid());                                               //   STRING,
        values.put("plugin_id", plugin.getPluginId());                                     //   STRING,
        values.put("host_key", hostKey);                                                        //   STRING,
        values.put("version_name", plugin.getVersionName());                               //   STRING,
        values.put("version_code", plugin.getVersion());                                    //   INT,
        values.put("name", plugin.getName());                                              //   STRING,
        values.put("description", plugin.getDesc());                                        //   STRING,
        values.put("type", plugin.getType());                                               //   STRING,
        // Booleans are stored as 1 or 0, and parsePlugin reads them back by comparing with 1.
        values.put("is_hidden_from_user", plugin.isHiddenFromUser() ? 1 : 0);          //   BOOLEAN,
        values.put("support_min_version", plugin.getMinVersion());                         //   INT,
        values.put("download_url", plugin.getFileSrc());                                    //   STRING,
        values.put("size", plugin.getSize());                                              //   LONG,
        values.put("md5", plugin.getMd5());                                                 //   STRING,
        values.put("need_force_update", plugin.isNeedForceUpdate() ? 1 : 0);            //   BOOLEAN,
        values.put("have_update", plugin.isHaveUpdate() ? 1 : 0);                        //   BOOLEAN,
        values.put("disable", plugin.isDisable() ? 1 : 0);                              //   BOOLEAN,
        values.put("create_time", plugin.getCreateTime());                                 //   LONG,
        values.put("so_config", plugin.getSoConfig());                                         //   STRING,
        // insert returns the row id, or -1 on failure, which becomes false.
        long id = PluginSQLiteOpenHelper.getInstance().insert("plugin", values);
        return id == -1 ? false : true;
    }


    /**
     * Rewrites every stored field except plugin_uuid and host_key on the row whose uuid matches,
     * so a plugin cannot move to another host this way.
     */
    public static boolean updatePlugin(Plugin plugin) {
        NTLog.debug("PluginTable", "db updatePlugin:" + plugin.toString());
        ContentValues values = new ContentValues();

        values.put("plugin_id", plugin.getPluginId());                                   //   STRING,
        values.put("version_name", plugin.getVersionName());                             //   STRING,
        values.put("version_code", plugin.getVersion());                                  //   INT,
        values.put("name", plugin.getName());                                            //   STRING,
        values.put("description", plugin.getDesc());                                      //   STRING,
        values.put("type", plugin.getType());                                             //   STRING,
        values.put("is_hidden_from_user", plugin.isHiddenFromUser() ? 1 : 0);        //   BOOLEAN,
        values.put("support_min_version", plugin.getMinVersion());                       //   INT,
        values.put("download_url", plugin.getFileSrc());                                  //   STRING,
        values.put("size", plugin.getSize());                                            //   LONG,
        values.put("md5", plugin.getMd5());                                               //   STRING,
        values.put("need_force_update", plugin.isNeedForceUpdate() ? 1 : 0);          //   BOOLEAN,
        values.put("have_update", plugin.isHaveUpdate() ? 1 : 0);                      //   BOOLEAN,
        values.put("disable", plugin.isDisable() ? 1 : 0);                            //   BOOLEAN,
        values.put("create_time", plugin.getCreateTime());                               //   LONG,
        values.put("so_config", plugin.getSoConfig());                                         //   STRING,

        StringBuffer buffer = new StringBuffer();
        buffer.append("plugin_uuid").append(" = ?");
        String[] whereArgs = {String.valueOf(plugin.getUuid())};
        // update returns the number of rows changed, not a row id; only -1 maps to false, so a
        // uuid with no row gives 0 and still returns true.
        long id = PluginSQLiteOpenHelper.getInstance().update("plugin", values, buffer.toString(), whereArgs);
        return id == -1 ? false : true;
    }

    /**
     * Removes the row for this host key and plugin id; because the pair is UNIQUE, at most one row
     * matches.
     */
    public static boolean deletePlugin(String hostKey, String pluginId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("plugin_id").append(" = ?")
                .append(" and ")
                .append("host_key").append(" = ?");
        // The argument order follows the placeholders: plugin_id first, then host_key.
        String[] whereArgs = {pluginId, hostKey};
        long id = PluginSQLiteOpenHelper.getInstance().delete("plugin", buffer.toString(), whereArgs);
        // delete returns the number of rows removed, so a plugin that is not stored gives 0 and
        // still counts as success.
        return id != -1;
    }

    /**
     * Returns the plugin stored for this host key and plugin id, or null when no row matches or
     * reading the row throws.
     */
    public static Plugin getPlugin(String hostKey, String pluginId) {
        Cursor cursor = null;
        Plugin plugin = null;
        StringBuffer buffer = new StringBuffer();
        buffer.append("plugin_id").append(" = ?")
                .append(" and ")
                .append("host_key").append(" = ?");
        String[] whereArgs = {pluginId, hostKey};

        cursor = PluginSQLiteOpenHelper.getInstance().query("plugin", columns, buffer.toString(), whereArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // At most one row can match the UNIQUE pair, so only the first row is read.
                if (cursor.moveToNext()) {
                    Plugin found = parsePlugin(cursor);
                    NTLog.debug("PluginTable", "db getPlugin:" + found.toString());
                    plugin = found;
                }
            }
        } catch (Exception e) {
            // Errors while reading are printed and swallowed; the method then returns null,
            // because plugin is assigned only after parsing and logging both succeed.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, since the helper passes ownership
            // of it to this method.
            if (cursor != null) {
                cursor.close();
            }
        }
        return plugin;
    }


    /**
     * Lists every plugin registered under a host key in whatever order SQLite returns them, since
     * no ORDER BY is given; the list is never null and is empty when nothing matches.
     */
    public static List<Plugin> getPluginsByHostKey(String hostKey) {
        Cursor cursor = null;
        List<Plugin> pluginList = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();

        buffer.append("host_key").append(" = ?");
        String[] whereArgs = {hostKey};
        cursor = PluginSQLiteOpenHelper.getInstance().query("plugin", columns, buffer.toString(), whereArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    pluginList.add(parsePlugin(cursor));
                }
            }
        } catch (Exception e) {
            // An exception partway through the scan is printed, and the plugins read so far are
            // still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pluginList;
    }

    /**
     * Builds a Plugin from the cursor's current row, looking up each column by name so the order
     * of the columns array does not matter; the cursor must already be positioned on a row.
     */
    private static Plugin parsePlugin(Cursor cursor) {
        Plugin plugin = new Plugin();

        plugin.setUuid(cursor.getString(cursor.getColumnIndex("plugin_uuid")));
        plugin.setPluginId(cursor.getString(cursor.getColumnIndex("plugin_id")));
        plugin.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
        plugin.setVersion(cursor.getInt(cursor.getColumnIndex("version_code")));
        plugin.setName(cursor.getString(cursor.getColumnIndex("name")));
        plugin.setDesc(cursor.getString(cursor.getColumnIndex("description")));
        plugin.setType(cursor.getString(cursor.getColumnIndex("type")));
        // Any stored value other than 1, including 0, reads as false.
        plugin.setHiddenFromUser(cursor.getInt(cursor.getColumnIndex("is_hidden_from_user")) == 1);
        plugin.setMinVersion(cursor.getInt(cursor.getColumnIndex("support_min_version")));
        plugin.setFileSrc(cursor.getString(cursor.getColumnIndex("download_url")));
        plugin.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        plugin.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        plugin.setNeedForceUpdate(cursor.getInt(cursor.getColumnIndex("need_force_update")) == 1);
        plugin.setHaveUpdate(cursor.getInt(cursor.getColumnIndex("have_update")) == 1);
        plugin.setDisable(cursor.getInt(cursor.getColumnIndex("disable")) == 1);
        plugin.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        plugin.setSoConfig(cursor.getString(cursor.getColumnIndex("so_config")));

        return plugin;
    }
}
