/*
 * Creates a single Jersey client with a performance-monitoring filter when this application-scoped
 * bean is built. Hands the same instance to every @IamRestClient injection point.
 */
package org.talnonix.iam;

import com.sun.jersey.api.client.Client;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

import org.apache.log4j.Logger;
import org.talnonix.iam.performance.IamPerformanceMonitorFilter;

@ApplicationScoped
public class IamRestClientProducer {

    private static final Logger LOG = Logger.getLogger(IamRestClientProducer.class);

    private final Client client;

    public IamRestClientProducer() {
        super();
        client = new Client();
        client.addFilter(new IamPerformanceMonitorFilter());
        LOG.debug("Created Jersey client " + client.hashCode());
    }

    /**
     * Returns the shared instance rather than building a new client on each call.
     */
    @Produces
    @IamRestClient
    public Client createRestClient() {
        LOG.debug("Produced Jersey client " + client.hashCode());
        return client;
    }
}
