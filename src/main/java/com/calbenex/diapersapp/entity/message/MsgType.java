/*
 * Enumerates message kinds, each carrying an integer code in type, and converts a received code
 * back to its constant through getMsgType.
 */
package com.calbenex.diapersapp.entity.message;

public enum MsgType {

	DEFAULT(-1),
	TYPE_TEXT(0),// 普通的文字消息
	TYPE_IMAGE(1),// 图片
	TYPE_AUDIO(2),// 语音
	TYPE_VIDEO(3),// 视频
	TYPE_FILE(4),// 文件
	TYPE_MAP(5),//地理位置图片
	TYPE_STATUS(6),// 状态信息
	TYPE_SYSTEM(7),// 系统通知
	TYPE_QUIT_GROUP(8),//类型为退群通知
	TYPE_JOIN_GROUP(9),//类型为加入群通知
	TYPE_ONLINE_NOTICE(10),//宝宝上线通信类型
	TYPE_SYNC_DATA(11),//状态、数据同步通知类型
	TYPE_BABY_WEEK_REPORT(12),//周报推送
	
	;
	
	public int type;
	
	private MsgType(int type){
		this.type = type;
	}
	
	/**
	 * Codes 0 to 12 map to their constants; any other value, -1 included, yields DEFAULT, e.g.
	 * getMsgType(13) returns DEFAULT rather than null.
	 */
	public static MsgType getMsgType(int type) {
		// Inside this method the name MsgType refers to this local variable rather than the type,
		// which is why the constants below are written unqualified.
		MsgType MsgType = DEFAULT;
		switch (type) {
		
			case 0:
				MsgType = TYPE_TEXT;
				break;
			case 1:
				MsgType = TYPE_IMAGE;
				break;
			case 2:
				MsgType = TYPE_AUDIO;
				break;
			case 3:
				MsgType = TYPE_VIDEO;
				break;
			case 4:
				MsgType = TYPE_FILE;
				break;
			case 5:
				MsgType = TYPE_MAP;
				break;
			case 6:
				MsgType = TYPE_STATUS;
				break;
			case 7:
				MsgType = TYPE_SYSTEM;
				break;
			case 8:
				MsgType = TYPE_QUIT_GROUP;
				break;
			case 9:
				MsgType = TYPE_JOIN_GROUP;
				break;
			case 10:
				MsgType = TYPE_ONLINE_NOTICE;
				break;
			case 11:
				MsgType = TYPE_SYNC_DATA;
				break;
			case 12:
				MsgType = TYPE_BABY_WEEK_REPORT;
				break;

			default:
				break;
		}
		return MsgType;
	}
	
}
