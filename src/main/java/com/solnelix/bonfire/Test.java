/*
 * Declares an empty public class with no members.
 */
package com.solnelix.bonfire;

public class Test {
}
