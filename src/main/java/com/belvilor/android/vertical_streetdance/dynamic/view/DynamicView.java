/*
 * Declares an empty public class that has no fields or methods.
 */
package com.belvilor.android.vertical_streetdance.dynamic.view;

public class DynamicView {
}
