package cn.bralavia.stepearn;

import android.app.Application;
import android.content.Context;

import cn.bralavia.stepearn.model.greendao.GreenDaoHelper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;

public class App extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // SPUtils, ToastUtils and the other utilcode helpers need this first.
        Utils.init(this);
        // AccountHelper reads the session without a null check.
        GreenDaoHelper.getInstance().initDatabass(this);
        ARouter.init(this);
    }
}
