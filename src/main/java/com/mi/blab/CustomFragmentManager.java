/*
 * Drives scene changes for one fragment container. Each scene key maps to a TransitionInstruction
 * that lists fragment classes with their animations and a shown or hidden state. switchView and
 * popBackStack both go through show. In one transaction, show removes fragments the new scene does
 * not list and adds, shows or hides the listed ones, then records each class's info. Fragments and
 * infos are keyed by class in creation order, and event, touch and back dispatch read them later.
 */
package com.mi.blab;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mi.blab.Fragments.BaseFragment;
import com.solnelix.bonfire.BonfireLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the scenes of one container. A scene names its fragments (one instance per class, kept
 * while the scenes use it); fragments of the old scene that the new one does not name are
 * removed. Scenes flagged addToBackStack push the scene they replace, popBackStack returns to it.
 */
public class CustomFragmentManager {
	private Activity activity;
	private FragmentManager fm;
	private ViewGroup container;
	private SparseArray<TransitionInstruction> scenes;

	private LinkedHashMap<Class<?>, BaseFragment> fragments = new LinkedHashMap<Class<?>, BaseFragment>();
	private LinkedHashMap<Class<?>, TransitionFragInfo> infos = new LinkedHashMap<Class<?>, TransitionFragInfo>();
	private ArrayList<Integer> backStack = new ArrayList<Integer>();
	/**
	 * Key of the scene on screen, or -1 before the first switch and after removeAllFragments. Only
	 * a real scene is pushed on the back stack.
	 */
	private int current = -1;

	public CustomFragmentManager(Activity activity, FragmentManager fm, ViewGroup container, SparseArray<TransitionInstruction> scenes) {
		this.activity = activity;
		this.fm = fm;
		this.container = container;
		this.scenes = scenes;
	}

	public void switchView(int key) {
		TransitionInstruction instruction = scenes.get(key);
		if (instruction == null) {
			BonfireLogger.Log("no scene " + key);
			return;
		}
		// Clearing comes before the push, so a scene with both flags leaves only the scene it
		// replaced on the stack.
		if (instruction.clearBackStack) {
			backStack.clear();
		}
		if (instruction.addToBackStack && current != -1) {
			backStack.add(current);
		}
		show(key, instruction, false);
	}

	public void popBackStack() {
		if (!backStack.isEmpty()) {
			int key = backStack.remove(backStack.size() - 1);
			show(key, scenes.get(key), true);
		}
	}

	private void show(int key, TransitionInstruction instruction, boolean pop) {
		FragmentTransaction trans = fm.beginTransaction();
		ArrayList<Class<?>> wanted = new ArrayList<Class<?>>();
		ArrayList<BaseFragment> reshown = new ArrayList<BaseFragment>();
		for (TransitionFragInfo info : instruction.fragments) {
			wanted.add(info.fragmentClass);
		}
		// The loop works on a copy because it removes entries from fragments as it goes.
		for (Map.Entry<Class<?>, BaseFragment> e : new ArrayList<Map.Entry<Class<?>, BaseFragment>>(fragments.entrySet())) {
			if (!wanted.contains(e.getKey())) {
				TransitionFragInfo old = infos.remove(e.getKey());
				// Custom animations apply to the operations that follow them in the transaction,
				// so each remove or add is preceded by its own animations. A removal takes them
				// from the leaving fragment's stored info.
				trans.setCustomAnimations(0, pop ? old.popExit : old.exit);
				trans.remove(e.getValue());
				fragments.remove(e.getKey());
			}
		}
		for (TransitionFragInfo info : instruction.fragments) {
			int enter = pop ? info.popEnter : info.enter;
			int exit = pop ? info.popExit : info.exit;
			trans.setCustomAnimations(enter, exit);
			BaseFragment fragment = fragments.get(info.fragmentClass);
			if (fragment == null) {
				fragment = create(info.fragmentClass);
				fragments.put(info.fragmentClass, fragment);
				trans.add(container.getId(), fragment, info.fragmentClass.getSimpleName());
				// State 2 means hidden: a new fragment is still added, then hidden in the same
				// transaction.
				if (info.state == 2) {
					trans.hide(fragment);
				}
			} else if (info.state == 2) {
				trans.hide(fragment);
			} else {
				trans.show(fragment);
				reshown.add(fragment);
			}
			infos.put(info.fragmentClass, info);
		}
		current = key;
		// This commits even after the activity has saved its state, at the cost that the change
		// may be lost on restore.
		trans.commitAllowingStateLoss();
		// a fragment that stays on screen gets no enter animation, so it rereads its state here
		for (BaseFragment fragment : reshown) {
			fragment.animationEnterStart();
		}
	}

	private BaseFragment create(Class<?> cls) {
		try {
			// The class needs an accessible no-argument constructor, and any failure is rethrown
			// unchecked.
			BaseFragment fragment = (BaseFragment) cls.newInstance();
			// the fragment reads its scene in onCreateView
			fragment.setScene((Scene) activity);
			return fragment;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private boolean isShown(Class<?> cls) {
		TransitionFragInfo info = infos.get(cls);
		return info != null && info.state != 2;
	}

	public void dispatchEvent(int eid, Object object) {
		// Events reach every fragment, hidden ones included. The copy keeps the loop valid if a
		// handler changes the scene.
		for (BaseFragment fragment : new ArrayList<BaseFragment>(fragments.values())) {
			fragment.onEvent(eid, object);
		}
	}

	public void dispatchTouchEvent(MotionEvent event) {
		for (Map.Entry<Class<?>, BaseFragment> e : new ArrayList<Map.Entry<Class<?>, BaseFragment>>(fragments.entrySet())) {
			if (isShown(e.getKey())) {
				e.getValue().parentDispatchTouchEvent(event);
			}
		}
	}

	public void onResumed(Activity activity) {
		this.activity = activity;
		for (BaseFragment fragment : fragments.values()) {
			// After the activity is recreated, existing fragments and those created later point at
			// the new instance.
			fragment.scene = (Scene) activity;
		}
	}

	/**
	 * The shown fragments get the back press first, then the back stack is popped. False when
	 * neither handles it.
	 */
	public boolean onBackPressed() {
		for (Map.Entry<Class<?>, BaseFragment> e : new ArrayList<Map.Entry<Class<?>, BaseFragment>>(fragments.entrySet())) {
			// Fragments are asked in creation order, and the first shown one that handles the
			// press wins.
			if (isShown(e.getKey()) && e.getValue().onBackPressed()) {
				return true;
			}
		}
		if (!backStack.isEmpty()) {
			popBackStack();
			return true;
		}
		return false;
	}

	public int getBackCount() {
		return backStack.size();
	}

	public void removeAllFragments() {
		FragmentTransaction trans = fm.beginTransaction();
		for (Fragment fragment : fragments.values()) {
			trans.remove(fragment);
		}
		trans.commitAllowingStateLoss();
		fragments.clear();
		infos.clear();
		backStack.clear();
		// With current reset, the next switchView pushes nothing onto the back stack.
		current = -1;
	}
}
