/* Stand-in for CSF's com.ai.aif.csf.servicerouter.ServiceRouter (not served by any registry): the cluster registered for each center. */
package com.ai.aif.csf.servicerouter;

import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRouter {

    private static final Map<String, ClusterCatalog> CLUSTERS = new ConcurrentHashMap<String, ClusterCatalog>();

    public static void addCluster(String centerCode, ClusterCatalog cluster) {
        CLUSTERS.put(centerCode, cluster);
    }

    public static ClusterCatalog getCluster(String centerCode) {
        return CLUSTERS.get(centerCode);
    }
}
