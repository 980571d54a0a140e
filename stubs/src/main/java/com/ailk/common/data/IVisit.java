/* Stand-in for Wade's com.ailk.common.data.IVisit (not served by any registry): the logged-in visit's data. */
package com.ailk.common.data;

public interface IVisit {

    String get(String name);
}
