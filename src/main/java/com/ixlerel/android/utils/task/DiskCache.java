package com.ixlerel.android.utils.task;

import java.io.IOException;
import java.io.InputStream;

/**
 * Disk based cache. This serves as a basic interface for storing data objects
 * to disk with optional invalidation and clearing.
 */
public interface DiskCache {

    /**
     * Whether an item for this hash is currently stored.
     */
    public boolean exists(String hash);

    /**
     * Get the stored data as an input stream.
     * 
     * @param hash The hash of the resource.
     * @return InputStream of the previously stored data.
     * @throws IOException
     */
    public InputStream getInputStream(String hash) throws IOException;

    /**
     * Saves the data read from the stream under the given hash, replacing any earlier entry.
     */
    public void store(String hash, InputStream is);

    /**
     * Remove a particular cache item based on the supplied hash to invalidate.
     * 
     * @param hash Hash of the item to invalidate.
     */
    public void invalide(String hash);

    /**
     * Clear the entire cache.
     */
    public void clear();

    /**
     * Perform cleanup on the cache. If there is any requirement for
     * synchronization, make sure you provide it manually.
     */
    public void cleanup();

}
