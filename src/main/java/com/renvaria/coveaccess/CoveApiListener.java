package com.renvaria.coveaccess;

/** Result of one server call: onSuccess with the parsed reply, or onError with what failed. */
public interface CoveApiListener<T, E> {
    void onSuccess(T t);

    void onError(E e);
}
