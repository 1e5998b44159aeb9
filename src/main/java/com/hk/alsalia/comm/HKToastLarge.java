/*
 * Builds a larger toast from hk_toast_large with an optional title above the message. Every
 * constructor that takes an Activity goes through ini, which cancels the toast held in the static
 * instance, records the new one there and sets the duration. Constructors without a duration pass
 * 1, the value of Toast.LENGTH_LONG, and those without a title pass an empty one.
 */
package com.hk.alsalia.comm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk.alsalia.R;

public class HKToastLarge extends Toast {

    View layout;
    TextView vMsg;
    TextView vTitle;

    public HKToastLarge(Context context) {
        super(context);
    }


    public HKToastLarge(Activity activity, String msg) {
        this(activity);
        ini(activity, "", msg, 1);
    }

    public HKToastLarge(Activity activity, String msg, int duration) {
        this(activity);
        ini(activity, "", msg, duration);
    }


    public HKToastLarge(Activity activity, String title, String msg) {
        this(activity);
        ini(activity, title, msg, 1);
    }

    public HKToastLarge(Activity activity, String title, String msg, int duration) {
        this(activity);
        ini(activity, title, msg, duration);
    }

    private void ini(Activity activity, String title, String msg, int duration) {

        if (instance != null) {
            instance.cancel();
            instance = null;
        }
        instance = this;

        LayoutInflater inflater = activity.getLayoutInflater();

        layout = inflater.inflate(R.layout.hk_toast_large, null);

        vMsg = layout.findViewById(R.id.hk_toast_large_msg);
        vTitle = layout.findViewById(R.id.hk_toast_large_title);
        // A null or empty title leaves the title view with whatever text the layout gives it.
        if (title != null && !title.equals("")) {
            vTitle.setText(title);
        }
        vMsg.setText(msg);
        this.setView(layout);
        this.setDuration(duration);
    }


    /**
     * Holds the last toast passed through ini, which is cancelled as soon as the next one is
     * built.
     */
    public static HKToastLarge instance;

    public void show() {

        super.show();

    }
}
