/*
 * Fetches "chain" data for a set of numbered locations and stores each returned item in
 * PrefConfig. ofLocations keeps the caller's map by reference, and only its keys are used.
 * execute() joins those keys into a comma list in the request path. onComplete removes each
 * location the server answered from that same map, so the keys left over are the requested
 * locations that got no item, and their stored values are set to null. A parsed reply notifies no
 * listener; only a non-JSON result reaches notifyError(0, null).
 */
package com.netease.pris.social.trans;

import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSocialChainTransaction extends PSocialBaseTransaction {
    /**
     * Keys are the location numbers to request, shared by execute and onComplete, and onComplete
     * shrinks this map as answers arrive.
     */
    private HashMap<Integer, Integer> locations;

    protected PSocialChainTransaction(int type) {
        super(type);
    }

    public static PSocialChainTransaction ofLocations(HashMap<Integer, Integer> locations) {
        // The map is stored as given, not copied, so the removals in onComplete are visible to
        // whoever passed it in.
        PSocialChainTransaction trans = new PSocialChainTransaction(145);
        trans.locations = locations;
        return trans;
    }

    @Override
    public void execute() {
        PrisHttpRequest request = null;
        switch (getType()) {
            case 145:
                StringBuffer locationValues = new StringBuffer();

                // HashMap key order is unspecified, so the order of locations in the parameter is
                // too; keys 31 and 37 give "31,37," here.
                for (Integer location : locations.keySet()) {
                    locationValues.append(location.intValue()).append(",");
                }

                // This drops the trailing comma, turning "31,37," into "31,37", and it needs at
                // least one key, because an empty map makes this substring(0, -1), which throws.
                String param = locationValues.toString().substring(
                		0, locationValues.length() - 1);

                // The joined list is appended straight into the path as the location parameter.
                request = new PrisHttpRequest("/getChain.atom?location=" + param);
                break;
        }
        sendResult(request);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.pris.social.trans.PSocialBaseTransaction#onComplete(int
     * , java.lang.Object)
     */
    @Override
    protected void onComplete(int code, Object result) {
        if (result != null && result instanceof JSONObject) {
            JSONObject jResult = (JSONObject) result;

            switch (getType()) {
                case 145: {
                    try {
                        JSONArray array = jResult.optJSONArray("chain");
                        // A missing "chain" array skips the loop entirely, so every requested
                        // location is then cleared below.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject chainItem = (JSONObject) array.get(i);
                            // optInt gives 0 when "location" is absent, and remove boxes the int
                            // to match the Integer keys.
                            int location = chainItem.optInt("location");
                            locations.remove(location);

                            // Only locations 31, 32, 33 and 37 have a preference slot; each item's
                            // whole JSON text is stored, and other locations are removed from the
                            // map but not saved.
                            switch (location) {
                                case 31:
                                    PrefConfig.setDiscoverChainInfo(chainItem.toString());
                                    break;
                                case 32:
                                    PrefConfig.setHomeBookChainInfo(chainItem.toString());
                                    break;
                                case 33:
                                    PrefConfig.setHomeInfoChainInfo(chainItem.toString());
                                    break;
                                case 37:
                                    PrefConfig.setBookInfoChainInfo(chainItem.toString());
                                    break;
                            }
                        }

                        // / 置空剩下item
                        if (locations.size() > 0) {
                            // Any key still here was requested but not in the reply, so its stored
                            // chain info is cleared to null.
                            for (Integer key : locations.keySet()) {
                                switch (key) {
                                    case 31:
                                        PrefConfig.setDiscoverChainInfo(null);
                                        break;
                                    case 32:
                                        PrefConfig.setHomeBookChainInfo(null);
                                        break;
                                    case 33:
                                        PrefConfig.setHomeInfoChainInfo(null);
                                        break;
                                    case 37:
                                        PrefConfig.setBookInfoChainInfo(null);
                                        break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException stops the loop early, so any later entries and the
                        // clearing step are skipped, and the method still returns without an error
                        // notification.
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
        // Reached only when the result is not a JSONObject or the type is not 145.
        notifyError(0, null);
    }
}
