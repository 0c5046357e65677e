package com.sromku.simple.fb;

/** Stand-in for Simple Facebook's SimpleFacebook (not served): used only as a type. */
public class SimpleFacebook {
}
