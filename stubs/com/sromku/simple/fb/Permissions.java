package com.sromku.simple.fb;

/** Stand-in for Simple Facebook's Permissions (not served): used only as an array type. */
public enum Permissions {
}
