/*
 * Wraps a Retrofit service in a dynamic proxy that, for a call whose last argument is a
 * CachedCallback, loads that callback's cache before forwarding the call unchanged to the real
 * service; other calls pass straight through.
 */
package com.garvinex.common.requestcache;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import retrofit.RestAdapter;

/**
 * Builds a Retrofit service whose calls with a CachedCallback go through its cache. A request is
 * cached under its method name and arguments.
 */
public class RequestCacheBuilder {

    @SuppressWarnings("unchecked")
    public <T> T build(final Context context, RestAdapter adapter, Class<T> service) {
        final T target = adapter.create(service);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (args != null && args.length > 0 && args[args.length - 1] instanceof CachedCallback) {
                    // Key from the method name and every argument but the callback:
                    // queryRecommendedApps("games", "ch", 1, 20, cb) gives
                    // queryRecommendedApps[games, ch, 1, 20].
                    String cacheName = method.getName() + Arrays.toString(Arrays.copyOf(args, args.length - 1));
                    ((CachedCallback<?>) args[args.length - 1]).start(context, cacheName);
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the exception the real service threw instead of the reflection
                    // wrapper.
                    throw e.getCause();
                }
            }
        });
    }
}
