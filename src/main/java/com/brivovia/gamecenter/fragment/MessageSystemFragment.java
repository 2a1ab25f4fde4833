/*
 * Lists system notifications from the "list" argument; tapping an entry records the click and
 * opens the intent NotificationUtil.createNotificationIntent builds for it.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.MsgCenterAdapter;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.util.NotificationUtil;

import java.util.ArrayList;

public class MessageSystemFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated on each call; the list comes from the bundle that MessageCenterFragment sets
        // under "list".
        mRootView = inflater.inflate(R.layout.message_center_fragment, container, false);
        ListView messageList = (ListView) mRootView.findViewById(R.id.message_list);
        final ArrayList<NotificationsInfo> list = getBundleArguments().getParcelableArrayList("list");
        final MsgCenterAdapter adapter = new MsgCenterAdapter(getActivity(), list);
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Unlike the gift list, every tap records the click and starts an activity, with
                // no URL parsing step to filter it.
                NotificationsInfo notificationsInfo = list.get(position);
                // Click value 1 is written both to storage by code and to the in-memory item, then
                // the adapter is refreshed so the row reflects it.
                BrivoViaApplication.getInstance().getBrivoViaDAO().getNotificationDAO()
                        .updateNotificationsClick(notificationsInfo.code, 1);
                notificationsInfo.click = 1;
                adapter.notifyDataSetChanged();
                Intent intent=NotificationUtil.createNotificationIntent(getActivity(), notificationsInfo, false);
                startActivity(intent);
            }
        });
        return mRootView;
    }

    @Override
    public void refreshData() {

    }

}
