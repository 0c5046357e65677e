/*
 * Drives the fragment manager that switches between numbered scenes, each a TransitionInstruction
 * listing fragment classes plus two flags. setUp registers three scenes; the tests call switchView
 * in order and then inspect fragments through the platform FragmentManager by their simple class
 * name, after draining the main looper. They cover popping an overlay scene with back, hiding and
 * clearing by a later scene, a shown fragment taking back first, and how events and touches are
 * dispatched.
 */
package com.mi.blab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mi.blab.Fragments.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomFragmentManagerTest {

	/**
	 * Activity whose content is a FrameLayout with id 4242, the container handed to the manager.
	 */
	public static class Host extends Activity implements Scene {
		FrameLayout container;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			container = new FrameLayout(this);
			container.setId(4242);
			setContentView(container);
		}

		public void onEvent(int eid) {
		}

		public void onEvent(int eid, Object object) {
		}
	}

	/**
	 * Records what the manager does to it: events received, touches forwarded, whether scene was
	 * already set in onCreateView, and a back answer the test can set.
	 */
	public static class Frag extends BaseFragment {
		List<Integer> events = new ArrayList<Integer>();
		int touches = 0;
		boolean sceneAtCreate;
		boolean handlesBack;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			sceneAtCreate = scene != null;
			return new View(getActivity());
		}

		@Override
		public void onEvent(int eid, Object object) {
			events.add(eid);
		}

		@Override
		public void parentDispatchTouchEvent(MotionEvent event) {
			touches++;
		}

		@Override
		public boolean onBackPressed() {
			return handlesBack;
		}
	}

	/**
	 * Three separate subclasses so each gets its own tag and can be found on its own.
	 */
	public static class A extends Frag {
	}

	public static class B extends Frag {
	}

	public static class C extends Frag {
	}

	private Host host;
	private CustomFragmentManager cfm;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		SparseArray<TransitionInstruction> scenes = new SparseArray<TransitionInstruction>();
		// as Onboarding: 1 alone and clearing, 2 an overlay that can be popped, 3 hides A and clears
		scenes.put(1, new TransitionInstruction(new TransitionFragInfo[] { new TransitionFragInfo(A.class) }, false, true));
		// Scene 2 keeps A and adds B with the flags opposite to scene 1; the tests show it adds
		// one back-stack entry that back pops.
		scenes.put(2, new TransitionInstruction(new TransitionFragInfo[] { new TransitionFragInfo(A.class, 1, 0, 0, 0, 0),
				new TransitionFragInfo(B.class, 4, 0, 0, 0, 0) }, true, false));
		// Scene 3 lists A and C; the tests show it hides A, removes B and leaves the back count at
		// 0.
		scenes.put(3, new TransitionInstruction(new TransitionFragInfo[] { new TransitionFragInfo(A.class, 2, 0, 0),
				new TransitionFragInfo(C.class, 0, 0, 0, 0, 0) }, false, true));
		cfm = new CustomFragmentManager(host, host.getFragmentManager(), host.container, scenes);
	}

	private Frag frag(Class<?> cls) {
		// Fragment transactions commit later on the main looper, so it is drained before every
		// lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (Frag) host.getFragmentManager().findFragmentByTag(cls.getSimpleName());
	}

	private boolean shown(Class<?> cls) {
		Frag f = frag(cls);
		return f != null && f.isAdded() && !f.isHidden();
	}

	@Test
	public void overlayScenePopsBackToTheSceneItCovered() {
		cfm.switchView(1);
		A a = (A) frag(A.class);
		assertTrue(shown(A.class));
		assertTrue(a.sceneAtCreate);

		cfm.switchView(2);
		assertTrue(shown(A.class) && shown(B.class));
		// The same A instance shows that switching to scene 2 kept the existing fragment instead
		// of making a new one.
		assertSame(a, frag(A.class));
		assertEquals(1, cfm.getBackCount());

		assertTrue(cfm.onBackPressed());
		assertNull(frag(B.class));
		assertTrue(shown(A.class));
		assertEquals(0, cfm.getBackCount());
		// With the back count at 0 there is nothing left to pop and back returns false.
		assertFalse(cfm.onBackPressed());
	}

	@Test
	public void hiddenStateAndClearingScene() {
		cfm.switchView(1);
		cfm.switchView(2);
		cfm.switchView(3);
		assertNull(frag(B.class));
		assertTrue(frag(A.class).isHidden());
		assertTrue(shown(C.class));
		assertEquals(0, cfm.getBackCount());
	}

	@Test
	public void shownFragmentTakesBackBeforeTheStack() {
		cfm.switchView(1);
		cfm.switchView(2);
		// When the shown B reports it handled back, the manager returns true without popping, so B
		// stays and the count stays 1.
		frag(B.class).handlesBack = true;
		assertTrue(cfm.onBackPressed());
		assertTrue(shown(B.class));
		assertEquals(1, cfm.getBackCount());
	}

	@Test
	public void eventsReachAllFragmentsTouchesOnlyShownOnes() {
		cfm.switchView(1);
		cfm.switchView(2);
		cfm.switchView(3);
		cfm.dispatchEvent(22, null);
		// A down event at (1,1): event 22 reached both A and C, but the touch reached only the
		// shown C, not the hidden A.
		MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
		cfm.dispatchTouchEvent(ev);
		assertEquals(1, frag(A.class).events.size());
		assertEquals(1, frag(C.class).events.size());
		assertEquals(0, frag(A.class).touches);
		assertEquals(1, frag(C.class).touches);

		// removeAllFragments removes the hidden A as well as the shown C.
		cfm.removeAllFragments();
		assertNull(frag(A.class));
		assertNull(frag(C.class));
	}
}
