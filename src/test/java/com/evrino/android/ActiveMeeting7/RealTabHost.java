package com.evrino.android.ActiveMeeting7;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Lets the framework's own TabHost and TabSpec run (registered in robolectric.properties): Robolectric's
 * built-in shadows keep tabs in a list, never switch the pages and call the tab listener even when the tab
 * does not change, which sends SettingActivity's listener round in circles.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * Empty on purpose, so TabSpec also runs its own framework code instead of Robolectric's
	 * shadow.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
