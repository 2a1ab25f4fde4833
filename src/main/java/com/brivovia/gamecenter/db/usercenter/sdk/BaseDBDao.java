/*
 * Chooses where the shared SQLite file lives and hands out connections to it for the account DAOs.
 * The constructor calls checkSDCfg. It picks a file under the external storage directory when
 * allowed and writable, and otherwise a private database managed by the nested SQLiteOpenHelper.
 * Both paths create the ucaccount and appaccount tables in the same file, so the two DAOs share
 * one database. On the external path the schema is created or upgraded once in the constructor; on
 * the internal path the helper does it on first open. getWriteDB and getReadDB then return a
 * connection for the caller to close.
 */
package com.brivovia.gamecenter.db.usercenter.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.brivovia.gamecenter.util.LogUtils;

import java.io.File;

/**
 *  数据库操作基类，本类封装了DB的基本设置和操作
 */
public class BaseDBDao {
    // 存放数据库的路径
    private static final String SDPATH = "/9gamesdk/db/";
    // 数据库名
    private static final String DATABASE_NAME = "9game_sdk.db";
    // 数据库版本
    private static final int DATABASE_VERSION = 1;
    // 数据库存放的路径
    private String mDBPath = null;
    // 数据源访问业务类
    private SQLiteDatabase mDB = null;
    // 操作数据库的辅助类
    private DatabaseHelper mOpenHelper = null;
    // 设定是否使用外部存储卡进行标记
    private boolean mSDFlag = false;

    // 供子类使用的LOG TAG;
    protected String mTag;
    // 供子类使用的Table Name;
    protected String mTableName;
    // 设定使用存储空间的上下文
    protected Context mContext = null;
    // 该数据库是否优先使用外部存储
    private boolean mUsingSDStorage = false;

    /**
     * 调用该基类应该传递的构造参数
     */
    public BaseDBDao(String paramTAG, String paramTABLE_USER_NAME, Context paramContext, boolean paramUsingSDStorage) {
        this.mTag = paramTAG;
        this.mTableName = paramTABLE_USER_NAME;
        this.mContext = paramContext;
        this.mUsingSDStorage = paramUsingSDStorage;

        /* 检查是否装载外部存储卡 */
        checkSDCfg();
    }

    /**
     * 多表管理
     * 
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * A bare file name makes the helper place the database in the app's private databases
         * directory.
         */
        DatabaseHelper(Context context, String databasePath) {
            super(context, databasePath, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 创建UC表结构
            db.execSQL(UCAccountDBStaticValues.dbSql);
            // 创建APPID表结构
            db.execSQL(AppAccountDBStaticValues.dbSql);
        }

        /**
         * Any version change drops both tables and recreates them empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.w("Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            // 删除老版本数据库表,更新数据库
            db.execSQL(UCAccountDBStaticValues.dbUpdateVerSql);
            db.execSQL(AppAccountDBStaticValues.dbUpdateVerSql);

            // 创建表结构
            onCreate(db);
        }
    }

    /**
     * 创建数据库
     */
    private void onCreateDB() {
        // Without a helper the version is written by hand, so the next start sees DATABASE_VERSION
        // and skips creation.
        mDB.execSQL(UCAccountDBStaticValues.dbSql);
        mDB.execSQL(AppAccountDBStaticValues.dbSql);
        mDB.setVersion(DATABASE_VERSION);
    }

    /**
     * 更新数据库
     */
    private void onUpdateDB() {
        // 删除老版本数据库表,更新数据库
        mDB.execSQL(UCAccountDBStaticValues.dbUpdateVerSql);
        mDB.execSQL(AppAccountDBStaticValues.dbUpdateVerSql);

        // 创建表结构
        onCreateDB();
    }

    /**
     * Example: with mUsingSDStorage true and a writable external directory, the folder is created
     * if needed and mDBPath becomes a full path ending in the database name. If mkdirs fails, the
     * directory is not writable or the flag is false, mDBPath stays the bare name.
     */
    private void checkSDCfg() {
        boolean canUseSD = false;
        mDBPath = DATABASE_NAME;
        // 获取外部存储设备的状态
        File cardfile = Environment.getExternalStorageDirectory();
        // 是否获取到外部存储设备
        if (cardfile != null && cardfile.canWrite() && mUsingSDStorage) {
            canUseSD = true;
            File path = new File(cardfile.getAbsolutePath() + SDPATH);

            if (!path.exists()) {
                // 创建基本的路径
                canUseSD = path.mkdirs();
            }
            // 如果使用外部存储卡
            if (canUseSD) {
                mDBPath = cardfile.getAbsolutePath() + SDPATH + "/" + DATABASE_NAME;
            } else {
                mDBPath = DATABASE_NAME;
            }
        } else {
            mDBPath = DATABASE_NAME;
        }

        // A path equal to the bare name means internal storage. Only in that case is mOpenHelper
        // built, and only otherwise is mSDFlag set.
        if (mDBPath.equalsIgnoreCase(DATABASE_NAME.toLowerCase())) {
            // 不使用外部存储卡存放使用环境
            mOpenHelper = new DatabaseHelper(mContext, mDBPath);
            mSDFlag = false;
        } else {
            // 设定使用外部存储卡
            mSDFlag = true;
            // This connection is only for schema setup and is closed in finally; later calls open
            // their own.
            mDB = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
            if (mDB != null) {
                try {
                    // 如果取到的版本号为0，则说明需要创建数据库
                    if (mDB.getVersion() == 0) {
                        onCreateDB();
                        LogUtils.d("Create DB Version = " + DATABASE_VERSION);
                        // 否则如果未达到最新的数据库版本，需要更新数据库
                    } else if (mDB.getVersion() < DATABASE_VERSION) {
                        onUpdateDB();
                        LogUtils.d("Update DB Version = " + DATABASE_VERSION);
                    }
                } catch (Exception e) {
                    LogUtils.e("数据库创建或更新失败");
                    e.printStackTrace();
                } finally {
                    if (mDB != null && mDB.isOpen()) {
                        mDB.close();
                    }
                }
            }
        }
    }

    /**
     * mSDFlag is true only on the external path, where mOpenHelper stays null, so the helper is
     * used only when it exists. On the external path each call opens a new connection that the
     * caller must close.
     */
    protected SQLiteDatabase getWriteDB() {
        if (mSDFlag && mUsingSDStorage) {
            return SQLiteDatabase.openDatabase(mDBPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } else {
            return mOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Makes the same choice as getWriteDB, but the external connection is opened read-only.
     */
    protected SQLiteDatabase getReadDB() {
        if (mSDFlag && mUsingSDStorage) {
            return SQLiteDatabase.openDatabase(mDBPath, null, SQLiteDatabase.OPEN_READONLY);
        } else {
            return mOpenHelper.getReadableDatabase();
        }
    }
}
