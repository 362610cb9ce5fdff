/*
 * Declares an empty public class with no fields or methods.
 */
package com.evtelin.ImageObjectClasses;

public class ChairClass {
}
