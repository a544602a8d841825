/*
 * Immutable pairing of a connection flag with a NetStateUtils.NetWorkState value; both are set
 * once in the constructor and only read afterwards.
 */
package com.calbenex.lib.event;

import com.calbenex.lib.util.NetStateUtils;

public class NetStateHolder
{
	private boolean connected;
	private NetStateUtils.NetWorkState netState;
	
	public NetStateHolder(boolean connected, NetStateUtils.NetWorkState netState){
		this.connected = connected;
		this.netState = netState;
	}

	public boolean isConnected(){
		return connected;
	}

	public NetStateUtils.NetWorkState getNetState(){
		return netState;
	}
}
