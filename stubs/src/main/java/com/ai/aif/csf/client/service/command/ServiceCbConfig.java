/* Stand-in for CSF's com.ai.aif.csf.client.service.command.ServiceCbConfig (not served by any registry): only the type that selects the circuit-breaker path. */
package com.ai.aif.csf.client.service.command;

public class ServiceCbConfig {
}
