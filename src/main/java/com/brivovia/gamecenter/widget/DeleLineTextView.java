/*
 * A TextView that can paint a horizontal bar across its vertical middle, like a strike-through.
 * Nothing is painted until showLine has been called once. After that, true paints the bar in dark
 * red and false paints it fully transparent.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivovia.community.R;

public class DeleLineTextView extends TextView {

	/**
	 * Colour 0x00 has zero alpha, so the bar is still drawn but cannot be seen.
	 */
	private int color = 0x00;
	private boolean isFirst =true;
	

	public DeleLineTextView(Context context) {

		super(context);
	}

	public DeleLineTextView(Context context, AttributeSet attrs) {

		super(context, attrs);

	}
	
	public void showLine(boolean showLine){
		isFirst = false;
		if(showLine){
			this.color = this.getResources().getColor(R.color.dark_red);
		}else{
			this.color = 0x00;
		}
		
		this.invalidate();
	}
	
	public DeleLineTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

	}

	/**
	 * The bar is drawn after the text, from half the height down by the dimension's pixel size.
	 * For example, a height of 40 with a 2px line fills rows 20 to 22.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (!isFirst){
			Paint p = new Paint();
			p.setColor(color);
			int hight = this.getResources().getDimensionPixelSize(R.dimen.price_delete_line_hight);
			canvas.drawRect(0, this.getHeight()/2, this.getWidth(), this.getHeight()/2+hight, p);
		}	
	}
}
