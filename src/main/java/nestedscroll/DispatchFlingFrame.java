/*
 * Saves a suspended call of ScrollFlingDispatcher.dispatchFling. On resume it stores the result,
 * sets the top bit of label and re-enters dispatchFling with this frame as its continuation.
 */
package nestedscroll;

import common.ScrollFlingDispatcher;

import continuations.ContinuationImpl;

public final class DispatchFlingFrame extends ContinuationImpl {
    public Object result;
    public int label;
    public final ScrollFlingDispatcher this$0;

    public DispatchFlingFrame(ScrollFlingDispatcher dispatcher, ContinuationImpl completion) {
        super(completion);
        this.this$0 = dispatcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.dispatchFling(0L, 0L, this);
    }
}
