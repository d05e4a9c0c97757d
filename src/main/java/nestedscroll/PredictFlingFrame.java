/*
 * Saves a suspended call of ScrollSourceNode.predictFling, including a cursor and one long value
 * kept across suspension. On resume it stores the result, sets the top bit of label and re-enters
 * predictFling with itself.
 */
package nestedscroll;

import continuations.ContinuationImpl;

public final class PredictFlingFrame extends ContinuationImpl {
    public ScrollSourceNode cursor;
    public long startValue;
    public Object result;
    public int label;
    public final ScrollSourceNode this$0;

    public PredictFlingFrame(ScrollSourceNode scrollSourceNode, ContinuationImpl completion) {
        super(completion);
        this.this$0 = scrollSourceNode;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.predictFling(0L, this);
    }
}
