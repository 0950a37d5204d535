/*
 * Builds a reusable settings-style row with a left icon, a title, a right-hand description, an
 * arrow and a bottom divider, inflated from menu_item_view and set up from XML attributes in the
 * constructor. The public setters change the same child views later. A single listener, if one is
 * set, receives the current description text when the row or the arrow is tapped.
 */
package com.ralrator.ifms.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralrator.ifms.R;

public class MenuItemView extends LinearLayout {

    /**
     * Child views are looked up once in the constructor, and every setter writes to them directly.
     */
    private ImageView leftIcon;
    private TextView leftTitle,rightDesc;
    private ImageView rightArrow,bottomLine;
    private RelativeLayout rootView;
    /**
     * These three flags hold only the XML values read in the constructor, defaulting to true when
     * an attribute is absent. setShowRightArrow and setShowBottomLine change the views without
     * updating these flags.
     */
    private boolean isShowBottomLine = true;
    private boolean isShowLeftIcon = true;
    private boolean isShowRightArrow = true;
    private itemClickListener listener;

    /**
     * With null attrs the styled attributes fall back to their defaults, so the row starts with no
     * icon image, empty texts and all three optional parts visible.
     */
    public MenuItemView(Context context) {
        this(context,null);
    }

    public MenuItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    @SuppressLint("NewApi")
    public MenuItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with no parent and then added as this layout's only child, so
        // each findViewById below searches inside that inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.menu_item_view,null);
        addView(view);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);
        leftIcon = findViewById(R.id.left_icon);
        leftTitle = findViewById(R.id.left_title);
        rightDesc = findViewById(R.id.right_desc);
        rightArrow = findViewById(R.id.right_arrow);
        bottomLine = findViewById(R.id.bottom_line);
        rootView = findViewById(R.id.root_item);

        // styleable indices: 0 icon, 1 title, 2 desc, 3 bottom line, 4 left icon, 5 right arrow
        isShowBottomLine = ta.getBoolean(3,true);
        isShowLeftIcon = ta.getBoolean(4,true);
        isShowRightArrow = ta.getBoolean(5,true);

        // Hidden parts use INVISIBLE rather than GONE, so they keep their space and the title and
        // description do not shift when the icon, arrow or line is switched off.
        leftIcon.setBackground(ta.getDrawable(0));
        leftIcon.setVisibility(isShowLeftIcon?VISIBLE:INVISIBLE);
        leftTitle.setText(ta.getString(1));
        rightDesc.setText(ta.getString(2));
        rightArrow.setVisibility(isShowRightArrow?VISIBLE:INVISIBLE);
        bottomLine.setVisibility(isShowBottomLine?VISIBLE:INVISIBLE);

        // Tapping the row or the arrow reports the description text, not the title. Taps are
        // ignored until a listener is set.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                listener.itemClick(rightDesc.getText().toString());
            }
        });

        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                listener.itemClick(rightDesc.getText().toString());
            }
        });
        // The array is recycled only after all attribute reads above, and it must not be read
        // after this point.
        ta.recycle();
    }

    @SuppressLint("NewApi")
    public void setLeftIcon(int value) {
        Drawable drawable = getResources().getDrawable(value);
        leftIcon.setBackground(drawable);
    }

    public void setLeftTitle(String value) {
        leftTitle.setText(value);
    }

    public void setRightDesc(String value) {
        rightDesc.setText(value);
    }

    public void setShowRightArrow(boolean value) {
        rightArrow.setVisibility(value?VISIBLE:INVISIBLE);
    }

    public void setShowBottomLine(boolean value) {
        bottomLine.setVisibility(value?VISIBLE:INVISIBLE);
    }

    /**
     * Passing null turns tap reporting off again, because both click handlers check for null.
     */
    public void setItemClickListener(itemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The implementer receives the description text as it is at the moment of the tap, never the
     * title.
     */
    public interface itemClickListener{
        void itemClick(String itemText);
    }
}
