/* Stand-in for AppFrame's center information (not served by any registry). */
package com.ai.appframe2.complex.center;

public class CenterInfo {

    private final String center;

    private final String region;

    public CenterInfo(String center, String region) {
        this.center = center;
        this.region = region;
    }

    public String getCenter() {
        return center;
    }

    public String getRegion() {
        return region;
    }
}
