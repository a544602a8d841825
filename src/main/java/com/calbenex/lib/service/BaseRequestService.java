package com.calbenex.lib.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calbenex.lib.net.NetHelper;
import com.calbenex.lib.net.util.RequestEntity;
import com.calbenex.lib.net.util.RequestParams;
import com.calbenex.lib.parser.EntityParser;
import com.calbenex.lib.task.TaskCallback;
import com.calbenex.lib.task.TaskContext;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.CommException;
import com.calbenex.lib.util.FileCache;
import com.calbenex.lib.util.LogUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Request service base. Tasks put in {@link #taskQueue} carry their request id as state and a
 * {@link RequestParams} as result; a worker thread sends them one by one as the
 * {@link RequestEntity} registered under that id describes (from the file cache when the entity
 * caches), checks each reply with {@link #checkResponse}, parses it into the entity's result class
 * and hands a {@link TaskMessage} to the task's callback on the main thread, then to
 * {@link #onRequestResult}.
 */
public abstract class BaseRequestService extends BaseService {

	/**
	 * Result code of a request that failed without a code of its own (no connection, bad reply).
	 */
	private static final int ERROR_CODE = -1;

	protected static Map<Integer, RequestEntity> requestEntities = new ConcurrentHashMap<Integer, RequestEntity>();
	protected static BlockingQueue<TaskContext> taskQueue = new LinkedBlockingQueue<TaskContext>();

	private Handler handler;
	private NetHelper netHelper;
	private Thread worker;

	/**
	 * Registers the service's requests in {@link #requestEntities}.
	 */
	public abstract void initRequestEntities();

	/**
	 * True when the reply reports success; a CommException carries an error code for
	 * {@link #interceptError}.
	 */
	public abstract boolean checkResponse(JSONObject json) throws CommException;

	/**
	 * Called on the main thread for a CommException from checkResponse; true means the error is
	 * handled and the task gets no reply.
	 */
	public abstract boolean interceptError(int taskType, int errorCode, TaskContext taskContext);

	/**
	 * Sees every reply after the task's own callback, on the main thread.
	 */
	protected abstract void onRequestResult(TaskMessage taskMessage);

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		netHelper = new NetHelper();
		initRequestEntities();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					TaskContext taskContext;
					try {
						taskContext = taskQueue.take();
					} catch (InterruptedException e) {
						break;
					}
					execute(taskContext);
				}
			}
		}, TAG);
		worker.start();
	}

	@Override
	public void onDestroy() {
		worker.interrupt();
		netHelper.release();
		super.onDestroy();
	}

	private void execute(final TaskContext taskContext) {
		final int state = taskContext.getState();
		RequestEntity entity = requestEntities.get(state);
		if (entity == null) {
			LogUtils.error(TAG, "No request registered for " + state);
			return;
		}
		RequestParams params = (RequestParams) taskContext.getResult();
		final TaskMessage message = new TaskMessage(state, TaskMessage.SUCCESS);
		putExtras(message.params, taskContext.getExtras());

		String cacheKey = entity.getUrl() + params.toString();
		FileCache fileCache = entity.isCache() ? NetHelper.getFileCache(this) : null;
		CommException error = null;
		try {
			String body = fileCache != null ? fileCache.readString(cacheKey) : null;
			boolean cached = body != null;
			if (!cached) {
				body = netHelper.request(entity, params);
			}
			LogUtils.debug(TAG, "Reply " + state + (cached ? " (cache): " : ": ") + body);
			JSONObject json = new JSONObject(body);
			if (checkResponse(json)) {
				if (fileCache != null && !cached) {
					if (entity.getCacheSeconds() > 0) {
						fileCache.writeStringWithExpiry(cacheKey, body, entity.getCacheSeconds());
					} else {
						fileCache.writeString(cacheKey, body);
					}
				}
			} else if (!json.isNull("msg")) {
				message.errorMsg = json.getString("msg");
			}
			message.result = EntityParser.parse(entity.getResultClass(), body);
		} catch (CommException e) {
			error = e;
		} catch (Exception e) {
			LogUtils.error(TAG, "Request " + state + " failed: " + e);
			message.resultCode = ERROR_CODE;
		}

		final CommException commException = error;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (commException != null) {
					if (interceptError(state, commException.getErrorCode(), taskContext)) {
						return;
					}
					message.resultCode = commException.getErrorCode();
					message.errorMsg = commException.getMessage();
				}
				TaskCallback listener = taskContext.getListener();
				if (listener != null) {
					listener.onMessage(message);
				}
				onRequestResult(message);
			}
		});
	}

	private static void putExtras(Bundle bundle, Map extras) {
		if (extras == null) {
			return;
		}
		for (Object o : extras.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				bundle.putBoolean(key, (Boolean) value);
			} else {
				bundle.putString(key, value == null ? null : value.toString());
			}
		}
	}
}
