package com.ms.engage.Cache;

import com.ms.engage.communication.ThreadTask;

import ms.imfusion.model.MMessage;

/**
 * A chat message as the app keeps it: the base message plus its bubble kind, attached file,
 * integration card and playback / upload state of its bubble.
 */
public class EngageMMessage extends MMessage {
	public int bubbleUIFileType;
	public MFile mfile;
	public IntegrationMessage integrationMessage;
	/** Set to 1 or 2 once the message stands in the database; 0 before. */
	public int isDataStoredInDB;
	public String mLink;
	public String strDateTime;
	public int isPlaying;
	public int playtime;
	public long countDownTime;
	public long countDownStoppedAt;
	public boolean isReadShow;
	public boolean isVideoConversionShow;
	public long lastTimeMsgAcked;
	public transient ThreadTask task;
	public int viewId;

	public EngageMMessage(String sender, String id, byte[] payload, byte type, byte platform, long time, String fromName) {
		super(sender, id, payload, type, platform, time, fromName);
	}

	/**
	 * Maps the server's acknowledgement type ("S" sent, "D" delivered, "R" read) to an ack status.
	 */
	public static int getAckStatus(String ackType) {
		if (ackType == null)
			return UNKNOWN;
		if (ackType.equalsIgnoreCase("R"))
			return FULL_ACK;
		if (ackType.equalsIgnoreCase("D"))
			return HALF_ACK;
		if (ackType.equalsIgnoreCase("F"))
			return FAILED;
		return WAITING;
	}

	/**
	 * Takes over the base fields and the bubble data of a newer copy of this message.
	 */
	public void merge(EngageMMessage msg) {
		super.merge(msg);
		bubbleUIFileType = msg.bubbleUIFileType;
		if (msg.mfile != null)
			mfile = msg.mfile;
		if (msg.integrationMessage != null)
			integrationMessage = msg.integrationMessage;
		mLink = msg.mLink;
		strDateTime = msg.strDateTime;
		lastTimeMsgAcked = msg.lastTimeMsgAcked;
	}
}
