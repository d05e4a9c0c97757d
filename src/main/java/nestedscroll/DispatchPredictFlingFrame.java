/*
 * Saves a suspended call of ScrollFlingDispatcher.dispatchPredictFling. On resume it stores the
 * result, sets the top bit of label and re-enters dispatchPredictFling with this frame as its
 * continuation.
 */
package nestedscroll;

import common.ScrollFlingDispatcher;

import continuations.ContinuationImpl;

public final class DispatchPredictFlingFrame extends ContinuationImpl {
    public Object result;
    public int label;
    public final ScrollFlingDispatcher this$0;

    public DispatchPredictFlingFrame(ScrollFlingDispatcher dispatcher, ContinuationImpl completion) {
        super(completion);
        this.this$0 = dispatcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.dispatchPredictFling(0L, this);
    }
}
