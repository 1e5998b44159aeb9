/*
 * Wires six views of a StorerMoveActivity layout into its fields, and clears them again, under the
 * ButterKnife Unbinder contract. A constructor looks up each view by id inside a source view.
 * Utils.findRequiredViewAsType fails if a view is missing or has the wrong type. unbind later
 * nulls the same fields.
 */
package com.hk.alsalia.m2move;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hk.alsalia.R;

public class StorerMoveActivity_ViewBinding implements Unbinder {
    private StorerMoveActivity target;

    /**
     * Searches from the activity window's decor view, so the activity's layout must already be in
     * place before this binding is created.
     */
    public StorerMoveActivity_ViewBinding(StorerMoveActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public StorerMoveActivity_ViewBinding(StorerMoveActivity target, View source) {
        this.target = target;

        target.vSubArea = Utils.findRequiredViewAsType(source, R.id.m3_stoermove_SubArea, "field 'vSubArea'", TextView.class);
        target.vPassWay = Utils.findRequiredViewAsType(source, R.id.m3_stoermove_PassWay, "field 'vPassWay'", TextView.class);
        target.vMatCode = Utils.findRequiredViewAsType(source, R.id.m3_stoermove_matcode, "field 'vMatCode'", RadioButton.class);
        target.vBarCode = Utils.findRequiredViewAsType(source, R.id.m3_stoermove_barcode, "field 'vBarCode'", RadioButton.class);
        target.vEnter = Utils.findRequiredViewAsType(source, R.id.m3_StoreMove_Enter, "field 'vEnter'", EditText.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.m3_storeList, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        // Copying to a local and nulling the field first makes a second call throw, rather than
        // clearing the fields again without notice.
        StorerMoveActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vSubArea = null;
        target.vPassWay = null;
        target.vMatCode = null;
        target.vBarCode = null;
        target.vEnter = null;
        target.listView = null;
    }
}
