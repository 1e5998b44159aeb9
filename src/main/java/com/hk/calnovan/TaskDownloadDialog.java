/*
 * Shows a horizontal ProgressDialog and runs a TaskDownload whose callbacks drive it in kilobytes,
 * then reports the result through onTaskOver. Calling show while a download is active only
 * re-shows the existing dialog.
 */
package com.hk.calnovan;

import android.app.ProgressDialog;
import android.content.Context;

import com.hk.alsalia.comm.Util;

/**
 *
 * 任务下载，封装一个异步下载任务
 *
 */
abstract public class TaskDownloadDialog {
   Context context ;
   String url;
   String fileName;
   ProgressDialog pBar;
    TaskDownload taskDownload;


    /**
     * 下载一个文件
     * @param context 上下文
     * @param url 下载地址
     * @param fileName 存储的文件名
     */
    public TaskDownloadDialog(Context context,String url,String fileName){
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    public void show(String title,String msg){
        if(taskDownload == null) {
            pBar = new ProgressDialog(context);
            pBar.setTitle(title);
            pBar.setMessage(msg);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.show();

            // An array so the anonymous subclass can write it; onTaskFinish may already run inside
            // the TaskDownload constructor when the folder cannot be made.
            final boolean[] finished = {false};
            TaskDownload task = new TaskDownload(url, fileName) {
                @Override
                public void onTaskFinish(Boolean isSuc, String msg) {
                    finished[0] = true;
                    pBar.cancel();
                    // Clearing this lets the next show start a new download.
                    taskDownload = null;
                    onTaskOver(isSuc, msg);
                }

                @Override
                public void onProgressUpdate(int value){
                    // Integer division by 1024, e.g. 25000 bytes becomes 24.
                    pBar.setProgress(Util.toInt(value/1024));
                }
                @Override
                public void onGetMaxProgress(int  max){
                    pBar.setMax(Util.toInt(max/1024));
                }
            };
            if (!finished[0]) {
                taskDownload = task;
            }
            task.execute();
        }else{
            pBar.show();
        }
    }
    abstract public void onTaskOver(Boolean isSuc,String msg);



}
