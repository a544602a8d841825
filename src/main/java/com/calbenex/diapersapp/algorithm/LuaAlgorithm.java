/*
 * Runs the analysis as an encrypted Lua script inside a LuaJava state. The constructor sets the
 * decryption key and calls init, which on first run copies the bundled script locally and starts
 * an AlgorithmLoader. The loader decrypts, checks and executes the script in the background, then
 * swaps the new state in under this object's lock. The other operations each call one Lua global
 * with an empty string first, log a non-zero pcall status, and do nothing until a state is loaded.
 * GetSaveData output is saved to preferences and fed back into InitEnv after each load.
 */
package com.calbenex.diapersapp.algorithm;

import android.content.Context;
import android.os.AsyncTask;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.BlueDataEntity;
import com.calbenex.lib.task.TrackedAsyncTask;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * @Describe Lua脚本算法处理类
 */
public class LuaAlgorithm extends AlgorithmBase {
	/**
	 * Null until the first load finishes; onLoadResult closes the old state and replaces it.
	 */
	private LuaState luaState;
	/**
	 * Last entity accepted by inputData; its time guards against older samples, and reset clears
	 * it.
	 */
	private BlueDataEntity lastData = null;
	private AnalysisData analysisData = null;
	private Context context;
	private String algorithmPath = null; //脚本的本地存放地址
	/**
	 * Staging copy of a script given to reload; it is copied over algorithmPath only after it
	 * decrypts to a script with the expected header.
	 */
	private String tmpPath = null;
	private String key = null;
	private AlgorithmListener listener;
	private com.blakequ.rsa.c rsa;

	public LuaAlgorithm(Context context) {
		this.context = context;
		this.analysisData = new AnalysisData();
		this.algorithmPath = context.getFilesDir() + "/diapers.tmp";
		this.tmpPath = context.getFilesDir() + "/tmp.tmp";
		rsa = com.blakequ.rsa.c.a();
		try { //解密钥匙
			key = buildKey();
			rsa.a("", this.key, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// init loads asynchronously, so luaState is still null when the constructor returns and
		// early calls are ignored by isLuaReady.
		this.init();
	}

	/**
	 * 是否开启DEUB模式
	 */
	private void setDebugMode() {
		if (!isLuaReady())
			return;
		luaState.getGlobal("SetDebugMode");
		luaState.pushString("");
		luaState.pushNumber(0);
		// Two arguments, the empty string and 0, and no return values; a non-zero status is the
		// Lua error code.
		int result = luaState.pcall(2, 0, -1);
		if (result != 0) {
			LogUtils.error("AlgorithmAdapter", "Fail to invoke SetDebugMode by lua errorCode:" + result);
		}
	}

	/**
	 * 这个方法会被调用其他方法自动调用
	 */
	private void initEnv() {
		if (!isLuaReady())
			return;
		// The value saved by saveParams; with none stored, InitEnv is skipped and only SetPlatform
		// runs.
		String params = PrefsUtils.getString(context, "diapers_params", "");
		if (!StringUtils.isEmpty(params)) { //数据不为空，传入参数到脚本
			LogUtils.info("AlgorithmAdapter", "Init lua params " + params);
			luaState.getGlobal("InitEnv");
			luaState.pushString("");
			luaState.pushString(params);
			int result = luaState.pcall(2, 0, -1);
			if (result != 0) {
				LogUtils.error("AlgorithmAdapter", "Fail to invoke InitEnv by lua errorCode:" + result);
			}
		} else {
			LogUtils.warn("AlgorithmAdapter", "Init params not save data!");
		}
		// SetPlatform runs whether or not params were found, receiving 1.
		luaState.getGlobal("SetPlatform");
		luaState.pushString("");
		luaState.pushNumber(1);
		int result = luaState.pcall(2, 0, -1);
		if (result != 0) {
			LogUtils.error("AlgorithmAdapter", "Fail to invoke SetPlatform by lua errorCode:" + result);
		}
	}

	/**
	 * Guards every Lua call and logs each refusal, so calls made before the first load finishes
	 * produce one error line apiece.
	 */
	private boolean isLuaReady() {
		if (luaState == null || luaState.isClosed()) {
			LogUtils.error("AlgorithmAdapter", "LuaState is null or closed");
			return false;
		} else {
			return true;
		}
	}

	private String buildKey() {
		StringBuilder keyBuilder = new StringBuilder();
		// Joins a fixed prefix, the AppConfig values, a string resource and a closing suffix into
		// the key set in the constructor.
		keyBuilder.append("MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwgg").append(AppConfig.getSecret()).append(context.getString(R.string.app_key2)).append(AppConfig.getGorKey(context)).append("==");
		return keyBuilder.toString();
	}

	/**
	 * The bundled script R.raw.diapers, looked up by name: this build ships no script, so the
	 * lookup gives 0 and this returns null (the algorithm stays unloaded).
	 */
	private InputStream openBundledScript() {
		// getIdentifier gives 0 when no raw resource named diapers exists, and the null returned
		// then makes copyStream return false.
		int id = context.getResources().getIdentifier("diapers", "raw", context.getPackageName());
		return id == 0 ? null : context.getResources().openRawResource(id);
	}

	/**
	 * Any exception while reading or decrypting is printed and yields null, which the loader
	 * treats as an invalid script. Bytes are decoded with the platform default charset.
	 */
	@Override
	String decrypt(InputStream inputStream) {
		byte[] buffer = null;
		try {
			buffer = rsa.a(com.blakequ.rsa.d.a(inputStream));
			return new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存算法参数
	 */
	@Override
	public void saveParams() {
		if (!isLuaReady())
			return;

		luaState.getGlobal("GetSaveData");
		luaState.pushString("");
		// One argument and one result. The top of the stack holds either the data or the Lua error
		// message, and it is popped so repeated calls keep the stack balanced.
		int result = luaState.pcall(1, 1, -1);
		String data = luaState.toString(-1);
		luaState.pop(1);
		if (result == 0) {
			if (!StringUtils.isEmpty(data)) {
				LogUtils.info("AlgorithmAdapter", "Get save data! " + data);
				// initEnv replays this value into InitEnv after the next load.
				PrefsUtils.putString(context, "diapers_params", data);
				return;
			} else {
				data = "Fail to get save data!";
			}
		} else {
			data = "Fail to invoke saveAlgorithmParams by lua errorCode:" + result + " errorMsg:" + data;
		}
		LogUtils.error("AlgorithmAdapter", data);
	}

	@Override
	public void setListener(AlgorithmListener listener) {
		this.listener = listener;
	}

	/**
	 * 输入数据到Lua脚本
	 *
	 * @param entity
	 * @param report 是否计算
	 */
	@Override
	public synchronized void inputData(BlueDataEntity entity, boolean report) {
		// Synchronized on this instance, the lock onLoadResult takes while swapping states, so a
		// sample is never fed to a state being closed.
		if (!isLuaReady())
			return;
		if (this.lastData != null) { //有数据
			long lastDataTime = this.lastData.time;
			long currentTime = System.currentTimeMillis();
			// Rejects an entity older than the last accepted one, but only while the last time is
			// not ahead of the clock. For example, with last 5000, now 6000, an entity at 4000 is
			// dropped and one at 5000 passes; if last were 7000, anything passes.
			if (lastDataTime <= currentTime && lastDataTime > entity.getTime()) {
				LogUtils.error("AlgorithmAdapter", "Input error data to queue, maxTime:" + DateUtils.formatTime(lastDataTime) + " inputTime:" + DateUtils.formatTime(entity.getTime()));
				return;
			}
		}
		luaState.getGlobal("InputData");
		luaState.pushString("");
		luaState.pushString(entity.getLuaString());
		int result = luaState.pcall(2, 0, -1);
		if (result != 0) {
			LogUtils.error("AlgorithmAdapter", "Fail to invoke putData by lua errorCode:" + result);
		}
		// Updated even when InputData failed inside Lua.
		this.lastData = entity;
		if (report) { //是否提交
			fetchResult(); //计算结果
		}
	}

	/**
	 * 重新载入算法脚本
	 *
	 * @param path    脚本路径名称
	 * @param version 版本号
	 */
	@Override
	public void reload(String path, int version) {
		// Accepts only a version strictly above the one recorded by the loader. This method does
		// not write diapers_version, so a failed load leaves it unchanged and the same version can
		// be retried.
		int current = PrefsUtils.getInt(context, "diapers_version", 0);
		if (version <= current) {
			LogUtils.error("AlgorithmAdapter", "Fail to reload algorithm, input version " + version + "<=" + current);
			return;
		}

		// Persists the current parameters first so initEnv can restore them into the new script.
		this.saveParams();
		LogUtils.info("AlgorithmAdapter", "Start to reload algorithm from " + path);
		File newFile = new File(tmpPath);
		File oldFile = new File(path);
		// The source is staged at tmpPath; the loader with isTmp true checks it before overwriting
		// algorithmPath.
		if (AlgorithmBase.copyFile(oldFile, newFile)) {
			oldFile.deleteOnExit();
			AlgorithmLoader loader = new AlgorithmLoader(version, true);
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			LogUtils.error("AlgorithmAdapter", "Fail to reload algorithm!");
		}
	}

	/**
	 * 重置算法
	 */
	@Override
	public void reset() {
		// Cleared even without a loaded state, which removes the time-order guard in inputData.
		this.lastData = null;
		if (!isLuaReady())
			return;
		// Called with only the empty string, unlike initEnv, which also passes the stored params.
		luaState.getGlobal("InitEnv");
		luaState.pushString("");
		int result = luaState.pcall(1, 0, -1);
		if (result != 0) {
			LogUtils.error("AlgorithmAdapter", "Fail to invoke clean by lua errorCode:" + result);
		}
	}

	@Override
	public void onHardwareChanged() {
		if (!isLuaReady())
			return;
		luaState.getGlobal("HardwareChanged");
		luaState.pushString("");
		int result = luaState.pcall(1, 0, -1);
		if (result != 0) {
			LogUtils.error("AlgorithmAdapter", "Fail to invoke hardwareChanged by lua errorCode:" + result);
		}
	}

	@Override
	public void setSensitivity() { //设置开单和开大的灵敏度
		if (!isLuaReady())
			return;
		// Both levels come from preferences, defaulting to 0, and onLoadResult reapplies them
		// after every load.
		luaState.getGlobal("SetCheckLevelWithUrineLevel_andShitLevel");
		luaState.pushString("");
		luaState.pushNumber(PrefsUtils.getInt(context, "sensitivity", 0));
		luaState.pushNumber(PrefsUtils.getInt(context, "sensitivity_SHIT", 0));
		int result = luaState.pcall(3, 0, -1);
		if (result != 0) {
			LogUtils.error("AlgorithmAdapter", "Fail to invoke setSensitivity by lua errorCode:" + result);
		}
	}

	@Override
	public void setSensorType() { //设置手环型号
		if (!isLuaReady())
			return;
		luaState.getGlobal("SetSensorTypeWithHTtype_andVocType_andCapType");
		luaState.pushString("");
		luaState.pushNumber(PrefsUtils.getInt(context, "sensor_type", 0));
		luaState.pushNumber(PrefsUtils.getInt(context, "version", 0));
		luaState.pushNumber(PrefsUtils.getInt(context, "hd_type", 0));
		int result = luaState.pcall(4, 0, -1);
		if (result != 0) {
			LogUtils.error("AlgorithmAdapter", "Fail to invoke setSensorType by lua errorCode:" + result);
		}
	}

	@Override
	public void onChangedByHand() {
		if (!isLuaReady())
			return;
		luaState.getGlobal("SetChangebyHand");
		luaState.pushString("");
		int result = luaState.pcall(1, 0, -1);
		if (result != 0) {
			LogUtils.error("AlgorithmAdapter", "Fail to invoke changedDiaperByHand by lua errorCode:" + result);
		}
	}

	/**
	 * 获取算法的分析数据
	 */
	@Override
	public AnalysisData getAnalysisData() {
		// Always the same object; fetchResult updates it in place.
		return this.analysisData;
	}

	/**
	 * 获取最后一次传入的数据
	 */
	@Override
	public BlueDataEntity getLastData() {
		return lastData;
	}

	@Override
	void init() {
		// Stays true until a bundled copy succeeds, so a failed copy is retried on every start.
		boolean needCopy = PrefsUtils.getBoolean(context, "diapers_algr", true);
		File file = new File(algorithmPath);
		if (needCopy) //首次启动初始化脚本
		{
			InputStream inputStream = openBundledScript();
			boolean result = AlgorithmBase.copyStream(inputStream, file);
			if (result) {
				LogUtils.info("AlgorithmAdapter", "Success copy file to local:" + algorithmPath);
				PrefsUtils.putBoolean(context, "diapers_algr", false);
			}
			LogUtils.info("AlgorithmAdapter", "First release lua file " + result);
		}

		// Loads the local copy with isTmp false; only temp loads store the version they carry.
		int version = PrefsUtils.getInt(context, "diapers_version", 0); //版本号
		AlgorithmLoader loader = new AlgorithmLoader(version, false);
		loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Builds the new LuaState in doInBackground and installs it in onPostExecute, handing it over
	 * through loadedState.
	 */
	private class AlgorithmLoader extends TrackedAsyncTask {
		private int version;
		private boolean isTmp; //是否临时脚本
		private LuaState loadedState;

		public AlgorithmLoader(int version, boolean isTmp) {
			this.version = version;
			this.isTmp = isTmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Fallback order: the chosen file if it exists, else the bundled resource. If decryption
		 * fails or the header is not --#start, the bundled script is decrypted and run without the
		 * header check. Returns true once a non-empty script has been passed to LdoString.
		 */
		protected Boolean loadAlgorithm(String... params) {
			String algorithm = null;
			File file = null;
			if (!isTmp) {
				file = new File(algorithmPath);
			} else {
				file = new File(tmpPath);
			}
			LogUtils.debug("AlgorithmAdapter", "--using file:" + file.getPath());
			boolean result = false;
			try {
				InputStream inputStream = null;
				if (file.exists()) {
					inputStream = new FileInputStream(file);
				} else {
					inputStream = openBundledScript();
				}
				algorithm = decrypt(inputStream);
				if (algorithm != null && algorithm.startsWith("--#start")) { //检查脚本是否合法
					// A valid temp script is promoted to algorithmPath, and the version is stored
					// only if that copy succeeds, so the next start loads the new script.
					if (isTmp && file.exists())
						// 更新临时文件
					{
						boolean copyResult = AlgorithmBase.copyFile(file, new File(algorithmPath));
						if (copyResult) {
							PrefsUtils.putInt(context, "diapers_version", version); //存储到参数 下次启动用
							LogUtils.info("AlgorithmAdapter", "Success update algorithm to " + version);
						} else {
							LogUtils.error("AlgorithmAdapter", "Fail to copy tmp algorithm");
						}
						file.deleteOnExit();
					}
					LogUtils.info("AlgorithmAdapter", "init lua success, head is --#start");
				} else { //不合法 直接重置成默认的
					LogUtils.error("AlgorithmAdapter", "Fail to decrypt lua file and using normal diapers file");
					InputStream copyStream = openBundledScript();
					algorithm = decrypt(copyStream);
					if (algorithm == null) {
						LogUtils.error("AlgorithmAdapter", "--init lua Fail! decrypt file is null!");
					} else {
						int length = algorithm.length();
						// Logs at most nine characters; a shorter text is logged whole.
						LogUtils.info("AlgorithmAdapter", "--file head " + algorithm.substring(0, length > 9 ? 9 : length));
					}
				}
				if (!StringUtils.isEmpty(algorithm)) {
					LuaState newState = LuaStateFactory.newLuaState();
					newState.openLibs(); //打开函数库
					try {
						// Exposes android.util.Log to the script as the global Log. If that fails,
						// it is logged and the script still runs.
						newState.pushObjectValue(android.util.Log.class);
						newState.setGlobal("Log");
					} catch (LuaException e) {
						e.printStackTrace();
						LogUtils.error("AlgorithmAdapter", "Fail to load Log! " + android.util.Log.getStackTraceString(e));
					}
					newState.LdoString(algorithm);//执行脚本
					loadedState = newState;
					result = true;
					LogUtils.info("AlgorithmAdapter", "Success to load lua!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.error("AlgorithmAdapter", "Fail to load file !" + android.util.Log.getStackTraceString(e));
			}
			return result;
		}

		protected void onLoadResult(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Sensor data comes in on the Bluetooth thread: the state is swapped between inputs.
				synchronized (LuaAlgorithm.this) {
					release(); //先释放原有的lua脚本
					luaState = loadedState;
					// A fresh state carries none of these settings, so debug mode, stored params,
					// sensitivity and sensor type are pushed again before the lock is released.
					setDebugMode();
					initEnv();
					setSensitivity(); //设置灵敏度
					setSensorType();
				}
			} else {
				LogUtils.error("AlgorithmAdapter", "Fail decryption file!");
			}
			// Failures are reported too, with false. The listener is read when loading completes,
			// so one set after the load started still hears the result.
			if (listener != null) { //回掉
				listener.onResult(result);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadAlgorithm((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoadResult((Boolean) result);
		}
	}

	/**
	 * 释放变量
	 */
	public void release() {
		// luaState keeps pointing at the closed state, which isLuaReady reports as not ready, so
		// Lua calls are skipped until the next load.
		if (luaState != null && !luaState.isClosed()) {
			luaState.close();
			LogUtils.info("AlgorithmAdapter", "Release lua!");
		}
	}

	/**
	 * 获取算法计算结果
	 */
	public void fetchResult() {
		if (!isLuaReady())
			return;
		if (lastData != null) {
			// Tags the result with the offline flag of the latest entity before GetResult is
			// asked.
			analysisData.isOffLineData = lastData.isOutLineData;
		}
		luaState.getGlobal("GetResult");
		luaState.pushString("");
		int result = luaState.pcall(1, 1, -1);
		String data = luaState.toString(-1);
		luaState.pop(1);
		if (result == 0) {
			if (!StringUtils.isEmpty(data)) {
				// saveData receives the raw string from GetResult. On a Lua error the popped value
				// is the error message, used only for logging.
				analysisData.saveData(context, data);
				LogUtils.info("AlgorithmAdapter", "Result data:" + analysisData);
				return;
			} else {
				data = "Fail to get analysisdata!";
			}
		} else {
			data = "Fail to invoke getAnalysisData by lua errorCode:" + result + " errorMsg:" + data;
		}
		LogUtils.error("AlgorithmAdapter", data);
	}
}
