/*
 * Builds Retrofit NetService instances on top of one shared OkHttpClient and turns files into
 * multipart form bodies for uploads. Each helloService call derives a new client from the shared
 * one. When the system property named by SERVER_PROPERTY is set, that client gets an interceptor
 * that redirects every request to the given server.
 */
package com.tordetix.xiaobumall.frame.interact.net;

import com.tordetix.xiaobumall.frame.interact.net.api.NetService;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWork {
    /**
     * 设置后（如 http://127.0.0.1:8090）所有接口请求都发往该服务器，路径与参数不变；未设置时使用代码中的地址
     */
    public static final String SERVER_PROPERTY = "xiaobumall.server";
    /**
     * 各接口共用连接池与线程池
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static NetService helloService(String baseUrl) {
        // newBuilder shares CLIENT's connection pool and dispatcher; the interceptor is added only
        // to this builder, so CLIENT itself stays unchanged.
        OkHttpClient.Builder client = CLIENT.newBuilder();
        // The property is read on every call, so setting it affects only services created
        // afterwards. HttpUrl.get throws IllegalArgumentException if the value is not a valid http
        // or https URL.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            final HttpUrl target = HttpUrl.get(server);
            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Only scheme, host and port change; path, query and headers stay. For
                    // example, a request for /m/index.html?x=1 keeps that path and query on the
                    // new server.
                    HttpUrl url = request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(NetService.class);
    }

    public static MultipartBody fileToMultipartBody(String contentType, String fieldName, File file) {
        RequestBody body = RequestBody.create(MediaType.parse(contentType), file);
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fieldName, file.getName(), body)
                .build();
    }
}
