/*
 * Stand-in for a library no registry here serves: a Material BottomNavigationView whose top edge
 * dips in a round cradle at its centre, for a floating action button placed over the middle of
 * the bar. Everything else is BottomNavigationView's own (menu, selection, listeners), which is
 * all the app calls.
 */
package com.akshay.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.bottomappbar.BottomAppBarTopEdgeTreatment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class CurveBottomBar extends BottomNavigationView {

    public CurveBottomBar(Context context) {
        super(context);
        curveTopEdge();
    }

    public CurveBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        curveTopEdge();
    }

    public CurveBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        curveTopEdge();
    }

    /** Gives the plain-colour background a top edge with the cradle (a 56dp FAB, 6dp margin). */
    private void curveTopEdge() {
        BottomAppBarTopEdgeTreatment edge = new BottomAppBarTopEdgeTreatment(dp(6), dp(8), 0f);
        edge.setFabDiameter(dp(56));
        Drawable background = getBackground();
        if (background instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable shape = (MaterialShapeDrawable) background;
            shape.setShapeAppearanceModel(shape.getShapeAppearanceModel().toBuilder().setTopEdge(edge).build());
        } else if (background instanceof ColorDrawable) {
            MaterialShapeDrawable shape = new MaterialShapeDrawable(
                    ShapeAppearanceModel.builder().setTopEdge(edge).build());
            shape.setFillColor(ColorStateList.valueOf(((ColorDrawable) background).getColor()));
            setBackground(shape);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
