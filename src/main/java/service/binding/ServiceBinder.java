/*
 * A process-wide singleton that binds and unbinds services. Connections that are not
 * SupervisedServiceConnection are tracked in a concurrent map keyed by the connection itself. bind
 * refuses a target package flagged as stopped, records the connection with putIfAbsent, and drops
 * the record again if binding fails or throws. unbind unbinds whatever the connection maps to and
 * then removes the entry. Platform errors from unbindService are swallowed on both paths.
 */
package service.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import common.Checks;
import common.SupervisedServiceConnection;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import wrappers.PackageManagers;

public final class ServiceBinder
{
	public static volatile ServiceBinder instance;
	public static final Object lock = new Object();
	/**
	 * bind stores each connection as its own value, so an entry means a bind was attempted and not
	 * rolled back.
	 */
	public final ConcurrentHashMap bindings = new ConcurrentHashMap();

	public static ServiceBinder getInstance()
	{
		// Double-checked locking: the volatile field lets callers skip the lock once the instance
		// exists.
		if (instance == null)
		{
			synchronized (lock)
			{
				if (instance == null)
				{
					instance = new ServiceBinder();
				}
			}
		}
		ServiceBinder theInstance = instance;
		Checks.checkNotNull(theInstance);
		return theInstance;
	}

	public final void unbind(Context context, ServiceConnection serviceConnection)
	{

		// Supervised connections and connections with no entry are unbound directly, with no map
		// bookkeeping.
		if (serviceConnection instanceof SupervisedServiceConnection || !bindings.containsKey(serviceConnection))
		{
			try
			{
				context.unbindService(serviceConnection);
			}
			catch (IllegalArgumentException e)
			{
			}
			catch (IllegalStateException e)
			{
			}
			catch (NoSuchElementException e)
			{
			}
		}
		else
		{
			try
			{
				ServiceConnection serviceConnection2 = (ServiceConnection) bindings.get(serviceConnection);

				try
				{
					context.unbindService(serviceConnection2);
				}
				catch (IllegalArgumentException e)
				{
				}
				catch (IllegalStateException e)
				{
				}
				catch (NoSuchElementException e)
				{
				}
			}
			finally
			{
				// This runs even if the lookup or unbind throws, so a tracked connection never
				// stays in the map after unbind.
				bindings.remove(serviceConnection);
			}
		}
	}

	public final boolean bind(
			Context context, String callerName, Intent serviceIntent, ServiceConnection serviceConnection, int bindingFlags, Executor executor)
	{
		boolean bound;
		ComponentName component = serviceIntent.getComponent();
		if (component != null)
		{
			String packageName = component.getPackageName();
			"com.google.android.gms".equals(packageName);
			// A package that is not installed raises NameNotFoundException, which is ignored, and
			// binding still goes ahead.
			try
			{
				ApplicationInfo packageInfo = PackageManagers.of(context).getApplicationInfo(packageName, 0);
				// Refuse to bind to a package that is in the stopped state
				if ((packageInfo.flags & 2097152) != 0)
				{
					return false;
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		if (serviceConnection instanceof SupervisedServiceConnection)
		{
			// The executor is used only on API 29 and later. With an older platform or a null
			// executor, the plain bindService overload is called.
			if (Build.VERSION.SDK_INT >= 29 && executor != null)
			{
				bound = androidx.appcompat.widget.c1_2.d(bindingFlags, context, serviceIntent, serviceConnection, executor);
			}
			else
			{
				bound = context.bindService(serviceIntent, serviceConnection, bindingFlags);
			}
		}
		else
		{
			// putIfAbsent returns the value already stored, or null for a first bind.
			ServiceConnection serviceConnection2 = (ServiceConnection) bindings.putIfAbsent(serviceConnection, serviceConnection);
			if (serviceConnection2 != null && serviceConnection != serviceConnection2)
			{
				String.format(
						"Duplicate binding with the same ServiceConnection: %s, %s, %s.",
						serviceConnection, callerName, serviceIntent.getAction());
			}
			try
			{
				if (Build.VERSION.SDK_INT >= 29 && executor != null)
				{
					bound = androidx.appcompat.widget.c1_2.d(bindingFlags, context, serviceIntent, serviceConnection, executor);
				}
				else
				{
					bound = context.bindService(serviceIntent, serviceConnection, bindingFlags);
				}
				if (!bound)
				{
					// The two-argument remove deletes the entry only while it still maps to this
					// same connection.
					bindings.remove(serviceConnection, serviceConnection);
				}
			}
			catch (Throwable e)
			{
				// Dropping the record before rethrowing means a failed bind leaves nothing behind
				// for unbind to find.
				bindings.remove(serviceConnection, serviceConnection);
				throw e;
			}
		}
		return bound;
	}
}
