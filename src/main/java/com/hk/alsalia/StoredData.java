/*
 * Process-wide singleton that classifies this launch as a new install, an upgrade or a repeat
 * launch. It compares the version name saved under LastVersion with the current one. markOpenApp
 * does the comparison only once per process, saving the new version when they differ, and
 * getLaunchMode and isFirstOpen then report the result.
 */
package com.hk.alsalia;

import android.app.Application;
import android.text.TextUtils;

import com.hk.alsalia.comm.UtilPre;

public class StoredData {

    /**
     * 首次启动
     */
    public static final int LMODE_NEW_INSTALL = 1;
    /**
     * 该app用户升级了版本
     */
    public static final int LMODE_UPDATE = 2;
    /**
     * 再次启动
     */
    public static final int LMODE_AGAIN = 3;
    /**
     * Created on the first call to getThis and shared afterwards.
     */
    private static StoredData instance = null;
    /**
     * Defaults to a repeat launch until markOpenApp runs.
     */
    private int launchMode = LMODE_AGAIN;
    /**
     * Makes markOpenApp's comparison and save happen only once, so later calls keep the first
     * result.
     */
    private boolean isOpenMarked = false;//记录是否标记过了

    public static StoredData getThis() {
        if (instance == null) {
            instance = new StoredData();
        }
        return instance;
    }

    /**
     * 标记该 app 的首开信息
     */
    public void markOpenApp() {
        if (isOpenMarked) {
            return;
        }
        isOpenMarked = true;
        String lastVer = UtilPre.get(BaseApplication.getThis().getBaseContext(), UtilPre.Str.LastVersion);
        String nowVer = getAppVersion();
        // With no saved version this counts as a first install; saving nowVer makes the next
        // process see a repeat launch.
        if (TextUtils.isEmpty(lastVer)) {
            //首装
            launchMode = LMODE_NEW_INSTALL;
            UtilPre.save(BaseApplication.getThis().getBaseContext(), UtilPre.Str.LastVersion, nowVer);
        } else if (!nowVer.equals(lastVer)) {
            launchMode = LMODE_UPDATE;
            UtilPre.save(BaseApplication.getThis().getBaseContext(), UtilPre.Str.LastVersion, nowVer);
        } else {
            launchMode = LMODE_AGAIN;
        }
    }

    /**
     * app 的启动模式
     *
     * @return LMODE_AGAIN 再次启动
     * LMODE_NEW_INSTALL 首装启动
     * LMODE_UPDATE 升级启动
     */
    public int getLaunchMode() {
        return launchMode;
    }

    /**
     * 是否是首时开启该版本
     */
    public boolean isFirstOpen() {
        // True for both a new install and an upgrade.
        return launchMode != LMODE_AGAIN;
    }

    public static String getAppVersion() {
        Application app = BaseApplication.getThis();
        String versionName;
        try {
            versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }
}
