/*
 * Stand-in for the GL thread of android.opengl.GLSurfaceView, which belongs to the device and is
 * not rebuilt here: Robolectric runs no GL thread. This shadow keeps the renderer that
 * setRenderer hands in and drives it on the main looper: onSurfaceCreated and
 * onSurfaceChanged(width, height) once the view has a size (and again when the size changes),
 * then onDrawFrame for each requestRender while the view is resumed. No GL calls are made; the
 * renderer gets a null GL10.
 */
package com.obnofen.stubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	@RealObject
	private GLSurfaceView realView;

	private GLSurfaceView.Renderer renderer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean surfaceCreated;
	private int surfaceWidth;
	private int surfaceHeight;
	private boolean paused;
	private boolean framePending;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			framePending = false;
			drawFrame();
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				requestRender();
			}
		});
	}

	@Implementation
	protected void setEGLContextClientVersion(int version) {
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void requestRender() {
		if (!framePending) {
			framePending = true;
			handler.post(frame);
		}
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		handler.post(r);
	}

	@Implementation
	protected void onPause() {
		paused = true;
	}

	@Implementation
	protected void onResume() {
		paused = false;
		requestRender();
	}

	private void drawFrame() {
		int width = realView.getWidth();
		int height = realView.getHeight();
		if (renderer == null || paused || width == 0 || height == 0) {
			return;
		}
		if (!surfaceCreated) {
			surfaceCreated = true;
			renderer.onSurfaceCreated(null, null);
		}
		if (width != surfaceWidth || height != surfaceHeight) {
			surfaceWidth = width;
			surfaceHeight = height;
			renderer.onSurfaceChanged(null, width, height);
		}
		renderer.onDrawFrame(null);
	}
}
