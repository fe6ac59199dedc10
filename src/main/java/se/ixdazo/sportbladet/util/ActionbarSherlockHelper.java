package se.ixdazo.sportbladet.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.actionbarsherlock.view.MenuItem;

/**
 * Bridges ActionBarSherlock's types to the framework types that other libraries expect.
 */
public class ActionbarSherlockHelper {

	/**
	 * The framework MenuItem view of an ActionBarSherlock item, for APIs such as the support
	 * library's ActionBarDrawerToggle, which read getItemId(). A method the Sherlock item has with
	 * the same name and parameter types is passed on to it; any other method does nothing and
	 * returns null, false or 0. Null for a null item.
	 */
	public static android.view.MenuItem getMenuItem(final MenuItem item) {
		if (item == null) {
			return null;
		}
		return (android.view.MenuItem) Proxy.newProxyInstance(ActionbarSherlockHelper.class.getClassLoader(),
				new Class<?>[] { android.view.MenuItem.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() == Object.class) {
							return invokeObjectMethod(proxy, method, args, item);
						}
						Method target;
						try {
							target = MenuItem.class.getMethod(method.getName(), method.getParameterTypes());
						} catch (NoSuchMethodException e) {
							return defaultValue(method.getReturnType());
						}
						Object result;
						try {
							result = target.invoke(item, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						// Setters return the Sherlock item for chaining; the caller chains on the proxy.
						if (result == item) {
							return proxy;
						}
						Class<?> returnType = method.getReturnType();
						if (returnType.isPrimitive() || result == null || returnType.isInstance(result)) {
							return result;
						}
						return null;
					}
				});
	}

	private static Object invokeObjectMethod(Object proxy, Method method, Object[] args, MenuItem item) {
		String name = method.getName();
		if ("equals".equals(name)) {
			return proxy == args[0];
		} else if ("hashCode".equals(name)) {
			return System.identityHashCode(proxy);
		}
		return "MenuItem(" + item + ")";
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == char.class) {
			return Character.valueOf((char) 0);
		} else if (type == byte.class) {
			return Byte.valueOf((byte) 0);
		} else if (type == short.class) {
			return Short.valueOf((short) 0);
		} else if (type == int.class) {
			return Integer.valueOf(0);
		} else if (type == long.class) {
			return Long.valueOf(0);
		} else if (type == float.class) {
			return Float.valueOf(0);
		} else if (type == double.class) {
			return Double.valueOf(0);
		}
		return null;
	}
}
