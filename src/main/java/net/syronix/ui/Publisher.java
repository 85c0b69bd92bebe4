/*
 * A static event bus with two ways to deliver events. publish and pumpMessage post a Message to
 * the Handler given to setHandler, skipping a post identical to the last one sent. notifyHandlers
 * instead calls every listener subscribed to an id straight away, on the caller's thread.
 * Listeners are held through weak references, so one that nothing else references can disappear
 * without unsubscribing. Message state is guarded by the class monitor, subscriptions by _sLock.
 */
package net.syronix.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syronix.tools.ExceptionHandler;
import net.syronix.tools.Keep;

import unnamed.EventListener;

@Keep
public class Publisher
{
	private static volatile Handler _sHandler;
	/**
	 * A new post matching this in what, arg1, arg2 and obj identity is dropped until clearLast
	 * clears it or a different message replaces it; e.g. pumpMessage(44, 0, 0, null) twice in a
	 * row returns false the second time.
	 */
	private static Message _sLast;
	
	private static final Map<Integer, List<WeakReference<EventListener>>> _sHandlers = new HashMap<>();
	private static final Object _sLock = new Object();
	
	public static synchronized void clearLast(Message message)
	{
		if (_sLast == message)
			_sLast = null;
	}
	
	public static boolean hasHandler(int what, EventListener handler)
	{
		synchronized (_sLock)
		{
			List<WeakReference<EventListener>> handlers = _sHandlers.get(what);
			if (handlers == null || handlers.isEmpty())
				return false;
			
			EventListener cb;
			for (int i = handlers.size() - 1; i >= 0; --i)
			{
				cb = handlers.get(i).get();
				if (cb == handler)
					return true;
			}
			
			return false;
		}
	}
	
	public static void notifyHandlers(int id, int arg1, int arg2, Object obj)
	{
		synchronized (_sLock)
		{
			List<WeakReference<EventListener>> handlers = _sHandlers.get(id);
			if (handlers == null)
				return;
			
			EventListener cb;
			// Iterates over a copy because the lock is reentrant: a listener that unsubscribes
			// inside onEvent changes the stored list without disturbing this loop.
			handlers = new ArrayList<>(handlers);
			for (int i = 0; i < handlers.size(); ++i)
			{
				WeakReference<EventListener> handlerRef = handlers.get(i);
				if (handlerRef == null)
					continue;
				
				cb = handlerRef.get();
				if (cb == null)
					continue;
				try
				{
					cb.onEvent(arg1, arg2, obj);
				}
				catch (Exception e)
				{
					// A listener that throws is reported and the remaining listeners still run.
					ExceptionHandler.dumpUncaughtException(e);
				}
			}
		}
	}
	
	public static void publish(int id, int arg1, int arg2, Object obj)
	{
		pumpMessage(id, arg1, arg2, obj);
	}
	
	@Keep
	public static boolean pumpMessage(int id, int arg1, int arg2, Object obj)
	{
		// False when no handler is set, when the message repeats the last one, or when the Handler
		// refuses it.
		return _sHandler != null && sendMessage(id, arg1, arg2, obj);
	}
	
	private static synchronized boolean sendMessage(int id, int arg1, int arg2, Object obj)
	{
		if (_sLast != null && _sLast.what == id && _sLast.arg1 == arg1 && _sLast.arg2 == arg2 && _sLast.obj == obj)
			return false;
		
		Message msg = Message.obtain(_sHandler, id, arg1, arg2, obj);
		if (_sHandler.sendMessage(msg))
		{
			_sLast = msg;
			return true;
		}
		
		return false;
	}
	
	public static void setHandler(Handler handler)
	{
		_sHandler = handler;
	}
	
	public static void subscribe(int id, EventListener handler)
	{
		if (handler == null)
			return;
		
		synchronized (_sLock)
		{
			List<WeakReference<EventListener>> handlers;
			
			if (_sHandlers.containsKey(id))
				handlers = _sHandlers.get(id);
			else
			{
				handlers = new ArrayList<>();
				_sHandlers.put(id, handlers);
			}
			// Duplicates are not checked, so a listener subscribed twice is notified twice.
			if (handlers != null)
				handlers.add(new WeakReference<>(handler));
		}
	}
	
	public static void unsubscribe(int id, EventListener handler)
	{
		synchronized (_sLock)
		{
			List<WeakReference<EventListener>> handlers = _sHandlers.get(id);
			if (handlers == null)
				return;
			
			// Scans from the end, dropping cleared references it meets, and removes only the last
			// entry for this listener; a list left empty is removed from the map.
			for (int i = handlers.size() - 1; i >= 0; --i)
			{
				EventListener cb = handlers.get(i).get();
				if (cb == null)
				{
					handlers.remove(i);
					continue;
				}
				if (cb == handler)
				{
					handlers.remove(i);
					break;
				}
			}
			if (handlers.size() == 0)
				_sHandlers.remove(id);
		}
	}
	
	public static void publish(int id, int arg1, int arg2)
	{
		pumpMessage(id, arg1, arg2, null);
	}
	
	public static void publish(int id)
	{
		pumpMessage(id, 0, 0, null);
	}
	
	public static class PublishExtra
	{
		private long          stamp;
		private Object        payload;
		
		public PublishExtra(long stamp, Object payload)
		{
			this.stamp = stamp;
			this.payload = payload;
		}
		
		public long getStamp()
		{
			return this.stamp;
		}
		
		public Object getPayload()
		{
			return this.payload;
		}
	}
}
