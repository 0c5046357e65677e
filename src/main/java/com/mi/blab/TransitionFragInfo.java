package com.mi.blab;

/**
 * One fragment of a scene: its class, its state in the scene and its four animations.
 * States: 0 front (shown on top), 1 shown beneath, 2 hidden but kept, 4 overlay on top.
 */
public class TransitionFragInfo {
	public Class<?> fragmentClass;
	public int state;
	public int enter;
	public int exit;
	public int popEnter;
	public int popExit;

	public TransitionFragInfo(Class<?> fragmentClass) {
		this(fragmentClass, 0, 0, 0, 0, 0);
	}

	public TransitionFragInfo(Class<?> fragmentClass, int state, int enter, int exit) {
		this(fragmentClass, state, enter, exit, enter, exit);
	}

	public TransitionFragInfo(Class<?> fragmentClass, int state, int enter, int exit, int popEnter, int popExit) {
		this.fragmentClass = fragmentClass;
		this.state = state;
		this.enter = enter;
		this.exit = exit;
		this.popEnter = popEnter;
		this.popExit = popExit;
	}
}
