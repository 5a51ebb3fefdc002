/*
 * Holds one camera record as a Serializable bean: ids, names, network address and channel,
 * coordinates, audit times and users, a group of ys-prefixed device fields, media-server and login
 * fields, a play address and an access token. Every field is private and is reached only through a
 * getter and setter pair that stores and returns the value unchanged, with no validation,
 * conversion or null check. toString joins every field except accessToken into one Camera{...}
 * line.
 */
package com.lanmerex.wosbblibrary.app.beans;

import java.io.Serializable;
import java.util.Date;

public class Camera implements Serializable {
	/**
	 * With the UID fixed at 1L, serialized forms stay readable after compatible changes such as
	 * added fields; changing the value makes previously serialized Camera objects fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Ids are kept as strings, so no numeric range applies and any leading zeros are kept as
	 * given.
	 */
	private String cameraId;
	private String mediaServerId;
	private String kindergartenId;
	private String cameraName;
	private String cameraShortName;
	private String defaultImgUrl;
	private String cameraIp;
	private String channel;
	private String address;
	/**
	 * Longitude and latitude are stored as text and never parsed here; callers that need numbers
	 * must convert them and handle null or malformed values themselves.
	 */
	private String lng;
	private String lat;
	private String addressType;
	private String carId;
	private String remark;
	/**
	 * The Date is held by reference, so the object passed to the setter or returned by the getter
	 * is the same one this bean holds, and changing it changes this record; null is allowed.
	 */
	private Date createTime;
	private String createUserId;
	private Date modifyTime;
	private String modifyUserId;

	/**
	 * These names are set on their own, and nothing in this class keeps them in step with
	 * kindergartenId, createUserId or modifyUserId.
	 */
	private String kindergartenName;
	private String createEmployeeName;
	private String modifyEmployeeName;

	// 针对萤石云摄像头
	private String ysDeviceid;
	private String ysDeviceserial;
	private String ysCamerano;
	private String ysCameraid;
	private String yscameraname;
	private String ysDevicename;
	/**
	 * Status and defence are kept as raw strings rather than booleans or enums, so their meaning
	 * depends on whoever fills them in.
	 */
	private String ysStatus;
	private String ysDefence;

	private String mediaServerName;
	private String mediaServerShortName;
	private String mediaServerIp;
	/**
	 * The port is a string with no range check; a caller that needs a number must parse it and
	 * handle bad input.
	 */
	private String port;
	private String userName;
	private String password;
	private String driver;
	private String cameraGroupId;
	private String orgId;
	private String platformType;
	private String playAddress;

	/**
	 * The one field toString leaves out of its output.
	 */
	private String accessToken;

	/**
	 * Like every accessor below, it returns the stored reference, which is null until the setter
	 * is called.
	 */
	public String getPlayAddress() {
		return playAddress;
	}

	/**
	 * Like every setter here, it replaces the field with whatever it is given, null included, with
	 * no trimming or format check.
	 */
	public void setPlayAddress(String playAddress) {
		this.playAddress = playAddress;
	}

	public String getPlatformType() {
		return platformType;
	}

	public void setPlatformType(String platformType) {
		this.platformType = platformType;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCameraGroupId() {
		return cameraGroupId;
	}

	public void setCameraGroupId(String cameraGroupId) {
		this.cameraGroupId = cameraGroupId;
	}

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getKindergartenId() {
		return kindergartenId;
	}

	public void setKindergartenId(String kindergartenId) {
		this.kindergartenId = kindergartenId;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getCameraIp() {
		return cameraIp;
	}

	public void setCameraIp(String cameraIp) {
		this.cameraIp = cameraIp;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the held Date itself rather than a copy, so a caller that changes it also changes
	 * createTime in this bean.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Keeps the caller's Date object, so later changes to it by the caller show through
	 * getCreateTime.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	/**
	 * Returns the held Date itself; the same sharing as createTime applies.
	 */
	public Date getModifyTime() {
		return modifyTime;
	}

	/**
	 * Keeps the caller's Date object as modifyTime without copying it.
	 */
	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getModifyUserId() {
		return modifyUserId;
	}

	public void setModifyUserId(String modifyUserId) {
		this.modifyUserId = modifyUserId;
	}

	public String getDefaultImgUrl() {
		return defaultImgUrl;
	}

	public void setDefaultImgUrl(String defaultImgUrl) {
		this.defaultImgUrl = defaultImgUrl;
	}

	public String getCameraShortName() {
		return cameraShortName;
	}

	public void setCameraShortName(String cameraShortName) {
		this.cameraShortName = cameraShortName;
	}

	public String getKindergartenName() {
		return kindergartenName;
	}

	public void setKindergartenName(String kindergartenName) {
		this.kindergartenName = kindergartenName;
	}

	public String getCreateEmployeeName() {
		return createEmployeeName;
	}

	public void setCreateEmployeeName(String createEmployeeName) {
		this.createEmployeeName = createEmployeeName;
	}

	public String getModifyEmployeeName() {
		return modifyEmployeeName;
	}

	public void setModifyEmployeeName(String modifyEmployeeName) {
		this.modifyEmployeeName = modifyEmployeeName;
	}

	public String getMediaServerId() {
		return mediaServerId;
	}

	public void setMediaServerId(String mediaServerId) {
		this.mediaServerId = mediaServerId;
	}

	public String getMediaServerName() {
		return mediaServerName;
	}

	public void setMediaServerName(String mediaServerName) {
		this.mediaServerName = mediaServerName;
	}

	public String getMediaServerShortName() {
		return mediaServerShortName;
	}

	public void setMediaServerShortName(String mediaServerShortName) {
		this.mediaServerShortName = mediaServerShortName;
	}

	public String getMediaServerIp() {
		return mediaServerIp;
	}

	public void setMediaServerIp(String mediaServerIp) {
		this.mediaServerIp = mediaServerIp;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getYsDeviceid() {
		return ysDeviceid;
	}

	public void setYsDeviceid(String ysDeviceid) {
		this.ysDeviceid = ysDeviceid;
	}

	public String getYsDeviceserial() {
		return ysDeviceserial;
	}

	public void setYsDeviceserial(String ysDeviceserial) {
		this.ysDeviceserial = ysDeviceserial;
	}

	public String getYsCamerano() {
		return ysCamerano;
	}

	public void setYsCamerano(String ysCamerano) {
		this.ysCamerano = ysCamerano;
	}

	public String getYsCameraid() {
		return ysCameraid;
	}

	public void setYsCameraid(String ysCameraid) {
		this.ysCameraid = ysCameraid;
	}

	public String getYscameraname() {
		return yscameraname;
	}

	public void setYscameraname(String yscameraname) {
		this.yscameraname = yscameraname;
	}

	public String getYsDevicename() {
		return ysDevicename;
	}

	public void setYsDevicename(String ysDevicename) {
		this.ysDevicename = ysDevicename;
	}

	public String getYsStatus() {
		return ysStatus;
	}

	public void setYsStatus(String ysStatus) {
		this.ysStatus = ysStatus;
	}

	public String getYsDefence() {
		return ysDefence;
	}

	public void setYsDefence(String ysDefence) {
		this.ysDefence = ysDefence;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * String fields are wrapped in single quotes and the two Date fields are not; a null field
	 * prints as the text null. For example, cameraId "7" with createTime unset gives
	 * Camera{cameraId='7', ..., createTime=null, ...}.
	 */
	@Override
	public String toString() {
		return "Camera{" +
				"cameraId='" + cameraId + '\'' +
				", mediaServerId='" + mediaServerId + '\'' +
				", kindergartenId='" + kindergartenId + '\'' +
				", cameraName='" + cameraName + '\'' +
				", cameraShortName='" + cameraShortName + '\'' +
				", defaultImgUrl='" + defaultImgUrl + '\'' +
				", cameraIp='" + cameraIp + '\'' +
				", channel='" + channel + '\'' +
				", address='" + address + '\'' +
				", lng='" + lng + '\'' +
				", lat='" + lat + '\'' +
				", addressType='" + addressType + '\'' +
				", carId='" + carId + '\'' +
				", remark='" + remark + '\'' +
				", createTime=" + createTime +
				", createUserId='" + createUserId + '\'' +
				", modifyTime=" + modifyTime +
				", modifyUserId='" + modifyUserId + '\'' +
				", kindergartenName='" + kindergartenName + '\'' +
				", createEmployeeName='" + createEmployeeName + '\'' +
				", modifyEmployeeName='" + modifyEmployeeName + '\'' +
				", ysDeviceid='" + ysDeviceid + '\'' +
				", ysDeviceserial='" + ysDeviceserial + '\'' +
				", ysCamerano='" + ysCamerano + '\'' +
				", ysCameraid='" + ysCameraid + '\'' +
				", yscameraname='" + yscameraname + '\'' +
				", ysDevicename='" + ysDevicename + '\'' +
				", ysStatus='" + ysStatus + '\'' +
				", ysDefence='" + ysDefence + '\'' +
				", mediaServerName='" + mediaServerName + '\'' +
				", mediaServerShortName='" + mediaServerShortName + '\'' +
				", mediaServerIp='" + mediaServerIp + '\'' +
				", port='" + port + '\'' +
				", userName='" + userName + '\'' +
				", password='" + password + '\'' +
				", driver='" + driver + '\'' +
				", cameraGroupId='" + cameraGroupId + '\'' +
				", orgId='" + orgId + '\'' +
				", platformType='" + platformType + '\'' +
				", playAddress='" + playAddress + '\'' +
				'}';
	}
}
