/*
 * Moves a view along a quadratic Bezier curve from a start point through a control point to an end
 * point. initialize turns the six stored coordinates into three pixel points once the sizes are
 * known, and applyTransformation then evaluates the curve at each interpolated time and writes the
 * result as a translation. The view system initializes an animation before it draws any frame, so
 * the points exist before they are read.
 */
package jp.co.seltarel.petaco.animation;

import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class BezierAnimation extends Animation {
	private Point fromPoint;
	private Point toPoint;
	private Point controlPoint;
	
	/**
	 * Every type field stays ABSOLUTE, both from these initializers and after the constructor, so
	 * each coordinate is a plain pixel offset from the view's own position.
	 */
	private int fromXType = ABSOLUTE;
	private int fromYType = ABSOLUTE;
	private int toXType = ABSOLUTE;
	private int toYType = ABSOLUTE;
	private int controlXType = ABSOLUTE;
	private int controlYType = ABSOLUTE;

	private float fromX = 0.0f;
	private float fromY = 0.0f;
	private float toX = 0.0f;
	private float toY = 0.0f;
	private float controlX = 0.0f;
	private float controlY = 0.0f;
	
	//=============================================================
	// Constructor for BezierAnimation
	//=============================================================
    public BezierAnimation(int fromXType, float fromX, int controlXType, float controlX,
    		int toXType, float toX, int fromYType, float fromY,
    		int controlYType, float controlY, int toYType, float toY) {
    	super();
    	
    	this.fromX = fromX;
    	this.fromY = fromY;
    	this.fromYType = ABSOLUTE;
    	
    	this.controlX = controlX;
    	this.controlY = controlY;
    	this.controlXType = ABSOLUTE;
    	this.controlYType = ABSOLUTE;
    	
    	this.toX = toX;
    	this.toXType = ABSOLUTE;
    	this.toY = toY;
    	this.toYType = ABSOLUTE;
    } //end BezierAnimation()

    /**
     * bezier 곡선 계산
     * w = (1-t)^2*P1+2*t*(1-t)*P2+t^2*P3  (0 <= t <= 1)
     * **/
    private static float bezier(float t, float start, float control, float end)
    {
    	// Evaluates the curve on one axis and rounds to a whole pixel; for t = 0.5 with start 0,
    	// control 100 and end 0 the three terms give 0 + 50 + 0 = 50. t = 0 yields start and t = 1
    	// yields end.
    	return Math.round((1 - t) * (1 - t) * start + 2 * (1 - t) * t * control + t * t * end);
    } //end bezier()
    
    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
    	float dx = bezier(interpolatedTime, fromPoint.x, controlPoint.x, toPoint.x);
    	float dy = bezier(interpolatedTime, fromPoint.y, controlPoint.y, toPoint.y);
    	// setTranslate replaces the matrix content, so each frame places the view at the curve
    	// point instead of adding to the previous frame.
    	t.getMatrix().setTranslate(dx, dy);
    } //end applyTransformation()

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);        
        
    	// With ABSOLUTE types resolveSize returns the stored value unchanged; the sizes matter
    	// only for relative types.
    	float fromXValue = resolveSize(fromXType, fromX, width, parentWidth);
    	float ctrlXValue = resolveSize(controlXType, controlX, width, parentWidth);
    	float toXValue = resolveSize(toXType, toX, width, parentWidth);
    	float fromYValue = resolveSize(fromYType, fromY, height, parentHeight);
    	float ctrlYValue = resolveSize(controlYType, controlY, height, parentHeight);
    	float toYValue = resolveSize(toYType, toY, height, parentHeight);
    	
    	// The int casts drop any fractional part of each coordinate.
    	fromPoint = new Point((int)fromXValue, (int)fromYValue);
    	toPoint = new Point((int)toXValue, (int)toYValue);
    	controlPoint = new Point((int)ctrlXValue, (int)ctrlYValue);
    } //end initialize()
    
} //end class BezierAnimation
