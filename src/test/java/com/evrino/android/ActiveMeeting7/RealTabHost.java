package com.evrino.android.ActiveMeeting7;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Lets TabHost and its TabSpec run Android's own code (registered in robolectric.properties). Robolectric's
 * built-in TabHost shadow calls the tab listener on every setCurrentTab, even for the tab already shown, which
 * SettingActivity's listener (it calls setCurrentTab itself) turns into endless recursion.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
