/* Stand-in for CSF's com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog (not served by any registry): a named cluster. */
package com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster;

public class ClusterCatalog {

    private final String clusterName;

    public ClusterCatalog(String clusterName) {
        this.clusterName = clusterName;
    }
}
