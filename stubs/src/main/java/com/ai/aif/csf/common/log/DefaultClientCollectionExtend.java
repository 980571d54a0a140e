/* Stand-in for CSF's com.ai.aif.csf.common.log.DefaultClientCollectionExtend (not served by any registry): the default collection hooks. */
package com.ai.aif.csf.common.log;

import com.ai.aif.csf.zookeeper.client.URL;

public class DefaultClientCollectionExtend extends AbsClientCollectionExtend {

    public void collectLog(URL choseHost) {
    }
}
