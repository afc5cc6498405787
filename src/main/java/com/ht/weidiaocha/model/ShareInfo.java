/*
 * Carries the data for one share action: link, title, text, image path and a reward string. The
 * getters for link, title and text trim the stored value and write the trimmed result back, so
 * each read also normalizes the field. The image getter fills a blank path from the application's
 * shared image path and keeps that value. Fields start null, since there is no constructor setting
 * defaults.
 */
package com.ht.weidiaocha.model;

import app.common.AppUtils;

import androidx.annotation.NonNull;

import com.ht.weidiaocha.application.MyApplication;

// 分享信息。
public class ShareInfo {
	public static final String SHARE_IMAGE_NAME = "img_shared.png";

	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	private String shareImagePath;
	private String wenjuanReward;

	// 获取分享内容。
	public String getShareContent() {
		shareContent = AppUtils.trim(shareContent);

		return shareContent;
	}

	// 获取分享图片路径。
	public String getShareImagePath() {
		// A path that was never set, or was set blank, falls back to MyApplication's shared image
		// path. Storing the fallback means later calls return it without asking the application
		// again, unless the fallback itself is blank.
		String path = shareImagePath;
		if (AppUtils.isBlank(path)) {
			path = MyApplication.getInstance().getSharedImagePath();
		}

		shareImagePath = path;

		return shareImagePath;
	}

	// 获取分享标题。
	public String getShareTitle() {
		shareTitle = AppUtils.trim(shareTitle);

		return shareTitle;
	}

	// 获取分享链接。
	public String getShareUrl() {
		shareUrl = AppUtils.trim(shareUrl);

		return shareUrl;
	}

	// 获取问卷奖励。
	public String getWenjuanReward() {
		// Returned exactly as stored, with no trim, unlike the other text getters, so it may be
		// null.
		return wenjuanReward;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareImagePath(String shareImagePath) {
		this.shareImagePath = shareImagePath;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setWenjuanReward(String wenjuanReward) {
		this.wenjuanReward = wenjuanReward;
	}

	@NonNull
	@Override
	public String toString() {
		return "ShareInfo{" +
				"shareUrl='" + shareUrl + '\'' +
				", shareTitle='" + shareTitle + '\'' +
				", shareContent='" + shareContent + '\'' +
				", shareImagePath='" + shareImagePath + '\'' +
				", wenjuanReward='" + wenjuanReward + '\'' +
				'}';
	}
}
