/*
 * Counts each request against an existing resource by calling hit on its representation, then
 * passes the request down the chain.
 */
package org.drasatia.testbed.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.drasatia.testbed.Representation;

public class HitCountFilter extends AbstractEsiFilter {

    @Override
    public void doFilterImpl(final HttpServletRequest pRequest,
	    final HttpServletResponse pResponse,
	    final FilterChain pChain,
	    final PathElement pPath,
	    final Representation pRepresentation) throws IOException,
	    ServletException {
	// Requests for a missing resource are not counted, but they still continue.
	if (pRepresentation != null) {
	    pRepresentation.hit();
	}
        pChain.doFilter(pRequest, pResponse);
    }

}
