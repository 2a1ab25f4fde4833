/*
 * Lists gift notifications taken from the "list" argument. A tap records the click, and for
 * "ka.detail" links it opens the gift detail screen using the gameId and kaId URL parameters.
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
import com.brivovia.gamecenter.pojo.NotificationUrlInfo;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.Util;

import java.util.ArrayList;

public class MessageGiftFragment  extends BaseFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
      // The view is inflated anew on each call and reads the list that MessageCenterFragment
      // passed in its bundle.
      mRootView = inflater.inflate(R.layout.message_center_fragment, container, false);
      ListView messageList = (ListView) mRootView.findViewById(R.id.message_list);
      final ArrayList<NotificationsInfo> list = getBundleArguments().getParcelableArrayList("list");
      final MsgCenterAdapter adapter = new MsgCenterAdapter(getActivity(), list);
      messageList.setAdapter(adapter);
      messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position,
                  long id) {
              NotificationsInfo notificationsInfo = list.get(position);
              NotificationUrlInfo urlInfo = null;
              try {
                  urlInfo=NotificationUtil.parseNotificationUrl(notificationsInfo.url);
              } catch (Exception e) {
                  e.printStackTrace();
              }
              // When the URL cannot be parsed the tap does nothing: no click is recorded and
              // nothing opens.
              if(urlInfo!=null) {
                  // The click value 1 is stored against the notification's code and also set on
                  // the in-memory item, so the adapter redraws the row with the new value.
                  BrivoViaApplication.getInstance().getBrivoViaDAO().getNotificationDAO().updateNotificationsClick(notificationsInfo.code, 1);
                  notificationsInfo.click = 1;
                  adapter.notifyDataSetChanged();
                  if(urlInfo.host.equals("ka.detail")){
                      int gameId=0;
                      try {
                          // Concatenating with an empty string turns a missing parameter into the
                          // text "null", which fails to parse and leaves the default 0. For
                          // example, params with gameId "123" and no kaId give gameId 123 and kaid
                          // 0.
                          gameId=Integer.valueOf(""+urlInfo.params.get("gameId"));
                      } catch (Exception e) {
                      }
                      long kaid=0;
                      try {
                          kaid=Long.valueOf(""+urlInfo.params.get("kaId"));
                      } catch (Exception e) {
                      }
                      Intent intent=Util.createGiftDetailIntent(getActivity(), gameId, kaid);
                      startActivity(intent);
                      BrivoViaApplication.getInstance().getBrivoViaDAO().getNotificationDAO().updateNotificationsClick(notificationsInfo.code, 1);
                  }
              }

          }
      });
      return mRootView;
  }

  @Override
  public void refreshData() {

  }

}
