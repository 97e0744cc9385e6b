/*
 * Checks ResourceIdHelper's name lookups against the app's R: a known drawable name gives its R
 * id, and a known string name gives its text.
 */
package com.tellatra.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdHelperTest {
	@Test
	public void looksNamesUpInR() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(R.drawable.titlebar_help, ResourceIdHelper.getResourceId(app, "drawable", "titlebar_help"));
		assertEquals("Mirror", ResourceIdHelper.getCustomVarInStringResource(app, "app_name"));

		// A name with no resource gives -1 for an id and null for a string, and an empty name also
		// gives -1.
		assertEquals(-1, ResourceIdHelper.getResourceId(app, "drawable", "no_such_image"));
		assertNull(ResourceIdHelper.getCustomVarInStringResource(app, "no_such_string"));
		assertEquals(-1, ResourceIdHelper.getResourceId(app, "drawable", ""));
	}
}
