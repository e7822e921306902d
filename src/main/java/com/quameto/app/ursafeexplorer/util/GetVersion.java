/*
 * Returns the versionName of the app's own package, or " ?" when the package manager cannot find
 * it.
 */
package com.quameto.app.ursafeexplorer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.esotericsoftware.minlog.Log;

/**
 * Reads the version name of the installed app.
 */
public class GetVersion {

	private final static String TAG = "getVersion";

    public static String getVersionNumber(Context mContext)
    {
        Log.debug(TAG,"--> getVersionNumber");
        // Returned unchanged if the lookup below throws.
        String mVersionNumber = " ?";
        try
        {
            PackageInfo mPackageInfo = mContext.getPackageManager().
            getPackageInfo(mContext.getPackageName(), 0);
            mVersionNumber = mPackageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e){
        
        }
        return mVersionNumber;    
}

}
