/*
 * Callbacks through which PG_Thread reports video rates and connection events.
 */
package com.example.administrator.kfire.diantaolu.hardware;

public interface PG_ThreadCallback {
	void PG_VIDEO_STATUS(String bitRate, String frmRate);

	void PG_EVENT_OFFLINE();

	void PG_EVENT_CONNECT();

	void PG_EVENT_CLOSE();
}
