/*
 * Builds toasts whose custom view is inflated from hk_toast, with the message written into its
 * hk_toast_msg text view. The Activity constructor runs ini, which cancels the toast held in the
 * static instance, stores itself there and sets the duration, so a new toast replaces any still on
 * screen. The Context-and-message constructor sets only the view and leaves instance and duration
 * alone.
 */
package com.hk.alsalia.comm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk.alsalia.R;

public class HKToast extends Toast {

    View layout;
    TextView textView;

    public HKToast(Context context) {
        super(context);
    }

    public HKToast(Context context, String msg) {
        this(context);
        layout = LayoutInflater.from(context).inflate(R.layout.hk_toast, null);
        textView = (TextView) layout.findViewById(R.id.hk_toast_msg);
        textView.setText(msg);
        this.setView(layout);
    }

    public HKToast(Activity activity, String msg, int duration) {
        this(activity);

        ini(activity, msg, duration);
    }


    private void ini(Activity activity, String msg, int duration) {

        if (instance != null) {
            instance.cancel();
            instance = null;
        }
        instance = this;

        LayoutInflater inflater = activity.getLayoutInflater();

        layout = inflater.inflate(R.layout.hk_toast, null);

        textView = (TextView) layout.findViewById(R.id.hk_toast_msg);
        textView.setText(msg);
        this.setView(layout);
        this.setDuration(duration);
    }

    /**
     * Works only on toasts built with a message constructor. The Context-only constructor never
     * sets textView, so it stays unset.
     */
    public void setMsg(String msg) {
        textView.setText(msg);
    }


    /**
     * Shared by all HKToast objects and separate from HKToastLarge.instance, so the two kinds
     * never cancel each other.
     */
    public static HKToast instance;

    public void show() {

        super.show();

    }
}
