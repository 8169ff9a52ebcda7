/*
 * Keeps the signed-in account's state in one shared instance. Tokens, the target step count and
 * the gold refresh flags go to SharedPreferences, while the user profile is cached in memory and
 * mirrored as a single GreenDao row. setUserInfo writes both memory and database, getUserInfo
 * reads memory first and then the database, and logout clears preferences, database and memory.
 * Login status follows the stored profile, not the tokens.
 */
package cn.bralavia.stepearn.model.account;

import cn.bralavia.stepearn.log.TourCooLogUtil;
import cn.bralavia.stepearn.model.greendao.GreenDaoHelper;
import cn.bralavia.stepearn.model.greendao.UserInfoDao;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.List;

public class AccountHelper {
    public static final String TAG = "AccountHelper";
    private static final String PREF_TARGET_STEP = "PREF_TARGET_STEP";

    public static final String PREF_ACCESS_TOKEN = "access_token";
    public static final String PREF_REFRESH_TOKEN = "refresh_token";

    /**
     * In-memory copy of the single stored profile; null means it has not been loaded yet or the
     * user has logged out.
     */
    private UserInfo userInfo;
    /**
     * Held only in memory, so it goes back to false when the process restarts, unlike the gold
     * flags kept in preferences.
     */
    private boolean refreshTaskList = false;

    private String accessToken = "";
    private String refreshToken = "";
    private String serviceQQ;

    /**
     * Holder-class idiom: the JVM builds INSTANCE on the first getInstance call, and class
     * initialization makes that thread-safe without locking.
     */
    private static class SingletonInstance {
        private static final AccountHelper INSTANCE = new AccountHelper();
    }

    public static AccountHelper getInstance() {
        return AccountHelper.SingletonInstance.INSTANCE;
    }

    /**
     * Reads preferences rather than the field, so a token saved in an earlier run is still
     * returned; gives an empty string when none is stored.
     */
    public String getAccessToken() {
        return SPUtils.getInstance().getString(PREF_ACCESS_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        SPUtils.getInstance().put(PREF_ACCESS_TOKEN, accessToken);
    }

    public String getRefreshToken() {
        return SPUtils.getInstance().getString(PREF_REFRESH_TOKEN, "");
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        SPUtils.getInstance().put(PREF_REFRESH_TOKEN, refreshToken);
    }

    /**
     * 登出
     */
    public void logout() {
        // Tokens are overwritten with empty strings, not removed, so getAccessToken afterwards
        // returns an empty string.
        SPUtils.getInstance().put(PREF_ACCESS_TOKEN, "");
        SPUtils.getInstance().put(PREF_REFRESH_TOKEN, "");
        deleteUserInfoFromDisk();
        userInfo = null;
        LogUtils.e(TAG, "退出登录了");
    }

    /**
     * 判断是否登录
     *
     * @return 是否登录
     */
    public boolean isLogin() {
        // True only if a profile is in memory or in the database; tokens are not checked, and the
        // call can reach the database.
        return getUserInfo() != null;
    }

    /**
     * 获取用户信息，查询顺序为，内存->数据库
     * <p>
     * 使用同步方法，切记放到子线程中处理
     *
     * @return 用户信息
     */
    public UserInfo getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }
        // A null result is not cached, so while no user is stored every call queries the database
        // again.
        userInfo = getUserInfoFromDisk();
        LogUtils.d("用户信息改为从缓存获取 本地是否有数据 ？" + (userInfo != null));
        return userInfo;
    }

    /**
     * 设置用户信息到缓存
     *
     * @param userInfo 用户信息
     */
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) return;
        this.userInfo = userInfo;
        UserInfoDao userInfoDao = GreenDaoHelper.getInstance().getDaoSession().getUserInfoDao();
        // Deleting before inserting keeps at most one row, which getUserInfoFromDisk relies on
        // when it takes index 0.
        userInfoDao.deleteAll();
        userInfoDao.insert(userInfo);
        // After a successful insert the logged row count is 1.
        LogUtils.i("保存数据库是否成功 = " + userInfoDao.queryBuilder().build().list().size());
    }


    /**
     * 从缓存中读取用户信息
     *
     * @return 用户信息
     */
    private UserInfo getUserInfoFromDisk() {
        List<UserInfo> userInfoList = GreenDaoHelper.getInstance().getDaoSession().getUserInfoDao().queryBuilder().build().list();
        if (userInfoList == null || userInfoList.isEmpty()) return null;
        return userInfoList.get(0);
    }


    /**
     * 删除本地用户信息
     */
    private void deleteUserInfoFromDisk() {
        GreenDaoHelper.getInstance().getDaoSession().getUserInfoDao().deleteAll();
    }

    public int getTargetStep(){
        // Falls back to 20000 when no target has been saved.
        return SPUtils.getInstance().getInt(PREF_TARGET_STEP, 20000);
    }

    public void setTargetStep(int target){
        SPUtils.getInstance().put(PREF_TARGET_STEP, target);
        TourCooLogUtil.i(TAG, "缓存步数成功:" + target);
    }

    public boolean isRefreshEarnAccountGold(){
        return SPStaticUtils.getBoolean("refresh_earn_account_gold", false);
    }

    public boolean isRefreshMineAccountGold(){
        return SPStaticUtils.getBoolean("refresh_mine_account_gold", false);
    }

    /**
     * Raises both flags at once; each one can then be reset on its own through its setter.
     */
    public void enableRefreshAccountGold(){
        setRefreshEarnAccountGold(true);
        setRefreshMineAccountGold(true);
    }

    public void setRefreshEarnAccountGold(boolean refresh){
        SPStaticUtils.put("refresh_earn_account_gold", refresh);
    }

    public void setRefreshMineAccountGold(boolean refresh){
        SPStaticUtils.put("refresh_mine_account_gold", refresh);
    }

    public boolean isRefreshTaskList() {
        return refreshTaskList;
    }

    public void setRefreshTaskList(boolean refreshTaskList) {
        this.refreshTaskList = refreshTaskList;
    }

    public String getServiceQQ() {
        return serviceQQ;
    }

    public void setServiceQQ(String serviceQQ) {
        this.serviceQQ = serviceQQ;
    }
}
