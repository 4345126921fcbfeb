/*
 * Builds the app's Retrofit instance and hands out service proxies over it. getRetrofit caches one
 * Retrofit and rebuilds it whenever AppConfig reports a different API base URL. The create methods
 * return java.lang.reflect.Proxy objects that, on every call, fetch the current Retrofit, create
 * the real service and invoke the same method on it, so a base URL change applies to the next
 * call. Observable results subscribe on the io scheduler and deliver on the Android main thread.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RetrofitClient {
    /**
     * volatile so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile Retrofit retrofit;
    /**
     * The base URL the cached instance was built with; compared with AppConfig on each call to
     * detect a change.
     */
    private static String baseUrl = "";

    /**
     * 取得retrofit
     *
     * @return retrofit instance
     */
    public static Retrofit getRetrofit() {
        // 双重校验
        if (retrofit == null || !baseUrl.equals(AppConfig.getApiBaseUrl())) {
            // Checked again under the lock, so two threads that see the same change build only one
            // instance.
            synchronized (RetrofitClient.class) {
                if (retrofit == null || !baseUrl.equals(AppConfig.getApiBaseUrl())) {
                    baseUrl = AppConfig.getApiBaseUrl();
                    retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .validateEagerly(true)
                            .addConverterFactory(GsonConverterFactory.create(JsonUtil.getGson()))
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(HttpClientProvider.getClient())
                            .build();
                }
            }
        }

        return retrofit;
    }

    /**
     * 创建接口实例
     *
     * @param serviceClass 接口类型
     * @param <O>          未知类型
     * @param <I>          接口实例
     * @return 接口实例
     */
    public static <O, I> I createService(final Class<I> serviceClass) {
        // The unchecked cast holds because the proxy implements exactly serviceClass.
        return (I) Proxy.newProxyInstance(serviceClass.getClassLoader(),
                new Class[]{serviceClass}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] objects) throws Throwable {
                        // Retrofit.create runs per call, not once; with validateEagerly the
                        // interface's methods are checked each time it is created.
                        I api = getRetrofit().create(serviceClass);
                        if (api != null) {
                            try {
                                // Chosen by declared return type only: Observable is wrapped, Call
                                // passes through, and any other type ends in null.
                                if (method.getReturnType() == Observable.class) {
                                    Observable observable = (Observable) method.invoke(api, objects);
                                    if (observable != null) {
                                        return observable.subscribeOn(Schedulers.io())
                                                .unsubscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread());
                                    }
                                } else if (method.getReturnType() == Call.class) {
                                    // Call results get no scheduler change; the caller decides how
                                    // to execute them.
                                    return method.invoke(api, objects);
                                }
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached for other return types, a null Observable or a
                        // ClassCastException; exceptions that method.invoke wraps are not caught
                        // and leave invoke.
                        return null;
                    }
                });
    }

    /**
     * The service form the card binding pages use: like createServiceWithResult, so a reply with a
     * nonzero code reaches onError as its exception.
     */
    public static <I> I create(Class<I> serviceClass) {
        return createServiceWithResult(serviceClass);
    }

    /**
     * Like createService, but only Observable methods are served, with a ResponseErrorMapper added; Call
     * methods return null here.
     */
    public static <O, I> I createServiceWithResult(final Class<I> serviceClass) {
        return (I) Proxy.newProxyInstance(serviceClass.getClassLoader(),
                new Class[]{serviceClass}, new InvocationHandler() {
                            @Override public Object invoke(Object proxy, Method method,
                                                           Object[] objects) throws Throwable {
                                I api = getRetrofit().create(serviceClass);
                                if (api != null) {
                                    try {
                                        if (method.getReturnType() == Observable.class) {
                                            Observable observable = (Observable) method.invoke(api, objects);
                                            if (observable != null) {
                                                // The filter comes after observeOn, so
                                                // ResponseErrorMapper sees each reply on the main
                                                // thread.
                                                return observable.subscribeOn(Schedulers.io())
                                                        .unsubscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .filter(new ResponseErrorMapper());
                                            }
                                        }
                                    } catch (ClassCastException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }
                        });
    }
}
