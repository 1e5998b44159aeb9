/*
 * Gives activity-bound helpers to tasks that run their own AsyncTask: toasts, a lazily created
 * loading dialog, an OK dialog, and a post-run check that the activity is still alive. A subclass
 * shows the loading dialog when it starts work and calls taskFinishCheck, or
 * showDialogLoading(false), once the work is done.
 */
package com.hk.alsalia.comm;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 *基础异步类
 */
public class TaskBase {

    public Activity activity;

    /**
     * When false, showDialogLoading(true) skips the show branch and only dismisses a dialog that
     * is already visible.
     */
    boolean isNeedLoadingDialog = true;//异步任务执行时，是否需要loading对话框

    public TaskBase() {

    }

    public TaskBase(Activity act) {
        activity = act;
    }
    /**
     * 设置异步任务不显示loading
     */
    public TaskBase(Activity act,boolean isNeedLoading) {
        this.activity = act;
        this.activity = act;
        this.isNeedLoadingDialog = isNeedLoading;
    }

    /**
     * Created on the first toast and reused afterwards, so repeated messages update one toast
     * object instead of stacking new ones.
     */
    HKToast toast;

    public void toast(String msg) {
        toastMy(msg, Toast.LENGTH_SHORT);
    }

    public void toastLong(String msg) {
        toastMy(msg, Toast.LENGTH_LONG);
    }

    public void toast(int strResID) {
        toastMy(activity.getResources().getString(strResID), Toast.LENGTH_SHORT);
    }

    /**
     * The first call builds the HKToast. Later calls only swap its text and duration before
     * showing it again.
     */
    public void toastMy(String str, int mDuration) {
        if (toast == null) {
            toast = new HKToast(activity, str, mDuration);
            toast.show();
        } else {
            toast.setMsg(str);
            toast.setDuration(mDuration);
            toast.show();
        }
    }

    protected HkDialogLoading mDialogLoading;

    /**
     * The dialog is created lazily on the first show and then kept for reuse. Passing false
     * dismisses it only if it exists and is currently showing.
     */
    protected void showDialogLoading(boolean isShow) {
        if (isShow && isNeedLoadingDialog) {
            if (mDialogLoading == null)
                mDialogLoading = new HkDialogLoading(activity);
            mDialogLoading.show();
        } else {
            if (mDialogLoading != null && mDialogLoading.isShowing()) {
                mDialogLoading.dismiss();
            }
        }
    }

    public void showDialogOK(String msg) {
        HKDialog1 dialog = new HKDialog1(activity, msg);
        dialog.show();
    }

    /**
     * 检测Activity是否异常，并隐藏loadingDialog
     */
    protected boolean taskFinishCheck(AsyncTask<?, ?, ?> task) {
        // The loading dialog is hidden before the activity check, so it is dismissed even when
        // this method returns false.
        showDialogLoading(false);

        // Returns false when the activity is gone or finishing, so the caller can skip any UI
        // updates.
        if (activity == null || activity.isFinishing()) {
            System.out.println("activity is null or isFinishing!");
            return false;
        }
        return true;
    }
}
