import java.util.ArrayList;
import java.util.LinkedList;

class Vertex {
	public int x,y;
	public boolean intersect;
	public Vertex neighbor;
	public LinkedList<Vertex> polygon;
	public double alpha;
	public boolean status;
	
	
	public Vertex(int x, int y) {
		this.x = x;
		this.y = y;
		this.intersect = false;
		this.neighbor = null;
		this.polygon = null;
		this.alpha = 0;
		this.status = false; //false means out
	} //end ctor

	public Vertex clone() {
		return (new Vertex(this.x, this.y));
	} //end clone
	
	//true if this point lies strictly between p1 and p2 on their segment
	public boolean onSegment(Vertex p1, Vertex p2) {
		// Zero here means the three points are collinear: this expression is twice the signed area
		// of the triangle p1, p2, this point.
		if (p1.x*p2.y - p1.y*p2.x + p1.y*this.x - p1.x*this.y + p2.x*this.y - this.x*p2.y == 0) { //collinear
			if (p1.x == p2.x) {
				// For a vertical segment x cannot order the points, so betweenness is tested on y
				// instead; either endpoint order is accepted.
				return (p1.y < this.y && this.y < p2.y || p1.y > this.y && this.y > p2.y);
			}
			return (p1.x < this.x && this.x < p2.x || p1.x > this.x && this.x > p2.x);
		} //if inline
		return (false);
		
	} //end onSegment
	
	//true if this point lies on the segment from p1 to p2, endpoints included
	public boolean onClosedSegment(Vertex p1, Vertex p2) {
		if (p1.x*p2.y - p1.y*p2.x + p1.y*this.x - p1.x*this.y + p2.x*this.y - this.x*p2.y == 0) { //collinear
			if (p1.x == p2.x) {
				return (p1.y <= this.y && this.y <= p2.y || p1.y >= this.y && this.y >= p2.y);
			}
			return (p1.x <= this.x && this.x <= p2.x || p1.x >= this.x && this.x >= p2.x);
		} //if inline
		return (false);
		
	} //end onClosedSegment
	
	/**
	 * Even-odd test over every ring in plgns at once, so a point inside a hole counts as outside.
	 */
	public boolean isInside(ArrayList<LinkedList<Vertex>> plgns) {
		int cntr = 0;

		//go thru all polygons and check how many intersections
		for(int i = 0; i < plgns.size(); ++i) {
        	LinkedList<Vertex> plgn = plgns.get(i);
			// Starts from the side of the last vertex off the ray, as if the ring were walked once
			// before.
			int last = plgn.size() - 2;
			while (last > 0 && plgn.get(last).y == this.y) --last;
			boolean YIsGreater = plgn.get(last).y > this.y;
	        // The last edge is taken only from the stored points, so each ring must repeat its
	        // first vertex at the end to be closed.
	        for (int j = 0; j < plgn.size() - 1; ++j) {
	        	Vertex v1 = plgn.get(j), v2 = plgn.get(j+1);
	        	// Horizontal edges never add a crossing and leave YIsGreater unchanged.
	        	if (v1.y != v2.y) {
	        		// A ray through a vertex is counted only when the ring passes from one side of
	        		// the ray to the other, judged by the previous non-equal y, so a touching
	        		// vertex adds nothing.
	        		if (this.y == v1.y) { //ray passes through a vertex
	        			if (this.x < v1.x && (YIsGreater && v2.y < this.y || !YIsGreater && v2.y > this.y)) {
	        				++cntr;
	        			}
	        		} else if (v1.y < this.y && this.y < v2.y && (this.x - v1.x)*(v2.y - v1.y) < (this.y - v1.y)*(v2.x - v1.x) ||
	        								v1.y > this.y && this.y > v2.y && (this.x - v1.x)*(v2.y - v1.y) > (this.y - v1.y)*(v2.x - v1.x)) {
	        			++cntr;
	        		} //ray intersection
	        		if (v1.y > this.y) YIsGreater = true; //set previous y comparison
	        		else if (v1.y < this.y) YIsGreater = false;
	        	} //end if
	        } //end for each point in current polygon
        } //end for each poly
		return (cntr % 2 != 0);
	} //end isInside
	
} //end class Vertex
