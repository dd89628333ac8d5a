// Stand-in for the esperandro library's Esperandro entry point, written for this project.
package de.devland.esperandro;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.devland.esperandro.annotations.Default;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns a preferences interface into an object backed by SharedPreferences.
 * <p>
 * Each method of the interface names one preference, whose key is the method name:
 * <ul>
 * <li>{@code T name()} reads it, returning the method's {@link Default} (or false, 0, null) while
 * nothing is stored;</li>
 * <li>{@code T name(T defaultValue)} reads it with the given default;</li>
 * <li>{@code void name(T value)} writes it (asynchronously, as {@code apply()} does), and
 * {@code boolean name(T value)} for a non-boolean T writes it synchronously and returns whether the
 * write succeeded.</li>
 * </ul>
 * Booleans, ints, longs, floats, Strings and {@code Set<String>} are stored as such, doubles as
 * their long bits; any other type
 * is stored as its Gson JSON text. The file is the one named by the interface's
 * {@link de.devland.esperandro.annotations.SharedPreferences} annotation, or the application's
 * default preferences file.
 */
public final class Esperandro {
    /** One implementation per interface, made again when the application context changes. */
    private static final Map<Class<?>, Instance> sInstances = new ConcurrentHashMap<>();
    private static final Gson sGson = new Gson();

    private Esperandro() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreferences(Class<T> preferencesClass, Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Instance instance = sInstances.get(preferencesClass);
        if (instance == null || instance.mContext != appContext) {
            final SharedPreferences preferences = appContext.getSharedPreferences(fileName(preferencesClass, appContext), Context.MODE_PRIVATE);
            // The implementation is a runtime proxy that sends each call through
            // PreferencesHandler, chosen by method name and argument types. The esperandro library
            // instead has an annotation processor generate a concrete implementation class for
            // each annotated interface at compile time.
            instance = new Instance(appContext, Proxy.newProxyInstance(preferencesClass.getClassLoader(),
                    new Class<?>[]{preferencesClass}, new PreferencesHandler(preferences)));
            sInstances.put(preferencesClass, instance);
        }
        return (T) instance.mPreferences;
    }

    private static final class Instance {
        final Context mContext;
        final Object mPreferences;

        Instance(Context context, Object preferences) {
            mContext = context;
            mPreferences = preferences;
        }
    }

    private static String fileName(Class<?> preferencesClass, Context context) {
        final de.devland.esperandro.annotations.SharedPreferences annotation =
                preferencesClass.getAnnotation(de.devland.esperandro.annotations.SharedPreferences.class);
        if (annotation != null && !TextUtils.isEmpty(annotation.name())) {
            return annotation.name();
        }
        return context.getPackageName() + "_preferences";
    }

    private static final class PreferencesHandler implements InvocationHandler {
        private final SharedPreferences mPreferences;

        PreferencesHandler(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "Esperandro preferences " + mPreferences;
                }
            }
            final String key = method.getName();
            final Class<?> returnType = method.getReturnType();
            final int argCount = args == null ? 0 : args.length;
            if (argCount == 0) {
                return read(key, method.getGenericReturnType(), returnType, defaultValue(method, returnType));
            }
            final Class<?> parameterType = method.getParameterTypes()[0];
            if (returnType != void.class && wrap(returnType) == wrap(parameterType)) {
                // A getter that takes its own default value.
                return read(key, method.getGenericReturnType(), returnType, args[0]);
            }
            final SharedPreferences.Editor editor = write(mPreferences.edit(), key, parameterType, args[0]);
            if (returnType == boolean.class || returnType == Boolean.class) {
                return editor.commit();
            }
            editor.apply();
            return null;
        }

        @SuppressWarnings("unchecked")
        private Object read(String key, Type genericType, Class<?> type, Object defaultValue) {
            final Class<?> wrapped = wrap(type);
            if (!mPreferences.contains(key)) {
                return defaultValue;
            }
            if (wrapped == Boolean.class) {
                return mPreferences.getBoolean(key, false);
            } else if (wrapped == Integer.class) {
                return mPreferences.getInt(key, 0);
            } else if (wrapped == Long.class) {
                return mPreferences.getLong(key, 0L);
            } else if (wrapped == Float.class) {
                return mPreferences.getFloat(key, 0f);
            } else if (wrapped == Double.class) {
                return Double.longBitsToDouble(mPreferences.getLong(key, 0L));
            } else if (wrapped == String.class) {
                return mPreferences.getString(key, null);
            } else if (Set.class.isAssignableFrom(wrapped)) {
                final Set<String> stored = mPreferences.getStringSet(key, null);
                return stored == null ? null : new HashSet<>(stored);
            }
            final String json = mPreferences.getString(key, null);
            return json == null ? defaultValue : sGson.fromJson(json, genericType);
        }

        @SuppressWarnings("unchecked")
        private SharedPreferences.Editor write(SharedPreferences.Editor editor, String key, Class<?> type, Object value) {
            final Class<?> wrapped = wrap(type);
            if (value == null) {
                return editor.remove(key);
            }
            if (wrapped == Boolean.class) {
                return editor.putBoolean(key, (Boolean) value);
            } else if (wrapped == Integer.class) {
                return editor.putInt(key, (Integer) value);
            } else if (wrapped == Long.class) {
                return editor.putLong(key, (Long) value);
            } else if (wrapped == Float.class) {
                return editor.putFloat(key, (Float) value);
            } else if (wrapped == Double.class) {
                return editor.putLong(key, Double.doubleToRawLongBits((Double) value));
            } else if (wrapped == String.class) {
                return editor.putString(key, (String) value);
            } else if (Set.class.isAssignableFrom(wrapped)) {
                return editor.putStringSet(key, new HashSet<>((Set<String>) value));
            }
            return editor.putString(key, sGson.toJson(value));
        }

        private static Object defaultValue(Method method, Class<?> type) {
            final Default annotation = method.getAnnotation(Default.class);
            final Class<?> wrapped = wrap(type);
            if (wrapped == Boolean.class) {
                return annotation != null && annotation.ofBoolean();
            } else if (wrapped == Integer.class) {
                return annotation != null ? annotation.ofInt() : 0;
            } else if (wrapped == Long.class) {
                return annotation != null ? annotation.ofLong() : 0L;
            } else if (wrapped == Float.class) {
                return annotation != null ? annotation.ofFloat() : 0f;
            } else if (wrapped == Double.class) {
                return 0d;
            } else if (wrapped == String.class) {
                return annotation != null ? annotation.ofString() : null;
            }
            return null;
        }

        private static Class<?> wrap(Class<?> type) {
            if (type == boolean.class) return Boolean.class;
            if (type == int.class) return Integer.class;
            if (type == long.class) return Long.class;
            if (type == float.class) return Float.class;
            if (type == double.class) return Double.class;
            return type;
        }
    }
}
