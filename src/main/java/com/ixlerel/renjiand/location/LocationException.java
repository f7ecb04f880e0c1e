package com.ixlerel.renjiand.location;

/**
 * Thrown when no location is known yet.
 */
public class LocationException extends RuntimeException {
}
