package net.cyrinex.mxm;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL surface. The renderer drives the engine, and touches are queued to it, so every
 * game call runs on the render thread.
 */
public class GameView extends GLSurfaceView {

	public GameView(Context context) {
		super(context);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				GameJNILib.init();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GameJNILib.resize(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GameJNILib.step();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		// A move reports every pointer; any other action only the pointer it is about.
		int first = action == MotionEvent.ACTION_MOVE ? 0 : event.getActionIndex();
		int last = action == MotionEvent.ACTION_MOVE ? event.getPointerCount() - 1 : first;
		for (int i = first; i <= last; ++i) {
			final int id = event.getPointerId(i);
			final float x = event.getX(i);
			final float y = event.getY(i);
			queueEvent(new Runnable() {
				public void run() {
					GameJNILib.onInputEvent(id, action, 0, x, y);
				}
			});
		}
		return true;
	}
}
