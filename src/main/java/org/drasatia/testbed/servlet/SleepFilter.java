/*
 * Delays every request before passing it on. The delay in seconds comes from the unnamed path
 * parameter and defaults to five.
 */
package org.drasatia.testbed.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.drasatia.testbed.Representation;

public class SleepFilter extends AbstractEsiFilter {

    @Override
    public void doFilterImpl(final HttpServletRequest pRequest,
	    final HttpServletResponse pResponse, final FilterChain pChain,
	    final PathElement pPath, final Representation pRepresentation)
	    throws IOException, ServletException {
	int seconds = 5;

	if (pPath.getParameters().get("") != null) {
	    try {
		// A value that is not an integer keeps the five-second default.
		seconds = Integer
			.parseInt(pPath.getParameters().get(""));
	    }
	    catch (NumberFormatException e) {
	    }
	}

	try {
	    // An interrupt ends the wait early, and the request still proceeds.
	    Thread.sleep(seconds * 1000);
	}
	catch (InterruptedException e) {
	}

        pChain.doFilter(pRequest, pResponse);
    }

}
