/*
 * Paints a half-transparent gray rounded rectangle over the panel's full bounds, then lets the
 * children draw on top of it. The backdrop is redrawn on each dispatchDraw call, with a 5-pixel
 * corner radius.
 */
package com.jd.plug.movie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransparenPanel extends LinearLayout {
	public TransparenPanel(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		RectF drawRect = new RectF();      
	    drawRect.set(0,0,this.getWidth(),this.getHeight());
	    Paint mPaint=new Paint();
	    mPaint.setARGB(125, 75, 75, 75);
	    canvas.drawRoundRect(drawRect, 5, 5, mPaint);      
	    // Drawing the backdrop before the super call keeps it behind the children.
	    super.dispatchDraw(canvas);
	}
}
