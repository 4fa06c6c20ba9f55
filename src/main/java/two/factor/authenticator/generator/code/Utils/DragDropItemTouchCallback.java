/*
 * Turns ItemTouchHelper gestures into calls on a ReorderListener. A vertical drag gives one start
 * call, one call per step and one completion call. A sideways swipe gives a dismissal. The fields
 * startPos and endPos carry one drag from onSelectedChanged through onMove to clearView, and -1 in
 * startPos means no drag is under way.
 */
package two.factor.authenticator.generator.code.Utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag moves a row up or down; a sideways swipe dismisses it. The listener hears the
 * start, every step and the end of a drag, and each dismissal.
 */
public class DragDropItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ReorderListener {
        void onItemMoveStarted(int pos);

        void onItemMove(int curPos, int newPos);

        void onItemMoveComplete(int curPos, int newPos);

        void onItemDismiss(int position);
    }

    private final ReorderListener listener;
    /**
     * Stays -1 until a drag starts; clearView reports completion only while this is set, so the
     * end of a swipe reports nothing.
     */
    private int startPos = -1;
    private int endPos = -1;

    public DragDropItemTouchCallback(ReorderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Every row may be dragged up or down and swiped toward the start or end edge.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Each step reports its own pair: dragging row 2 to row 5 gives (2,3), (3,4) and (4,5),
        // then completion (2,5).
        listener.onItemMove(from, to);
        endPos = to;
        // Returning true tells ItemTouchHelper the step was taken, so the dragged view keeps
        // moving.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            startPos = viewHolder.getAdapterPosition();
            endPos = startPos;
            listener.onItemMoveStarted(startPos);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (startPos != -1) {
            listener.onItemMoveComplete(startPos, endPos);
            startPos = -1;
            endPos = -1;
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
