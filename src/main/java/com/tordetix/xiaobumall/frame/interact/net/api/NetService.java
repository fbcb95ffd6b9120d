/*
 * Declares the HTTP endpoints from which Retrofit builds an implementation: version and festival
 * lookups, login, push and location registration, file upload and download, print-order exchange,
 * and crash and track reports. Most methods return RxJava 1 Observables that send their request
 * when subscribed. The two report uploads return Call objects that the caller executes or
 * enqueues.
 */
package com.tordetix.xiaobumall.frame.interact.net.api;

import com.tordetix.xiaobumall.frame.bean.BDLocationBean;
import com.tordetix.xiaobumall.frame.bean.FestivalBean;
import com.tordetix.xiaobumall.frame.bean.LoginBean;
import com.tordetix.xiaobumall.frame.bean.OrderPrintBean;
import com.tordetix.xiaobumall.frame.bean.ReturnBean;
import com.tordetix.xiaobumall.frame.bean.UpdateVerstionBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface NetService {

	/**
	 * 获取app版本信息
	 */
	@GET( "/app/core/version/getVersionAjax?system=android" )
	Observable<UpdateVerstionBean> getVersionInfo(@Query("app")String app);

	/**
	 * 获取节日信息
	 */
	@GET( "/app/core/preset/getpresetlistajax" )
	Observable<FestivalBean> getFestivalInfo(@Query("app")String app);

	/**
	 * 获取登录信息
	 */
	@FormUrlEncoded
	@POST("https://login.vendor-one.example/pixiu/ucenter/user/doLoginUseTokenAjax")
	Observable<LoginBean> getLogin( @Field( "username" ) String username, @Field( "password" ) String password);

	/**
	 * 注册推送
	 */
	@POST("http://app.vendor-one.example/app/core/terminal/updateterminalajax")
	Observable<ReturnBean> registratBardianJPush( @Query("username") String phoneNumber, @Query("deviceToken") String deviceToken, @Query("application") String application, @Query("registrationId") String registrationId );

	/**
	 * 注册设备推送
	 */
	@POST
	Observable<ReturnBean> registratDeviceJPush( @Url String url,
												 @Query( "app" ) String app,
												 @Query( "deviceToken" ) String deviceToken,
												 @Query( "application" ) String application,
												 @Query( "registrationId" ) String registrationId );

	/**
	 * 注册百度位置服务
	 */
	@POST("/leave/core/manage/Trajectory/entityAjax")
	Observable<BDLocationBean> registratBDLocationServices( @Query("entity_desc") String entity_desc,
															@Query("token") String token,
															@Query("aid") String aid,
															@Query("pid") String pid );

	/**
	 * 上传文件
	 */
	@POST
	Observable<ResponseBody> uploadFile( @Url String url, @Body MultipartBody body );

	/**
	 * get请求
	 */
	@GET
	Observable<ResponseBody> get(@Url String url);

	/**
	 * post请求
	 */
	@FormUrlEncoded
	@POST
	Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params );
	/**
	 * 文件下载
	 */
	@GET
	@Streaming
	Observable<ResponseBody> downloadFile(@Url String fileUrl);


	/**
	 * 获取订单信息
	 */
	@POST
	Observable<OrderPrintBean> getPrintOrder(@Url String url);

	/**
	 * 通知服务器已经完成打印了
	 */
	@GET
	Observable<ResponseBody> sendPrintOver(@Url String url, @Query( "order_sn" ) String order_sn, @Query( "type" ) String type);

	/**
	 * 上传错误信息
	 */
	@POST("https://api.vendor-two.example/static/app/core/Record/addRecordApi")
	Call<ResponseBody> uploadCrashInfo( @Body RequestBody body );

	/**
	 * 上传百度位置跟踪信息
	 */
	@POST("https://api.vendor-two.example/source/leave/core/manage/Trajectory/addTrackApi")
	Call<ResponseBody> uploadBDLocation( @Body RequestBody body );


}
