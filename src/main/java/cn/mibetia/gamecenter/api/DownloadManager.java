/*
 * Keeps two process-wide lists of download tasks: apkFileList, built once from the .apk files
 * found in the apk directory, and downloadList, holding tasks restored from preferences plus tasks
 * added later. The constructor scans the directory first, then rebuilds the saved task strings.
 * saveTaskInfo writes the unfinished entries of downloadList back under the same key. getAllTasks
 * and removeTaskAt treat the two lists as one sequence, with downloadList first and apkFileList
 * after it.
 */
package cn.mibetia.gamecenter.api;

import android.content.Context;

import cn.mibetia.gamecenter.model.DownloadTask;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.Preferences;
import cn.mibetia.gamecenter.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

	/**
	 * Created lazily by the synchronized getInstance, so only the Context of the first call is
	 * used to build the lists.
	 */
	private static DownloadManager instance;

	/**
	 * Stays null until the first addTask, so getTaskList can return null and every other reader
	 * checks for null first.
	 */
	private List<DownloadTask> downloadList;

	private List<DownloadTask> apkFileList;

	/**
	 * Entries are joined with this on save and split with it on restore, so a config string that
	 * contains ';' would be broken into pieces when read back.
	 */
	public final String separator = ";";// 储存配置文件的分隔符

	private final String taskInfoKey = "ewan_gamecenter_download_task_info";

	private DownloadManager(Context ctx) {
		// 从配置中获得保存的任务和目录下的文件
		String apkDirPath = StoragePaths.getApkDirPath(ctx);
		File apkDir = new File(apkDirPath);

		apkFileList = new ArrayList<DownloadTask>();
		if (apkDir.exists()) {
			File[] filelist = apkDir.listFiles();
			for (File file : filelist) {
				// The suffix check is case-sensitive, so a file named "x.APK" is neither listed
				// nor deleted.
				if (file.getPath().endsWith(".apk")) {
					AppUtils.PackageArchiveInfo apkinfo = AppUtils.getArchiveInfo(ctx, file.getPath());
					// A null archive info means the file could not be read as a package, so it is
					// deleted and is not scanned again on the next start.
					if(apkinfo != null) {
						DownloadTask download = new DownloadTask(ctx, false);
						download.setSavePath(file.getPath());
						download.setApkInfo(apkinfo);
						download.setTotalSize(file.length());
						// State 3 is set when the package is installed and 2 when it is not;
						// saveTaskInfo skips both states, so these entries are never written to
						// preferences.
						if(AppUtils.isAppInstalled(ctx, apkinfo.packageName)) {
							download.setState(3);
						} else {
							download.setState(2);
						}
						apkFileList.add(download);
					}else{
						
						File notvalid = new File(file.getPath());
						notvalid.delete();
					}
				}
			}
		}

		// With the empty default, nothing is restored on the first run.
		String savetaskinfo = Preferences.getInstance(ctx).getString(taskInfoKey, "");
		if(!StringUtil.isEmpty(savetaskinfo)) {
			String[] params = savetaskinfo.split(separator);  // 以;分隔
			for (String item : params) {
				DownloadTask task = new DownloadTask(item);
				if(task.isValid()) {
					File file = new File(task.getSavePath());
					// A saved task whose file already exists is not restored. addTask is called
					// with false so that restoring does not rewrite preferences midway through.
					if(!file.exists()) {
						this.addTask(ctx, task, false);
					}
				}
			}
		}
	}

	public static synchronized DownloadManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new DownloadManager(ctx);
		}
		return instance;
	}

	/**
	 * 检测当前downloadurl的apk文件是否存在
	 * 
	 * @param downloadurl
	 * @return 对应的apk文件任务，不存在时为null
	 */
	public DownloadTask findApkTask(Context ctx, String downloadurl) {
		// Rebuilds the expected path in the apk directory from the URL's file name and compares it
		// exactly with the archive path, so a path spelled differently returns null.
		String fileName = cn.mibetia.gamecenter.download.DownloadManager.parseFileName(downloadurl);
		String filePath = StoragePaths.getApkDirPath(ctx) + System.getProperty("file.separator")
				+ fileName;
		if(apkFileList != null && apkFileList.size() > 0) {
			for (DownloadTask item : apkFileList) {
				if(item.getApkInfo().path.equals(filePath)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 添加任务到下载列表
	 * 
	 * @param item
	 * @param isSaveTask
	 *            是否保存任务到配置文件，true：保存；false：不保存
	 */
	public void addTask(Context ctx, DownloadTask item, boolean isSaveTask) {
		if (downloadList == null)
			downloadList = new ArrayList<DownloadTask>();
		downloadList.add(item);

		if (isSaveTask)
			saveTaskInfo(ctx);
	}

	/**
	 * 
	 * 判断是否存在任务item
	 * 
	 * @param item
	 */
	public boolean containsTask(DownloadTask item) {
		if (downloadList != null && downloadList.size() > 0) {
			// Matching depends on DownloadTask.equals.
			if(downloadList.contains(item))
				return true;
		}
		return false;
	}

	/**
	 * 获取下载任务
	 * 
	 * @return downloadList
	 */
	public List<DownloadTask> getTaskList() {
		return downloadList;
	}

	/**
	 * 
	 * 根据下载url来判断是否存在此任务
	 * 
	 * @param downloadUrl
	 */
	public DownloadTask findTaskByUrl(String downloadUrl) {
		if (downloadList != null) {
			for (DownloadTask item : downloadList) {
				if (item.getDownUrl().equals(downloadUrl)) {
					return item;
				}
			}
		}
		return null;
	}
	
	public DownloadTask findTaskByGameId(long gameid) {
		if (downloadList != null) {
			for (DownloadTask item : downloadList) {
				if (item.getAppId() == gameid) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 从列表中删除任务项
	 * 
	 * @param item
	 */
	public void removeTask(DownloadTask item) {
		if (downloadList != null) {
			downloadList.remove(item);
		}
	}
	
	/**
	 * 删除一个已下载的Apk
	 */
	public void removeApkTask(DownloadTask item) {
		if (apkFileList != null) {
			apkFileList.remove(item);
		}
	}

	/**
	 * 
	 * 在列表中删除任务
	 * 
	 * @param index
	 */
	public void removeTaskAt(int index) {
		// The index counts downloadList entries first, the same order getAllTasks uses; e.g. with
		// 3 downloads and 2 apks, index 4 gives newindex 4-3=1, the second apk.
		if(downloadList != null && downloadList.size() > 0 && index < downloadList.size()) {
			downloadList.remove(index);
		} else if(apkFileList != null && apkFileList.size() > 0) {
			if(downloadList != null && downloadList.size() > 0) {
				int newindex = index - downloadList.size();
				apkFileList.remove(newindex);
			} else
				apkFileList.remove(index);
		}
	}
	
	/**
	 * 获取全部下载文件和记录文件的列表
	 */
	public List<DownloadTask> getAllTasks() {
		// A new list is built on each call, so removing from it leaves the manager's lists
		// unchanged.
		List<DownloadTask> managerlist = new ArrayList<DownloadTask>();
		if(downloadList != null && downloadList.size() > 0) {
			for(DownloadTask item: downloadList) {
				managerlist.add(item);
			}
		}
		
		if(apkFileList != null && apkFileList.size() > 0) {
			for(DownloadTask item: apkFileList) {
				managerlist.add(item);
			}
		}
		return managerlist;
	}
	
	/**
	 * 保存未完成的下载任务
	 * 
	 * @param ctx
	 *            上下文
	 */
	public void saveTaskInfo(Context ctx) {
		if (downloadList != null) {
			StringBuilder sb = new StringBuilder();
			for (DownloadTask item : downloadList) {
				// Each kept entry is followed by ';', e.g. "a;b;"; String.split drops the trailing
				// empty piece, so the restore sees ["a","b"].
				if (item.isTask()) {
					if (item.getState() != 2
							&& item.getState() != 3) {
						sb.append(item.toConfigString()).append(separator);
					}
				}
			}
			// This is written even when nothing qualifies, which clears the previously saved
			// tasks.
			Preferences.getInstance(ctx).putString2(taskInfoKey, sb.toString());
		}
	}
}
