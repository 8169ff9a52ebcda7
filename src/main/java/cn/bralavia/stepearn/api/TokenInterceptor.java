/*
 * Adds a Bearer access token to outgoing OkHttp requests according to per-request marker headers,
 * and renews the token once when the server answers 401. intercept reads the NeedToken,
 * OptionalToken and skipLogin headers and attaches the access token held by AccountHelper. On a
 * 401 it calls requestNewToken, which asks the refresh endpoint through a separate client and maps
 * the reply to a TokenInfo. A renewed token is stored in AccountHelper and the request is resent
 * with it; a failed renewal logs the user out, posts a UserInfoEvent and may open the login screen
 * through startActivity.
 */
package cn.bralavia.stepearn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.bralavia.stepearn.App;
import cn.bralavia.stepearn.api.model.BaseResult;
import cn.bralavia.stepearn.common.Contacts;
import cn.bralavia.stepearn.event.account.UserInfoEvent;
import cn.bralavia.stepearn.log.TourCooLogUtil;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.account.TokenInfo;
import cn.bralavia.stepearn.ui.account.ChooseLoginActivity;
import cn.bralavia.stepearn.utils.StringUtil;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;

public class TokenInterceptor implements Interceptor {

    public static final String TAG = "TokenInterceptor";

    /**
     * These are full header lines in name: value form for marking requests, while intercept looks
     * headers up by the bare names defined further down.
     */
    public static final String HEADER_NEED_TOKEN ="NeedToken: true";
    public static final String HEADER_NO_NEED_TOKEN ="NeedToken: false";

    /**
     * Only the presence of OptionalToken counts: any value, even false, sends the request down the
     * optional branch.
     */
    public static final String HEADER_OPTIONAL_TOKEN ="OptionalToken: true";

    /**
     * When skipLogin is absent or true, a failed renewal opens the login screen; any other value,
     * such as false, suppresses the navigation.
     */
    public static final  String HEADER_SKIP_LOGIN ="skipLogin: true";
    public static final  String HEADER_NOT_SKIP_LOGIN ="skipLogin: false";

    // 刷新token的接口地址 供同步请求方法 requestNewToken() 使用
    private static final String URL_REFRESH_TOKEN = Contacts.DEV_BASE_URL;
    private static final String YES="true";
    private static final String NO="false";

    private static final String TOKEN_FLAG = "NeedToken";
    private static final String OPTIONAL_TOKEN_FLAG = "OptionalToken";
    private static final String SKIP_LOGIN_FLAG = "skipLogin";

    @Override
    public Response intercept(Chain chain) throws IOException {
        //获取当前请求的request
        Request originalRequest = chain.request();
        // A NeedToken value of false in any letter case bypasses everything; an absent or other
        // value still gets a token unless OptionalToken is present.
        String originalNeedTokenHeaderValue = originalRequest.header(TOKEN_FLAG);
        String optionalTokenHeaderValue = originalRequest.header(OPTIONAL_TOKEN_FLAG);
        //不需要token
        if (originalNeedTokenHeaderValue != null && originalNeedTokenHeaderValue.equalsIgnoreCase(NO)) {
            LogUtils.d(TAG,"不需要token验证 不做任何处理");
            //不需要做任何处理
            return chain.proceed(originalRequest);
        }

        if(optionalTokenHeaderValue!=null){   //可选择携带token  未登录则不携带
            if(AccountHelper.getInstance().isLogin()){   //已登录
                String skipLoginFlag = originalRequest.header(SKIP_LOGIN_FLAG);
                // Example: no skipLogin header keeps true, "skipLogin: TRUE" keeps true, and
                // "skipLogin: false" or any other text makes it false.
                boolean isSkipLogin=true;
                if(skipLoginFlag!=null&&!skipLoginFlag.equalsIgnoreCase(YES)){
                    isSkipLogin=false;
                }
                // The builder below drops any caller-set Authorization header first, so the
                // request carries exactly one Bearer value taken from AccountHelper.
                LogUtils.d(TAG, "需要token验证!!!");
                //要验证的token
                Request tokenRequest = chain.request()
                        .newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", "Bearer " + AccountHelper.getInstance().getAccessToken())
                        .build();
                LogUtils.d(TAG, "tokenRequest已携带token");

                //当前请求使用token进行请求
                Response tokenResponse = chain.proceed(tokenRequest);

                if (tokenResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {  //使用过期的token发出请求
                    LogUtils.e(TAG, "tokenRequest携带的token已经失效,需要重新请求");
                    // The 401 response is closed before the chain is proceeded again, because
                    // OkHttp expects the previous response to be released before another call.
                    tokenResponse.close();
                    String refreshToken = AccountHelper.getInstance().getRefreshToken();
                    //同步请求获取刷新的token 这里将请求到的实体进行自定义JavaBean处理  拿到新的token后本地存储起来
                    TokenInfo tokenInfo = requestNewToken(refreshToken);
                    //新的token为空 说明过程发生了问题
                    if (tokenInfo == null) {
                        //跳转登录
                        if(isSkipLogin)skipLogin();
                        AccountHelper.getInstance().getRefreshToken();
                        ToastUtils.showShort("登录已过期 请重新登录");
                        AccountHelper.getInstance().logout();
                        EventBus.getDefault().post(new UserInfoEvent());
                        // After logout the request is sent once more with the old token, so the
                        // caller still receives a server response rather than an exception.
                        return chain.proceed(tokenRequest);
                    } else {
                        LogUtils.i(TAG,"获取新token成功");
                        // Both tokens are stored before the retry so that later requests use the
                        // renewed pair.
                        AccountHelper.getInstance().setAccessToken(tokenInfo.getAccess_token());
                        AccountHelper.getInstance().setRefreshToken(tokenInfo.getRefresh_token());
                        //重新执行一遍原来的请求
                        Request newTokenRequest = chain.request()
                                .newBuilder()
                                .removeHeader("Authorization")
                                .addHeader("Authorization", "Bearer " + tokenInfo.getAccess_token())
                                .build();
                        LogUtils.i(TAG, "newTokenRequest已携带新token");
                        // The retry happens only once; its response, even another 401, is returned
                        // as is.
                        return chain.proceed(newTokenRequest);
                    }

                } else {  //携带的token并没有过期  可以直接发起请求
                    LogUtils.i(TAG, "当前token验证通过 不需要刷新token");
                    // Any status other than 401, including other errors, is returned unchanged.
                    return tokenResponse;
                }
            }else {   //未登录  携带有OPTIONAL_TOKEN_FLAG  不携带token请求
                LogUtils.d(TAG, "未登录，不传Token");
                //不需要做任何处理
                return chain.proceed(originalRequest);
            }
        }else {
            // Mandatory branch: the same flow as the logged-in optional case above, but the token
            // is sent even when AccountHelper reports no login.
            String skipLoginFlag = originalRequest.header(SKIP_LOGIN_FLAG);
            boolean isSkipLogin=true;
            if(skipLoginFlag!=null&&!skipLoginFlag.equalsIgnoreCase(YES)){
                isSkipLogin=false;
            }
            //需要登录
            LogUtils.d(TAG, "需要token验证!!!");
            //要验证的token
            Request tokenRequest = chain.request()
                    .newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", "Bearer " + AccountHelper.getInstance().getAccessToken())
                    .build();
            LogUtils.d(TAG, "tokenRequest已携带token");
            //当前请求使用token进行请求
            Response tokenResponse = chain.proceed(tokenRequest);

            if (tokenResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {  //使用过期的token发出请求
                LogUtils.e(TAG, "tokenRequest携带的token已经失效,需要重新请求");
                tokenResponse.close();
                String refreshToken = AccountHelper.getInstance().getRefreshToken();
                //同步请求获取刷新的token 这里将请求到的实体进行自定义JavaBean处理  拿到新的token后本地存储起来
                TokenInfo tokenInfo = requestNewToken(refreshToken);
                //新的token为空 说明过程发生了问题
                if (tokenInfo == null) {
                    //跳转登录
                    if(isSkipLogin)skipLogin();
                    ToastUtils.showShort("登录已过期 请重新登录");
                    AccountHelper.getInstance().logout();
                    EventBus.getDefault().post(new UserInfoEvent());
                    return chain.proceed(tokenRequest);
                } else {
                    LogUtils.i(TAG,"获取新token成功");
                    AccountHelper.getInstance().setAccessToken(tokenInfo.getAccess_token());
                    AccountHelper.getInstance().setRefreshToken(tokenInfo.getRefresh_token());
                    //重新执行一遍原来的请求
                    Request newTokenRequest = chain.request()
                            .newBuilder()
                            .removeHeader("Authorization")
                            .addHeader("Authorization", "Bearer " + tokenInfo.getAccess_token())
                            .build();
                    LogUtils.i(TAG, "newTokenRequest已携带新token");
                    return chain.proceed(newTokenRequest);
                }

            } else {  //携带的token并没有过期  可以直接发起请求
                LogUtils.i(TAG, "当前token验证通过 不需要刷新token");
                return tokenResponse;
            }
        }
    }

    /**
     * 跳转到登录页
     */
    private void skipLogin() {
        LogUtils.i("需要跳转至登录页");
        // Passes the context from App.getAppContext(); startActivity adds FLAG_ACTIVITY_NEW_TASK
        // whenever that context is not an Activity.
        startActivity(App.getAppContext(),ChooseLoginActivity.class);
    }

    /**
     * Converts an untyped object, here the data part of BaseResult, into clazz by writing it to
     * JSON with fastjson and parsing it back; returns null if either step throws.
     */
    private <T> T parseJavaBean(final Object object, Class<T> clazz){
        T bean=null;
        try {
            bean = JSON.parseObject(JSON.toJSONString(object), clazz);
        } catch (Exception e) {
            LogUtils.e("parseJavaBean()报错--->"+e.toString());
        }
        return bean;
    }

    /**
     * 同步请求获取刷新的token
     */
    private TokenInfo requestNewToken(String tokenStr) {
        String refreshToken = StringUtil.getNotNullValue(tokenStr);
        // The refresh token travels as a query parameter on a GET to the Contacts base URL plus
        // the refresh path.
        String url=URL_REFRESH_TOKEN+ "api/public/web/refresh-token?refreshToken=" + refreshToken;
        //同步请求获取新的token
        Request request=new Request.Builder()
                .url(url)
                .get()
                .build();
        // A new OkHttpClient with default settings has no interceptors, so this call never passes
        // back through this class and cannot recurse.
        Call call=new OkHttpClient().newCall(request);
        // try-with-resources closes the response on every path, including the early return of the
        // parsed token.
        try (Response response = call.execute()) {
            if(response.isSuccessful()&&response.body()!=null){
                BufferedSource source = response.body().source();
                // request(Long.MAX_VALUE) buffers the whole body, and reading a clone leaves the
                // original buffer unread.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                Buffer clone = buffer.clone();
                String responseStr = clone.readString(Charset.defaultCharset());
                Gson gson=new Gson();
                // If Gson yields null, getData throws and the catch below turns that into a null
                // result.
                BaseResult baseResult = gson.fromJson(responseStr, BaseResult.class);
                return  parseJavaBean(baseResult.getData(),TokenInfo.class);
            }
        } catch (Exception e) {
            TourCooLogUtil.e(TAG,"requestNewToken()抛异常："+e.getMessage());
            e.printStackTrace();
        }
        // null means no usable token: a non-2xx status, a missing body or any exception during the
        // call or parsing.
        return null;
    }



    public static void startActivity(Context context, Class<? extends Activity> activity){
        // A null context makes the call return silently without starting anything.
        if(context==null)return;
        Intent intent = new Intent(context, activity);
        if (!(context instanceof Activity)) {
            //FLAG_ACTIVITY_NEW_TASK must used for not activity's context
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
