/*
 * Holds one shared TriDLoader, created lazily from the context, handler and app id stored by
 * setConfig. setConfig must run before the first getLoader call. Later setConfig calls do not
 * replace a loader that has already been created.
 */
package com.galsavan.android.ad;

import android.content.Context;
import android.os.Handler;

import com.trid.tridad.TriDLoader;

public class TridLoaderManager {
	
	static TriDLoader instance = null;
	
	private static Context context = null;
	private static Handler handler = null;
	private static String id = null;
	
	public static void setConfig(Context _context, Handler _handler, String _appId){
		
		context = _context;
		handler = _handler;
		id = _appId;
	}
		
	public static TriDLoader getLoader() throws Exception{	

		if(instance == null){
			
			// Throws if any of the three settings is still null. The second null check inside the
			// lock keeps two threads from both constructing a loader.
			if(context == null || handler == null || id == null){
				throw new Exception("TridLoaderManager needs parameters");
			}else{
				
				synchronized(TridLoaderManager.class){
					
					if(instance == null){
						instance = new TriDLoader(context, handler, id, 0);
					}
				}
			}
		}
		
		return instance;	
	}
	
}
