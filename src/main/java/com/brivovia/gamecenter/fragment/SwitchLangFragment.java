/*
 * Language picker with two fixed rows, the first for English; a check mark shows the current
 * choice. Tapping a different row moves the mark through checkPosition, records a statistic and
 * calls switchLanguage. switchLanguage changes the locale, saves it through LanguageManager and
 * broadcasts CHANGE_LANGUAGE. After a short delay it restarts MainActivity with its back stack
 * cleared.
 */
package com.brivovia.gamecenter.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.MainActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;
import in.srain.cube.views.list.ViewHolderCreator;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.manager.LanguageManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.util.Locale;

public class SwitchLangFragment extends BaseFragment implements
		View.OnClickListener {
	private ListViewDataAdapter<ItemInfo> mAdapter;
	private ProgressBar mProgressBar;
	/**
	 * Index of the checked row, or -1 when none is checked yet.
	 */
	private int lastCheckPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.switch_language, container, false);

		ActionBarController barController = new ActionBarController(mRootView,
				R.id.action_bar, this);
		barController.setBaseTitle(R.string.language);
		barController.setRightBarVisible(View.GONE);
		barController.setActivity(getActivity());

		ListView listView = (ListView) mRootView.findViewById(R.id.language_list);

		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
		mAdapter = new ListViewDataAdapter<ItemInfo>(new ViewHolderCreator<ItemInfo>() {
			@Override
			public ViewHolderBase<ItemInfo> createViewHolder() {
				return new ViewHolder();
			}
		});
		// Row order is fixed: index 0 maps to LANG_EN and index 1 to "ar" in the switch code
		// below.
		mAdapter.getDataList().add(
				new ItemInfo("English"));
		mAdapter.getDataList().add(
				new ItemInfo("\u0627\u0644\u0639\u0631\u0628\u064a\u0629"));
		listView.setAdapter(mAdapter);
		// If the current language is neither value, no row starts checked and lastCheckPosition
		// stays -1.
		if (GlobalVars.currentLanguage.equals(LanguageManager.LANG_EN)) {
			checkPosition(0);
		} else if (GlobalVars.currentLanguage
				.equals("ar")) {
			checkPosition(1);
		}
		// Every tap goes through swithLanguage, which ignores a tap on the row already checked.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				swithLanguage(position);
			}
		});
		return mRootView;
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private class ViewHolder extends ViewHolderBase<ItemInfo> {
		private TextView title;
		private ImageView check;

		public ViewHolder() {
		}

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View view = layoutInflater.inflate(R.layout.language_item, null);
			title = (TextView) view.findViewById(R.id.langauge_title);
			check = (ImageView) view.findViewById(R.id.langauge_check);
			return view;
		}

		@Override
		public void showData(int position, ItemInfo itemData) {
			// The check flag picks the checked or unchecked drawable on every bind, so recycled
			// rows never keep a stale mark.
			if (itemData.check) {
				check.setImageResource(R.drawable.language_checked);
			} else {
				check.setImageResource(R.drawable.language_uncheck);
			}
			title.setText(itemData.title);
		}
	}

	/**
	 * Row model: display text plus whether it carries the check mark.
	 */
	private class ItemInfo {
		String title;
		boolean check;

		public ItemInfo(String title) {
			this.title = title;
		}

		public ItemInfo(String title, boolean check) {
			this.title = title;
			this.check = check;
		}
	}

	/*
	 * 位置改变返回true
	 */
	private boolean checkPosition(int position) {
		// With row 0 checked, tapping row 1 sets row 1, clears row 0, stores 1 and returns true.
		// Tapping row 1 again returns false here and changes nothing.
		if (position == lastCheckPosition)
			return false;
		mAdapter.getDataList().get(position).check = true;
		// Skipped on the first check, when there is no previous row to clear.
		if (lastCheckPosition >= 0) {
			mAdapter.getDataList().get(lastCheckPosition).check = false;
		}
		
		mAdapter.notifyDataSetChanged();
		lastCheckPosition = position;
		return true;
	}

	private void swithLanguage(int mPosition) {
		// The language changes only when the checked row actually moved.
		if (checkPosition(mPosition)) {
			switch (mPosition) {
			case 0:
				BrivoViaApplication.getInstance().addStat("btn_language", "", "", "en");
				switchLanguage(LanguageManager.LANG_EN);
				break;
			case 1:
				BrivoViaApplication.getInstance().addStat("btn_language", "", "", "ar");
				switchLanguage("ar");
				break;
			default:
				break;
			}
		}
	}

	@TargetApi(11)
	private void switchLanguage(final String language) {
		// Changes the default Locale and the resources of the activity's base context, so strings
		// loaded afterwards use the new language.
		final Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getBaseContext().getResources().updateConfiguration(
				config, getActivity().getBaseContext().getResources().getDisplayMetrics());
		// The value returned by LanguageManager.setLanguage becomes the current language that this
		// fragment compares on its next creation.
		GlobalVars.currentLanguage = LanguageManager.setLanguage(language);
		BrivoViaApplication.getInstance().getMessagePump()
				.broadcastMessage(Message.Type.CHANGE_LANGUAGE, null);
		// The spinner stays up during the 300 ms delay before the restart.
		mProgressBar.setVisibility(View.VISIBLE);
		TaskExecutor.scheduleTaskOnUiThread(300L, new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), MainActivity.class);
				// Honeycomb and later devices also get FLAG_ACTIVITY_CLEAR_TASK, a flag added in
				// API 11, so MainActivity starts on an empty task. Older devices only get
				// CLEAR_TOP.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (Util.hasHoneycomb()) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				// The extra marks the restart as a language change for MainActivity.
				intent.putExtra("update_language", true);
				startActivity(intent);
				onBackPressed();
			}
		});
	}
}
