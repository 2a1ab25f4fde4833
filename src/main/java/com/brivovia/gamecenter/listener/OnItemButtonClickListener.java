package com.brivovia.gamecenter.listener;

import android.view.View;

/**
 * Click on a button inside a row of the download-manager list, with the row's group and child
 * positions.
 */
public interface OnItemButtonClickListener {
    void OnItemButtonClick(View view, int groupPosition, int childPosition);
}
