/*
 * Empty class that implements ProviderListener and adds no members of its own.
 */
package com.renbevik.leju.provider2;

public class ImdpProvider implements ProviderListener {
}
