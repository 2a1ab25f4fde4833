package com.brivovia.gamecenter.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.NPK;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.service.DownloadService;

/**
 * Dialog for a game with a data pack (NPK): shows the APK and data sizes, then downloads now or
 * only on Wi-Fi, and reports the started record to its callback.
 */
public class NpkDialogController implements View.OnClickListener {

    /** Told about the download the dialog started. */
    public interface DialogDownloadCallback {
        /** wifiLater: the download waits for Wi-Fi instead of running now. */
        void onDownloadCallback(DownloadRecord downloadRecord, boolean wifiLater);
    }

    /** DownloadRecord.downloadNpk value of a download the user wants on Wi-Fi only. */
    private static final int NPK_WAIT_FOR_WIFI = 3;

    private final Context mContext;
    private final App mApp;
    private boolean mDownloadDataOnly;
    private Dialog mDialog;
    private DialogDownloadCallback mCallback;

    public NpkDialogController(Context context, App app) {
        mContext = context;
        mApp = app;
    }

    public void setDialogDownloadCallback(DialogDownloadCallback callback) {
        mCallback = callback;
    }

    /** Shows the dialog; downloadDataOnly when the APK is already there and only the data is missing. */
    public NpkDialogController showDialog(boolean downloadDataOnly) {
        mDownloadDataOnly = downloadDataOnly;
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.npk_dialog);
        ((TextView) mDialog.findViewById(R.id.dialogTitle)).setText(R.string.play_game_with_data);
        TextView apk = (TextView) mDialog.findViewById(R.id.downapk);
        apk.setText(mContext.getString(R.string.game_apk) + " " + Util.getFileSizeStr(mApp.getPackageSize()));
        apk.setVisibility(downloadDataOnly ? View.GONE : View.VISIBLE);
        ((TextView) mDialog.findViewById(R.id.downdata)).setText(
                mContext.getString(R.string.game_data) + " " + Util.getFileSizeStr(mApp.getNpkdataSize()));
        mDialog.findViewById(R.id.downImmediatelyBtn).setOnClickListener(this);
        mDialog.findViewById(R.id.downOnlyWifiBtn).setOnClickListener(this);
        mDialog.show();
        return this;
    }

    @Override
    public void onClick(View v) {
        final boolean wifiOnly = v.getId() == R.id.downOnlyWifiBtn;
        mDialog.dismiss();
        Prefs.putObj(Prefs.PREF_KEY_NPK_DOWNLOAD_WIFI, wifiOnly);
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                startDownload(wifiOnly);
            }
        });
    }

    /** Fetches the data-pack description and starts the download (worker thread). */
    private void startDownload(boolean wifiOnly) {
        DownloadService service = BrivoViaApplication.getInstance().getBoundDownloadService();
        NPK npk = NetService.getNPKGameInfo(mContext, mApp.getGameId());
        if (service == null || npk == null || npk.getStatus() != 200) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.toast_msg_add_download_task_failed, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        String pkg = npk.getPackageName();
        final DownloadRecord record;
        if (npk.isDpkValid()) {
            if (mDownloadDataOnly) {
                // the data pack alone is kept under the package name + ".obb"
                pkg += ".obb";
            }
            record = service.startDownloadTask(npk.getName(), pkg, npk.getVersionName(), npk.getVersionCode(),
                    npk.getApkDownloadUrl(), npk.getIconUrl(), npk.getSignature(), mApp.getGameId(),
                    mDownloadDataOnly ? 0 : npk.getApkFileSize(), npk.getTotalFileSize(),
                    Util.getObbListByNPK(npk), mDownloadDataOnly);
        } else {
            // no usable data pack: the APK alone
            record = service.startDownloadTask(npk.getName(), pkg, npk.getVersionName(), npk.getVersionCode(),
                    npk.getApkDownloadUrl(), npk.getIconUrl(), npk.getSignature(), mApp.getGameId(),
                    0, 0, null, false);
        }
        // "Wi-Fi only" off Wi-Fi: the task waits, and DownloadService resumes it on Wi-Fi
        final boolean wifiLater = wifiOnly && record != null
                && BrivoViaApplication.getInstance().getNetworkState() != NetworkState.WIFI;
        if (wifiLater) {
            service.pauseDownloadTask(pkg, npk.getVersionCode());
            BrivoViaApplication.getInstance().getBrivoViaDAO().updateDownloadRecord(pkg, npk.getVersionCode(), NPK_WAIT_FOR_WIFI);
        }
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onDownloadCallback(record, wifiLater);
                }
            }
        });
    }
}
