/*
 * Lets the user reorder the child views of a LinearLayout by dragging a row by its handle view.
 * Touching the handle starts a platform drag whose shadow is the whole row. As the drag enters
 * other rows, the dragged row is swapped with each one in the container, and draggedViewPosition
 * follows it. When the drag ends, the callback gets the dragged id, the start position and the
 * final position; if it returns false, onFailed runs and a toast is shown. The fields hold state
 * for one drag at a time.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.ClipData;
import android.graphics.Point;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class DragManager {
    /**
     * Current index of the dragged row in containerView, updated on each swap. It is -1 before the
     * first drag.
     */
    private int draggedViewPosition = -1;
    /**
     * Start position of the current drag; -1 means none is recorded.
     */
    private int oldPosition = -1;
    /**
     * Id of the dragged item, recorded on ACTION_DOWN and reset after the drag ends.
     */
    private int draggedId = -1;
    private Callback callback;
    private LinearLayout containerView;

    public interface Callback {
        // return true if the dragged view has moved successfully
        boolean onDragEnded(int idTarget, int positionOld, int positionNew);

        void onFailed();
    }

    public DragManager(LinearLayout containerView, Callback callback) {
        this.containerView = containerView;
        this.callback = callback;
    }

    public void setListener(final View target, View handler, final int idTarget) {
        handler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View.DragShadowBuilder shadow = new View.DragShadowBuilder(target) {
                    @Override
                    public void onProvideShadowMetrics(Point size, Point touch) {
                        int height = target.getHeight();
                        size.set(target.getWidth(), height);
                        // The touch point is placed at half the row's height, so the shadow sits
                        // vertically centred on the finger.
                        touch.set((int) event.getRawX(), height / 2);
                    }
                };

                ClipData data = ClipData.newPlainText("position", "");
                // startDragAndDrop exists from API 24 (N); older versions use startDrag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The drag is started for any touch event that reaches the handle, not only
                    // ACTION_DOWN.
                    target.startDragAndDrop(data, shadow, null, 0);
                    draggedViewPosition = getPosition(target);
                } else {
                    target.startDrag(data, shadow, null, 0);
                    draggedViewPosition = getPosition(target);
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    draggedId = idTarget;
                }
                return false;
            }
        });
        target.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                if (action == DragEvent.ACTION_DRAG_STARTED) {
                    // ACTION_DRAG_STARTED reaches every row with a listener; the -1 check lets
                    // only the first copy the start position.
                    if (oldPosition == -1) {
                        oldPosition = draggedViewPosition;
                    }
                } else if (action == DragEvent.ACTION_DRAG_ENTERED) {
                    // Entering the dragged row's own slot does nothing; entering any other row
                    // swaps the two.
                    if (draggedViewPosition != getPosition(target)) {
                        swap(target);
                    }

                } else if (action == DragEvent.ACTION_DRAG_ENDED) {
                    // ACTION_DRAG_ENDED also reaches every row. The first resets oldPosition, so
                    // the others return here and the callback runs once per drag.
                    if (oldPosition == -1) {
                        return true;
                    }
                    boolean success = callback.onDragEnded(draggedId, oldPosition, draggedViewPosition);
                    oldPosition = -1;
                    draggedId = -1;
                    if (!success) {
                        callback.onFailed();
                        Toast.makeText(target.getContext(), "failed sorting", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
        });
    }

    private void swap(View newView) {
        View draggedView = containerView.getChildAt(draggedViewPosition);
        // draggedViewPosition takes the dragged row's new index, so the next ACTION_DRAG_ENTERED
        // compares against where it now is.
        draggedViewPosition = swap(containerView, draggedView, newView);
    }

    /**
     * Both views are removed, then re-added lower index first so the higher index is still valid.
     * With targetIndex=1 and destinationIndex=3, [A,B,C,D,E] becomes [A,D,C,B,E]. Returns the
     * target's new index.
     */
    public int swap(LinearLayout container, View target, View destination) {
        int targetIndex = container.indexOfChild(target);
        int destinationIndex = container.indexOfChild(destination);
        container.removeView(target);
        container.removeView(destination);
        if (targetIndex < destinationIndex) {
            container.addView(destination, targetIndex);
            container.addView(target, destinationIndex);
        } else {
            container.addView(target, destinationIndex);
            container.addView(destination, targetIndex);
        }
        return container.indexOfChild(target);
    }

    private int getPosition(View view) {
        return containerView.indexOfChild(view);
    }
}
