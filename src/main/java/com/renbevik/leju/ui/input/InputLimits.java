/*
 * Shared character limits for phone-number and password inputs, held as mutable static ints.
 */
package com.renbevik.leju.ui.input;

public final class InputLimits
{
    
 public static int maxPhoneLength = 11;
 public static int maxPasswordLength = 16;
}
