/* Stand-in for the flying server's relocated netty MessageEvent (not served by any registry): carries a received message. */
package com.asiainfo.appframe.ext.flyingserver.org.jboss.netty.channel;

public interface MessageEvent {

    Object getMessage();
}
