/*
 * Static helpers around the Bugly crash reporter: one starts reporting with the application
 * context, the other forces a test crash.
 */
package net.cyrinex.bugly;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyWrapper
{
	public static void initBugly(Activity mainActivity)
	{
		CrashReport.initCrashReport(mainActivity.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);				
	}
	
    public static void makeATestCrash()
    {
    	CrashReport.testJavaCrash();
    }
}
