package net.cyrinex.mxm;

/**
 * Build settings of the game shell.
 */
public class MXMSettings {
	/**
	 * The operator SDK this build ships with; this build has none.
	 */
	public static OperatorsSDK opSDK = new EmptyOpSdk();
}
