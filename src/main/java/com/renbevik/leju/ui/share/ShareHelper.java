/*
 * Final class with no members.
 */
package com.renbevik.leju.ui.share;

public final class ShareHelper {
}
