package com.lanmerex.wosbblibrary.app.beans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanmerex.wosbblibrary.app.sdk.HttpClientFetcher;
import com.lanmerex.wosbblibrary.app.sdk.HttpFetcher;

/**
 * 实时视频链接: asks the media server for the TCS server address and the device name of one
 * channel. errno 0 means found.
 */
public class RealLinkEntity extends AbstractBaseEntity {
	private String deviceId;
	/**
	 * Set type before getContent, or the request carries the text "null" as its type.
	 */
	public String type;
	public String tcsip;
	public String tcsport;
	public String devname;

	public RealLinkEntity(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public void getContent(HttpFetcher fetcher) {
		_getContent(fetcher, HttpClientFetcher.apiPath + "api/realLink&id=" + deviceId + "&type=" + type);
	}

	@Override
	public void fromJson(String json) {
		// Without a reply the fetcher gives "null", "Conn_timeOut" or "resp_timeOut"; errno then
		// stays -99.
		if (!json.startsWith("{")) {
			return;
		}
		JSONObject reply = JSON.parseObject(json);
		// getIntValue gives 0 when the key is absent, and 0 also means found. Check tcsip before
		// using the reply.
		errno = reply.getIntValue("errno");
		tcsip = reply.getString("tcsip");
		tcsport = reply.getString("tcsport");
		devname = reply.getString("devname");
	}
}
