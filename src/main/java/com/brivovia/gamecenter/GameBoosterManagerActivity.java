/*
 * Shows the booster apps whose stored status is 2, querying the DAO on a background task and
 * filling the list or an empty-state stub on the UI thread. A hot-games button opens
 * HotAndOthersPlayingGamesActivity and records a statistic, and it sets isMainActivityStart first,
 * so onDestroy then skips resetting the app entrance.
 */
package com.brivovia.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.adapter.GameBoosterManagerAdapter;
import com.brivovia.gamecenter.db.GameBoosterAppDAO;
import com.brivovia.gamecenter.model.GameBoosterAPP;
import com.brivovia.gamecenter.util.TaskExecutor;

import java.util.List;

public class GameBoosterManagerActivity extends NGBaseFragmentActivity
{

    /**
     * Created only when the query returns at least one app; stays null for an empty result.
     */
    private GameBoosterManagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_booster_manager_layout);
        setupView();

    }

    private void setupView() {
        new ActionBarController(this, R.id.action_bar, this).setRightBarVisible(View.GONE);
        final ListView listView = (ListView) findViewById(R.id.game_booster_manager_list);
        // The database query runs off the UI thread, and views and the adapter are touched only
        // inside runTaskOnUiThread.
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                final GameBoosterAppDAO mGameBoosterAppDAO =
                        BrivoViaApplication.getInstance().getGameBoosterHelper().getGameBoosterAppDAO();
                final List<GameBoosterAPP> appList =
                        mGameBoosterAppDAO.getGameBoosterAppListByStatus(
                                getApplicationContext(), 2);
                TaskExecutor.runTaskOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // An empty result hides the list and inflates the empty stub, which is
                        // done at most once because setupView runs once per creation.
                        if (appList.size() > 0) {
                            mAdapter = new GameBoosterManagerAdapter(appList,
                                    getApplicationContext());
                            listView.setAdapter(mAdapter);
                        } else {
                            listView.setVisibility(View.GONE);
                            ViewStub stub = (ViewStub) findViewById(R.id.game_booster_manager_empty);
                            stub.inflate();
                        }
                    }
                });
            }
        });

        findViewById(R.id.hot_games).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before starting the next screen so this activity's onDestroy leaves the
                // entrance unchanged.
                BrivoViaApplication.getInstance().isMainActivityStart = true;
                startActivity(new Intent(GameBoosterManagerActivity.this,
                        HotAndOthersPlayingGamesActivity.class));
                BrivoViaApplication.getInstance().addStat("btn_boost_recom2", "boostrecom_op",
                        "", "");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The entrance is reset only when no screen has marked the main activity as started.
        if (!BrivoViaApplication.getInstance().isMainActivityStart) {
            BrivoViaApplication.getInstance().resetAppEntrance();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the action bar's left button is handled; it closes this screen without the back
        // broadcast AppManagerActivity sends.
        if (id == R.id.action_bar_left) {
            finish();
        }
    }
}
