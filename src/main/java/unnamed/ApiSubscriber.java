package unnamed;

import rx.Subscriber;

/**
 * Subscriber for API calls; callers override onNext, onCompleted and onError.
 */
public abstract class ApiSubscriber<T> extends Subscriber<T> {
}
