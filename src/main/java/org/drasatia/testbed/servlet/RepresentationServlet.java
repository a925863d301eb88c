/*
 * Serves an in-memory store keyed by request path. PUT creates or replaces a body, GET returns it
 * with its content type, and DELETE removes it. The filters read the same static map. A filter
 * sees what a PUT stored only when the two paths match exactly, segment parameters included.
 */
package org.drasatia.testbed.servlet;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.drasatia.testbed.InMemoryRepresentation;
import org.drasatia.testbed.Representation;

/** Stores representations by path within the web app, path elements included. */
public class RepresentationServlet extends HttpServlet {

    /** Shared with the filters. */
    static final ConcurrentMap<String, Representation> STORE =
            new ConcurrentHashMap<String, Representation>();

    /**
     * Returns the URI after the context path, without the query string. With the context "/", the
     * context path is "", so the whole URI is used.
     */
    static String getPath(final HttpServletRequest pRequest) {
        return pRequest.getRequestURI()
                .substring(pRequest.getContextPath().length());
    }

    @Override
    protected void doGet(final HttpServletRequest pRequest,
            final HttpServletResponse pResponse) throws IOException {
        final Representation representation = STORE.get(getPath(pRequest));
        // An unknown path answers 404 with an empty body.
        if (representation == null) {
            pResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        pResponse.setContentType(representation.getContentType());
        pResponse.getOutputStream().write(representation.toByteArray());
    }

    @Override
    protected void doPut(final HttpServletRequest pRequest,
            final HttpServletResponse pResponse) throws IOException {
        final String path = getPath(pRequest);
        Representation representation = STORE.get(path);
        // Decides between 201 for a new path and 204 for a replacement.
        final boolean created = representation == null;
        if (created) {
            representation = new InMemoryRepresentation();
        }
        representation.setContentType(pRequest.getContentType());
        representation.accept(pRequest.getInputStream());
        // A new representation is put only after its body has been read. For an existing one, this
        // stores the same object again.
        STORE.put(path, representation);
        pResponse.setStatus(created ? HttpServletResponse.SC_CREATED
                : HttpServletResponse.SC_NO_CONTENT);
    }

    @Override
    protected void doDelete(final HttpServletRequest pRequest,
            final HttpServletResponse pResponse) {
        // remove returns the old value, so null means nothing was stored and the answer is 404.
        pResponse.setStatus(STORE.remove(getPath(pRequest)) == null
                ? HttpServletResponse.SC_NOT_FOUND
                : HttpServletResponse.SC_NO_CONTENT);
    }
}
