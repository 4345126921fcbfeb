package unnamed;

/**
 * Fragment base that requires subclasses to implement loadContent.
 */
public abstract class AbstractBaseFragment extends BaseFragment2 {
	abstract protected void loadContent();
}
