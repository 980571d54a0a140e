/* Stand-in for the AppFrame flying server's SocketProcess (not served by any registry): writes transfer objects to a stream. */
package com.asiainfo.appframe.ext.flyingserver.client;

import com.asiainfo.appframe.ext.flyingserver.codec.FlyingTransferObject;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class SocketProcess {

    private final OutputStream out;

    public SocketProcess(OutputStream out) {
        this.out = out;
    }

    public void writeData(FlyingTransferObject objFlyingTransferObject) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(objFlyingTransferObject);
        oos.flush();
    }
}
