package com.ht.weidiaocha.listener;

import com.ht.weidiaocha.model.ResultMessageModel;

/**
 *App任务完成监听
 *
 */
public interface TaskListener {
	void onFinish_Task(ResultMessageModel resultMessage);

	void onCancel_Task(ResultMessageModel resultMessage);
}
