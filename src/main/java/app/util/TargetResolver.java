/*
 * Maps the running application's package name to the ordinal of a target in AppTargetConfig,
 * falling back to the unknown target.
 */
package app.util;

import com.zenvivo.tellus.config.AppTargetConfig;

import app.lib.common.AppHolder;

public final class TargetResolver {
  public static final TargetResolver INSTANCE = new TargetResolver();

  public final int getTarget() {
    String appPackageName = AppHolder.getApplication().getPackageName();
    if (appPackageName != null) {
      // The hashCode check comes first and equals confirms it, so only an exact match of one of
      // the two names picks a known target.
      int hashCode = appPackageName.hashCode();
      if (hashCode != -1122159845) {
        if (hashCode == 232785846 && appPackageName.equals("com.zenvivo.hwq")) {
          return AppTargetConfig.assistantHwq_android.ordinal();
        }
      } else if (appPackageName.equals("com.zenvivo.tellus")) {
        return AppTargetConfig.assistant_android.ordinal();
      }
    }

    return AppTargetConfig.assistant_unknown.ordinal();
  }
}
