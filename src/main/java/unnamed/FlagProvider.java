/*
 * Contract for objects answering one yes-or-no enabled query.
 */
package unnamed;

public interface FlagProvider {
	public boolean isEnabled();
}
