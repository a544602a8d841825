/*
 * Holds one remote sync reading (id, integer state code, timestamp, capacity, humidity,
 * temperature and name) and converts it to and from JSON. The state is kept as a raw int and
 * decoded through SyncState on every read. getActivityStatus and toSycnState translate between
 * SyncState and ActivityStatus in opposite directions. The constructors with arguments and both
 * init overloads stamp time with the current clock, and compare uses that time to order entities
 * oldest first.
 */
package com.calbenex.diapersapp.entity.message;

import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.lib.parser.EntityParser;
import com.calbenex.lib.util.CommException;
import com.calbenex.lib.util.StringUtils;

import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于远程同步的信息实体类
 * 
 */
public class RemoteSyncMsgEntity implements Comparator<RemoteSyncMsgEntity>{

	/**
	 * Capacity, humidity, temperature and name are public and can be set directly, while id, state
	 * and time go through accessors.
	 */
	public double capacity;
	private int id;

	/**
	 * Raw SyncState code; getState decodes it, so an unknown code reads back as DISCONNECTED.
	 */
	private int state;

	/**
	 * Epoch milliseconds and the sort key used by compare.
	 */
	private long time;

	public double humidity;

	public double temperature;
	
	public String name;

	/**
	 * Leaves every field at its Java default, so time stays 0, unlike the other constructors.
	 */
	public RemoteSyncMsgEntity() {
	}

	public RemoteSyncMsgEntity(int id, int state, String name) {
		capacity = 0.0;
		humidity = 0.0;
		this.id = id;
		this.state = state;
		temperature = 0.0;
		time = System.currentTimeMillis();
		this.name = name;
	}
	
	public RemoteSyncMsgEntity(int id, int state, double capacity, double humidity, double temperature,
			String name) {
		this.capacity = capacity;
		this.humidity = humidity;
		this.id = id;
		this.state = state;
		this.temperature = temperature;
		time = System.currentTimeMillis();
		this.name = name;
	}
	
	/**
	 * Resets an existing instance in place with the same effect as the six-argument constructor,
	 * including a fresh timestamp.
	 */
	public void init(int id, int state, double capacity, double humidity, double temperature,
			String name) {
		this.capacity = capacity;
		this.humidity = humidity;
		this.id = id;
		this.state = state;
		this.temperature = temperature;
		time = System.currentTimeMillis();
		this.name = name;
	}
	
	/**
	 * Like the three-argument constructor: zeroes the three readings and restamps time.
	 */
	public void init(int id, int state, String name) {
		capacity = 0.0;
		humidity = 0.0;
		this.id = id;
		this.state = state;
		temperature = 0.0;
		time = System.currentTimeMillis();
		this.name = name;
	}

	/**
	 * Returns null for empty text or when parsing throws, and the exception is only printed.
	 */
	public static RemoteSyncMsgEntity jsonToMessage(String jsonString) {
		if (StringUtils.isEmpty(jsonString)) {
			return null;
		}
		
		try { 
			return (RemoteSyncMsgEntity) EntityParser.parse(RemoteSyncMsgEntity.class, jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (CommException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Orders by time ascending; the receiving instance is not read, so any instance can serve as
	 * the comparator.
	 */
	@Override
	public int compare(RemoteSyncMsgEntity entity1, RemoteSyncMsgEntity entity2) {
		return Long.compare(entity1.getTime(), entity2.getTime());
	}

	/**
	 * Every SyncState value has a case here: CONNECTED maps to NORMAL_DAY, CONNECTING and
	 * DISCONNECTED to BLUETOOTH_OFF, URINE to URINE_LESS, and the rest to the status of the same
	 * name.
	 */
	public ActivityStatus getActivityStatus() {

		ActivityStatus activityStatus = ActivityStatus.BLUETOOTH_OFF;
		SyncState entityState = getState();
		switch (entityState) {
		case NORMAL_DAY:
		case CONNECTED:
			activityStatus = ActivityStatus.NORMAL_DAY;
			break;
		case NORMAL_NIGHT:
			activityStatus = ActivityStatus.NORMAL_NIGHT;
			break;
		case CHANGE_DIAPER:
			activityStatus = ActivityStatus.CHANGE_DIAPER;
			break;
		case SHIT:
			activityStatus = ActivityStatus.SHIT;
			break;
		case URINE_MORE:
			activityStatus = ActivityStatus.URINE_MORE;
			break;
		case DISCONNECTED:
		case CONNECTING:
			activityStatus = ActivityStatus.BLUETOOTH_OFF;
			break;
		case URINE:
			activityStatus = ActivityStatus.URINE_LESS;
			break;
		case NOT_INSTALL:
			activityStatus = ActivityStatus.NOT_INSTALL;
			break;
		default:
			break;
		}

		return activityStatus;

	}

	public double getCapacity() {
		return capacity;
	}

	public double getHumidity() {
		return humidity;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public SyncState getState() {
		return SyncState.getBabyState(state);
	}

	public double getTemperature() {
		// Rounds to one decimal by formatting with Locale.US, which keeps a dot separator that
		// parseDouble accepts; e.g. 36.66 becomes 36.7.
		return Double.parseDouble(String.format(Locale.US, "%.1f", temperature));
	}

	public long getTime() {
		return time;
	}

	public void setCapacity(double capacity) {
		this.capacity = capacity;
	}

	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	/** 对象转成json字符串 */
	public String toSendString() {
		// Temperature is sent rounded to one decimal, while humidity and capacity are truncated to
		// int, e.g. 55.9 becomes 55; returns null if a put fails.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("state", state);
			jsonObject.put("time", time);
			jsonObject.put("temperature", getTemperature());
			jsonObject.put("humidity", (int) humidity);
			jsonObject.put("capacity", (int) capacity);
			jsonObject.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String toString() {
		return "RemoteSyncMsgEntity{" +
				"capacity=" + capacity +
				", senderId=" + id +
				", state=" + state +
				", time=" + time +
				", humidity=" + humidity +
				", temperature=" + temperature +
				", name=" + name +
				'}';
	}

	/** 获取实体同步对应出的状态 */
	public SyncState toSycnState(ActivityStatus activityStatus) {

		SyncState syncState = SyncState.DISCONNECTED;
		// Reads no instance fields. Starting from DISCONNECTED means any ActivityStatus without a
		// case, such as BLUETOOTH_OFF, maps to DISCONNECTED; URINE_LESS maps back to URINE.
		switch (activityStatus) {
		case NORMAL_DAY:
			syncState = SyncState.NORMAL_DAY;
			break;
		case NORMAL_NIGHT:
			syncState = SyncState.NORMAL_NIGHT;
			break;
		case CHANGE_DIAPER:
			syncState = SyncState.CHANGE_DIAPER;
			break;
		case URINE_LESS:
			syncState = SyncState.URINE;
			break;
		case URINE_MORE:
			syncState = SyncState.URINE_MORE;
			break;
		case SHIT:
			syncState = SyncState.SHIT;
			break;
		case NOT_INSTALL:
			syncState = SyncState.NOT_INSTALL;
			break;
		default:
			break;
		}

		return syncState;
	}

}
