/*
 * Enumerates four download states a value of this type can take.
 */
package com.qualatra.player.model.inner;

public enum DownloadState {
	DOWNLOADING, READY, ERROR, CREATED;
}
