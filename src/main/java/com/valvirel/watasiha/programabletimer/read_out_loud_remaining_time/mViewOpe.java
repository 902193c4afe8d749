/*
 * Lets the user reorder the rows of a LinearLayout by dragging, keeping a parallel list in the
 * same order. setDragListener makes a row both a drag source, started by touching its handle view,
 * and a drop target; when the dragged row enters another row, the two swap places in the layout
 * and, at the same positions, in the list. One static field holds the row being dragged and is
 * shared by every list using this class, so only one drag is tracked at a time.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import android.content.ClipData;
import android.graphics.Point;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

class mViewOpe {

    //D&Dを監視するviewはlinearLayoutの子であること
    public static void setDragListener(final LinearLayout linearLayout, View dragHereView, final View dragged, final ArrayList arrayListToBeChanged){
        // The list, if given, must hold one entry per child of linearLayout in the same order,
        // because swap moves entries by the children's indices.
        dragged.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent dragEvent) {
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // ドラッグされたViewが進入したとき
                        // ドラッグ中のViewと入れ替える
                        if (draggingView != v) {
                            swap(linearLayout, draggingView, v, arrayListToBeChanged);
                        }
                        break;
                    // Clearing draggingView ends the drag, so later ACTION_DRAG_ENTERED events swap
                    // nothing.
                    case DragEvent.ACTION_DRAG_ENDED:
                        // ドラッグが終了したとき
                        draggingView = null;
                        break;
                    case DragEvent.ACTION_DROP:
                        // ドラッグされたViewがドロップされたとき
                        // ViewのClipDataを取得
                        dragEvent.getClipData();
                        break;
                    default:
                        // それ以外
                        break;
                }
                // Returning true for every event keeps this row receiving the rest of the drag's
                // events, including ACTION_DRAG_ENTERED.
                return true;
            }
        });

        // Touching the handle view starts dragging the whole row, and draggingView records which row is
        // moving.
        dragHereView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // イベントが起こったViewを一時保存
                draggingView = dragged;

                // 影をカスタマイズ
                View.DragShadowBuilder shadow = new View.DragShadowBuilder(dragged) {

                    // 影の大きさ
                    @Override
                    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                        int h = dragged.getHeight();
                        int w = dragged.getWidth();
                        outShadowSize.set(w, h);
                        // The shadow is the size of the whole row and is anchored at the touch
                        // event's x and y.
                        outShadowTouchPoint.set((int)event.getX(), (int)event.getY());
                    }
                };

                ClipData data = ClipData.newPlainText("id", "");

                // startDragAndDrop exists from API level 24; older versions use startDrag.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dragged.startDragAndDrop(data, shadow, null, 0);
                }else{
                    dragged.startDrag(data, shadow, null, 0);
                }

                return false;
            }
        });
    }

    /**
     * Set on touch and cleared on ACTION_DRAG_ENDED; it is static, so the drag listener of every
     * row compares against the same value.
     */
    private static View draggingView;

    private static void swap(LinearLayout linearLayout, View view1, View view2, ArrayList arrayListToBeChanged) {
        int view1Index = linearLayout.indexOfChild(view1);
        int view2Index = linearLayout.indexOfChild(view2);

        // Both views are removed before either is re-added, so each addView index refers to the
        // layout with the two rows missing.
        linearLayout.removeView(view1);
        linearLayout.removeView(view2);

        if(view1Index < view2Index) {
            // Adding at the lower index first keeps the higher index correct. Example: children
            // [a,b,c,d,e] swapping b (1) and d (3): removing gives [a,c,e], d at 1 gives
            // [a,d,c,e], then b at 3 gives [a,d,c,b,e].
            linearLayout.addView(view2, view1Index);
            linearLayout.addView(view1, view2Index);

            if(arrayListToBeChanged != null) {
                // The higher index is removed first so the lower index still points at the right
                // entry, and re-adding at the lower index first mirrors the layout steps above.
                Object a = arrayListToBeChanged.remove(view2Index);
                Object b = arrayListToBeChanged.remove(view1Index);
                arrayListToBeChanged.add(view1Index, a);
                arrayListToBeChanged.add(view2Index, b);
            }
        }else {
            // Same steps with the roles reversed, for when view1 sits after view2.
            linearLayout.addView(view1, view2Index);
            linearLayout.addView(view2, view1Index);

            if(arrayListToBeChanged != null) {
                Object a = arrayListToBeChanged.remove(view1Index);
                Object b = arrayListToBeChanged.remove(view2Index);
                arrayListToBeChanged.add(view2Index, a);
                arrayListToBeChanged.add(view1Index, b);
            }
        }
    }
}
