/*
 * Tests whether two axis-aligned squares, each given by its top-left corner and side length, have
 * crossing edges. Each horizontal edge of one square is checked against each vertical edge of the
 * other, in both directions, giving eight checks in all. Boundaries are inclusive, so touching
 * edges count. A square lying wholly inside the other has no crossing edges and returns false.
 */
package com.alnora.scqcs.data;

import android.graphics.Point;

public class Algorithm {

	/**
	 * A Point gives the top-left corner, and a_r and b_r are the side lengths.
	 */
	public static boolean checkIsCross(Point a, int a_r, Point b, int b_r){
		return checkIsCross(a.x,a.y, a_r, b.x,b.y, b_r);
	}
	
	
	public static boolean checkIsCross(int left1, int top1, int l1,
			int left2, int top2, int l2) { 
	    // Example: squares (0,0,10) and (5,5,10). The bottom edge of the first, at y=10 and x from
	    // 0 to 10, meets the left edge of the second, at x=5 and y from 5 to 15, so the result is
	    // true.
	    return 
	  		check(left1,top1,left1+l1,top1,left2,top2,left2,top2+l2) ||
	  		check(left1,top1,left1+l1,top1,left2+l2,top2,left2+l2,top2+l2) ||
	  		check(left1,top1+l1,left1+l1,top1+l1,left2,top2,left2,top2+l2) ||
	  		check(left1,top1+l1,left1+l1,top1+l1,left2+l2,top2,left2+l2,top2+l2) ||
	  		
	  		check(left2,top2,left2+l2,top2,left1,top1,left1,top1+l1) ||
	  		check(left2,top2,left2+l2,top2,left1+l1,top1,left1+l1,top1+l1) ||
	  		check(left2,top2+l2,left2+l2,top2+l2,left1,top1,left1,top1+l1) ||
	  		check(left2,top2+l2,left2+l2,top2+l2,left1+l1,top1,left1+l1,top1+l1);
	    
	}
	
	// 判断水平线段(left1,top1)-(x2,blutop)与竖直线段(left2,top2)-(x1,blubottom)是否相交
	public static boolean check(int left1, int top1, 
			int x2, int blutop, int left2, int top2,
			int x1, int blubottom ) {
	    // Only the horizontal x-range left1..x2 at height blutop and the vertical y-range
	    // top2..blubottom at x=left2 are used. top1 and x1 are ignored because callers pass equal
	    // values for them.
	    if( left2 >= left1 && left2 <= x2) {
	        if( blutop >= top2 && blutop <= blubottom)
	            return true;
	    }
	    return false;
	}
	
}
