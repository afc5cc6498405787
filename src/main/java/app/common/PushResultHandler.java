/*
 * Handles results of push mobile-number, alias, tag and tag-check operations: each logs the
 * outcome, and the first three reissue the same request with the same sequence when shouldRetry
 * accepts the error code. Alias and tag results are also written to AppPrefs under their sequence,
 * where a result is kept only if that sequence matches the last request saveAliasAndTags recorded.
 * The handler holds no per-call state, so one lazily created shared instance serves all callbacks.
 */
package app.common;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import java.util.Set;

/**
 * 极光的结果回调
 *
 */
public class PushResultHandler {
    public static final String TAG = "p";
    public static PushResultHandler instance;

    /**
     * The lock is taken only while no instance exists yet.
     */
    public static PushResultHandler getInstance() {
        if (instance == null) {
            synchronized (PushResultHandler.class) {
                if (instance == null) {
                    instance = new PushResultHandler();
                }
            }
        }
        return instance;
    }

    public void onMobileNumberResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage == null) {
            AppLogger.error(TAG, "[onMobileNumberOperatorResult] null");
            return;
        }
        int sequence = jPushMessage.getSequence();
        AppLogger.info(TAG, "action - onMobileNumberOperatorResult, sequence:"
                + sequence + ",mobileNumber:" + jPushMessage.getMobileNumber());
        if (jPushMessage.getErrorCode() == 0) {
            AppLogger.info(TAG, "action - set mobile number Success,sequence:" + sequence);
        } else {
            AppLogger.error(TAG, "Failed to set mobile number, errorCode:" + jPushMessage.getErrorCode());
            if (shouldRetry(jPushMessage.getErrorCode())) {
                // The retry reuses the original sequence and number.
                JPushInterface.setMobileNumber(context, sequence, jPushMessage.getMobileNumber());
            }
        }
    }

    public final boolean shouldRetry(int errorCode) {
        // Only these three codes ask for a retry; any other error is final.
        boolean retry = (6002 == errorCode || 6014 == errorCode);

        if (!retry) {
            retry = (-994 == errorCode);
        }

        if (retry) {
            AppLogger.error(TAG, "check result need retry...");
        }

        return retry;
    }

    public void onAliasResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage == null) {
            AppLogger.error(TAG, "[onAliasOperatorResult] null");
            return;
        }
        int sequence = jPushMessage.getSequence();
        AppLogger.info(TAG, "action - onAliasOperatorResult, sequence:"
                + sequence + ",alias:" + jPushMessage.getAlias());
        boolean isSucceed = true;
        if (jPushMessage.getErrorCode() == 0) {
            AppLogger.info(TAG, "action - modify alias Success,sequence:"
                    + sequence);
        } else {
            isSucceed = false;
            AppLogger.error(TAG, "Failed to modify alias, errorCode:"
                    + jPushMessage.getErrorCode());
            if (shouldRetry(jPushMessage.getErrorCode())) {
                // Reusing the sequence keeps the retry's callback matched to the sequence stored
                // in AppPrefs.
                JPushInterface.setAlias(context, sequence, jPushMessage.getAlias());
            }
        }
        // A failure is stored even when a retry was just sent; the retry's own callback overwrites
        // it if it succeeds.
        AppPrefs.setAliasSucceed(context, sequence, isSucceed);
    }

    public void onTagResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage == null) {
            AppLogger.error(TAG, "[onTagOperatorResult] null");
            return;
        }
        int sequence = jPushMessage.getSequence();
        Set<String> tags = jPushMessage.getTags();
        AppLogger.info(TAG, "action - onTagOperatorResult, sequence:" + sequence + ",tags:" + tags);
        AppLogger.info(TAG, "tags size:" + (tags == null ? "0" : tags.size()));

        if (jPushMessage.getErrorCode() == 0) {
            AppLogger.info(TAG, "action - modify tag Success,sequence:" + sequence);
        } else {
            String logs = "Failed to modify tags";
            // 6018 only changes the message; whether to retry still depends on shouldRetry alone.
            if (jPushMessage.getErrorCode() == 6018) {
                //tag数量超过限制,需要先清除一部分再add
                logs += ", tags is exceed limit need to clean";
            }
            logs += ", errorCode:" + jPushMessage.getErrorCode();
            AppLogger.error(TAG, logs);
            if (shouldRetry(jPushMessage.getErrorCode())) {
                // Resends the tag set that the failed callback reported.
                JPushInterface.setTags(context, sequence, tags);
            }
        }
        // Any non-zero code, retried or not, is recorded as a failure.
        AppPrefs.setTagsSucceed(context, sequence, jPushMessage.getErrorCode() == 0);
    }

    public void onCheckTagResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage == null) {
            AppLogger.error(TAG, "[onCheckTagOperatorResult] null");
            return;
        }
        int sequence = jPushMessage.getSequence();
        AppLogger.info(TAG, "action - onCheckTagOperatorResult, sequence:"
                + sequence + ",checktag:" + jPushMessage.getCheckTag());
        // Only logs; tag-check results touch neither AppPrefs nor retries.
        if (jPushMessage.getErrorCode() == 0) {
            AppLogger.info(TAG, "modify tag " + jPushMessage.getCheckTag()
                    + " bind state success,state:"
                    + jPushMessage.getTagCheckStateResult());
        } else {
            AppLogger.error(TAG, "Failed to modify tags, errorCode:"
                    + jPushMessage.getErrorCode());
        }
    }
}
