package jp.co.seltarel.petaco.util;

/**
 * callback to return nothing
 * 
 */
public interface OnCompleteListener {
	/**
	 * called when the task completes
	 */
	void onComplete();
}
