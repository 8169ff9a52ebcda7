/*
 * Declares the app's HTTP endpoints as a Retrofit interface covering login, steps and gold, tasks,
 * sign-in, withdrawal and bank cards, the user profile, news and public settings. Most methods
 * return RxJava Observables of BaseResult, so the Retrofit instance needs an RxJava call adapter.
 * A raw BaseResult marks calls whose payload is not typed. Several paths are shared between verbs:
 * api/app/user, api/app/task, api/app/attendance and api/app/step/exchange-gold use GET and PUT,
 * api/app/withdraw and user-body-data use GET and POST, and bind-bank-card uses POST, PUT and
 * DELETE. api/app/account/gold is decoded both as CurrentMoneyBean and as WalletInfo.
 */
package cn.bralavia.stepearn.api;

import cn.bralavia.stepearn.api.model.BasePageResult;
import cn.bralavia.stepearn.api.model.BaseResult;
import cn.bralavia.stepearn.model.AppVersionBean;
import cn.bralavia.stepearn.model.GlobalBean;
import cn.bralavia.stepearn.model.account.CurrentMoneyBean;
import cn.bralavia.stepearn.model.account.TokenInfo;
import cn.bralavia.stepearn.model.account.UserInfo;
import cn.bralavia.stepearn.model.body.BodyInfo;
import cn.bralavia.stepearn.model.earn.AttendanceBean;
import cn.bralavia.stepearn.model.earn.TodayTask;
import cn.bralavia.stepearn.model.home.AdBean;
import cn.bralavia.stepearn.model.home.ExchangeGoldBean;
import cn.bralavia.stepearn.model.home.LuckBean;
import cn.bralavia.stepearn.model.home.NextTargetRewardBean;
import cn.bralavia.stepearn.model.home.StepToastBean;
import cn.bralavia.stepearn.model.home.TargetRewardBean;
import cn.bralavia.stepearn.model.home.TargetToastBean;
import cn.bralavia.stepearn.model.look.NewsBean;
import cn.bralavia.stepearn.model.look.NewsTab;
import cn.bralavia.stepearn.model.look.ToastBean;
import cn.bralavia.stepearn.model.mine.QusetionEntity;
import cn.bralavia.stepearn.model.mine.ShareInviteBean;
import cn.bralavia.stepearn.model.mine.StepRecord;
import cn.bralavia.stepearn.model.mine.UserCenterAd;
import cn.bralavia.stepearn.model.sign.SignRecord;
import cn.bralavia.stepearn.model.vip.VipRule;
import cn.bralavia.stepearn.model.withdraw.WalletInfo;
import cn.bralavia.stepearn.model.withdraw.WithDrawRecordWeek;
import cn.bralavia.stepearn.model.withdraw.WithdrawRecord;
import cn.bralavia.stepearn.model.withdraw.WithdrawRule;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {
    /**
     * Unlike the Observable methods, this returns a Call, which can run synchronously with
     * execute() as well as with enqueue(); uploadFiles does the same with a RequestBody the caller
     * builds. The refresh token travels as a query parameter.
     */
    @GET("api/public/web/refresh-token")
    @Headers({"NeedToken: false"})
    Call<Object> getNewToken(@Query("refreshToken") String refreshToken);

    /**
     * 获取验证码
     *
     * @param query
     * @return
     */
    @Headers("NeedToken: false")
    @GET("api/public/web/sms")
    Observable<BaseResult<Object>> getSms(@QueryMap Map<String, Object> query);

    /**
     * 验证码登录
     *
     * @param query
     * @return
     */
    @Headers("NeedToken: false")
    @POST("api/public/app/login-sms")
    Observable<BaseResult<TokenInfo>> loginSmsNew(@Body Map<String, Object> body);

    /**
     * 微信登录
     *
     * @param code
     * @return
     */
    @GET("api/public/app/login-wx")
    @Headers({"NeedToken: false"})
    Observable<BaseResult<TokenInfo>> loginWx(@Query("code") String code);

    /**
     * 获取广告信息
     *
     * @return
     */
    @GET("api/public/global/ad")
    @Headers({"NeedToken: false"})
    Observable<BaseResult<List<AdBean>>> getAdList();

    /**
     * 上传后的步数
     *
     * @param query
     * @return
     */
    @PUT("api/app/step")
    @Headers({"skipLogin: false"})
    Observable<Object> uploadStep(@Body Map<String, Object> body);


    /**
     * 金币账户
     *
     * @return
     */
    @GET("api/app/account/gold")
    @Headers({"OptionalToken: true"})
    Observable<BaseResult<CurrentMoneyBean>> getAccountGold();


    /**
     * 转换
     *
     * @return
     */
    @PUT("api/app/step/exchange-gold")
    Observable<BaseResult<StepToastBean>> exchangeGold();

    /**
     * 服务器图片
     *
     * @param body
     * @return
     */
    @POST("api/app/file/upload/img")
    Call<BaseResult<List<String>>> uploadFiles(@Body RequestBody body);

    /**
     * 获取任务
     *
     * @return
     */
    @GET("api/app/task")
    @Headers({"OptionalToken: true"})
    Observable<BaseResult<List<TodayTask>>> getTodayTask();

    /**
     * 调起签到
     *
     * @return
     */
    @PUT("api/app/attendance")
    Observable<BaseResult<AttendanceBean>> attendance();

    /**
     * 获取转换信息
     *
     * @return
     */
    @GET("api/app/step/exchange-gold")
    Observable<BaseResult<ExchangeGoldBean>> getExchangeGold();

    /**
     * 绑定手机号
     *
     * @return
     */
    @PUT("api/app/user/phone")
    Observable<BaseResult> bindPhone(@Body Map<String, Object> body);

    /**
     * 绑定微信
     *
     * @return
     */
    @GET("api/app/user/wx")
    Observable<BaseResult> bindWx(@Query("code") String code);

    /**
     * 阅读新闻
     *
     * @return
     */
    @PUT("api/app/news/receive-browse-news-reward")
    Observable<BaseResult<ToastBean>> receiveBroseNewsReward();


    /**
     * 获取邀请信息
     *
     * @return
     */
    @GET("api/app/user/invite-info")
    Observable<BaseResult<ShareInviteBean>> getInviteInfo();

    /**
     * 输入邀请码
     *
     * @return
     */
    @PUT("api/app/user/to-be-invited")
    Observable<BaseResult> inputInviteCode(@Query("inviteCode") String inviteCode);

    /**
     * 获取锦鲤
     *
     * @return
     */
    @GET("api/public/luck-gold")
    @Headers({"OptionalToken: true"})
    Observable<BaseResult<List<String>>> getLuckGold();

    /**
     * 锁定锦鲤获取
     *
     * @return
     */
    @GET("api/app/receive-luck-gold")
    Observable<BaseResult<LuckBean>> receiveLuckGold(@Query("gold") String gold);

    /**
     * 获取全局参数
     *
     * @return
     */
    @GET("api/public/global")
    Observable<BaseResult<GlobalBean>> getGlobalParams();

    /**
     * 获取今天下一步数的奖励以及提示
     *
     * @return
     */
    @GET("api/app/step/next-target-step-reward")
    Observable<BaseResult<NextTargetRewardBean>> getNextTargetStepRewardText();


    /**
     * 获取今天是否有目标奖励
     *
     * @return
     */
    @GET("api/app/step/has-target-reward")
    Observable<BaseResult<TargetRewardBean>> hasTargetReward();


    /**
     * 领取奖励
     *
     * @return
     */
    @GET("api/app/step/receive-target-reward")
    Observable<BaseResult<TargetToastBean>> receiveTargetReward();

    /**
     * 获取金币钱包
     *
     * @return
     */
    @GET("api/app/account/gold/wallet")
    Observable<BaseResult<WalletInfo>> requestWallet();

    /**
     * 提现记录
     *
     * @param query
     * @return
     */
    @GET("api/app/withdraw")
    Observable<BaseResult<BasePageResult<WithdrawRecord>>> requestWithdrawRecord(@QueryMap Map<String, Object> query);

    /**
     * 获取当前余额
     *
     * @return
     */
    @GET("api/app/account/gold")
    Observable<BaseResult<WalletInfo>> requestCurrentMoney();

    /**
     * 提现规则
     *
     * @return
     */
    @GET("api/app/withdraw/rule")
    Observable<BaseResult<WithdrawRule>> requestWithdrawRule();

    /**
     * vip规则
     *
     * @return
     */
    @GET("api/app/vip/rule")
    Observable<BaseResult<VipRule>> requestVipRule();

    /**
     * 提交提现
     *
     * @return
     */
    @POST("api/app/withdraw")
    Observable<BaseResult> requestWithdraw(@Body Map<String, Object> body);

    /**
     * 绑定银行卡
     *
     * @return
     */
    @POST("api/app/user/bind-bank-card")
    Observable<BaseResult> requestBindBankCard(@Body Map<String, Object> body);

    /**
     * 编辑银行卡
     *
     * @return
     */
    @PUT("api/app/user/bind-bank-card")
    Observable<BaseResult> requestEditBankCard(@Body Map<String, Object> body);

    /**
     * 解绑银行卡
     *
     * @return
     */
    @DELETE("api/app/user/bind-bank-card")
    Observable<BaseResult> requestUnBindBankCard(@QueryMap Map<String, Object> query);

    /**
     * 体现的金币历史
     *
     * @return
     */
    @GET("api/app/account/gold/record")
    Observable<BaseResult<List<WithDrawRecordWeek>>> requestGoldRecordWeek();

    /**
     * 获取体型数据
     *
     * @return
     */
    @GET("api/app/user/user-body-data")
    Observable<BaseResult<BodyInfo>> requestBodyData();

    /**
     * 体型数据设置
     *
     * @return
     */
    @POST("api/app/user/user-body-data")
    Observable<BaseResult> requestSettingBodyData(@Body Map<String, Object> body);


    /**
     * 获取签到记录
     *
     * @return
     */
    @GET("api/app/attendance")
    @Headers({"OptionalToken: true"})
    Observable<BaseResult<SignRecord>> requestSignRecord();

    /**
     * 获取用户信息
     *
     * @return
     */
    @GET("api/app/user")
    @Headers({"NeedToken: true", "skipLogin: false"})
    Observable<BaseResult<UserInfo>> requestUserInfo();

    /**
     * 退出登录
     *
     * @return
     */
    @GET("api/app/user/logout")
    @Headers({"NeedToken: true", "skipLogin: false"})
    Observable<BaseResult> logout();

    /**
     * 获取vip规则描述
     *
     * @return
     */
    @GET("api/public/global/vip-rule-description")
    Observable<BaseResult<String>> requestVipRuleDesc();

    /**
     * 修改个人信息
     *
     * @return
     */
    @PUT("api/app/user")
    Observable<BaseResult<UserInfo>> requestEditUserInfo(@Body Map<String, Object> body);

    /**
     * 任务领取奖励
     *
     * @return
     */
    @PUT("api/app/task")
    Observable<BaseResult<Boolean>> getTaskReward(@Query("taskId") String taskId);


    /**
     * 分享成功
     *
     * @return
     */
    @GET("api/app/task/user-share")
    Observable<BaseResult> shareSuccess();

    /**
     * 获取新闻列表
     *
     * @return
     */
    @GET("api/public/news")
    @Headers({"NeedToken: false"})
    Observable<BaseResult<NewsBean>> getNewsListById(@Query("channelId") String channelId,
                                                     @Query("pageIndex") int currentPage);

    /**
     * 获取新闻channel id
     *
     * @return
     */
    @GET("api/public/news/tab")
    @Headers({"NeedToken: false"})
    Observable<BaseResult<List<NewsTab>>> getNewsTab();

    /**
     * 获取问题列表
     *
     * @return
     */
    @GET("api/public/global/question")
    @Headers({"NeedToken: false"})
    Observable<BaseResult<List<QusetionEntity>>> requestQuestionList();


    /**
     * 获取个人中心广告
     *
     * @return
     */
    @GET("api/public/global/user-center-ad")
    @Headers({"NeedToken: false"})
    Observable<BaseResult<UserCenterAd>> getUserCenterAd();

    /**
     * 获取记录
     *
     * @return
     */
    @GET("api/app/step/record")
    Observable<BaseResult<StepRecord>> getStepRecord();

    /**
     * 签到提醒
     *
     * @return
     */
    @GET("api/app/attendance/remind")
    Observable<BaseResult> openAttendanceRemind();

    /**
     * 关闭签到提醒
     *
     * @return
     */
    @GET("api/app/attendance/remind/close")
    Observable<BaseResult> closeAttendanceRemind();

    /**
     * 获取隐私协议
     *
     * @return
     */
    @GET("api/public/app/protocol/private")
    @Headers({"NeedToken: false"})
    Observable<BaseResult<String>> requestProtocolPrivacy();

    /**
     * 获取服务协议
     *
     * @return
     */
    @GET("api/public/app/protocol/service")
    @Headers({"NeedToken: false"})
    Observable<BaseResult<String>> requestProtocolService();

    /**
     * 获取app版本信息
     *
     * @return
     */
    @GET("api/public/app/android")
    @Headers({"NeedToken: false"})
    Observable<BaseResult<AppVersionBean>> getVersion();

}
