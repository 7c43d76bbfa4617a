package org.pritetix.provider;

/**
 * Holder only; the query sets live in nested classes such as ViewList.
 */
public class Contract$CategoryQueries
{
}
