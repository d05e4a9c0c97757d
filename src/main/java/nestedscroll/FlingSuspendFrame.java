/*
 * Saves a suspended call of ScrollSourceNode.flingSuspend, including a cursor and two long values
 * kept across suspension. On resume it stores the result, sets the top bit of label and re-enters
 * flingSuspend with itself.
 */
package nestedscroll;

import continuations.ContinuationImpl;

public final class FlingSuspendFrame extends ContinuationImpl {
    public ScrollSourceNode cursor;
    public long startValue;
    public long endValue;
    public Object result;
    public int label;
    public final ScrollSourceNode this$0;

    public FlingSuspendFrame(ScrollSourceNode scrollSourceNode, ContinuationImpl completion) {
        super(completion);
        this.this$0 = scrollSourceNode;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.flingSuspend(0L, 0L, this);
    }
}
