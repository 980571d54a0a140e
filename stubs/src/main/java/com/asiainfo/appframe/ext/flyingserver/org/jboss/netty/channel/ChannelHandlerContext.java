/* Stand-in for the flying server's relocated netty ChannelHandlerContext (not served by any registry): named by the handler's signature only. */
package com.asiainfo.appframe.ext.flyingserver.org.jboss.netty.channel;

public interface ChannelHandlerContext {
}
