/*
 * Keeps one process-wide greenDAO session for the "step_earn_db" database. getInstance returns a
 * singleton that is created when first needed. initDatabass opens the writable database and builds
 * a DaoMaster and DaoSession from it. getDaoSession returns null until initDatabass has run.
 */
package cn.bralavia.stepearn.model.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GreenDaoHelper {

    private DaoMaster.DevOpenHelper dbHelper;
    private SQLiteDatabase db;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    private GreenDaoHelper() {
    }

    public static GreenDaoHelper getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private static class SingletonInstance {
        private static final GreenDaoHelper INSTANCE = new GreenDaoHelper();
    }


    public void initDatabass(Context context) {

        dbHelper = new DaoMaster.DevOpenHelper(context, "step_earn_db", null);
        db = dbHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }
}
