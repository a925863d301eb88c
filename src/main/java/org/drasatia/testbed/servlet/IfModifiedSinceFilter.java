/*
 * Checks date preconditions against the representation's last-modified time. An If-Modified-Since
 * equal to that time yields 304, and an If-Unmodified-Since before it yields 412. Either case ends
 * the request; otherwise it continues down the chain.
 */
package org.drasatia.testbed.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.drasatia.testbed.Representation;

public class IfModifiedSinceFilter extends AbstractEsiFilter {

    @Override
    public void doFilterImpl(final HttpServletRequest pRequest,
	    final HttpServletResponse pResponse,
	    final FilterChain pChain,
	    final PathElement pPath,
	    final Representation pRepresentation) throws IOException,
	    ServletException {
	if (pRepresentation != null) {
            long ifModifiedSince = pRequest.getDateHeader("If-Modified-Since");
	    
	    // getDateHeader returns -1 for an absent header. Only an exact match counts, so a later
	    // date still goes through.
	    if ((ifModifiedSince != -1)
		&& (ifModifiedSince == pRepresentation.getLastModified())) {
		pResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
		return;
	    }

	    long ifUnmodifiedSince = pRequest.getDateHeader("If-Unmodified-Since");

	    // A date equal to the modification time passes.
	    if ((ifUnmodifiedSince != -1) 
		&& (ifUnmodifiedSince < pRepresentation.getLastModified())) {
		pResponse.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
		return;
	    }
	}

        pChain.doFilter(pRequest, pResponse);
    }

}
