/*
 * On GET and HEAD for an existing resource, sets Last-Modified from the representation's time,
 * then always continues the chain.
 */
package org.drasatia.testbed.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.drasatia.testbed.Representation;

public class LastModifiedFilter extends AbstractEsiFilter {

    @Override
    public void doFilterImpl(final HttpServletRequest pRequest,
	    final HttpServletResponse pResponse,
	    final FilterChain pChain,
	    final PathElement pPath,
	    final Representation pRepresentation) throws IOException,
	    ServletException {
	if ((pRepresentation != null)
	    && (pRequest.getMethod().equals("GET")
                || pRequest.getMethod().equals("HEAD"))) {
	    // setDateHeader replaces any earlier value and writes the milliseconds as an HTTP date.
	    pResponse.setDateHeader("Last-Modified",
                    pRepresentation.getLastModified());
	}

        pChain.doFilter(pRequest, pResponse);
    }

}
