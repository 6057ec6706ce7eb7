/*
 * Mutable pair holding a float value and an int count.
 */
package jp.co.seltarel.petaco.util;

final class ValueCount {
	int count;
	float value;

	public ValueCount(float value, int count) {
		this.value = value;
		this.count = count;
	}
}
