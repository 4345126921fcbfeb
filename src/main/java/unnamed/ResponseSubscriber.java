package unnamed;

import rx.Subscriber;

/**
 * Subscriber for the replies of the API services; callers override onNext, onCompleted and onError.
 */
public abstract class ResponseSubscriber<T> extends Subscriber<T> {
}
