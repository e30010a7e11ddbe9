/*
 * Caches the A/B test experiment response in memory and in a file named exp under cacheDir, and at
 * startup also applies SDK settings read from a file named conf to DAConfig. loadCache reads every
 * file in the directory once; afterwards experimentResponse mirrors the exp file, saveResponse
 * writes the JSON first and then re-parses it into memory, and getVariable loads the file lazily
 * when nothing is in memory. Variables added through addDefaultVariable carry the $DEFAULT marker
 * that isDefault checks. Each save, and the exp file's modification time at load, is passed to
 * DAConfig.setRetryInterval.
 */
package com.cydanex.mobidroid;

import android.text.TextUtils;

import com.cydanex.mobidroid.abtest.Experiment;
import com.cydanex.mobidroid.abtest.ExperimentResponse;
import com.cydanex.mobidroid.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskBasedCache {

    /**
     * Directory holding the exp and conf files; created on demand by getCacheFile and loadCache.
     */
    private final String cacheDir;
    /**
     * Parsed form of the exp file; null until loadCache, getVariable or saveResponse fills it, and
     * null again after clear.
     */
    private ExperimentResponse experimentResponse;

    public DiskBasedCache(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Only the exp file is deleted; a conf file and the settings already applied to DAConfig stay.
     */
    public synchronized void clear() {
        experimentResponse = null;
        File file = getCacheFile("exp");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates the response and its variables map on demand, then stores the $DEFAULT marker and
     * rewrites the whole response to disk.
     */
    public void addDefaultVariable(String key) {
        if (experimentResponse == null) {
            experimentResponse = new ExperimentResponse();
        }
        Map<String, Object> variables = experimentResponse.getVariables();
        if (variables == null) {
            variables = new HashMap<>();
            experimentResponse.setVariables(variables);
        }

        variables.put(key, "$DEFAULT");
        // saveResponse re-parses the JSON into the same ExperimentResponse, which replaces its
        // variables map with a new one.
        saveResponse(experimentResponse.toJsonString());
    }

    /**
     * Reads only memory, never the file, so it returns null until something has loaded the
     * response.
     */
    public Map<String, Object> getVariables2() {
        return experimentResponse != null ? experimentResponse.getVariables() : null;
    }

    public synchronized Object getVariable(String name) {
        if (experimentResponse == null) {
            // Lazy load: the file is read only when nothing is in memory; a missing or empty file
            // leaves the result null.
            String json = readFile("exp");
            if (!TextUtils.isEmpty(json)) {
                experimentResponse = parseResponse(json);
            }
        }
        if (experimentResponse != null) {
            Map<String, Object> variables = experimentResponse.getVariables();
            if (variables != null) {
                return variables.get(name);
            }
        }
        return null;
    }

    /**
     * Writes to disk only when a mapping with a non-null value was actually removed.
     */
    public synchronized void remove(String key) {
        Map<String, Object> variables = getVariables2();
        if (variables != null && variables.remove(key) != null) {
            saveResponse(experimentResponse.toJsonString());
        }
    }

    /**
     * Matches the marker string written by addDefaultVariable; a variable whose value is the text
     * $DEFAULT also matches.
     */
    public boolean isDefault(Object object) {
        return object != null && "$DEFAULT".equals(object);
    }

    /**
     * Does not read the file; null until the response is loaded.
     */
    public synchronized Experiment[] getExperiments() {
        return experimentResponse != null ? experimentResponse.getExperiments() : null;
    }

    /**
     * Returns "" when the file is missing; if reading fails midway, the bytes read so far are
     * still returned because the conversion sits in finally. Bytes are decoded with the platform
     * default charset, matching writeFile's getBytes().
     */
    private synchronized String readFile(String name) {
        BufferedInputStream bin = null;
        ByteArrayOutputStream bos = null;
        String content = "";
        File cacheFile = getCacheFile(name);
        if(cacheFile.exists()) {
            try {
                bin = new BufferedInputStream(new FileInputStream(cacheFile));
                bos = new ByteArrayOutputStream();
                int len = 0;
                // Reads one byte at a time; the BufferedInputStream keeps this from being one
                // system call per byte.
                while((len = bin.read()) != -1) {
                    bos.write(len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(bin != null) {
                    try {
                        bin.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(bos != null) {
                    content = bos.toString();
                }
            }
            return content;
        }else {
            return content;
        }
    }

    /**
     * Replaces the file contents completely, since FileOutputStream opens without append; a null
     * json writes nothing.
     */
    private synchronized void writeFile(String name, String json) throws Exception {
        if (json != null) {
            File cacheFile = getCacheFile(name);
            BufferedOutputStream bos = new BufferedOutputStream(openOutputStream(cacheFile));
            try {
                bos.write(json.getBytes());
            } finally {
                bos.close();
            }
        }
    }

    public synchronized void saveResponse(String json) {
        if (json != null) {
            try {
                // The file is written before parsing, so if the write throws, memory and the retry
                // time keep their old values.
                writeFile("exp", json);
                experimentResponse = parseResponse(json);
                // Records the current time as the moment of this save, after the write did not
                // throw.
                DAConfig.getInstance().setRetryInterval(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the existing ExperimentResponse in place, or a new one, and returns the field; if
     * parsing fails, the previous response (possibly null) is returned unchanged.
     */
    private ExperimentResponse parseResponse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("experiments");
            // A missing experiments array gives a zero-length array, not null.
            Experiment[] experiments = new Experiment[jsonArray == null ? 0 : jsonArray.length()];
            for (int i = 0, length = experiments.length; i < length; i++) {
                // Every experiments entry must be an object; otherwise optJSONObject returns null,
                // the next call throws, and the whole parse is abandoned.
                JSONObject expJson = jsonArray.optJSONObject(i);
                Experiment experiment = new Experiment();
                experiment.setExperimentId(expJson.optString("experimentId"));
                experiment.setVersionId(expJson.optString("versionId"));
                JSONArray varsJson = expJson.optJSONArray("variables");
                String vars[] = new String[varsJson == null ? 0 : varsJson.length()];
                for (int j = 0, vlen = vars.length; j < vlen; j++) {
                    vars[j] = varsJson.optString(j);
                }
                experiment.setVariables(vars);
                experiments[i] = experiment;
            }
            // The top-level variables object is required: without it keys() throws and nothing is
            // applied.
            JSONObject varsJson = jsonObject.optJSONObject("variables");
            Iterator<String> keys = varsJson.keys();
            Map<String, Object> variables = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = varsJson.opt(key);
                variables.put(key, value);
            }
            if (experimentResponse == null) {
                experimentResponse = new ExperimentResponse();
            }
            // Both setters run only after all parsing succeeded, so a response is never left half
            // updated.
            experimentResponse.setExperiments(experiments);
            experimentResponse.setVariables(variables);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return experimentResponse;
    }

    /**
     * Applies each key of the sdk object to the shared DAConfig; autoLog and keys not listed are
     * ignored.
     */
    private void parseConfig(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject sdkJson = jsonObject.optJSONObject("sdk");
            // A missing sdk object or bad JSON throws into the empty catch; settings applied
            // before the failure stay in DAConfig.
            Iterator<String> keys = sdkJson.keys();
            DAConfig config = DAConfig.getInstance();
            while (keys.hasNext()) {
                String key = keys.next();
                // interval values are given in hours
                switch (key) {
                    case "updateInterval":
                        // Hours to milliseconds: 1.5 gives 1.5 × 3,600,000 = 5,400,000, cast to
                        // long.
                        config.setSessionTimeout((long) (sdkJson.optDouble(key) * 1 * 60 * 60 * 1000));
                        break;
                    case "abTestInterval":
                        config.setMaxCacheSize((long) (sdkJson.optDouble(key) * 1 * 60 * 60 * 1000));
                        break;
                    case "enableABTest":
                        config.setEncryptionEnabled(sdkJson.optBoolean(key));
                        break;
                    case "pageLog":
                        config.setSessionEnabled(sdkJson.optBoolean(key));
                        break;
                    case "autoLog":
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Linear search for the first experiment whose variables list contains vid; with experiments
     * A(x, y) and B(z), vid z stops at i = 1 and returns B.
     */
    public synchronized Experiment findExperiment(String vid) {
        Experiment[] experiments = getExperiments();
        int len = (experiments == null ? 0 : experiments.length);
        int i = 0;
        for (; i < len; i++) {
            String vars[] = experiments[i].getVariables();
            int vlen = (vars == null ? 0 : vars.length);
            boolean found = false;
            for (int n = 0; n < vlen; n++) {
                if (vars[n].equals(vid)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        // i reaches len only when no experiment matched, which then yields null.
        return (i < len ? experiments[i] : null);
    }

    /**
     * A missing directory is created and nothing is read; otherwise every file is read fully and
     * only the names exp and conf are acted on.
     */
    public synchronized void loadCache() {
        File root = new File(cacheDir);
        if (!root.exists()) {
            if (!root.mkdirs()) {
                LogUtil.logError("DA.DiskBasedCache", "Unable to create cache dir " + root.getAbsolutePath());
            }
        } else {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Failures are caught per file, so one unreadable file does not stop the
                    // others.
                    try {
                        CountingInputStream cis;
                        String response;
                        long fileSize = file.length();
                        // The counting stream is limited to the file length taken just before, so
                        // streamToBytes rejects a request for more bytes than that.
                        cis = new CountingInputStream(new BufferedInputStream(openInputStream(file)), fileSize);
                        try {
                            response = new String(streamToBytes(cis, fileSize));
                        } finally {
                            cis.close();
                        }
                        if (!TextUtils.isEmpty(response)) {
                            switch (file.getName()) {
                                case "exp":
                                    experimentResponse = parseResponse(response);
                                    // The file's modification time, not the current time, is
                                    // recorded for a cached response.
                                    DAConfig.getInstance().setRetryInterval(file.lastModified());
                                    break;
                                case "conf":
                                    parseConfig(response);
                                    // For conf the file's modification time is passed to
                                    // setConnectTimeout.
                                    DAConfig.getInstance().setConnectTimeout(file.lastModified());
                                    break;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * @param name file name
     */
    public File getCacheFile(String name) {
        // Creates the directory on every call, so callers may open the file for writing without
        // checking.
        ensureDir(cacheDir);
        return new File(cacheDir, name);
    }

    public static void ensureDir(String dirName) {
        File outdir = new File(dirName);
        if (!outdir.exists()) {
            outdir.mkdirs();
        }
    }

    /**
     * length must lie between 0 and the bytes still unread and fit in an int: a 3,000,000,000-byte
     * file fails the (int) check and throws IOException.
     */
    static byte[] streamToBytes(CountingInputStream cis, long length) throws IOException {
        long maxLength = cis.remaining();
        if (length < 0 || length > maxLength || (int) length != length) {
            throw new IOException(
                    "streamToBytes length=" + length + ", maxLength=" + maxLength);
        }
        byte[] bytes = new byte[(int) length];
        // readFully throws EOFException if the stream ends before length bytes, for example if the
        // file shrank after its length was read.
        new DataInputStream(cis).readFully(bytes);
        return bytes;
    }

    /**
     * Package-private and non-final, so a subclass in this package can supply other streams.
     */
    InputStream openInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    OutputStream openOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    /**
     * Counts bytes consumed so remaining() can report how many of the expected limit are still
     * unread.
     */
    static class CountingInputStream extends FilterInputStream {
        private final long limit;
        private long bytesRead;

        CountingInputStream(InputStream in, long limit) {
            super(in);
            this.limit = limit;
        }

        @Override
        public int read() throws IOException {
            int result = super.read();
            // End of stream (-1) is not counted.
            if (result != -1) {
                bytesRead++;
            }
            return result;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int result = super.read(buffer, offset, count);
            if (result != -1) {
                bytesRead += result;
            }
            return result;
        }

        /**
         * Before any read this equals limit; it goes negative if the stream yields more than limit
         * bytes.
         */
        long remaining() {
            return limit - bytesRead;
        }
    }
}
