package com.solnelix.bonfire.models;

/**
 * A model class with no fields or methods.
 */
public class User 
{

}
