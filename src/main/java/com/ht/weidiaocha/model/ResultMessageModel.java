/*
 * Carries one network task's outcome. msg and obj start as empty strings and c starts at 0, so a
 * task that never reaches success reports code 0 with empty content.
 */
package com.ht.weidiaocha.model;

/**
 * 网络任务的结果：任务编号、状态码(成功为200)、提示信息、返回内容
 */
public class ResultMessageModel {
	private int taskId;
	private int c;
	private String msg;
	private Object obj;

	public ResultMessageModel() {
		super();

		msg = "";
		obj = "";
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getC() {
		return c;
	}

	public void setC(int c) {
		this.c = c;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
