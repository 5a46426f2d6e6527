/*
 * Times each Jersey client request as it passes down the filter chain, then writes one
 * pipe-delimited info line with the HTTP method, the URI passed through
 * LoggingFilterHelper.maskPath, and the elapsed milliseconds.
 */
package org.talnonix.iam.performance;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.net.URI;

import org.apache.log4j.Logger;
import org.talnonix.rest.client.config.LoggingFilterHelper;

public class IamPerformanceMonitorFilter extends ClientFilter {

	private static final Logger MONITOR_LOG = Logger
			.getLogger(IamPerformanceMonitorFilter.class);

	@Override
	public ClientResponse handle(ClientRequest cr)
			throws ClientHandlerException {
		long start = System.currentTimeMillis();
		String method = cr.getMethod();
		URI uri = cr.getURI();
		try {
			return getNext().handle(cr);
		} finally {
			long end = System.currentTimeMillis();
			MONITOR_LOG.info("| " + method + " "
					+ LoggingFilterHelper.maskPath(uri.toASCIIString()) + " | "
					+ (end - start) + " |");
		}
	}

}
