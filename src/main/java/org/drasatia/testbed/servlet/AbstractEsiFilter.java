/*
 * Base for filters that act only when a request path has a segment whose name equals the filter's
 * configured name. The subclass then gets that parsed segment and the representation stored under
 * the full path. init must run before doFilter, since it supplies the name. Segments are scanned
 * left to right, and only the first match acts. A request with no matching segment goes straight
 * down the chain.
 */
package org.drasatia.testbed.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.drasatia.testbed.Representation;

/**
 * Acts on requests whose path holds a segment named as the filter is in
 * web.xml, with the representation stored at that path; passes the others on.
 */
public abstract class AbstractEsiFilter implements Filter {

    /**
     * Set from the filter's name in the configuration, and null until init runs.
     */
    private String mName;

    @Override
    public void init(final FilterConfig pConfig) {
        mName = pConfig.getFilterName();
    }

    @Override
    public void doFilter(final ServletRequest pRequest,
            final ServletResponse pResponse,
            final FilterChain pChain) throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) pRequest;
        final String path = RepresentationServlet.getPath(request);
        // A path such as "/etag/e" splits into "", "etag" and "e", so the leading empty segment is
        // checked as well.
        for (String segment : path.split("/")) {
            final PathElement element = new PathElement(segment);
            if (element.getName().equals(mName)) {
                doFilterImpl(request, (HttpServletResponse) pResponse, pChain,
                        element, RepresentationServlet.STORE.get(path));
                // The subclass alone decides whether to continue the chain, so the default chain
                // call below is skipped.
                return;
            }
        }
        pChain.doFilter(pRequest, pResponse);
    }

    @Override
    public void destroy() {
    }

    public abstract void doFilterImpl(HttpServletRequest pRequest,
            HttpServletResponse pResponse,
            FilterChain pChain,
            PathElement pPath,
            Representation pRepresentation) throws IOException,
                    ServletException;
}
