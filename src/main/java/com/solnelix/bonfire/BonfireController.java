package com.solnelix.bonfire;

/**
 * Controller type held by BonfireConsts and read by BonfireView.
 */
public class BonfireController {
}
