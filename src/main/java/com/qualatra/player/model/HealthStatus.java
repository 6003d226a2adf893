/*
 * Mutable holder that pairs the last reported state string with a timestamp. Both values are boxed
 * and stay null when the object is built with the no-argument constructor.
 */
package com.qualatra.player.model;

public class HealthStatus {
	
	private String lastState;
	private Long timestamp;
	
	public HealthStatus(String lastState, Long timestamp) {
		super();
		this.lastState = lastState;
		this.timestamp = timestamp;
	}
	
	public HealthStatus() {
	}

	public String getLastState() {
		return lastState;
	}
	
	public void setLastState(String lastState) {
		this.lastState = lastState;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
	

}
