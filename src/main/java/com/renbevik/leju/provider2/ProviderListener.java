/*
 * Interface with no methods, implemented by ImdpProvider in this package.
 */
package com.renbevik.leju.provider2;

public interface ProviderListener {
}
