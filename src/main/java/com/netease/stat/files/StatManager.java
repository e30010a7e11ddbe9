package com.netease.stat.files;

import com.netease.http.cache.CacheManagerEx;
import com.netease.stat.StatisticService;
import com.netease.stat.StatisticService.StatisticUser;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Events are buffered in memory per user, with normal and real-time events kept apart. While
 * suspended, getPendingFile and getOldestFile return null.
 */
public class StatManager {
	private static Map<StatisticUser, List<String>> normalEvents = new HashMap<StatisticUser, List<String>>();
	private static Map<StatisticUser, List<String>> realTimeEvents = new HashMap<StatisticUser, List<String>>();
	private static AtomicBoolean suspended = new AtomicBoolean(false);
	public static void flushEvents(boolean isRealTime){
		StatFile file = getPendingFile(isRealTime);
		if(file != null){
			file.save();
		}
	}

	public static boolean isSuspended(){
		return suspended.get();
	}
	public static void suspend(){
		suspended.set(true);
	}

	public static void resume(){
		suspended.set(false);
	}

	public static StatFile getPendingFile(boolean isRealTime){
		return !isSuspended() ? drainToFile(isRealTime) : null;
	}

    /**
     * Stored files come first, picked by the smallest numeric name. Memory is drained only when no
     * such file exists. This method does not delete the file.
     */
    public static StatFile getOldestFile(boolean isRealTime){
    	if(!isSuspended()){
    		StatFile file = null;
        	File dir = new File(CacheManagerEx.getCacheRoot(), ".db_sf2");
        	if(dir.exists()){
        		String[] names = dir.list();
        		long smallestFilename = Long.MAX_VALUE;
        		boolean available = false;
        		if(names != null){
        			for(String name : names){
        				if(name.startsWith(".")){	//File is hidden
        					continue;
        				}
        				if(name.length() > ".stfile".length()){
        					try{
        						long value = Long.parseLong(name.substring(0, name.length() - ".stfile".length()));

        						if(value < smallestFilename){
        							smallestFilename = value;
        							available = true;
        						}
        					}
        					catch(NumberFormatException e){
        					}
        				}
        			}
        		}
        		if(available){
    				file = new StatFile(new File(dir, smallestFilename + ".stfile"));
        		}
        	}
        	if(file == null){
        		file = drainToFile(isRealTime);
        	}
        	return file;
    	}
    	return null;
	}

	/**
	 * Returns that user's buffered count after the add. A null str only creates the list if needed
	 * and reports its size.
	 */
	public static int addEvent(StatisticUser user, String str, boolean isRealTime){
		Map<StatisticUser, List<String>> map = isRealTime ? realTimeEvents : normalEvents;
		synchronized (map) {
			List<String> list = map.get(user);
			if(list == null){
				list = new LinkedList<String>();
				map.put(user, list);
			}
			if(str != null){
				list.add(str);
			}
			return list.size();
		}
	}

	public static StatFile drainToFile(boolean isRealTime){
		StatFile statThread = null;
		Map<StatisticUser, List<String>> map = isRealTime ? realTimeEvents : normalEvents;
		Map<StatisticUser, List<String>> temp = new HashMap<StatisticUser, List<String>>();
		// Swaps the buffer out under the lock, so addEvent is blocked only for the copy and not
		// while JSON is built.
		synchronized (map) {
			temp.putAll(map);
			map.clear();
		}

        if(temp.size() > 0){
        	List<String> list = new LinkedList<String>();
        	StatisticService service = StatisticService.getInstance();
        	for(Map.Entry<StatisticUser, List<String>> item : temp.entrySet()){
        		List<String> events = item.getValue();
        		if(events != null && events.size() > 0){
        			// The base JSON is built without a user, so buildEventBatch appends that
        			// user's fields itself. Each user yields one batch string.
        			String str = buildEventBatch(service.buildBaseJson(null, isRealTime),
        					item.getKey(), events);
        			list.add(str);
        		}
        	}

    		if(list.size() > 0){
    			statThread = new StatFile(list);
    		}
        }
        return statThread;
	}

	private static String escapeJson(String str){
		// Backslashes are replaced first, so the backslashes added by later replacements are not
		// doubled.
		return str.replace("\\", "\\\\")
				.replace("\"", "\\\"")
				.replace("'", "\\u0027")
				.replace("\n", "\\n")
				.replace("\t", "\\t")
				.replace("\b", "\\b")
				.replace("\r", "\\r")
				.replace("\f", "\\f");
	}

	// appends the user fields and the events array to the base JSON object
	private static String buildEventBatch(JSONObject json, StatisticUser user, List<String> eventList){
		// Events are inserted as raw JSON text. Given a base of {"a":1}, the result is
		// {"a":1,"firstEventAccount":"x",...,"events":[e1,e2]}.
		StringBuilder builder = new StringBuilder();
		String config = json.toString();
		final int index = config.lastIndexOf('}');
		// Without a closing brace, or with a null list, the base JSON is returned unchanged.
		if(eventList != null && index > 0){
			builder.append(config.substring(0, index)).append(',');
			if(user != null){
				builder.append('"').append("firstEventAccount").append("\":\"").append(escapeJson(user.getEventAccount())).append("\",");
				if(user.getUserId() != null){
					builder.append('"').append("firstUserId").append("\":\"").append(escapeJson(user.getUserId())).append("\",");
				}
				builder.append('"').append("firstAccountType").append("\":").append(user.getAccountType()).append(",");
			}
			builder.append('"').append("events").append('"');
			builder.append(":[");
			for (String str : eventList) {
				builder.append(str).append(',');
			}
			// Drops the trailing comma. An empty list yields "events":[].
			if(eventList.size() > 0){
				builder.deleteCharAt(builder.length()-1);
			}
			builder.append(']').append('}');
			return builder.toString();
		}
		return config;
	}
}
