/*
 * Installs a plugin in stages. It fetches the server's latest record and refuses when the local
 * copy is newer. It then downloads the file with progress reporting and can unpack it to copy
 * native libraries and the dex file into the plugin's folders. Finally it replaces the stored
 * database record. install returns a numeric code and checks for cancellation between the slow
 * steps, and notifyResult passes that code and the downloaded path to the callback. The extraction
 * helpers report through the shared fields downloadedPath and extractFailed rather than through
 * return values.
 */
package com.netease.pms.task;

import com.netease.pms.File.FileManager;
import com.netease.pms.PluginCallback;
import com.netease.pms.PluginDownloadProgressListener;
import com.netease.pms.ResultCode;
import com.netease.pms.database.PluginTable;
import com.netease.pms.entity.Plugin;
import com.netease.pms.log.NTLog;
import com.netease.pms.net.DownloadProgressListener;
import com.netease.pms.net.FileDownloadTask;
import com.netease.pms.net.PluginProtocolCenter;
import com.netease.pms.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallPluginTask extends PluginAsyncTask {

	private String hostKey;
	private boolean extractOnInstall;
	private String pluginId;
	private int versionCode;
	private String sdkVersion;
	private String cpu;
	private String channel;
	/**
	 * Set by the download. It stays null when install stops earlier and is then sent to the
	 * callback as null.
	 */
	private String downloadedPath;
	private String installDir;
	private PluginCallback callback;
	/**
	 * Set by the copy helpers when any copy fails. install turns it into code 23 after extraction.
	 */
	private boolean extractFailed;
	// 下载
	private FileDownloadTask mFileDownloadTask;
	// 下载进度回调
	private PluginDownloadProgressListener progressCallback;

	@Override
	protected Object doInBackground(Object[] params) {
		return install((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		notifyProgress((Integer[]) values);
	}

	public InstallPluginTask(String hostKey, final boolean extractOnInstall, String pluginId, int versionCode,
			String sdkVersion, String cpu, String channel, String installDir, PluginCallback callback,
			PluginDownloadProgressListener callback2) {
		this.hostKey = hostKey;
		this.extractOnInstall = extractOnInstall;
		this.pluginId = pluginId;
		this.versionCode = versionCode;
		this.sdkVersion = sdkVersion;
		this.cpu = cpu;
		this.channel = channel;
		this.installDir = installDir;
		this.callback = callback;
		this.progressCallback = callback2;
	}

	/**
	 * Result codes: -1 means cancelled, 20 no server record, 21 local version newer than the
	 * server's, 22 download failed, 23 extraction or database update failed, and 24 installed.
	 * Equal versions pass the check and are reinstalled; for example, local 5 and server 5 proceed
	 * to download.
	 */
	protected Integer install(Void... arg0) {
		if (isCancelled()) {
			return -1;
		}
		Plugin latestPlugin = null;
		latestPlugin = PluginProtocolCenter.getInstance().getLatestPluginInfo(pluginId, versionCode, hostKey,
				sdkVersion, cpu, channel);

		if (isCancelled()) {
			return -1;
		}

		if (latestPlugin == null) {
			return 20;
		}
		Plugin localPlugin = PluginTable.getPlugin(hostKey, pluginId);
		if (localPlugin != null) {
			if (localPlugin.getVersion() > latestPlugin.getVersion()) {
				return 21;
			}
		}

		if (isCancelled()) {
			return -1;
		}

		// The progress listener is attached only when a progress callback exists, so
		// publishProgress is not called otherwise.
		mFileDownloadTask = PluginProtocolCenter.getInstance().createDownloadTask(latestPlugin.getFileSrc(),
				latestPlugin, installDir, progressCallback != null ? progressListener : null);
		// Returns the path of the downloaded file, or null on failure.
		downloadedPath = mFileDownloadTask.download();

		if (downloadedPath == null) {
			return 22;
		}

		if (isCancelled()) {
			return -1;
		}

		if (extractOnInstall) {
			// 解压操作
			extractPlugin(latestPlugin);
			// extractPlugin writes soConfig into latestPlugin, so it has to run before that object
			// is passed to PluginTable.addPlugin below.
			if (extractFailed) {
				return 23;
			}
		}

		if (isCancelled()) {
			return -1;
		}

		// The old record is removed first, so when the add below fails, no record for this plugin
		// remains and 23 is returned.
		if (localPlugin != null) {
			if (!PluginTable.deletePlugin(hostKey, pluginId)) {
				return 23;
			}
		}

		if (!PluginTable.addPlugin(latestPlugin, hostKey)) {
			return 23;
		}
		return 24;
	}

	protected void notifyResult(Integer resultCode) {
		super.onPostExecute(resultCode);
		if (callback != null) {
			callback.onResult(downloadedPath,
					resultCode, ResultCode.getMessage(resultCode));
			callback = null;
		}
	}

	protected void notifyProgress(Integer... progress) {
		super.onProgressUpdate(progress);
		if (progressCallback != null) {
			progressCallback.onProgress(progress[0]);
		}
	}

	@Override
	public void clearCallback() {
		callback = null;
		// Also cancels the download task if one has already been created.
		if (mFileDownloadTask != null) {
			mFileDownloadTask.cancel();
		}
	}

	/**
	 * Forwards download percentages through publishProgress, which reaches notifyProgress via
	 * onProgressUpdate.
	 */
	private DownloadProgressListener progressListener = new DownloadProgressListener() {

		@Override
		public void onProgress(int downloadedPercent) {
			publishProgress(new Integer[]{downloadedPercent});
		}
	};

	/**
	 * 解压插件
	 */
	private void extractPlugin(Plugin localPlugin) {
		// Unpacks into a folder named after the downloaded file plus "dir"; for example, a.zip
		// unpacks into a.zipdir. The folder is wiped first so leftovers from an earlier run are
		// not copied, and it is deleted again after the libraries and dex are copied.
		String path = downloadedPath + "dir";
		File fileOrDirectory = new File(path);
		if (fileOrDirectory.exists()) {
			Util.deleteRecursively(fileOrDirectory);
		}
		fileOrDirectory.mkdirs();
		Util.unzip(new File(downloadedPath), path);
		// 按soConfig复制so库文件
		processSoConfig(localPlugin, path);
		copyDexFiles(path);
		Util.deleteRecursively(fileOrDirectory);
	}

	/**
	 * 处理soConfig配置信息文件
	 * 
	 * @param plugin 插件实体
	 * @param unzipPath 解压目录
	 */
	private void processSoConfig(Plugin plugin, String unzipPath) {
		// The config is assets/soConfig inside the unpacked archive, a JSON array of objects whose
		// name fields list the libraries to copy. When the file is absent, no libraries are copied
		// and no failure is marked.
		String soConfigPath = unzipPath + File.separator + "assets" + File.separator + "soConfig";
		File soConfigFile = new File(soConfigPath);
		if (soConfigFile.exists()) {
			StringBuilder soConfig = Util.readTextFile(soConfigPath);
			String soConfigStr = soConfig.toString();
			NTLog.debug("InstallPluginTask", "soConfigStr:" + soConfigStr);
			ArrayList<String> soNameList = new ArrayList<String>();
			try {
				JSONArray jsonArray = new JSONArray(soConfigStr);
				int length = jsonArray.length();
				JSONObject json;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						json = jsonArray.getJSONObject(i);
						soNameList.add(json.optString("name"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Unparseable JSON leaves the list empty, so this also returns without marking a
			// failure.
			if (soNameList.size() == 0) {
				NTLog.debug("InstallPluginTask", "size of soNameList is 0");
				return;
			}
			for (String soName : soNameList) {
				NTLog.debug("InstallPluginTask", "soName:" + soName);
			}
			String libPath = unzipPath + File.separator + "lib";
			File libFile = new File(libPath);
			if (libFile.exists()) {
				// Only the first entry listed under lib is used as the source folder for every
				// library.
				String[] listLibFilePath = libFile.list();
				if (listLibFilePath == null || listLibFilePath.length == 0) {
					return;
				}
				NTLog.debug("InstallPluginTask", "listLibFilePath[0]:" + listLibFilePath[0]);
				// The plugin's library folder is cleared and recreated, so libraries from a
				// previous version do not remain.
				String libPluginPath = FileManager.getInstance().getPluginLibPath(hostKey, pluginId);
				File libPluginFile = new File(libPluginPath);
				if (libPluginFile.exists()) {
					Util.deleteRecursively(libPluginFile);
				}
				libPluginFile.mkdirs();
				String soLocalPath;
				for (String soName : soNameList) {
					soLocalPath = libPath + File.separator + listLibFilePath[0] + File.separator
							+ soName;
					// Any non-zero result, including 1 for a library missing from the archive,
					// marks the extraction as failed. The loop still copies the remaining names.
					if (copySoToLibsDir(soLocalPath, libPluginFile, soName) != 0) {
						extractFailed = true;
					}
				}
				// Recorded only when a lib folder exists, and even if some copies failed.
				plugin.setSoConfig(soConfigStr);
			}
		}
	}

	/**
	 * 复制dex文件
	 * 
	 * @param unzipPath 解压目录
	 */
	private void copyDexFiles(String unzipPath) {
		String dexPath = unzipPath + File.separator + "classes.dex";
		File dexFile = new File(dexPath);
		if (dexFile.exists()) {
			// The dex is stored as the host key plus ".dex" in the plugin's dex folder. A missing
			// classes.dex is not treated as a failure.
			if (copyDexToJarDir(dexPath, hostKey + ".dex") != 0) {
				extractFailed = true;
			}
		}
	}

	/**
	 * 将so文件插到PrivateLibs路径
	 * 
	 * @param localPath so文件路径
	 * @param privateLibs 目标目录
	 * @param fileName so文件名
	 * @return 0成功，1源文件不存在，-1失败
	 */
	private int copySoToLibsDir(String localPath, File privateLibs, String fileName) {
		NTLog.debug("InstallPluginTask", "copySoToPrivateLibsDir localPath:" + localPath);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		int ret = 0;
		try {
			File libsFile = new File(localPath);

			if (!libsFile.exists()) {
				NTLog.debug("InstallPluginTask", libsFile.getAbsolutePath() + " is not found");
				ret = 1;
				return ret;
			}
			fis = new FileInputStream(libsFile);
			File soFile = new File(privateLibs, fileName);
			// Rejects names that resolve outside the library folder, such as ones containing "..".
			// The input stream already opened is closed in finally.
			if (!isInsideDir(privateLibs, soFile)) {
				NTLog.error("InstallPluginTask", "copySoToPrivateLibsDir: invalid so name " + fileName);
				ret = -1;
				return ret;
			}
			if (soFile.exists()) {
				soFile.delete();
			}
			NTLog.debug("InstallPluginTask", soFile.getAbsolutePath() + " is not exists");

			fos = new FileOutputStream(soFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = fis.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			NTLog.debug("InstallPluginTask", "copy so success");
		} catch (Exception e) {
			e.printStackTrace();
			NTLog.error("InstallPluginTask", "copySoToPrivateLibsDir:" + e.getMessage());
			ret = -1;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Compares canonical paths and requires the folder path plus a separator as the prefix. A
	 * sibling such as /d/libx/a.so is therefore not taken as inside /d/lib, and the folder itself
	 * also fails the test. An IOException from canonicalisation propagates to the caller's catch,
	 * which gives -1.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}

	/**
	 * 把dex文件插到jar路径
	 * 
	 * @param localPath dex文件路径
	 * @param fileName 生成的文件名
	 * @return 0成功，1源文件不存在，-1失败
	 */
	public int copyDexToJarDir(String localPath, String fileName) {
		NTLog.debug("InstallPluginTask", "copyDexToPrivateJarDir localPath:" + localPath);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		int ret = 0;
		try {
			File jarFile = new File(localPath);
			if (!jarFile.exists()) {
				NTLog.debug("InstallPluginTask", jarFile.getAbsolutePath() + " is not found");
				ret = 1;
				return ret;
			}

			fis = new FileInputStream(jarFile);
			String jarDirFile = FileManager.getInstance().getPluginDexPath(pluginId);
			File privateJarDer = new File(jarDirFile);
			if (!privateJarDer.exists()) {
				privateJarDer.mkdirs();
			}
			File dexFile = new File(privateJarDer, fileName);
			NTLog.debug("InstallPluginTask", "dexFile.getAbsolutePath():" + dexFile.getAbsolutePath());
			// An existing dex of the same name is deleted and then written again from the source.
			if (dexFile.exists()) {
				dexFile.delete();
			}

			fos = new FileOutputStream(dexFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = fis.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			NTLog.debug("InstallPluginTask", "copy dex success");
		} catch (Exception e) {
			e.printStackTrace();
			NTLog.debug("InstallPluginTask", "copyDexToPrivateJarDir:" + e.getMessage());
			ret = -1;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
