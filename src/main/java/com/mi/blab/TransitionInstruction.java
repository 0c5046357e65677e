package com.mi.blab;

/**
 * A scene: the fragments it shows, bottom first, and how it treats the back stack.
 */
public class TransitionInstruction {
	public TransitionFragInfo[] fragments;
	// the scene left behind is pushed, so back returns to it
	public boolean addToBackStack;
	// the back stack is emptied before the scene shows
	public boolean clearBackStack;

	public TransitionInstruction(TransitionFragInfo[] fragments, boolean addToBackStack, boolean clearBackStack) {
		this.fragments = fragments;
		this.addToBackStack = addToBackStack;
		this.clearBackStack = clearBackStack;
	}
}
