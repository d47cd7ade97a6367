/*
 * The application object builds process-wide shared state once in onCreate and stores itself in a
 * static field so getInstance can reach it. It sets up the cache directory, HTTP API, an empty
 * user, an empty Wi-Fi list, the image loader, the global exception handler, the database manager,
 * the WeChat API and Baidu statistics. Most of this state lives in public static fields that other
 * classes read and replace; for example, SplashActivity assigns mHardApi, mWifiList, beginWifi and
 * mUseInfo. The getters only log a line and then return the stored object.
 */
package com.example.administrator.kfire.diantaolu.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.database.DbManager;
import com.example.administrator.kfire.diantaolu.hardware.HardApi;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.net.HttpApi;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.example.administrator.kfire.diantaolu.util.GlobalExceptionManager;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DianTaoLuApplication extends Application {

    public static final String TAG = "DianTaoLuApplication";
    /**
     * Assigned in onCreate, and getInstance returns null until then.
     */
    private static DianTaoLuApplication APP;
    public static int SCREEN_WIDTH; //屏幕宽度
    public static int SCREEN_HEIGHT;//屏幕高度
    private ExecutorService mExecutors = null;//执行线程池
    private GlobalExceptionManager mGlobalExceptionManager;//全局异常对象
    public static HttpApi mHttpApi;   //连接系统api
    public static ImageLoader imageLoader;//图片管理器
    public int statusReceived = 0;
    /**
     * This field is not created here. SplashActivity assigns a new HardApi when the
     * first-connected preference is false.
     */
    public static HardApi mHardApi;//电陶炉状态提供者
    public static DisplayImageOptions defaultOptions;//显示图片选项
    public static UserInfo mUseInfo;//用户信息
    public static File cacheDir; //缓存文件路径
    /**
     * Starts as an empty list in onCreate, so it is non-null from then on until SplashActivity
     * replaces it with scan results.
     */
    public static List<ScanResult> mWifiList; //扫描到的WiFi列表
    public static boolean openGlobalAd;//是否开启全局广告
    public static String beginWifi="";//首次连接的Wifi

    public static IWXAPI WxApi;//微信API实例
    public static String WxApiId="YOUR_WX_APP_ID";//微信登录标识符

    /**
     * 获取应用程序全局实例
     */
    public static DianTaoLuApplication getInstance() {
        ReleaseManager.printLog(TAG, "==========getInstance()==========");
        return APP;
    }
    /**
     * 初始化图片加载类
     */
    public void initImageLoader() {
        ReleaseManager.printLog(TAG, "==========initImageLoader()==========");
        // The image cache goes in a Cache subfolder of the same relative path that onCreate uses
        // for cacheDir.
        File imageCacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Kh/DianTaoLu/Cache");// 获取到缓存的目录地址
        imageLoader = ImageLoader.getInstance();
        // This call must come before the builder below, which takes the static defaultOptions into
        // the configuration. With the order reversed, the default options would be null on the
        // first start.
        initDisplayOption();
        ImageLoaderConfiguration mConfig = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(480, 800) // 内存缓存图片的最大宽高
                .threadPoolSize(3) //线程池大小
                .threadPriority(Thread.NORM_PRIORITY - 1)  //修改线程的优先级，缩小
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb 内存大小
                .discCache(new UnlimitedDiskCache(imageCacheDir)) // 不限硬盘大小
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())//用url的hashcode作为保存的文件名
                .defaultDisplayImageOptions(defaultOptions) // 默认的DisplayOptions
                .build(); // 使用配置
        imageLoader.init(mConfig);// 全局初始化此配置
    }

    /**
     * 显示图片的配置信息
     */
    public void initDisplayOption() {
        ReleaseManager.printLog(TAG, "==========initDisplayOption()==========");
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//是否缓存到内存
                .cacheOnDisc(true)//是否缓存到磁盘
                .showImageForEmptyUri(R.drawable.ic_launcher) // url为空时显示默认图片
                .showImageOnFail(R.drawable.ic_launcher) // 加载失败时显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成
    }

    @Override
    public void onCreate() {
        ReleaseManager.printLog(TAG, "==========onCreate()==========");
        super.onCreate();
        // APP is assigned first so that getInstance works in any code run by the steps below.
        APP = this;
        cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Kh/DianTaoLu");
        openGlobalAd = false;//是否开启全局广告
        // A cached pool creates threads on demand and reuses idle ones, so it has no fixed size.
        mExecutors = Executors.newCachedThreadPool();
        NotificationUtil.init(this);
        mHttpApi = new HttpApi();
        mUseInfo = new UserInfo();
        mWifiList=new ArrayList<ScanResult>();
        // initImageLoader needs getApplicationContext, so it runs after the super call, like every
        // other setup step here.
        initImageLoader();
        GlobalExceptionManager.getInstance().init(this);  // 初始化全局异常处理器
        DbManager.getInstance();
        initWx();
        BaiDuAnalyseInit();
    }

    public ExecutorService getExecutors() {
        ReleaseManager.printLog(TAG, "==========getExecutors()==========");
        return mExecutors;
    }

    public HttpApi getHttpApi() {
        ReleaseManager.printLog(TAG, "==========getHttpApi()==========");
        return mHttpApi;
    }

    /**
     * 注册微信登录的API
     */
    public void initWx(){
        ReleaseManager.printLog(TAG, "==========initWx()==========");
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        WxApi= WXAPIFactory.createWXAPI(this, WxApiId, true);
        // 将该app注册到微信
        WxApi.registerApp(WxApiId);
    }

    /**
     * 百度分析配置
     */
    public void BaiDuAnalyseInit(){
        ReleaseManager.printLog(TAG, "==========BaiDuAnalyseInit()==========");
        StatService.setAppKey("YOUR_BAIDU_APP_KEY");
        StatService.setAppChannel(this,"RepleceWithYourChannel",true);
        StatService.setSessionTimeOut(30);
        StatService.setOn(this, 1);
        StatService.setLogSenderDelayed(0);
        // Logs are sent at app start with no extra delay, and the debug switch below turns on the
        // SDK's own logging.
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0);
        StatService.setDebugOn(true);
    }
}
