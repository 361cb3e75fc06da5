/*
 * Builds one shared OkHttp and Retrofit stack and exposes one method per server call, each taking
 * a Subscriber and a map of string fields. Every call except updateInfo wraps the map in a new
 * BaseParams envelope through newParams, with the stored token and a sign, and sends it through
 * the single ApiService proxy. The reply is unwrapped by HttpResultFunc, and toSubscribe runs the
 * request on an IO thread while delivering to the Android main thread. An interceptor, registered
 * both as an application and as a network interceptor, forces cache reads when offline and
 * rewrites response cache headers for a 100 MB disk cache. The singleton and the static params
 * field are shared by all callers.
 */
package com.lanronor.safewomen.net;

import android.util.Log;

import com.lanronor.safewomen.base.BaseApplication;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.AccordLoginBean;
import com.lanronor.safewomen.model.bean.CodeBean;
import com.lanronor.safewomen.model.bean.ContactsListBean;
import com.lanronor.safewomen.model.bean.EmergencyContactBean;
import com.lanronor.safewomen.model.bean.InitConfBean;
import com.lanronor.safewomen.model.bean.LoginBean;
import com.lanronor.safewomen.model.bean.MessageBean;
import com.lanronor.safewomen.model.bean.MoreImgBean;
import com.lanronor.safewomen.model.bean.NavigationBean;
import com.lanronor.safewomen.model.bean.StartEmergencyBean;
import com.lanronor.safewomen.model.bean.UserInfoBean;
import com.lanronor.safewomen.model.bean.VoiceUrlBean;
import com.lanronor.safewomen.model.params.BaseParams;
import com.lanronor.safewomen.model.params.DeviceParams;
import com.lanronor.safewomen.net.cookie.CookieJarImpl;
import com.lanronor.safewomen.net.cookie.store.MemoryCookieStore;
import com.lanronor.safewomen.utils.NetUtils;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Single entry point for server calls: one OkHttp client with a disk cache and in-memory cookies,
 * one Retrofit ApiService, and a request envelope built for every call.
 */
public class RetrofitManager {

    /**
     * Ages are in seconds: CACHE_STALE_SHORT is one minute, and CACHE_STALE_LONG is 60*60*24*7 =
     * 604800, one week.
     */
    public static final int CACHE_STALE_SHORT = 60;
    public static final int CACHE_STALE_LONG = 60 * 60 * 24 * 7;
    /**
     * Holds a full header line, name and colon included, that needs a number of seconds appended
     * after max-age=.
     */
    public static final String CACHE_CONTROL_AGE = "Cache-Control: public, max-age=";
    /**
     * The offline response value: only-if-cached lets OkHttp answer solely from the cache, and
     * max-stale=604800 accepts an entry up to a week past its freshness.
     */
    public static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + CACHE_STALE_LONG;
    /**
     * max-age=0 makes any cached copy stale at once, so a request carrying it has to go to the
     * server.
     */
    public static final String CACHE_CONTROL_NETWORK = "max-age=0";

    /**
     * Created lazily by getmInstance; the static envelope below is shared across instances.
     */
    private static RetrofitManager mInstance;

    /**
     * The latest request's envelope. newParams builds a new one for every call, so a request that
     * has not been sent yet keeps its own token and data.
     */
    private static BaseParams params;

    private CompositeSubscription mCompositeSubscription;

    // 拦截器，发现没网络的时候强制使用缓存。
    private Interceptor mRewriteCacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Offline, FORCE_CACHE makes the request only-if-cached with unlimited staleness, so
            // OkHttp serves the stored copy or, on a miss, a 504 without touching the network.
            if (!NetUtils.isNetworkConnected()) {//没有网络
                request = request.newBuilder()
                        .header("Content-Type", "application/json")
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            // In its network-interceptor position, the headers rewritten below are the ones the
            // disk cache sees when it decides whether to store the reply.
            Response originalResponse = chain.proceed(request);
            Response response;
            // Connectivity is queried again here, so if it changes during proceed this branch can
            // disagree with the request rewrite above.
            if (NetUtils.isNetworkConnected()) {
                //有网的时候沿用请求上的缓存配置
                String cacheControl = request.cacheControl().toString();
                response = originalResponse.newBuilder()
                        .header("Cache-Control", cacheControl)
                        .header("Content-Type", "application/json")
                        .removeHeader("Pragma")
                        .build();
            } else {
                // Offline, the reply is marked with CACHE_CONTROL_CACHE, so a cached copy up to a
                // week stale stays usable.
                response = originalResponse.newBuilder()
                        .header("Cache-Control", CACHE_CONTROL_CACHE)
                        .header("Content-Type", "application/json")
                        .removeHeader("Pragma")
                        .build();
            }
            return response;
        }
    };

    private final Retrofit retrofit;
    private ApiService apiService;

    public static RetrofitManager getmInstance() {

        // Double-checked lock; initDeviceData runs inside the lock, right after the first instance
        // is built, and again for every request (newParams).
        if (null == mInstance) {

            synchronized (RetrofitManager.class) {
                if (null == mInstance) {
                    mInstance = new RetrofitManager();
                    initDeviceData();
                }
            }
        }
        return mInstance;
    }

    //初始化设备参数
    private static void initDeviceData() {
        // The token is read each time an envelope is built, so a token saved at login reaches the
        // requests made after it.
        params = new BaseParams();
        DeviceParams mDevice = new DeviceParams();
        // A missing token is sent as an empty string, so the device part is set in every envelope.
        if(SharedPreferencesUtil.getInstance().getToken()!=null){
            mDevice.setToken(SharedPreferencesUtil.getInstance().getToken());
        }else {
            mDevice.setToken("");
        }

        params.setDevice(mDevice);
        // paramsSign is called while only the device is set; rest_version is added afterwards, and
        // data only later in newParams.
        params.setSign(params.paramsSign());
        params.setRest_version("1.0");
    }

    //每个请求一个新信封：当前的token，调用时的数据（复制一份，调用方可以马上再用自己的map）
    private static BaseParams newParams(Map<String, String> mBaseMap) {
        // initDeviceData replaces the static field with a new envelope and this method returns
        // that object, so each call gets its own BaseParams.
        initDeviceData();
        // The HashMap copy detaches the envelope from later edits to the caller's map; a null map
        // throws NullPointerException here.
        params.setData(new HashMap<>(mBaseMap));
        return params;
    }

    public RetrofitManager() {
        // BASIC logs the request and response lines without headers or body; added after the
        // rewrite interceptor, it sees the already rewritten request.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        //缓存
        File cacheFile = new File(BaseApplication.getInstance().getCacheDir(), "HttpCache");
        // 1024*1024*100 = 104857600 bytes; OkHttp evicts the least recently used entries past this
        // size.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb


        // Cookies go to a MemoryCookieStore through CookieJarImpl, failed connections are retried,
        // and connecting gives up after 15 seconds.
        OkHttpClient mOkHttpClient =
                new OkHttpClient.Builder()
                        .cache(cache)
                        .retryOnConnectionFailure(true)
                        .addInterceptor(mRewriteCacheControlInterceptor)
                        .addNetworkInterceptor(mRewriteCacheControlInterceptor)
                        .addInterceptor(logging)
                        .cookieJar(new CookieJarImpl(new MemoryCookieStore()))
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .build();


        // Retrofit needs the base URL to end in '/'; the ApiService paths carry rest/.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(BaseApplication.getServerRoot())
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Created once; each request method below goes through this one proxy and client, and each
        // sends a fresh envelope, so even an instance built directly with new sends the current
        // token.
        apiService = retrofit.create(ApiService.class);
    }

    //将请求方法隔离到一个方法中
    private <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        // Subscribing here starts the request at once on an IO thread, and results and errors
        // reach the subscriber on the main thread. The Subscription is not kept, so cancelling is
        // up to the caller's subscriber.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    //登陆
    public void login(Subscriber<LoginBean> subscriber, Map<String, String> mBaseMap) {

        // The local holds the envelope newParams returned, even if the static field is replaced
        // before the request is sent.
        BaseParams params = newParams(mBaseMap);

        // HttpResultFunc strips one BaseModel layer, so the subscriber gets LoginBean itself.
        Observable<LoginBean> observable = apiService.login(params)
                .map(new HttpResultFunc<LoginBean>());
        toSubscribe(observable, subscriber);

    }

    //获取短信验证码
    public void sendCode(Subscriber<CodeBean> subscriber, Map<String, String> mBaseMap) {

        BaseParams params = newParams(mBaseMap);

        // Same envelope, unwrap and threading as login; only the endpoint and the result type
        // differ.
        Observable<CodeBean> observable = apiService.sendCode(params)
                .map(new HttpResultFunc<CodeBean>());
        toSubscribe(observable, subscriber);

    }

    //修改一键求救信息
    public void updateEmergency(Subscriber<StartEmergencyBean> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        Observable<StartEmergencyBean> observable = apiService.updateEmergency(params)
                .map(new HttpResultFunc<StartEmergencyBean>());
        toSubscribe(observable, subscriber);
    }

    //发起一键求救请求
    public void startEmergency(Subscriber<StartEmergencyBean> subscriber, Map<String, String> mBaseMap) {
        // Shares StartEmergencyBean as its result with updateEmergency, through a different
        // endpoint.
        BaseParams params = newParams(mBaseMap);
        Observable<StartEmergencyBean> observable = apiService.startEmergency(params)
                .map(new HttpResultFunc<StartEmergencyBean>());
        toSubscribe(observable, subscriber);
    }

    //上传语音
    public void uploadVoice(Subscriber<VoiceUrlBean> subscriber, Map<String, String> mBaseMap, String voice) {
        // The voice string goes into the caller's own map under upload_data before the copy, so
        // the caller's map keeps that entry afterwards.
        mBaseMap.put("upload_data",voice);
        BaseParams params = newParams(mBaseMap);
        Observable<VoiceUrlBean> observable = apiService.uploadVoice(params)
                .map(new HttpResultFunc<VoiceUrlBean>());
        toSubscribe(observable, subscriber);
    }
    //设置密码
    public void setPassword(Subscriber<BaseModel> subscriber, Map<String, String> mBaseMap){
        BaseParams params = newParams(mBaseMap);
        // The reply's data field is itself typed as BaseModel, and that inner value is what the
        // subscriber receives.
        Observable<BaseModel> observable = apiService.setPassword(params)
                .map(new HttpResultFunc<BaseModel>());
        toSubscribe(observable, subscriber);
    }
    //获取消息列表
    public void getMessageList(Subscriber<List<List<MessageBean>>> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        // The reply data is a list of lists of MessageBean, passed on unchanged after the code
        // check.
        Observable<List<List<MessageBean>>> observable = apiService.getMessage(params)
                .map(new HttpResultFunc<List<List<MessageBean>>>());
        toSubscribe(observable, subscriber);
    }

    //上传图片
    public void uploadImg(Subscriber<MoreImgBean> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        // The image travels inside the string map like any other field; the endpoint is
        // uploadOneImg and the result is MoreImgBean.
        Observable<MoreImgBean> observable = apiService.uploadOneImg(params)
                .map(new HttpResultFunc<MoreImgBean>());
        toSubscribe(observable, subscriber);
    }

    //修改个人信息
    public void modifyUserInfo(Subscriber<BaseModel> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        Observable<BaseModel> observable = apiService.updateUserInfo(params)
                .map(new HttpResultFunc<BaseModel>());
        toSubscribe(observable, subscriber);
    }

    //获取个人信息
    public void getUserInfo(Subscriber<UserInfoBean> subscriber, Map<String, String> mBaseMap){
        BaseParams params = newParams(mBaseMap);
        Observable<UserInfoBean> observable = apiService.getUserInfo(params)
                .map(new HttpResultFunc<UserInfoBean>());
        toSubscribe(observable, subscriber);
    }

    //获取紧急联系人列表
    public void getContactsList(Subscriber<List<ContactsListBean>> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        // The data comes back as a list of ContactsListBean; deleteContacts, addContacts and
        // updateContacts below only report success or ApiException.
        Observable<List<ContactsListBean>> observable = apiService.contactsList(params)
                .map(new HttpResultFunc<List<ContactsListBean>>());
        toSubscribe(observable, subscriber);
    }

    //删除紧急联系人
    public void deleteContacts(Subscriber<BaseModel> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        Observable<BaseModel> observable = apiService.deleteContacts(params)
                .map(new HttpResultFunc<BaseModel>());
        toSubscribe(observable, subscriber);
    }

    //添加紧急联系人
    public void addContacts(Subscriber<BaseModel> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        Observable<BaseModel> observable = apiService.addContacts(params)
                .map(new HttpResultFunc<BaseModel>());
        toSubscribe(observable, subscriber);
    }

    //修改紧急联系人
    public void updateContacts(Subscriber<BaseModel> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        Observable<BaseModel> observable = apiService.updateContacts(params)
                .map(new HttpResultFunc<BaseModel>());
        toSubscribe(observable, subscriber);
    }

    //获取求救信息
    public void getEmergencyInfo(Subscriber<NavigationBean> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        // The reply data for this call is parsed as NavigationBean.
        Observable<NavigationBean> observable = apiService.getEmergencyInfo(params)
                .map(new HttpResultFunc<NavigationBean>());
        toSubscribe(observable, subscriber);
    }

    //获取求救联系人信息
    public void getEmergencyContact(Subscriber<List<EmergencyContactBean>> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        Observable<List<EmergencyContactBean>> observable = apiService.getEmergencyContact(params)
                .map(new HttpResultFunc<List<EmergencyContactBean>>());
        toSubscribe(observable, subscriber);
    }

    //初始化配置
    public void initConf(Subscriber<InitConfBean> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        Observable<InitConfBean> observable = apiService.initConf(params)
                .map(new HttpResultFunc<InitConfBean>());
        toSubscribe(observable, subscriber);
    }

    //更新日志
    public void updateLog(Subscriber<BaseModel> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        Observable<BaseModel> observable = apiService.updateLog(params)
                .map(new HttpResultFunc<BaseModel>());
        toSubscribe(observable, subscriber);
    }

    //提交信息，不处理返回结果
    public void updateInfo(final BaseParams baseParams){
        // The envelope comes from the caller as it is, without newParams, so no fresh token or
        // sign is applied. No HttpResultFunc runs either, so a non-200 code reaches onNext like a
        // success.
        Observable<BaseModel> observable = apiService.updateInfo(baseParams);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        Log.e("","");
                    }
                });
    }
    /**
     * Same envelope, unwrap and threading as login, with AccordLoginBean as the result.
     */
    public void accordLogin(Subscriber<AccordLoginBean> subscriber, Map<String, String> mBaseMap) {
        BaseParams params = newParams(mBaseMap);
        Observable<AccordLoginBean> observable = apiService.accordLogin(params)
                .map(new HttpResultFunc<AccordLoginBean>());
        toSubscribe(observable, subscriber);
    }


    /**
     * Turns the BaseModel reply into its data: a code other than 200 is thrown as ApiException,
     * and map turns that into onError for the subscriber.
     */
    private class HttpResultFunc<T> implements Func1<BaseModel<T>, T> {

        @Override
        public T call(BaseModel<T> httpResult) {

            // Example: code 200 with data X gives onNext(X) and then onCompleted; code 500 with
            // message m gives onError(ApiException(500, m)) and no onNext. A null data field is
            // emitted as onNext(null).
            if (httpResult.getCode() != 200) {
                throw new ApiException(httpResult.getCode(), httpResult.getMsg());
            }
            return httpResult.getData();
        }

    }

}
