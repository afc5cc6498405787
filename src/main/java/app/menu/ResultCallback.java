/*
 * Receives a task's ResultMessageModel when it completes or is cancelled.
 */
package app.menu;

import com.ht.weidiaocha.model.ResultMessageModel;

/**
 *App任务完成监听
 *
 */
public interface ResultCallback {
	void onComplete(ResultMessageModel resultMessage);

	void onCancelled(ResultMessageModel resultMessage);
}
