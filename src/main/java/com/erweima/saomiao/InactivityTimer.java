/*
 * An empty final class with no fields or methods.
 */
package com.erweima.saomiao;

public final class InactivityTimer {
}
