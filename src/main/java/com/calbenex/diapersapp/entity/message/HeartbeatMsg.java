/*
 * Carries a baby id and a user id as a heartbeat payload and converts it between JSON text and an
 * object. jsonToMessage parses incoming text through EntityParser. toSendString delegates to the
 * static toJsonString, which writes the keys babyId and userId, so both directions use the same
 * two field names.
 */
package com.calbenex.diapersapp.entity.message;

import com.calbenex.lib.parser.EntityParser;
import com.calbenex.lib.util.CommException;
import com.calbenex.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatMsg {

	private int babyId;
	
	private int userId;
	
	public HeartbeatMsg() {
	}

	public int getBabyId() {
		return babyId;
	}

	public int getUserId() {
		return userId;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Returns null for empty text or when parsing throws; the exception is only printed, so
	 * callers must check for null.
	 */
	public static HeartbeatMsg jsonToMessage(String jsonString) {
		if (StringUtils.isEmpty(jsonString)) {
			return null;
		}
		
		try { 
			return (HeartbeatMsg) EntityParser.parse(HeartbeatMsg.class, jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (CommException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Static so a payload can be built from two ids without an instance; returns null if a put
	 * fails.
	 */
	public static String toJsonString(int babyId,int userId) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("babyId", babyId);
			jsonObject.put("userId", userId);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return jsonObject.toString();
	}
	
	public String toSendString() {
		
		return toJsonString(babyId, userId);
	}

	@Override
	public String toString() {
		return "HeartbeatMsg{" +
				"babyId=" + babyId +
				", userId=" + userId +
				'}';
	}
}
