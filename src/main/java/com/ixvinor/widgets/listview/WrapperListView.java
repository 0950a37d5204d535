/*
 * A ListView that can measure itself to the full height of its rows rather than the height its
 * parent offers, for use inside another scrolling container.
 */
package com.ixvinor.widgets.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapperListView extends ListView {
   public boolean hasScrollBar = false;

   public WrapperListView(Context context) {
      this(context, null);
   }

   public WrapperListView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   public WrapperListView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if (hasScrollBar) {
         // Let the list take as much height as it needs, e.g. inside a ScrollView
         int expandSpec = MeasureSpec.makeMeasureSpec(
                 Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
         // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
         // fit; AT_MOST with that large bound lets the list report its full content height.
         super.onMeasure(widthMeasureSpec, expandSpec);
      } else {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
   }
}
