/* Stand-in for AppFrame's com.ai.appframe2.complex.center.CenterFactory (not served by any registry): the thread's center. */
package com.ai.appframe2.complex.center;

public class CenterFactory {

    private static final ThreadLocal<CenterInfo> CENTER = new ThreadLocal<CenterInfo>();

    public static void setCenterInfo(CenterInfo info) {
        CENTER.set(info);
    }

    public static boolean isSetCenterInfo() {
        return CENTER.get() != null;
    }

    public static CenterInfo getCenterInfo() {
        return CENTER.get();
    }
}
