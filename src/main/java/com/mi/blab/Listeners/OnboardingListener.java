/*
 * Interface with no methods, so implementers take on no required behaviour.
 */
package com.mi.blab.Listeners;

public interface OnboardingListener {
}
