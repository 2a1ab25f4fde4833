/*
 * Settings screen listing feedback, check-update, about and, for one value of
 * GlobalVars.currentVersion, a language entry at the top. Taps are routed by the text of the
 * tapped row, either to sub-pages through PageSwitcher or to an upgrade check. The upgrade result
 * comes back as a CHECK_UPGRADE_RESULT message in onReceiveMessage. The root view is inflated once
 * and reused on later onCreateView calls.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.activity.PageSwitcher;
import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;
import in.srain.cube.views.list.ViewHolderCreator;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.util.CheckUpgradeUtil;
import com.brivovia.gamecenter.util.Constant;

import java.util.Arrays;

public class SettingsFragment extends BaseFragment implements MessageCallback,
		View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// Builds the view only once; later calls return the same root with its list and listeners
		// already in place.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.setting_layout, null);
			ActionBarController actionBarController = new ActionBarController(
					mRootView, R.id.actionbar, this);
			actionBarController.setActivity(getActivity());
			actionBarController.setBaseTitle(R.string.settings);
			actionBarController.setRightBarVisible(View.GONE);
			ListView listView = (ListView) mRootView.findViewById(R.id.setting_list);
			final ListViewDataAdapter<String> adatper = new ListViewDataAdapter<String>(new ViewHolderCreator<String>() {
				@Override
				public ViewHolderBase<String> createViewHolder() {
					return new ViewHolder();
				}
			});
			adatper.getDataList().addAll(Arrays.asList(getString(R.string.feedback),getString(R.string.check_update), getString(R.string.about)));
			// Inserting at index 0 shifts the other rows down by one. That is why the click
			// handler matches row text rather than position.
			if (GlobalVars.currentVersion == 17) {
				adatper.getDataList().add(0,getString(R.string.language));
			}
			listView.setAdapter(adatper);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Compares the tapped row's text with each string resource. A row that matches
					// none of them does nothing.
					String title = adatper.getDataList().get(position);
					
					if(title.equals(getString(R.string.language))){
						PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_CHANGE_LANG);
					}else if(title.equals(getString(R.string.feedback))){
						PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_FEEDBACK);
					}else if(title.equals(getString(R.string.check_update))){
                        // Passes this fragment as the callback so the result can reach
                        // onReceiveMessage.
                        CheckUpgradeUtil.startCheckUpgrade((NGBaseFragmentActivity)getActivity(), Constant.MODEL_MANUAL_CHECK_UPGRADE, SettingsFragment.this);
					}else if(title.equals(getString(R.string.about))){
						PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_ABOUT);
					}
					
				}
			});
		}
		return mRootView;
	}

	/**
	 * Holder for one settings row: inflates setting_item and shows the row text in its title view.
	 */
	private class ViewHolder extends ViewHolderBase<String> {
		private TextView title;

		public ViewHolder() {
		}

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View view = layoutInflater.inflate(R.layout.setting_item, null);
			title = (TextView) view.findViewById(R.id.setting_item_title);
			return view;
		}

		@Override
		public void showData(int position, String itemData) {
			title.setText(itemData);
		}
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void onReceiveMessage(Message msg) {
		switch (msg.type) {
		case CHECK_UPGRADE_RESULT:
            // Hands the upgrade result message back to CheckUpgradeUtil with the hosting activity.
            CheckUpgradeUtil.handlCheckUpgradeMessage((NGBaseFragmentActivity) getActivity(), msg, this);
            
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action bar's left button acts as back.
		case R.id.action_bar_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
