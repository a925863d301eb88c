/*
 * Keeps one resource's body, content type, version, last-modified time and hit count in memory.
 * Each new body read through accept replaces the old one and raises the version, while hit only
 * counts requests. Every field is written and read under the object's lock, so a reader never sees
 * a body from one version with the version number or time of another.
 */
package org.drasatia.testbed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Each body accepted is a new version, last modified now to the second. */
public class InMemoryRepresentation implements Representation {

    /**
     * toByteArray hands out this array itself, and it stays null until the first accept.
     */
    private byte[] mBody;

    private String mContentType;

    /**
     * Starts at 0, so the first accept gives version 1.
     */
    private int mVersion;

    private long mLastModified;

    private int mHitCount;

    @Override
    public synchronized long getLastModified() {
        return mLastModified;
    }

    @Override
    public synchronized int getVersion() {
        return mVersion;
    }

    @Override
    public synchronized String getContentType() {
        return mContentType;
    }

    @Override
    public synchronized void setContentType(final String pContentType) {
        mContentType = pContentType;
    }

    @Override
    public String getVersionString() {
        return Integer.toString(getVersion());
    }

    @Override
    public synchronized int getHitCount() {
        return mHitCount;
    }

    @Override
    public synchronized void hit() {
        mHitCount++;
    }

    @Override
    public synchronized byte[] toByteArray() {
        return mBody;
    }

    @Override
    public void accept(final InputStream pIn) throws IOException {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int count;
        // The whole stream is read before taking the lock, so a slow upload never blocks the
        // getters.
        while ((count = pIn.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        synchronized (this) {
            mBody = body.toByteArray();
            mVersion++;
            // Drops the milliseconds to match HTTP dates, which carry whole seconds: 1234567 ms
            // becomes 1234 and then 1234000.
            mLastModified = System.currentTimeMillis() / 1000 * 1000;
        }
    }
}
