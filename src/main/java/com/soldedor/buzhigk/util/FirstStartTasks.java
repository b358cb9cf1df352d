/*
 * Tracks a fixed set of named startup requests and reports to the caller's handler once all of
 * them have finished. start registers three requests as started, but only when the stored repeat
 * flag is 1. Each status change is recorded by addStatus and then posted to a main-looper handler,
 * where handleStatusMessage counts starts and, on each success or failure, scans every status.
 * When none is still started, it sends FIRST_TASKS_SUC or FIRST_TASKS_FAIL, stores the flag (0
 * after success, 1 after failure) and drops notifyHandler so that no second report follows.
 */
package com.soldedor.buzhigk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class FirstStartTasks {
    private static final String TAG = "FirstStartTasks";

    public static final String FIRST_START = "ShakeBz.firstStart";
    public static final String QUESTION_TYPE = "ShakeBz.qTypeList";
    public static final String PACKAGE_LIST = "ShakeBz.packageList";
    public static final String BASE_QUESTION = "ShakeBz.loadTi";

    private static final int REQUEST_STATUS_START = 1;
    private static final int REQUEST_STATUS_SUC = 2;
    private static final int REQUEST_STATUS_FAIL = 3;
 
    private int taskSize;
    private Handler notifyHandler;
    /**
     * Bound to the main looper, so handleStatusMessage always runs on the UI thread whatever thread
     * posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleStatusMessage(msg);
        }
    };
    /**
     * The flag is read once when the object is created and defaults to 1 when nothing is stored; a
     * stored 0 makes start do nothing.
     */
    private int repeat = SPUtil.getInt(SPUtil.FIRST_START_REPEAT, 1);

    public FirstStartTasks(Handler notifyHandler) {
        this.notifyHandler = notifyHandler;
    }

    public void start() {
        // taskSize is reset here and then incremented once per START message as the main thread
        // handles them. It therefore reaches 3 only after those posts run, not when start returns.
        taskSize = 0;
        if (repeat == 1) {
            sendRequestStatus(FIRST_START, REQUEST_STATUS_START);
            sendRequestStatus(QUESTION_TYPE, REQUEST_STATUS_START);
            sendRequestStatus(BASE_QUESTION, REQUEST_STATUS_START);
        }
    }

    private void handleStatusMessage(Message message) {
        RequestStatus status = (RequestStatus) message.obj;
        switch (message.what) {
        case REQUEST_STATUS_START:
            ++taskSize;
            break;
        case REQUEST_STATUS_SUC:
        case REQUEST_STATUS_FAIL:
            // 基础题目请求成功时不做汇总
            if (!(message.obj instanceof RequestStatus)
                    || !status.getName().equals(BASE_QUESTION) || status.getStatus() != REQUEST_STATUS_SUC) {
                boolean runOver = true, isSuc = true;
                // Example: with FIRST_START at SUC, QUESTION_TYPE at FAIL and BASE_QUESTION still
                // at START, runOver is false and nothing is sent. Once BASE_QUESTION fails too,
                // runOver becomes true and isSuc false, so FIRST_TASKS_FAIL goes out and the flag
                // is set to 1.
                for (RequestStatus mStatus : statuses) {
                    if (mStatus.getStatus() == REQUEST_STATUS_START) {
                        runOver = false;
                    }
                    if (mStatus.getStatus() == REQUEST_STATUS_FAIL) {
                        isSuc = false;
                    }
                }
                if (runOver) {
                    if (notifyHandler != null) {
                        if (isSuc) {
                            notifyHandler.obtainMessage(FIRST_TASKS_SUC).sendToTarget();
                            SPUtil.putInt(SPUtil.FIRST_START_REPEAT, 0);
                        } else {
                            notifyHandler.obtainMessage(FIRST_TASKS_FAIL).sendToTarget();
                            SPUtil.putInt(SPUtil.FIRST_START_REPEAT, 1);
                        }
                        // Clearing the target makes every later outcome message skip reporting.
                        notifyHandler = null;
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    private final List<RequestStatus> statuses = new ArrayList<>();

    private void sendRequestStatus(String name, int status) {
        // The list is updated before posting, so when the handler runs, the scan already sees this
        // status.
        RequestStatus result = addStatus(name, status);
        if (handler != null) {
            handler.obtainMessage(status, result).sendToTarget();
        }
    }

    /**
     * Keeps one entry per name. A repeated name overwrites the existing entry's status and returns
     * that entry, while a new name appends one.
     */
    private RequestStatus addStatus(String name, int status) {
        boolean isExist = false;
        RequestStatus result = null;
        for (RequestStatus requestStatus : statuses) {
            if (requestStatus.getName().equals(name)) {
                isExist = true;
                requestStatus.setStatus(status);
                result = requestStatus;
                break;
            }
        }
        if (!isExist) {
            result = new RequestStatus();
            result.setName(name);
            result.setStatus(status);
            statuses.add(result);
        }
        return result;
    }

    public static class RequestStatus {
        private String name;
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Message what codes sent to notifyHandler when every tracked request has finished.
     */
    public static final int FIRST_TASKS_SUC = 10010;
    public static final int FIRST_TASKS_FAIL = 10086;

}
