/*
 * Stand-in for toolsfinal's ManifestUtils (not served by any registry): the package's versionName.
 */
package cn.finalteam.toolsfinal;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
