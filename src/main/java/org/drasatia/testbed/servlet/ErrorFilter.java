/*
 * Injects HTTP errors for testing. For methods other than PUT and DELETE, it sends an error with a
 * probability taken from path parameters; otherwise it hands the request on. The rate parameter
 * gives the percentage and defaults to 100. The unnamed parameter gives the status, defaulting to
 * 500, and message gives the text. When a representation exists and the rate is 100, a digit
 * pattern cycled by hit count can spare some hits.
 */
package org.drasatia.testbed.servlet;

import java.io.IOException;
import java.util.Random;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.drasatia.testbed.Representation;

public class ErrorFilter extends AbstractEsiFilter {

    /**
     * A single generator serves all requests to this filter instance.
     */
    private Random mRandom;

    public ErrorFilter() {
        mRandom = new Random();
    }

    @Override
    public void doFilterImpl(final HttpServletRequest pRequest,
            final HttpServletResponse pResponse,
            final FilterChain pChain,
            final PathElement pPath,
            final Representation pRepresentation) throws IOException,
                    ServletException {
        if ((!pRequest.getMethod().equals("PUT"))
                && (!pRequest.getMethod().equals("DELETE"))) {
            int error = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            int rate = 100;

            try {
                String param = pPath.getParameters().get("rate");
                if (param != null) {
                    // A rate that is not an integer leaves the default of 100.
                    rate = Integer.parseInt(param);
                }
            }
            catch (NumberFormatException e) {
            }

            if (pRepresentation != null) {
                String pattern;

                pattern = pPath.getParameters().get("pattern");
                if ((rate == 100) && (pattern != null)) {
                    // Rotates the pattern left by the hit count modulo its length. For example,
                    // 0011 with hit count 5 rotates once to 0110.
                    for (int i = 0; i < (pRepresentation.getHitCount() % pattern
                            .length()); i++) {
                        pattern = pattern.substring(1) + pattern.charAt(0);
                    }
                    // A trailing 1 sets the rate to 0, so that hit passes through.
                    if (pattern.endsWith("1")) {
                        rate = 0;
                    }
                }
            }

            try {
                String param = pPath.getParameters().get("");
                if (param != null) {
                    error = Integer.parseInt(param);
                }
            }
            catch (NumberFormatException e) {
            }
            // nextFloat is below 1, so the product stays under 100: rate 100 always fails and rate
            // 0 never does.
            if (mRandom.nextFloat() * 99.999 < rate) {
                pResponse.sendError(error,
                        pPath.getParameters().get("message"));
                return;
            }
        }
        pChain.doFilter(pRequest, pResponse);
    }
}
