/*
 * Shows a modal loading dialog: onCreate builds a centred spinning image, and show starts its
 * rotation. The image and animation only exist after super.show has run onCreate, so show must
 * call it before starting the animation. Touches outside do nothing, and the back key dismisses
 * it.
 */
package com.hk.alsalia.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hk.alsalia.R;

public class HkDialogLoading extends Dialog {

    Animation anim;
    Context context;

    public HkDialogLoading(Context context) {
        super(context, R.style.HKDialogLoading);

        this.context = context;
    }

    ImageView vLoading;

    @Override
    public void onCreate(Bundle bundle) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(-1);

        super.onCreate(bundle);

        anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_repeat);
        // 使用ImageView显示动画
        LinearInterpolator lin = new LinearInterpolator();
        // Replaces any interpolator from the resource so the spin runs at constant speed.
        anim.setInterpolator(lin);

        vLoading = new ImageView(context);

        vLoading.setImageResource(R.drawable.loading_icon);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER;
        this.addContentView(vLoading, lp);

        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        // Other keys return false and are not passed to Dialog's own key handling.
        return false;
    }

    @Override
    public void show() {

        try {
            super.show();

            // If super.show throws, the catch drops the exception and the animation is not
            // started.
            vLoading.startAnimation(anim);
        } catch (Exception ex) {

        }
    }
}
