/*
 * Shows a grid of apps taken from the "appinfolist" argument. Tapping an item starts the host's
 * fast-start animation for that package and records a stat, so the arguments must hold that list
 * before the view is created.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.AppManagerActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.GameBoosterAdapter;
import com.brivovia.gamecenter.model.AppInfo;

import java.util.ArrayList;

/**
 * 游戏加速 子UI
 */
public class GameBoosterChildFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_booster_child_fragment, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.game_booster_grid);
        // The same list backs the adapter, so a tapped position is used directly as the list
        // index.
        final ArrayList<AppInfo> list = getArguments().getParcelableArrayList("appinfolist");
        gridView.setAdapter(new GameBoosterAdapter(getActivity(), list));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Guards against taps after detachment; the host must be an AppManagerActivity for
                // the cast to succeed.
                if(isAdded() && getActivity() != null){
                    ((AppManagerActivity) getActivity()).getAnimationController().showFastStartAnimation(list.get(position).getPackageName());
                    BrivoViaApplication.getInstance().addStat("btn_open_boost", list.get(position).getAppName(), "", "tab");
                }
            }
        });
        return rootView;
    }

}
