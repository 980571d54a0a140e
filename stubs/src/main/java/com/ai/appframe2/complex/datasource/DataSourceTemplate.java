/* Stand-in for AppFrame's com.ai.appframe2.complex.datasource.DataSourceTemplate (not served by any registry). */
package com.ai.appframe2.complex.datasource;

public class DataSourceTemplate {

    /** stands for the center in a data source name */
    public static final String CENTER_FLAG = "{CENTER}";
}
