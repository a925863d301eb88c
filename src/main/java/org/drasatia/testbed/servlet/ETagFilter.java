/*
 * Validates entity tags for a resource. On GET and HEAD it sends the representation's version
 * string as a quoted ETag. It answers 304 when If-None-Match contains that tag and 412 when an
 * If-Match precondition fails. Otherwise the request continues down the chain.
 */
package org.drasatia.testbed.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.drasatia.testbed.Representation;

public class ETagFilter extends AbstractEsiFilter {

    @Override
    public void doFilterImpl(final HttpServletRequest pRequest,
	    final HttpServletResponse pResponse,
	    final FilterChain pChain,
	    final PathElement pPath,
	    final Representation pRepresentation) throws IOException,
	    ServletException {
	if (pRepresentation != null) {
	    if (pRequest.getMethod().equals("GET")
		    || pRequest.getMethod().equals("HEAD")) {
		pResponse.setHeader("ETag",
			"\"" + pRepresentation.getVersionString() + "\"");
	    }
	    final String ifNoneMatch = pRequest.getHeader("If-None-Match");
	    // The regex looks for the quoted version anywhere in the header, so a list such as "a",
	    // "b" matches either tag.
	    if ((ifNoneMatch != null)
		    && ifNoneMatch
			    .matches(".*\"" + pRepresentation.getVersionString()
				    + "\".*")) {
		// Only the status is set, and returning skips the rest of the chain.
		pResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
		return;
	    }
	}

	final String ifMatch = pRequest.getHeader("If-Match");
	if (ifMatch != null) {
	    // "*" only requires that the resource exists.
	    if (ifMatch.equals("*")) {
		if (pRepresentation == null) {
		    pResponse.sendError(HttpServletResponse.SC_PRECONDITION_FAILED,
			    "The resource does not exist");
		    return;
		}
	    }
	    else {
		// If there is no representation, a specific If-Match tag is let through.
		if ((pRepresentation != null)
			&& (! ifMatch
				.matches(".*\"" + pRepresentation.getVersionString()
					+ "\".*"))) {
		    pResponse.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
                    return;
		}
	    }
	}

        pChain.doFilter(pRequest, pResponse);
    }
}
