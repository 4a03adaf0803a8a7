/*
 * Part of the host: puts Android's own TabHost and TabSpec back in place of Robolectric's
 * shadows, which keep tabs in a list without their views and call the tab listener again when the
 * current tab is chosen once more. Named in src/test/resources/robolectric.properties.
 */
package stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
