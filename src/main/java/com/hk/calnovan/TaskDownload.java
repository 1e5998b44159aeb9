/*
 * Downloads one URL by HTTP GET into a file in the HKDownload folder of external storage, using an
 * AsyncTask. The constructor creates the folder and the task, and execute starts it. The
 * background step first publishes the pair (0, content length), then a running byte total after
 * each chunk. onProgressUpdate tells these apart by the leading value and routes them to
 * onGetMaxProgress or to the overridable onProgressUpdate. Completion arrives through onTaskFinish
 * with the success flag and, on failure, an error message.
 */
package com.hk.calnovan;

import android.os.AsyncTask;
import android.os.Environment;

import com.hk.alsalia.comm.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *
 * 任务下载，封装一个异步下载任务
 *
 */
abstract public class TaskDownload {
    String url;
    String fileName;
    /**
     * Static, so every constructor overwrites it for all instances; MyTask reads it only when the
     * download runs.
     */
    public static String filePath;
    MyTask task;

    /**
     * 下载一个文件
     * @param url 下载地址
     * @param fileName 存储的文件名
     */
    public TaskDownload(String url,String fileName){
        this.url = url;
        this.fileName = fileName;
        this.filePath = Environment.getExternalStorageDirectory()+"/HKDownload/";
        System.out.println("DownloadURL:"+url);
        System.out.println("filePath:"+this.filePath);

        File folder = new File(filePath);
        if(!folder.exists()){
           boolean flg = folder.mkdirs();
           if(flg == false){
               // This runs inside the constructor, before a subclass's own constructor body, and
               // task stays null, so a later execute() does nothing.
               onTaskFinish(false,"Download failure:Can not create storage location!");
               return;
           }
        }
        task = new MyTask();
    }

    public void execute(){
        // Null only when the storage folder could not be created.
        if(task != null){
            task.execute();
        }
    }
    abstract public void onGetMaxProgress(int max);
    public void onProgressUpdate(int value){

    }
    abstract public void onTaskFinish(Boolean isSuc,String msg);
    private class MyTask extends AsyncTask<Void, Integer, Boolean> {
        String msg;

        @Override
        protected Boolean doInBackground(Void...   arrayPersent1) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                entity.getContentLength();
                long max = entity.getContentLength();
                // The leading 0 marks this as the size message; a negative length from the entity
                // (size unknown) is passed on as it stands.
                publishProgress(0,Util.toInt(max + ""));
                InputStream inputStream = entity.getContent();
                FileOutputStream outputStream = null;
                try {
                if (inputStream != null) {
                    File resultFile = new File(filePath, fileName);
                    outputStream = new FileOutputStream(resultFile);
                    byte[] buffer = new byte[1024*10];
                    int temp;
                    int total = 0;
                    // Each read fills at most 10240 bytes; for a 25000-byte body read in full
                    // buffers, totals 10240, 20480 and 25000 are published.
                    while ((temp = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, temp);
                        total += temp;
                        // After the first chunk the total is above zero, which keeps it from being
                        // mistaken for the size message.
                        publishProgress(total);
                    }
                }
                if (outputStream != null) {
                    //最后可能有些数据还没有写入流
                    outputStream.flush();
                    outputStream.close();
                }
                } finally {
                    // The nested finally closes the input stream even if closing the output
                    // throws; on the normal path the output was already closed above.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // Read by onPostExecute; on success it stays null.
                msg = "Download failure:" + e.getMessage();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                msg = "Download failure:" + e.getMessage();
                return false;
            }
            return true;
        }
        protected void onProgressUpdate(Integer... values) {
            // values[1] is read inside the try, so a missing or bad size value is silently
            // ignored.
            int index = values[0];
            if(index == 0){
                try{
                    int maxValue = values[1];
                    onGetMaxProgress(maxValue);
                }catch (Exception e){

                }
            }else{
                TaskDownload.this.onProgressUpdate(index);
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            onTaskFinish(result,msg);
        }
        @Override
        protected void onCancelled() {
           // AsyncTask calls this instead of onPostExecute when cancelled, so onTaskFinish is not
           // reached in that case.
           TaskDownload.this.onCancelled();
        }
    }

    protected void onCancelled() {

    }

}
