package com.mi.blab.Model;

/**
 * Element type of PeopleAdapter's selection; it carries no data of its own.
 */
public class Person {
}
