/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.mi.blab.Fragments;

public class ContactView {
}
