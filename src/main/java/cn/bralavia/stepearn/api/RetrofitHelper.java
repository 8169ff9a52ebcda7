package cn.bralavia.stepearn.api;

import android.os.Handler;
import android.os.Looper;

import cn.bralavia.stepearn.common.Contacts;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    private static RetrofitHelper instance;

    private final String baseUrl;
    private final ApiService server;

    private RetrofitHelper(String baseUrl) {
        this.baseUrl = baseUrl;
        // TokenInterceptor acts on the NeedToken / OptionalToken / skipLogin marker headers of ApiService.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor())
                .build();
        server = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // as on a device: Retrofit only finds the main thread itself when it runs on Dalvik
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Contacts.DEV_BASE_URL may be reassigned at runtime, so the instance is rebuilt whenever it
     * no longer matches.
     */
    public static synchronized RetrofitHelper getInstance() {
        if (instance == null || !instance.baseUrl.equals(Contacts.DEV_BASE_URL)) {
            instance = new RetrofitHelper(Contacts.DEV_BASE_URL);
        }
        return instance;
    }

    public ApiService getServer() {
        return server;
    }
}
