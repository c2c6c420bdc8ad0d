package net.cyrinex.mxm;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Hooks of an operator's SDK. GameActivity calls each lifecycle and input hook first; a boolean
 * hook that returns true has handled the event itself.
 */
public interface OperatorsSDK {
	boolean init(GameActivity act);

	void onResume();

	void onStop();

	void onRestart();

	void onPause();

	void onDestroy();

	void onTouchBackKey();

	void cancelKillProcess();

	void beforeKillProcess();

	void onPauseBeforeSuper();

	void onResumeBeforeSuper();

	void onDestroyBeforeSuper();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDetachedFromWindow();

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	void onInitialized();

	void onNewIntent(Intent intent);

	boolean dispatchKeyEvent(KeyEvent event);

	boolean onGenericMotionEvent(MotionEvent event);

	boolean dispatchGenericMotionEvent(MotionEvent ev);

	boolean beforeSetContentView(View contentView);

	void onFightStateChange(String param);

	String onGetChannelID();

	boolean onNotifyEnterInput(EditText edit);

	void onGameQuit(String param);
}
