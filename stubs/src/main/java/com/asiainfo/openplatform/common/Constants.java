/* Stand-in for AIESB's com.asiainfo.openplatform.common.Constants (not served by any registry). */
package com.asiainfo.openplatform.common;

public class Constants {

    public enum ACCESS_TYPE { INNER, OUTER }
}
