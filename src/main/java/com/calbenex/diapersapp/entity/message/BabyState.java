/*
 * Gives each baby status constant an integer code in state, and getBabyState turns a received code
 * back into its constant.
 */
package com.calbenex.diapersapp.entity.message;

public enum BabyState {
	DEFAULT(-1),
	CONNECTED(0),
	CONNECTING(1),
	DISCONNECTED(2),
	URINE(3),
	SHIT(4),
	NORMAL(5)
	;
	
	public int state;
	
	private BabyState(int state){
		this.state = state;
	}
	
	/**
	 * Codes outside 0 to 5, including -1, fall through to DEFAULT, so an unknown code never yields
	 * null.
	 */
	public static BabyState getBabyState(int state) {
		BabyState babyStat = DEFAULT;
		switch (state) {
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
				babyStat = SHIT;
				break;
			case 5:
				babyStat = NORMAL;
				break;
			default:
				break;
		}
		return babyStat;
	}
	
}
