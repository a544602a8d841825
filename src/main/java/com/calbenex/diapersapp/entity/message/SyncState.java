/*
 * Enumerates sync states with integer codes 0 to 9, decodes a code back to its constant, and sorts
 * states into a normal group and a not-normal group.
 */
package com.calbenex.diapersapp.entity.message;

public enum SyncState {

	CONNECTED(0),
	CONNECTING(1),
	DISCONNECTED(2),
	URINE(3),
	URINE_MORE(4),
	SHIT(5),
	CHANGE_DIAPER(6),
	NORMAL_DAY(7),
	NORMAL_NIGHT(8),
	NOT_INSTALL(9)
	;

	public int state;

	private SyncState(int state){
		this.state = state;
	}

	/**
	 * Unknown codes fall back to DISCONNECTED, since there is no separate default constant; e.g.
	 * getBabyState(42) returns DISCONNECTED.
	 */
	public static SyncState getBabyState(int enum_int) {
		SyncState babyStat = DISCONNECTED;
		switch (enum_int) {
			case 0:
				babyStat = CONNECTED;
				break;
			case 1:
				babyStat = CONNECTING;
				break;
			case 2:
				babyStat = DISCONNECTED;
				break;
			case 3:
				babyStat = URINE;
				break;
			case 4:
				babyStat = URINE_MORE;
				break;
			case 5:
				babyStat = SHIT;
				break;
			case 6:
				babyStat = CHANGE_DIAPER;
				break;
			case 7:
				babyStat = NORMAL_DAY;
				break;
			case 8:
				babyStat = NORMAL_NIGHT;
				break;
			case 9:
				babyStat = NOT_INSTALL;
				break;
			default:
				break;
		}
		return babyStat;
	}

	/**
	 * 判断是否为正常考虑范围内的同步状态信息
	 */
	public static boolean isNormalState(SyncState syncState) {

		// CONNECTED, CONNECTING, DISCONNECTED and null belong to neither group, so both checks
		// return false for them.
		return syncState == SyncState.NORMAL_DAY
				|| syncState == SyncState.NORMAL_NIGHT
				|| syncState == SyncState.CHANGE_DIAPER
				|| syncState == SyncState.NOT_INSTALL;
	}
	
	/**
	 * 判断是否为异常（尿湿、便便）的同步状态信息
	 */
	public static boolean isNotNormalState(SyncState syncState) {

		return syncState == SyncState.URINE
				|| syncState == SyncState.URINE_MORE
				|| syncState == SyncState.SHIT;
	}

}
