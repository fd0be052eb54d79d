/*
 * Plain holder for one ad entry, filled through setters and read by the click, label, download and
 * JD-check code. Every field is a string except the ad id, the inner-link value and the CRC, and
 * none is validated here. Several fields have only setters.
 */
package com.dm.llbx.info;

/**
 * 一条广告物料，字段由ADInfoHelper从接口JSON解析
 */
public class AppInfo {
	/**
	 * Used for click records and, together with the package name, for download lookups.
	 */
	private String appId;
	private String appName;
	private String appSize;
	/**
	 * Checked for installation to choose between opening and downloading.
	 */
	private String appPackageName;
	/**
	 * Activity class inside appPackageName; openApp uses it when no launch action is set.
	 */
	private String appLunchActivity;
	/**
	 * Intent action, limited to appPackageName, tried first when opening the installed app.
	 */
	private String appLunchAction;
	private String appIconUrl;
	private String appPicUrl;
	private String longMs;
	private String appMs;
	private String appCategory;
	private String downloadNums;
	private String bookState;
	private String bookAuthor;
	/**
	 * Download address for types 1 and 104, the page URL for other types; the JD check fills it
	 * from JD_URL when it is empty.
	 */
	private String appDownloadUrl;
	/**
	 * Type string that picks the click path: "1" and "104" download, "3" opens an outside viewer,
	 * "103" is a JD entry, and others open the SDK web page.
	 */
	private String appDoType;
	private String showType;
	private String productType;
	private String serialState;
	private String photos;
	/**
	 * Recorded with each click and passed to the download.
	 */
	private int AD_ID;
	private int innerlink;
	/**
	 * Passed to the download together with the file details.
	 */
	private long crc32;
	/**
	 * Callback URL handed to the download.
	 */
	private String dlCallBackUrl;
	/**
	 * Callback URL called on every click, before the type check.
	 */
	private String ckCallBackUrl;
	private String intentInfos;
	private String fullPic;
	private String hengpic;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppLunchActivity() {
		return appLunchActivity;
	}

	public void setAppLunchActivity(String appLunchActivity) {
		this.appLunchActivity = appLunchActivity;
	}

	public String getAppLunchAction() {
		return appLunchAction;
	}

	public void setAppLunchAction(String appLunchAction) {
		this.appLunchAction = appLunchAction;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getAppPicUrl() {
		return appPicUrl;
	}

	public void setAppPicUrl(String appPicUrl) {
		this.appPicUrl = appPicUrl;
	}

	public String getLongMs() {
		return longMs;
	}

	public void setLongMs(String longMs) {
		this.longMs = longMs;
	}

	public String getAppMs() {
		return appMs;
	}

	public void setAppMs(String appMs) {
		this.appMs = appMs;
	}

	public String getAppCategory() {
		return appCategory;
	}

	public void setAppCategory(String appCategory) {
		this.appCategory = appCategory;
	}

	public String getDownloadNums() {
		return downloadNums;
	}

	public void setDownloadNums(String downloadNums) {
		this.downloadNums = downloadNums;
	}

	public String getBookState() {
		return bookState;
	}

	public void setBookState(String bookState) {
		this.bookState = bookState;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getAppDoType() {
		return appDoType;
	}

	public void setAppDoType(String appDoType) {
		this.appDoType = appDoType;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setSerialState(String serialState) {
		this.serialState = serialState;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public int getAD_ID() {
		return AD_ID;
	}

	public void setAD_ID(int AD_ID) {
		this.AD_ID = AD_ID;
	}

	public void setInnerlink(int innerlink) {
		this.innerlink = innerlink;
	}

	public long getCrc32() {
		return crc32;
	}

	public void setCrc32(long crc32) {
		this.crc32 = crc32;
	}

	public String getDlCallBackUrl() {
		return dlCallBackUrl;
	}

	public void setDlCallBackUrl(String dlCallBackUrl) {
		this.dlCallBackUrl = dlCallBackUrl;
	}

	public String getCkCallBackUrl() {
		return ckCallBackUrl;
	}

	public void setCkCallBackUrl(String ckCallBackUrl) {
		this.ckCallBackUrl = ckCallBackUrl;
	}

	public void setIntentInfos(String intentInfos) {
		this.intentInfos = intentInfos;
	}

	public String getFullPic() {
		return fullPic;
	}

	public void setFullPic(String fullPic) {
		this.fullPic = fullPic;
	}

	public void setHengpic(String hengpic) {
		this.hengpic = hengpic;
	}
}
