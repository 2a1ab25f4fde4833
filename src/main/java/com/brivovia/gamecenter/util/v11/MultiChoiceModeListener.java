/*
 * ActionMode callback that also hears each item's checked-state change, by position and id, during
 * multi-choice selection.
 */
package com.brivovia.gamecenter.util.v11;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface MultiChoiceModeListener extends ActionMode.Callback {
    void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked);
}
