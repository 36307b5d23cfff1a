/*
 * Receives a fetched response as its lines, or null when the fetch failed.
 */
package com.ixterex.util;

import java.util.ArrayList;

public interface FetchCallback
{
    public abstract void onFetched(ArrayList lines);
}
