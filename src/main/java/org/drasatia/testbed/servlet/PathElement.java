/*
 * Parses one path segment into a name and a map of URL-decoded parameters, so filters can read
 * their settings from the URL.
 */
package org.drasatia.testbed.servlet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One segment of a request's path, of the form name[=value][;key=value]...
 * The value after the name stands under the empty key "".
 */
public class PathElement {

    private final String mName;

    private final Map<String, String> mParameters = new HashMap<String, String>();

    public PathElement(final String pSegment)
            throws UnsupportedEncodingException {
        final String[] parts = pSegment.split(";");
        // The name is the text before the first '=' of the first part and is not decoded. For
        // example, "error=503;message=Try%20later" gives the name "error", the key "" for "503"
        // and "message" for "Try later".
        mName = parts[0].split("=", 2)[0];
        for (int i = 0; i < parts.length; i++) {
            final int equals = parts[i].indexOf('=');
            // A part with no '=', such as a bare "rate", is dropped, and a key that repeats keeps
            // its last value.
            if (equals != -1) {
                mParameters.put(i == 0 ? ""
                        : URLDecoder.decode(parts[i].substring(0, equals), "UTF-8"),
                        URLDecoder.decode(parts[i].substring(equals + 1), "UTF-8"));
            }
        }
    }

    public String getName() {
        return mName;
    }

    public Map<String, String> getParameters() {
        return mParameters;
    }
}
