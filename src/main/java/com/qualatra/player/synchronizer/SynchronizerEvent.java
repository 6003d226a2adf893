/*
 * Holds one synchronizer notification: its kind, the Synchronizer that raised it and a date. All
 * three fields are final and set once in the constructor, and the class is the argument type of
 * SynchronizerOnEventListener.onEvent.
 */
package com.qualatra.player.synchronizer;

import java.util.Date;

public class SynchronizerEvent {
	
	/**
	 * Six kinds exist; the constructor accepts any of them, or null, without checking.
	 */
	public static enum SynchronizerEventType { onBegin, onComplete, onDownload, onFinish, onError, onFatalError };

	private final SynchronizerEventType type;
	private final Synchronizer synchronizer;
	private final Date eventDate;
	
	public SynchronizerEvent(SynchronizerEventType type, Synchronizer synchronizer, Date eventDate) {
		super();
		this.type = type;
		this.synchronizer = synchronizer;
		this.eventDate = eventDate;
	}
	
	public SynchronizerEventType getType() {
		return type;
	}
	
	public Synchronizer getSynchronizer() {
		return synchronizer;
	}
	
	public Date getEventDate() {
		return eventDate;
	}
	
}
