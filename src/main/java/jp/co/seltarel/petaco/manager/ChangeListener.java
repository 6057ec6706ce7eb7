package jp.co.seltarel.petaco.manager;

/**
 * Interface definition for change listener
 */
public interface ChangeListener {

	/**
	 * The method to be called when change occurs
	 */
	public void onChanged();
	
}
