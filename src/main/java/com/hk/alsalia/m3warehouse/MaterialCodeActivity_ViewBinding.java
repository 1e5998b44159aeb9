/*
 * Binds MaterialCodeActivity's vMatCode and vList fields to the views with ids m3_matcode_code and
 * m3_matcode_list, in the form ButterKnife.bind uses, and unbind clears them again.
 */
package com.hk.alsalia.m3warehouse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hk.alsalia.R;

public class MaterialCodeActivity_ViewBinding implements Unbinder {
    private MaterialCodeActivity target;

    public MaterialCodeActivity_ViewBinding(MaterialCodeActivity target) {
        // Without an explicit root, lookups start at the window's decor view, so the content view
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public MaterialCodeActivity_ViewBinding(MaterialCodeActivity target, View source) {
        this.target = target;
        target.vMatCode = Utils.findRequiredViewAsType(source, R.id.m3_matcode_code, "field 'vMatCode'", EditText.class);
        target.vList = Utils.findRequiredViewAsType(source, R.id.m3_matcode_list, "field 'vList'", ListView.class);

    }

    @Override
    public void unbind() {
        MaterialCodeActivity target = this.target;
        if (target == null) {
            // A second unbind fails here, because the first call already nulled target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.vMatCode = null;
        target.vList = null;

    }
}
