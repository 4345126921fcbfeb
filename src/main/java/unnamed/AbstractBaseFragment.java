/*
 * Abstract tab fragment base whose subclasses must implement loadContent.
 */
package unnamed;

public abstract class AbstractBaseFragment extends TabFragment {
	abstract protected void loadContent();
}
