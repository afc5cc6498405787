/*
 * Subclasses the push library's JCommonService without adding or overriding any behavior.
 */
package com.ht.weidiaocha.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
