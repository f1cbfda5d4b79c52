/*
 * Routes system broadcasts to in-process listeners by action string. subscribe gives each listener
 * a random UUID and records it under its action. For the first listener of an action, it also
 * registers one receiver; that receiver looks up the UUIDs for an incoming action and calls each
 * listener still alive. Listeners are held only through weak references, so callers must keep them
 * reachable. init must run before instance(), and the maps exist only once instance() has built
 * the singleton.
 */
package com.solroren.sw.corelib.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import org.apache.log4j.Logger;

public class BroadcastManager {
	private static final Logger LOG = Logger.getLogger(BroadcastManager.class);
	
	@SuppressLint("StaticFieldLeak")
	private static BroadcastManager mInstance;
	@SuppressLint("StaticFieldLeak")
	private static Context mContext;

	private static HashMap<String, LinkedList<UUID>> mActionHashMap;
	private static HashMap<UUID, WeakReference<BroadcastListener>> mListenersHashMap;

	/**
	 * Lazily creates the singleton, whose constructor creates the shared maps; it returns null
	 * while init has not yet been given a Context.
	 */
	public static BroadcastManager instance(){
		if (mInstance == null && mContext != null){
			mInstance = new BroadcastManager();
		}
		return mInstance;
	}
	
	/**
	 * Stores the Context that subscribe uses to register receivers.
	 */
	public static void init(Context context){
		mContext = context;
	}
	
	private BroadcastManager(){
		mActionHashMap = new HashMap<>();
		mListenersHashMap = new HashMap<>();
	}


	/**
	 * One instance is registered per action, and all instances read the same static maps.
	 */
	public static class BroadcastManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LOG.debug("onReceive: " + intent.getAction());

			String action = intent.getAction();
			LinkedList<UUID> uuidList = mActionHashMap.get(action);
			if (uuidList != null) {
				// Iterates over a copy, so a listener that subscribes or unsubscribes inside
				// invoke does not disturb this loop.
				for (UUID uuid : new LinkedList<>(uuidList)) {
					WeakReference<BroadcastListener> wr = mListenersHashMap.get(uuid);
					if (wr != null) {
						BroadcastListener listener = wr.get();
						if (listener != null) {
							listener.invoke(intent);
							
							if (listener.hasResult()) {
                                Bundle bundle = new Bundle();
								
								listener.prepareResult(bundle);
								// Merges the listener's bundle into the broadcast's result extras,
								// creating them if absent; when several listeners answer, a later
								// one's keys overwrite an earlier one's.
								getResultExtras(true).putAll(bundle);
							}
						}
						else {
							// The referent was collected, so only its map entry is dropped; its
							// UUID stays in the action list, and later lookups for it return null
							// and skip it.
							mListenersHashMap.remove(uuid);
						}
					}
				}
			}
		}
	}
	
	public void subscribe(BroadcastListener listener) {
		// A new UUID is drawn on every call but kept only if the listener is actually added.
		UUID uuid = UUID.randomUUID();
		LOG.debug("Subscribe: " + listener.getAction() + "; uuid: " + uuid.toString());
		
		LinkedList<UUID> uuidList = mActionHashMap.get(listener.getAction());
		if (uuidList == null) {
			uuidList = new LinkedList<>();
			uuidList.add(uuid);
			mActionHashMap.put(listener.getAction(), uuidList);
			// One receiver per action, registered when its first listener subscribes.
			mContext.registerReceiver(new BroadcastManagerReceiver(), new IntentFilter(listener.getAction()));
		}
		else {
			// The listener's current UUID is already under this action, so subscribing it again
			// changes nothing.
			if (uuidList.contains(listener.getUUID())) {
				return;
			}
			uuidList.add(uuid);
		}
		LOG.debug("uuidList: " + uuidList.size());
		
		listener.setUUID(uuid);
		mListenersHashMap.put(uuid, new WeakReference<>(listener));
	}
	
	public boolean unsubscribe(BroadcastListener listener) {
		boolean removeResult = false;
		// Returns true only if the UUID still had a map entry; the action's receiver stays
		// registered even when its list becomes empty.
		if (mListenersHashMap.remove(listener.getUUID()) != null) {
			removeResult = true;
		}

		LOG.debug("Unsubscrive: " + listener.getAction() + "; removeResult: " + removeResult);
		
		LinkedList<UUID> uuidList = mActionHashMap.get(listener.getAction());
		if (uuidList != null) {
			uuidList.remove(listener.getUUID());
		}
		
		return removeResult;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		mActionHashMap.clear();
		mActionHashMap = null;
		
		mListenersHashMap.clear();
		mListenersHashMap = null;
	}
}
