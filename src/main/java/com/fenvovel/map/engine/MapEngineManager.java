/*
 * Creates the native map engine: it copies the map config files out of the assets, then builds the
 * engine from the default config, the config directory and a font path pattern. It then attaches a
 * network callback and sets the tile cache size. A single eagerly created instance is shared
 * through getInstance.
 */
package com.fenvovel.map.engine;

import android.content.Context;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.app.android.jni.TnMapClientSupportJNI;
import com.fenvovel.mapkit.AssetsHelper;
import com.fenvovel.mapkit.AuthenticationTask;

class MapEngineManager {

	private static MapEngineManager instance = new MapEngineManager();

	private MapEngineManager(){
	}
	
	public static MapEngineManager getInstance(){
		return instance;
	}
	
    public GLEngineJNI createEngine(Context context, boolean boLoadOpenGLESV2){
        long maEngineConfig = GLEngineJNI.GetDefaultEngineConfig();
        //copy map config files
        AssetsHelper.copyMapConfigs(context);
        String fontPath = getFontPath(CommonUtil.region4FontPath);
        String binaryPath = AssetsHelper.getConfigPath(context);
        GLEngineJNI mapEngineJni = GLEngineJNI.CreateMapEngine(maEngineConfig, binaryPath, fontPath);

        //set network callback
        TnMapClientSupportJNI maClientSupport = mapEngineJni.GetClientSupport();
        maClientSupport.SetNetworkCallBack(new AuthenticationTask());
        
        //set default cache capacity
        long usedSpaceForCache = 50L * 1024 * 1024;
        maClientSupport.CacheSetCapacityBytes(usedSpaceForCache);
        
        return mapEngineJni;
    }
    
    private String getFontPath(String region){
        String fontPath;

        // A non-empty region gives the relative pattern "fonts/<region>/%s.ttf". A null or empty
        // region gives the absolute "/fonts/%s.ttf". The %s is left unformatted.
        if(region != null && !region.equals("")){
            fontPath = "fonts/" + region + "/%s.ttf";
        }else{
            fontPath = "/fonts/%s.ttf";
        }

        return fontPath;
    }
}
