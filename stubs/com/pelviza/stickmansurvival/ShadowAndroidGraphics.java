// Stand-in for the phone's GPU under Robolectric, which has no EGL: a shadow of libGDX's AndroidGraphics whose
// OpenGL ES 2.0 check passes, so that AndroidLauncher.onCreate completes. No game frame is drawn here.
package com.pelviza.stickmansurvival;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
