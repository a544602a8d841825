/*
 * Keeps local diaper records and a server in step from an Android service. On the "upload" action
 * it finds local rows not yet uploaded of three kinds (raw data, times and comfort averages),
 * writes them to text files in chunks and uploads each file. On "download_time" it pages times
 * records down for a time range. An UploadTask runs the three kinds off the main thread, while
 * results come back through onMessage, which marks uploaded id ranges, stores downloaded times and
 * requests further pages or versions. Times sync is tied to a server data version: once all times
 * uploads of a run succeed, the latest version is requested and each newer version is downloaded
 * and recorded in order.
 */
package com.calbenex.diapersapp.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.SparseArray;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.db.dao2.ComfortAvgDao;
import com.calbenex.diapersapp.db.dao2.DataDao;
import com.calbenex.diapersapp.db.dao2.DataTimesDao;
import com.calbenex.diapersapp.db.dao2.PersonConfigDao;
import com.calbenex.diapersapp.db.helper.StatsCalculator;
import com.calbenex.diapersapp.entity.ComfortAvgEntity;
import com.calbenex.diapersapp.entity.DataEntity;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.diapersapp.entity.DataTimesListEntity;
import com.calbenex.diapersapp.entity.DataVersion;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.TimesVersionEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.service.BaseService;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.task.TrackedAsyncTask;
import com.calbenex.diapersapp.util.FileUtils;
import com.calbenex.lib.util.ListUtil;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * Requests go out through RequestHelper with this service passed in, and onMessage reads the
 * request values (time range, id range, version, type) back from message.params, so each handler
 * acts on the range it asked about.
 */
public class SynchService extends BaseService
{
	// 上传大小限制
	private static int chunkSizeLimit = 100 * 1024;

	// 上传文件前缀
	private static String dataFilePrefix = "data", timesFilePrefix = "times", comfortFilePrefix = "comfort";

	// 每隔10秒进行上传一次
	private static long uploadIntervalMillis = 10000;

	private DataDao dataDao;
	private DataTimesDao timesDao;
	// comfort 
	private ComfortAvgDao comfortDao;
	// version
	private PersonConfigDao dataVersionDao;
	/**
	 * Stores downloaded times lists; in a time-range download its return value sets hasNewData.
	 */
	private StatsCalculator timesSaver;

	/**
	 * Raw SparseArray from a chunk's first record id to its OperatorType; cleared in onPreExecute
	 * of each UploadTask and in onDestroy.
	 */
	private SparseArray typeById;
	private String appFilesPath;
	/**
	 * Holds the chunk files, each named by prefix plus page number, for example times1.txt.
	 */
	private File dataDir;
	// 10 means nothing has been uploaded yet
	private int lastOperatorCode = 10;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the main thread; executeOnExecutor
	 * calls onPreExecute before it returns, so a second "upload" command that arrives after it
	 * sees true.
	 */
	private boolean uploading = false;
	/**
	 * Outstanding times chunks, plus one hold while a run is still saving; it is changed from both
	 * the upload task and onMessage, so every access is inside synchronized(this).
	 */
	private int pendingTimesCount = 0;
	/**
	 * Latches true once any page of the current time-range download saved new times; reset by the
	 * download_time action.
	 */
	private boolean hasNewTimes = false;
	/**
	 * Result of the latest saveDownloadedTimes call in a time-range download; a page with an empty
	 * list leaves it unchanged.
	 */
	private boolean hasNewData = false;

	/**
	 * No code equals 10, the initial lastOperatorCode, so that value can only mean no chunk has
	 * been saved by this service instance.
	 */
	enum OperatorType
	{
		/**
		 * These codes are sent as the upload type and matched as 1, 2 and 4 in onMessage.
		 */
		DEFAULT(0), DATA_ORIGINAL(1), DATA_TIMES(2), DATA_COMFORT(4);

		int code;

		OperatorType(int code)
		{

			this.code = code;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		LogUtils.info(TAG, "SynchService onCreate");
		typeById = new SparseArray(100);
		appFilesPath = getFilesDir().getPath();
		dataDir = new File(appFilesPath + "/data");
		FileUtils.ensureDir(dataDir);

		// getDiaperRecordDao supplies the DAO for raw records, which are uploaded with code 1.
		dataDao = MainApplication.getInstance().getDiaperRecordDao();
		timesDao = MainApplication.getInstance().getDataTimesDao();
		comfortDao = MainApplication.getInstance().getComfortAvgDao();
		dataVersionDao = MainApplication.getInstance().getPersonConfigDao();
		timesSaver = new StatsCalculator();
	}

	@Override
	public void release()
	{

	}

	@Override
	public boolean canStop()
	{
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		typeById.clear();
		LogUtils.info(TAG, "SynchService onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			int babyId = PrefsUtils.getInt(this, "baby_id", 0);
			LogUtils.info(TAG, "SynchService onStart " + action + " babyId:" + babyId + " isLogin:" + MainApplication.isActive());
			// Commands with no action, no positive baby_id or an inactive app are dropped here
			// without stopping the service.
			if (StringUtils.isEmpty(action) || babyId <= 0 || !MainApplication.isActive())
			{
				return super.onStartCommand(intent, flags, startId);
			}

			if (action.equals("upload"))
			{
				if (NetStateUtils.isNetworkAvailable(this))
				{
					long lastUpdate = PrefsUtils.getLong(this, "updateTime", 0L);
					// Throttle example: with updateTime at 50000, a command at 59000 waits (9000
					// is not over 10000) and one at 60001 runs; a stored 0 means no earlier run,
					// so the first upload is not throttled.
					if (lastUpdate == 0L || System.currentTimeMillis() - lastUpdate > uploadIntervalMillis)
					{
						if (!uploading)
						{
							// The time is stored before the task starts, so the 10-second wait
							// counts from the start of a run, not its end.
							PrefsUtils.putLong(this, "updateTime", System.currentTimeMillis());
							new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						} else
						{
							LogUtils.warn(TAG, "SynchService is running, wait");
						}
					} else
					{
						LogUtils.warn(TAG, "SynchService need wait 10 seconds and upload");
					}
				} else
				{
					LogUtils.warn(TAG, "SynchService current can not connect to network");
					// Only the no-network case stops the service; throttled and busy commands
					// leave it running.
					stopSelf();
				}
			} else if (action.equals("download_time"))
			{
				hasNewTimes = false;
				hasNewData = false;
				long startTime = intent.getLongExtra("startTime", System.currentTimeMillis());
				long endTime = intent.getLongExtra("endTime", System.currentTimeMillis());
				boolean refresh = intent.getBooleanExtra("refresh", false);
				LogUtils.info(TAG, "download data: " + com.calbenex.diapersapp.util.DateUtils.formatTime(startTime) + "-->"
						+ com.calbenex.diapersapp.util.DateUtils.formatTime(endTime));
				// Page 1 is requested first; the 0/1 refresh value goes in the argument position
				// that case 28 fills with its "type" param when it asks for the next page, so the
				// flag carries across pages.
				RequestHelper.getRecords(this, startTime, endTime, 1, refresh ? 1 : 0);
			}
		} else
		{
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * reload becomes the refresh extra, which makes the last page of the download post UPDATE_SYNC
	 * even when no new times were saved.
	 */
	public static void startDownload(Context context, long start, long end, boolean reload)
	{
		Intent intent = new Intent(context, SynchService.class);
		intent.setAction("download_time");
		intent.putExtra("startTime", start);
		intent.putExtra("endTime", end);
		intent.putExtra("refresh", reload);
		context.startService(intent);
	}

	/**
	 * Only "upload" and "download_time" are acted on in onStartCommand; any other action is only
	 * logged.
	 */
	public static void startAction(Context context, String action)
	{
		Intent intent = new Intent(context, SynchService.class);
		intent.setAction(action);
		context.startService(intent);
	}

	/**
	 * With local data version 0 it also asks for the latest server version; while pref first3 is
	 * still true it instead downloads records from today's start with end 0 and returns without
	 * uploading times. The pref is cleared first, so that branch runs once while it stays false.
	 */
	private void startTimesSync()
	{

		/** 全部更新 */
		if (dataVersionDao.getVersion() == 0)
		{
			RequestHelper.getLatestDataVersion(this);

			if (PrefsUtils.getBoolean(this, "first3", true))
			{
				PrefsUtils.putBoolean(this, "first3", false);
				RequestHelper.getRecords(this, DateUtils.getDayStart().getTime(), 0L, 1, 0);
				return;
			}
		}
		uploadAll(OperatorType.DATA_TIMES);
	}

	private void dispatchSync(OperatorType type)
	{
		switch (type)
		{
			case DATA_ORIGINAL:
			case DATA_COMFORT:
				uploadAll(type);
				break;

			case DATA_TIMES:
				// Each saved times chunk increments pendingTimesCount and each successful times
				// upload decrements it. The data version is requested when it drops back to zero, so
				// a failed upload keeps the count above zero.
				synchronized (this)
				{
					// The reset lets counts left by failed uploads of an earlier run no longer
					// block this run's version request.
					pendingTimesCount = 0;
				}
				startTimesSync();
				break;
			default:
				break;
		}
	}

	/**
	 * Writes one chunk to its page file and uploads it with the type code and the time and id
	 * ranges of its first and last row, which onMessage case 20 reads back.
	 */
	private void saveAndUploadChunk(OperatorType type, String dataString, int page, long startTime, long endTime,
			int startId, int endId)
	{
		String filePath = "";
		// typeById maps the first record id of a saved chunk to its type. A second chunk of the
		// same type that starts at the same id is skipped: it is neither written nor uploaded. The
		// map is cleared when each upload run starts, so this holds within one run.
		OperatorType old = (OperatorType) typeById.get(startId);
		if (old != null && old == type)
		{
			LogUtils.warn(TAG, "Fail to upload save file, type:" + type + ", id:" + startId + "--" + endId);
			return;
		}
		// The key is the id alone, so a chunk of another type starting at the same id replaces the
		// entry instead of being skipped.
		typeById.put(startId, type);
		switch (type)
		{
			case DATA_TIMES:
				filePath = dataDir + "/" + timesFilePrefix + page + ".txt";
				break;
			case DATA_ORIGINAL:
				filePath = dataDir + "/" + dataFilePrefix + page + ".txt";
				break;
			case DATA_COMFORT:
				filePath = dataDir + "/" + comfortFilePrefix + page + ".txt";
				break;
		}
		File newFile = new File(filePath);
		FileUtils.writeFile(newFile, dataString, true);
		// The count rises before uploadRecords is called, so the decrement for this chunk in
		// onMessage comes after its increment.
		if (type == OperatorType.DATA_TIMES)
			synchronized (this)
			{
				pendingTimesCount++;
			}
		// Any saved chunk moves this off 10 and nothing sets it back, so later runs of this
		// instance do not stop the service in onPostExecute.
		lastOperatorCode = type.code;
		RequestHelper.uploadRecords(SynchService.this, newFile.getPath(), type.code, startTime, endTime,
				startId, endId);
	}

	/**
	 * Example: a run saving two chunks goes 0, 1 (hold), 2, 3, then the hold release gives 2; the
	 * two upload results give 1 and 0, and only the last one requests the data version, outside
	 * the lock.
	 */
	private void releasePendingTimes()
	{
		synchronized (this)
		{
			pendingTimesCount--;
			if (pendingTimesCount != 0)
				return;
		}
		RequestHelper.getLatestDataVersion(SynchService.this);
	}

	/**
	 * A null or empty prefix matches every file; listFiles returns null if dir cannot be listed,
	 * which deleteOldFiles checks.
	 */
	private File[] listFilesWithPrefix(File dir, String prefix)
	{
		File[] files = dir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				if (StringUtils.isEmpty(prefix))
					return true;
				else
					return name.startsWith(prefix);
			}
		});
		return files;
	}

	/**
	 * Each branch appends rows as toStringDB plus CRLF and saves a chunk once the text reaches
	 * 102400 chars, so a chunk can pass the limit by up to one row; the rest is saved at the last
	 * row. Old files of the type go first, and pages count from 1 in each run.
	 */
	private void uploadAll(OperatorType type)
	{
		List dataList;
		switch (type)
		{
			case DATA_ORIGINAL:
				dataList = dataDao.findNotUploaded();
				int total = dataList.size();
				if (dataList != null && total > 0)
				{
					deleteOldFiles(type);
					StringBuilder dataBuilder = new StringBuilder();
					int startIndex = 0;
					int page = 1;
					int i;
					for (i = 0; i < total; i++)
					{
						DataEntity record = (DataEntity) dataList.get(i);
						String dataString = record.toStringDB();
						dataBuilder.append(dataString + "\r\n");
						if (dataBuilder.toString().length() >= chunkSizeLimit)
						{
							saveAndUploadChunk(type, dataBuilder.toString(), page++, ((DataEntity) dataList.get(startIndex)).getTime(),
									record.getTime(), ((DataEntity) dataList.get(startIndex)).getId(), record.getId());
							dataBuilder.delete(0, dataBuilder.length());
							// The next chunk starts at the following row. Example: with rows of
							// 40000 chars, rows 0 to 2 reach 120000 and form page 1, then
							// startIndex becomes 3.
							startIndex = i + 1;
						} else if (i == total - 1)
						{
							saveAndUploadChunk(type, dataBuilder.toString(), page++, ((DataEntity) dataList.get(startIndex)).getTime(),
									record.getTime(), ((DataEntity) dataList.get(startIndex)).getId(), record.getId());
						}
					}
				} else
				{
					LogUtils.info(TAG, "SynchService base data all upload, no new data");
				}
				break;

			case DATA_COMFORT:
				List<ComfortAvgEntity> comfortlist = comfortDao.findNotUploaded();
				total = comfortlist.size();
				if (comfortlist != null && total > 0)
				{
					StringBuilder dataBuilder = new StringBuilder();
					deleteOldFiles(type);
					int startIndex = 0;
					int page = 1;
					int i;
					for (i = 0; i < total; i++)
					{
						ComfortAvgEntity record = comfortlist.get(i);
						String dataString = record.toStringDB();
						dataBuilder.append(dataString + "\r\n");
						if (dataBuilder.toString().length() >= chunkSizeLimit)
						{
							// Comfort chunks use getDate for their time range, where raw data uses
							// getTime.
							saveAndUploadChunk(type, dataBuilder.toString(), page++, comfortlist.get(startIndex).getDate(),
									record.getDate(), comfortlist.get(startIndex).getId(), record.getId());
							dataBuilder.delete(0, dataBuilder.length());
							startIndex = i + 1;
						} else if (i == total - 1)
						{
							saveAndUploadChunk(type, dataBuilder.toString(), page++, comfortlist.get(startIndex).getDate(),
									record.getDate(), comfortlist.get(startIndex).getId(), record.getId());
						}
					}
				} else
				{
					LogUtils.info(TAG, "SynchService comfort data all upload, no new data");
				}
				break;

			case DATA_TIMES:
				List<DataTimesEntity> list = timesDao.findNotUploaded();
				total = list.size();

				if (list != null && total > 0)
				{
					deleteOldFiles(type);
					// One count is held until every chunk of this run has been saved.
					synchronized (this)
					{
						pendingTimesCount++;
					}
					StringBuilder dataBuilder = new StringBuilder();
					int startIndex = 0;
					int page = 1;
					int i;
					for (i = 0; i < total; i++)
					{
						DataTimesEntity timeEntity = list.get(i);
						String dataString = timeEntity.toStringDB();
						dataBuilder.append(dataString + "\r\n");
						if (dataBuilder.toString().length() >= chunkSizeLimit)
						{
							// Times chunks use getCreatedTime for their time range.
							saveAndUploadChunk(type, dataBuilder.toString(), page++, list.get(startIndex).getCreatedTime(),
									timeEntity.getCreatedTime(), list.get(startIndex).getId(), timeEntity.getId());
							dataBuilder.delete(0, dataBuilder.length());
							startIndex = i + 1;
						} else if (i == total - 1)
						{
							saveAndUploadChunk(type, dataBuilder.toString(), page++, list.get(startIndex).getCreatedTime(),
									timeEntity.getCreatedTime(), list.get(startIndex).getId(), timeEntity.getId());
						}
					}
					// Releases the hold taken above; if every chunk was skipped as a duplicate,
					// the count falls to zero here and the version is requested at once.
					releasePendingTimes();
				} else
				{
					LogUtils.info(TAG, "SynchService times data all upload, no new data");
					// With no local times no upload result will arrive, so the data version is
					// requested here instead.
					RequestHelper.getLatestDataVersion(this);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Deletes the files whose names start with the type's prefix, so page files left from an
	 * earlier run of that type are gone before new ones are written; other types' files stay.
	 */
	private void deleteOldFiles(OperatorType type)
	{
		File[] timesFiles = null;
		switch (type)
		{
			case DATA_ORIGINAL:
				timesFiles = listFilesWithPrefix(dataDir, dataFilePrefix);
				break;
			case DATA_TIMES:
				timesFiles = listFilesWithPrefix(dataDir, timesFilePrefix);
				break;
			case DATA_COMFORT:
				timesFiles = listFilesWithPrefix(dataDir, comfortFilePrefix);
				break;
		}
		if (timesFiles != null && timesFiles.length > 0)
		{
			for (File timeFile : timesFiles)
			{
				if (timeFile.exists())
					timeFile.delete();
			}
		}
	}

	/**
	 * Its fixed order is raw data, then times, then comfort.
	 */
	private class UploadTask extends TrackedAsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			uploading = true;
			typeById.clear();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			dispatchSync(OperatorType.DATA_ORIGINAL);
			dispatchSync(OperatorType.DATA_TIMES);
			dispatchSync(OperatorType.DATA_COMFORT);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);
			uploading = false;
			// Stops the service only while no chunk has ever been saved; otherwise it keeps
			// running and onMessage can still handle upload results.
			if (lastOperatorCode == 10)
			{
				LogUtils.debug(TAG, "SynchService not have any upload");
				stopSelf();
			}
		}
	}

	@Override
	public void onMessage(TaskMessage message, Object... os)
	{
		// type is parsed for every task id; case 28 parses it again and case 21 does not use it.
		int type = Integer.parseInt(message.params.getString("type"));
		switch (message.resultCode)
		{
			// Only result code 1000 is handled; a message with any other code changes nothing.
			case 1000:
				switch (message.taskId)
				{
					// upload result of a saved chunk
					case 20:
						long startTime = Long.parseLong(message.params.getString("startTime"));
						long endTime = Long.parseLong(message.params.getString("endTime"));
						int startId = Integer.parseInt(message.params.getString("startId"));
						int endId = Integer.parseInt(message.params.getString("endId"));
						SimpleResultEntity simpleResultEntity = (SimpleResultEntity) message.result;
						if (simpleResultEntity != null && simpleResultEntity.isResultOk())
						{
							switch (type)
							{
								case 1:
									dataDao.markUploaded(startId, endId);
									// updateLimit is one millisecond before the start of
									// yesterday, such as 23:59:59.999 two days ago, and goes to
									// deleteUploadedUpTo; the log line runs only if that call
									// returns true.
									long updateLimit = DateUtils.getYesterdayStart().getTime() - 1;
									if (dataDao.deleteUploadedUpTo(updateLimit))
									{
										LogUtils.info(TAG, "SynchService remove upload bluetooth data");
									}
									break;
								case 2:
									timesDao.markUploaded(startId, endId);
									// Each successful times upload gives back one count, and the
									// one that reaches zero triggers the version request.
									releasePendingTimes();
									break;
								case 4:
									comfortDao.markUploaded(startId, endId);
									// Posted on the default EventBus after the comfort id range is
									// marked.
									EventBus.getDefault().post(new RefreshEvent(
											RefreshEvent.Type.COMFORT_UPDATE));
									break;
							}
						}
						if (type == OperatorType.DATA_COMFORT.code)
						{
							LogUtils.info(TAG, "SynchService upload success");
						}
						break;
					// download by time range
					case 28:
						startTime = Long.parseLong(message.params.getString("startTime"));
						endTime = Long.parseLong(message.params.getString("endTime"));
						type = Integer.parseInt(message.params.getString("type"));
						DataTimesListEntity dataTimesListEntity = (DataTimesListEntity) message.result;
						// refresh is the 0/1 value sent by the download_time action and forwarded
						// with each page request.
						boolean refresh = type != 0;
						LogUtils.info(TAG, "SynchService download times "
								+ com.calbenex.diapersapp.util.DateUtils.formatTime(startTime) + "-->" + com.calbenex.diapersapp.util.DateUtils.formatTime(endTime)
								+ " " + dataTimesListEntity);
						if (dataTimesListEntity != null && dataTimesListEntity.isResultOk())
						{
							List<DataTimesEntity> timesList = dataTimesListEntity.times;
							if (!ListUtil.isEmpty(timesList))
							{
								hasNewData = timesSaver.saveDownloadedTimes(timesList);
							}
							// Once any page saved new times, hasNewTimes stays true for the rest
							// of this range download.
							if (hasNewData)
								hasNewTimes = true;
							if (dataTimesListEntity.page != null)
							{
								if (dataTimesListEntity.page.isHaveNextPage())
								{

									RequestHelper.getRecords(SynchService.this, startTime, endTime,
											dataTimesListEntity.page.nextPage, type);
								} else if (refresh || (hasNewTimes && dataTimesListEntity.page.totalPages != 0))
								{
									EventBus.getDefault().post(
											new RefreshEvent(1, Long.valueOf(startTime), RefreshEvent.Type.UPDATE_SYNC));
								}
							}
						}
						break;
					// server data version
					case 27:
						TimesVersionEntity versionEntity = (TimesVersionEntity) message.result;
						if (versionEntity != null && versionEntity.isResultOk())
						{
							DataVersion dataVersion = versionEntity.getVersion();
							if (dataVersion != null)
							{
								int localVer = dataVersionDao.getVersion();
								// With no local version the server version is stored as is, with
								// nothing downloaded; a newer server version starts a download
								// from localVer+1, page 1. Example: local 5, server 8 requests
								// version 6 with max 8. An equal or lower server version does
								// nothing.
								if (localVer == 0)
								{
									LogUtils.info(TAG, "version the first install or update " + dataVersion.dataVersion);
									dataVersionDao.setVersion(dataVersion.dataVersion);
								} else if (localVer < dataVersion.dataVersion)
								{
									LogUtils.info(TAG, "version is not same " + dataVersion.dataVersion + " local:"
											+ localVer);
									RequestHelper.getVersionData(this, localVer + 1, 1, dataVersion.dataVersion);
								}
							}
						}
						break;
					// download by data version
					case 21:
						int startVersion = Integer.parseInt(message.params.getString("version"));
						int endVersion = Integer.parseInt(message.params.getString("maxVersion"));
						dataTimesListEntity = (DataTimesListEntity) message.result;
						LogUtils.info(TAG, "SynchService download times2 " + dataTimesListEntity);
						if (dataTimesListEntity != null && dataTimesListEntity.isResultOk())
						{
							List<DataTimesEntity> timesList = dataTimesListEntity.times;
							if (!ListUtil.isEmpty(timesList))
							{
								timesSaver.saveDownloadedTimes(timesList);
							}
							if (dataTimesListEntity.page != null)
							{
								if (dataTimesListEntity.page.isHaveNextPage())
								{

									// Same version, next page; the max version stays the same.
									RequestHelper.getVersionData(SynchService.this, startVersion,
											dataTimesListEntity.page.nextPage, endVersion);
								} else
								{
									// A version is recorded only after its last page is stored.
									// Only after endVersion is done are the refresh event and data
									// version request sent.
									dataVersionDao.setVersion(startVersion);
									// Example: for 6 to 8, version 6 is recorded after its last
									// page, then 7 and 8 are fetched the same way, page by page.
									if (startVersion < endVersion)
									{
										RequestHelper.getVersionData(this, startVersion + 1, 1, endVersion);
									} else
									{
										EventBus.getDefault().post(new RefreshEvent(1, Integer.valueOf(0), RefreshEvent.Type.UPDATE_SYNC));
										// Asking again lets case 27 find versions that appeared
										// during the download; if the server is still at
										// endVersion, that case does nothing.
										RequestHelper.getLatestDataVersion(SynchService.this);
									}
								}
							}
						}
						break;
				}
				break;
		}
	}
}
