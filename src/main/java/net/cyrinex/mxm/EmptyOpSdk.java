/*
 * Operator SDK that does nothing: every lifecycle hook is empty, and every query reports that
 * nothing was handled, so GameActivity's own behaviour always runs.
 */
package net.cyrinex.mxm;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EmptyOpSdk implements OperatorsSDK {

	@Override
	public boolean init(GameActivity act) {
		// Reports that setup succeeded.
		return true;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onTouchBackKey() {
	}

	@Override
	public void cancelKillProcess() {
	}

	@Override
	public void beforeKillProcess() {
	}

	@Override
	public void onPauseBeforeSuper() {
	}

	@Override
	public void onResumeBeforeSuper() {
	}

	@Override
	public void onDestroyBeforeSuper() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDetachedFromWindow() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// False means the key is not consumed, so GameActivity goes on to its own gamepad or
		// framework handling.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onInitialized() {

	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean beforeSetContentView(View contentView) {
		// False makes GameActivity call setContentView itself.
		return false;
	}

	@Override
	public void onFightStateChange(String param) {
	}

	@Override
	public String onGetChannelID() {
		return "";
	}

	@Override
	public boolean onNotifyEnterInput(EditText edit) {
		return false;
	}

	@Override
	public void onGameQuit(String param) {
	}


}
