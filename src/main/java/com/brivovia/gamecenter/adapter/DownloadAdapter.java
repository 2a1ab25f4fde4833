/*
 * Groups of the download manager: 0 downloading and 1 downloaded (ComplexAppListItemView rows),
 * 2 updates and 3 installed apps (FileManagerListItemView rows). The selected row shows its
 * operation pad; an empty downloading group shows a row linking to the recommended games.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.fragment.DownloadFragment;
import com.brivovia.gamecenter.listener.OnItemButtonClickListener;
import com.brivovia.gamecenter.model.AppInfo;
import com.brivovia.gamecenter.model.UpgradableAppInfo;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.ComplexAppListItemView;
import com.brivovia.gamecenter.widget.FileManagerListItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each group position to one child list through getChildList: entries 0 and 1 of
 * mDownloadRecords, mUpgradableApps for group 2, mInstalledApps for any other. The number of
 * groups and their titles come from the array passed in, so every group past 2 reads the installed
 * list. One selected (group, child) pair is shared by all groups. Each data setter, removeItem and
 * upgradeApp clear it, so the operation pad never stays on a row that now shows another item.
 */
public class DownloadAdapter extends BaseExpandableListAdapter {

    private static final int GROUP_DOWNLOADING = 0;
    private static final int GROUP_DOWNLOADED = 1;
    private static final int GROUP_UPDATE = 2;

    /**
     * View types returned by getChildType; getChildTypeCount returns 3 to match, so a recycled
     * view is offered only to a row of the same type.
     */
    private static final int CHILD_TYPE_DOWNLOAD = 0;
    private static final int CHILD_TYPE_FILE_MANAGER = 1;
    private static final int CHILD_TYPE_NO_TASK = 2;

    private final Context mContext;
    /**
     * Group titles; the array length sets the group count.
     */
    private final String[] mGroups;
    private final OnItemButtonClickListener mListener;
    private final DownloadService mDownloadService;

    /**
     * Stored as given, without a copy: removeItem on groups 0 and 1 edits the caller's inner
     * lists.
     */
    private List<List<DownloadRecord>> mDownloadRecords;
    private List<UpgradableAppInfo> mUpgradableApps = new ArrayList<UpgradableAppInfo>();
    private List<AppInfo> mInstalledApps = new ArrayList<AppInfo>();
    private String mDownloadingFeatureTitle;
    /**
     * -1 in both fields means no row is selected.
     */
    private int mSelectedGroup = -1;
    private int mSelectedChild = -1;

    public DownloadAdapter(Context context, String[] groups, OnItemButtonClickListener listener,
            DownloadService service) {
        mContext = context;
        mGroups = groups;
        mListener = listener;
        mDownloadService = service;
    }

    public List<List<DownloadRecord>> getDownloadRecords() {
        return mDownloadRecords;
    }

    /** Two lists: downloading and downloaded records; null empties both groups. */
    public void setDownloadRecordList(List<List<DownloadRecord>> records) {
        mDownloadRecords = records;
        clearSelection();
        notifyDataSetChanged();
    }

    public List<UpgradableAppInfo> getUpgradableAppLists() {
        return mUpgradableApps;
    }

    public void setUpgradableAppLists(List<UpgradableAppInfo> list) {
        // Copies the caller's list, so removals by upgradeApp and removeItem leave it untouched;
        // null becomes an empty list.
        mUpgradableApps = list != null ? new ArrayList<UpgradableAppInfo>(list) : new ArrayList<UpgradableAppInfo>();
        clearSelection();
        notifyDataSetChanged();
    }

    public List<AppInfo> getInstalledAppLists() {
        return mInstalledApps;
    }

    public void setInstalledAppLists(List<AppInfo> list) {
        mInstalledApps = list != null ? new ArrayList<AppInfo>(list) : new ArrayList<AppInfo>();
        clearSelection();
        notifyDataSetChanged();
    }

    public void setDownloadingFeatureTitle(String title) {
        mDownloadingFeatureTitle = title;
        notifyDataSetChanged();
    }

    /** Tapping the selected row again closes its operation pad. */
    public void setChildSelectedItem(int groupPosition, int childPosition) {
        // Example: (2, 1) selected, tap (2, 1) gives (-1, -1); tap (3, 0) instead moves the
        // selection to (3, 0).
        if (groupPosition == mSelectedGroup && childPosition == mSelectedChild) {
            clearSelection();
        } else {
            mSelectedGroup = groupPosition;
            mSelectedChild = childPosition;
        }
        notifyDataSetChanged();
    }

    public void removeItem(int groupPosition, int childPosition) {
        // When group 0 or 1 has no stored list, getChildList returns a new empty list, so the
        // bounds check fails and nothing changes.
        List<?> list = getChildList(groupPosition);
        if (childPosition >= 0 && childPosition < list.size()) {
            list.remove(childPosition);
            clearSelection();
            notifyDataSetChanged();
        }
    }

    /** Starts the download of the newer version; the app leaves the update group. */
    public void upgradeApp(UpgradableAppInfo info) {
        if (mDownloadService == null || info == null) {
            return;
        }
        // The service's returned record is stored on info before the app leaves the update group.
        info.download_record = mDownloadService.startDownloadTask(info.label, info.pkg, info.version_name,
                info.version_code, info.app_url, info.icon_url, info.signature, info.game_id, info.size,
                info.size, null, false);
        // Removes the first element equal to info; the selection is then cleared because child
        // positions after it shift by one.
        mUpgradableApps.remove(info);
        clearSelection();
        notifyDataSetChanged();
    }

    private void clearSelection() {
        mSelectedGroup = -1;
        mSelectedChild = -1;
    }

    private List<?> getChildList(int groupPosition) {
        switch (groupPosition) {
        case GROUP_DOWNLOADING:
        case GROUP_DOWNLOADED:
            // The bounds check keeps a records list with fewer than two entries from throwing; the
            // missing group shows as empty.
            if (mDownloadRecords != null && groupPosition < mDownloadRecords.size()) {
                return mDownloadRecords.get(groupPosition);
            }
            return new ArrayList<Object>();
        case GROUP_UPDATE:
            return mUpgradableApps;
        default:
            return mInstalledApps;
        }
    }

    private boolean showsNoTaskRow(int groupPosition) {
        // Only the downloading group gets a placeholder row; empty downloaded, update or installed
        // groups show no children.
        return groupPosition == GROUP_DOWNLOADING && getChildList(groupPosition).isEmpty();
    }

    @Override
    public int getGroupCount() {
        return mGroups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: with no downloading records, group 0 reports one child, the no-task row, while
        // its header count in getGroupView reads the list size and shows 0.
        return showsNoTaskRow(groupPosition) ? 1 : getChildList(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The placeholder row has no data object, so it returns null.
        return showsNoTaskRow(groupPosition) ? null : getChildList(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift after removals, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The placeholder row cannot be selected; every data row can.
        return !showsNoTaskRow(groupPosition);
    }

    @Override
    public int getChildTypeCount() {
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (showsNoTaskRow(groupPosition)) {
            return CHILD_TYPE_NO_TASK;
        }
        // Groups 0 and 1 use download rows; group 2 and above use file-manager rows.
        return groupPosition <= GROUP_DOWNLOADED ? CHILD_TYPE_DOWNLOAD : CHILD_TYPE_FILE_MANAGER;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // One layout serves every group, so any non-null convertView is reused as is.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.download_group_view, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title_text)).setText(mGroups[groupPosition]);
        ((TextView) convertView.findViewById(R.id.tvGamecount))
                .setText(String.valueOf(getChildList(groupPosition).size()));
        ((ImageView) convertView.findViewById(R.id.ivArraow))
                .setImageResource(isExpanded ? R.drawable.expand_off_red : R.drawable.expand_on_red);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Switching on the same child type the list view uses for recycling keeps convertView's
        // class in line with the branch below.
        switch (getChildType(groupPosition, childPosition)) {
        case CHILD_TYPE_NO_TASK:
            return getNoTaskView(convertView, parent);
        case CHILD_TYPE_DOWNLOAD: {
            // A convertView of another row class is not reused; a new row is built instead.
            ComplexAppListItemView row = convertView instanceof ComplexAppListItemView
                    ? (ComplexAppListItemView) convertView : new ComplexAppListItemView(mContext);
            // The activity is set only when the context is a FragmentActivity; otherwise the row
            // gets none.
            if (mContext instanceof FragmentActivity) {
                row.setActivity((FragmentActivity) mContext);
            }
            // Positions and the listener are set on every bind, since a recycled row may have
            // shown another item.
            row.setGroupPosition(groupPosition);
            row.setChildPosition(childPosition);
            row.setmOnItemButtonClickListener(mListener);
            row.setAppData((DownloadRecord) getChild(groupPosition, childPosition));
            // Only the row matching the stored selection shows its pad; the others hide it, which
            // resets recycled rows.
            row.showOperationPad(isSelected(groupPosition, childPosition));
            return row;
        }
        default: {
            FileManagerListItemView row = convertView instanceof FileManagerListItemView
                    ? (FileManagerListItemView) convertView : new FileManagerListItemView(mContext);
            row.setGroupPosition(groupPosition);
            row.setChildPosition(childPosition);
            row.setmOnItemButtonClickListener(mListener);
            // Any group other than 2 reads the installed list, matching the default branch of
            // getChildList.
            if (groupPosition == GROUP_UPDATE) {
                row.setAppData(mUpgradableApps.get(childPosition));
            } else {
                row.setAppData(mInstalledApps.get(childPosition));
            }
            row.showOperationPad(isSelected(groupPosition, childPosition));
            return row;
        }
        }
    }

    private boolean isSelected(int groupPosition, int childPosition) {
        return groupPosition == mSelectedGroup && childPosition == mSelectedChild;
    }

    /** "No task" row; the recommended games' title, once known, opens that column. */
    private View getNoTaskView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.download_no_task, parent, false);
        }
        TextView hotGame = (TextView) convertView.findViewById(R.id.hotgame);
        // The link stays hidden until setDownloadingFeatureTitle gives a non-empty title.
        if (TextUtils.isEmpty(mDownloadingFeatureTitle)) {
            hotGame.setVisibility(View.GONE);
        } else {
            hotGame.setVisibility(View.VISIBLE);
            hotGame.setText(mDownloadingFeatureTitle);
            // The listener reads mDownloadingFeatureTitle at click time, so the newest title is
            // used.
            hotGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The title is sent under the key "primary", with
                    // DownloadFragment.DOWNLOADING_COLMID as the column.
                    map.put("primary", mDownloadingFeatureTitle);
                    Util.openFeaturedDetail(mContext, DownloadFragment.DOWNLOADING_COLMID, map);
                }
            });
        }
        return convertView;
    }
}
