/*
 * Declares an empty final class that has no fields or methods.
 */
package com.cyvivia.kakh.utils;

public final class RuntimePermissionHelper {
}
