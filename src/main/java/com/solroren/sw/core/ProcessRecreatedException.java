/*
 * Unchecked exception type with no members beyond those of RuntimeException.
 */
package com.solroren.sw.core;

public class ProcessRecreatedException extends RuntimeException {
}
