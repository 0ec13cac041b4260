/*
 * Holds the result of an API call: a Value with data, or an Error with a throwable and an optional
 * value. map transforms the value in both cases and keeps the error. flatMap chains only from a
 * Value and drops any value an Error carries. throwIfError unwraps a Value or throws. The
 * constructors that take a DefaultConstructorMarker are entry points for Kotlin default arguments.
 */
package com.fentazo.app.data;

import androidx.annotation.Nullable;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Only Value and Error are handled. Any other subclass makes map, flatMap and throwIfError throw
 * NoWhenBranchMatchedException.
 */
public abstract sealed class APIResult<T> permits APIResult.Value, APIResult.Error {
    private APIResult(){
    }

    /**
     * Public entry that only delegates to the private constructor.
     */
    public APIResult(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Value<T> extends APIResult<T> {
        private final T valueData;

        public Value(T value) {
            valueData = value;
        }

        public final T getValue() {
            return valueData;
        }
    }

    /**
     * Carries an error together with an optional value, so a failure can still hold data.
     */
    public static final class Error<T> extends APIResult<T> {
        private final Throwable error;
        private final T valueData;

        public Error(Throwable error, @Nullable T value) {
            this.error = error;
            this.valueData = value;
        }

        public Error(Throwable error) {
            this(error, null);
        }

        // Uses null for the value when bit 2 of mask is set.
        public Error(Throwable error, Object value, int mask, DefaultConstructorMarker marker) {
            // With mask 3 the value is also dropped; with mask 0 or 1 it is kept.
            this(error, (T) ((mask & 2) != 0 ? null : value));
        }

        public final Throwable getError() {
            return error;
        }

        public final T getValue() {
            return valueData;
        }
    }



    public final <R> APIResult<R> map(Function1<? super T, ? extends R> f) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "f");
        if (this instanceof Value) {
            return new Value<R>(f.invoke(((Value<T>) this).getValue()));
        } else if (this instanceof Error) {
            Error<T> err = (Error<T>) this;
            // f runs on the Error's value only when it is non-null; a null value stays null and
            // the throwable is carried over unchanged.
            return new Error<R>(err.getError(), err.getValue() != null ? f.invoke(err.getValue()) : null);
        } else
            throw new NoWhenBranchMatchedException();
    }

    public final <R> APIResult<R> flatMap(Function1<? super T, ? extends APIResult<? extends R>> f) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "f");
        if (this instanceof Value) {
            // Whatever f returns is passed through, so a Value can become an Error when f returns
            // one.
            return (APIResult<R>) f.invoke(((Value<T>)this).getValue());
        } else if (this instanceof Error) {
            // Any value the Error holds is dropped, since f turns a value into a whole result and
            // cannot be applied here.
            return new Error<R>(((Error<T>) this).getError(), null);
        } else
            throw new NoWhenBranchMatchedException();
    }

    /**
     * Declared to throw Throwable, so Java callers must catch or declare it.
     */
    public final T throwIfError() throws Throwable {
        if (this instanceof Value) {
            return ((Value<T>) this).getValue();
        } else if (this instanceof Error) {
            Error<T> err = (Error<T>) this;
            if(err.getError() != null)
                throw(err.getError());
            else
                throw new Exception("Error in APIResult" + err.getValue());
        } else
            throw new NoWhenBranchMatchedException();
    }
}
