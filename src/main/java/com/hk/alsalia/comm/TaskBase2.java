/*
 * Runs one background job per instance and returns its String result on the UI thread. execute()
 * starts a private AsyncTask whose doInBackground calls the subclass's doInThread. onPostExecute
 * then clears the running-task reference, hides the loading dialog and passes the result to
 * onTaskFinish, but only while the activity is alive and not finishing. A second execute() while a
 * job is running shows a "task is working" toast and starts nothing. executeInBackground() runs
 * the same job without the loading dialog.
 */
package com.hk.alsalia.comm;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hk.alsalia.R;

/**
 * 任务基类，可继承使用
 */
public abstract class TaskBase2 {

    public Activity activity;

    /**
     * Non-null exactly while a job is in flight. It serves as the guard against starting a second
     * job and is cleared again on both completion and cancellation.
     */
    protected MyTask myTask;

    boolean isNeedLoadingDialog = true;//异步任务执行时，是否需要loading对话框

    /**
     * Records which entry point started the last run: true for executeInBackground, false for
     * execute.
     */
    boolean isExecuteInBackground = false;//是否在后台执行异步任务

    public TaskBase2(Activity act) {
        activity = act;
    }

    /**
     * 设置异步任务不显示loading
     */
    public TaskBase2(Activity act, boolean isNeedLoading) {
        activity = act;
        isNeedLoadingDialog = isNeedLoading;
    }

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

    protected void showDialogLoading(boolean isShow) {
        if (isShow && isNeedLoadingDialog) {
            if (mDialogLoading == null)
                mDialogLoading = new HkDialogLoading(activity);
            mDialogLoading.show();
        } else {
            if (mDialogLoading != null && mDialogLoading.isShowing()) {
                // Dismissing can throw, and the exception is caught here and only printed, so the
                // completion callback still runs.
                try {
                    mDialogLoading.dismiss();
                } catch (Exception e) {
                    System.out.println("mDialogLoading 隐藏时报错!(这里被catch捕获)");
                }
            }
        }
    }

    public void showDialogOK(String msg) {
        HKDialog1 dialog = new HKDialog1(activity, msg);
        dialog.show();
    }

    /**
     * 子类重写，在该方法里写需要在线程通信的代码
     * [UI线程不被阻塞]
     */
    protected abstract String doInThread();

    /**
     * 任务结束回调,返回网路通信结果
     *
     * @param result
     */
    protected abstract void onTaskFinish(String result);

    /**
     * Inner class, so its callbacks can read and clear the outer fields myTask and activity
     * directly.
     */
    private class MyTask extends AsyncTask<Void, Void, Boolean> {

        String result;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The String reply is kept in the field for onPostExecute. The Boolean returned here
            // is not used by the callbacks.
            result = doInThread();
            return true;
        }

        protected void onPostExecute(Boolean result) {
            // myTask is cleared before onTaskFinish runs, so the callback itself can call
            // execute() again without hitting the "task is working" toast.
            myTask = null;
            showDialogLoading(false);
            // If the activity has finished meanwhile, the result is dropped and onTaskFinish is
            // never called.
            if (activity != null && !activity.isFinishing()) {
                TaskBase2.this.onTaskFinish(this.result);
            }
        }

        protected void onCancelled() {
            // Cancellation also frees the guard and hides the dialog, but never calls
            // onTaskFinish.
            myTask = null;
            showDialogLoading(false);
        }
    }

    /**
     * 执行之前执行的代码
     * 子类可重写
     */
    protected void beforeExecute() {

    }

    /**
     * 执行异步任务
     */
    public void execute() {
        // The hook runs on every call, even when a job is already running and this call starts
        // nothing.
        beforeExecute();
        isExecuteInBackground = false;
        if (myTask == null) {
            myTask = new MyTask();
            myTask.execute();
            // The loading dialog is shown after the task is started, and only on this entry point.
            showDialogLoading(true);
        } else {
            // If a job is already in flight, the user gets a toast instead of a second job.
            toast(R.string.msg_TaskIsWorking);
        }
    }

    /**
     * 后台执行异步任务
     */
    public void executeInBackground() {
        beforeExecute();
        isExecuteInBackground = true;
        // Unlike execute(), a call made while a job is running is silently ignored.
        if (myTask == null) {
            myTask = new MyTask();
            myTask.execute();
        }
    }

}
