/*
 * Declares an empty public class with no fields or methods.
 */
package com.dallavan.family.stub;

public class StubB {
}
