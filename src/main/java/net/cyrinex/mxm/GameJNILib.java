/*
 * Static bridge to the native game engine, whose entry points are declared native here.
 */
package net.cyrinex.mxm;

public class GameJNILib
{
    public static native void init();
    public static native void resize(int width, int height);
    public static native void step();
    /**
     * Needs GameActivity.thisActivity to be set; the native script call runs later from the view's
     * event queue, not on the caller's thread.
     */
    public static void callScriptWithRenderThread(final String func, final String[] paramArray) {
        GameActivity.thisActivity.mView.queueEvent(new Runnable() {
            public void run() {
                GameJNILib.callScript(func, paramArray);
            }
        });
    }
    private static native void callScript(String func, String[] paramArray);
    public static native void onPause();
    public static native void onResume();
    public static native void onInputEvent(int pointId, int pointState,
            int key, float x, float y);
}
