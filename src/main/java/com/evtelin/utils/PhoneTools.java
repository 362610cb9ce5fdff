/*
 * Declares a PhoneTools class with no fields or methods.
 */
package com.evtelin.utils;

public class PhoneTools {
}
