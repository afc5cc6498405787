package com.ht.weidiaocha.task;

/**
 * <p>Title: ConfigTask</p>
 * <p>Description: 任务配置文件</p>
 *
 */
public class ConfigTask {

	/** 注册 **/
	public static final int TASK_REGISTER_ID = 2;
	/** 登录 **/
	public static final int TASK_LOGIN_ID = 1;
	/** 上传应用列表 **/
	public static final int TASK_UPLOADAPPS_ID = 3;
	/** 微信登录 **/
	public static final int TASK_LOGIN_WECHAT_ID = 4;
	/** 获取用户信息 **/
	public static final int TASK_GET_USERINFO_ID = 5;

}
