/*
 * Lets the user draw polygons with the mouse (left clicks add vertices, a right click closes one),
 * then drag out a rectangle, and clips the polygons against that rectangle, painting each clipped
 * piece filled and marked with an icon. The mouse handlers move through the polyDrawing,
 * polyReady, regionDrawing and regionReady flags, and every release or drag after both shapes
 * exist calls doClipping. doClipping rebuilds the rectangle ring, has computeIntersections splice
 * crossing vertices into copies of each polygon and into that shared ring, then clipPoly traces
 * pieces by hopping between the two lists and iconPosition places an icon per piece.
 * paintComponent reads the results from areas, polygons, region and iconPositions.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

class ClippingTest extends JPanel implements MouseListener, MouseMotionListener  {
  /**
   * Last pointer position, updated by press, move and drag, so the first drag delta is measured
   * from the press point.
   */
  private int mouseX, mouseY;
  private int mouseXold, mouseYold;

  public boolean polyReady;
  public boolean polyDrawing;
  public boolean regionReady;
  public boolean regionDrawing;

  /**
   * Polygon being built; once closed its last vertex repeats the first, so later loops walk size-1
   * edges.
   */
  public LinkedList<Vertex> poly = new LinkedList<Vertex>();
  /**
   * Rectangle ring rebuilt by doClipping: the corners with the first repeated, plus every crossing
   * vertex spliced in by computeIntersections for all polygons.
   */
  public LinkedList<Vertex> region = new LinkedList<Vertex>();
  /**
   * Copies of polys, one per index, with crossing vertices inserted; the copies hold the same
   * Vertex objects as polys, so flags set here also show on polys.
   */
  public ArrayList<LinkedList<Vertex>> polygons = new ArrayList<LinkedList<Vertex>>();
  /**
   * Closed polygons: the first is stored with a non-negative shoelace sum, every later one with a
   * non-positive sum, so later ones run in the opposite direction.
   */
  public ArrayList<LinkedList<Vertex>> polys = new ArrayList<LinkedList<Vertex>>();
  /**
   * One entry per clipped piece: ring 0 is its outline, the rest are rings clipPoly attaches as
   * holes.
   */
  public ArrayList<ArrayList<LinkedList<Vertex>>> areas = new ArrayList<ArrayList<LinkedList<Vertex>>>();
  public ArrayList<Vertex> iconPositions = new ArrayList<Vertex>();
  /**
   * x and y are the press point; width and height are used throughout as the x and y of the
   * opposite corner, not as sizes.
   */
  public Rectangle reg;
  /**
   * The five plain corners of region, clockwise on screen: top-left, top-right, bottom-right,
   * bottom-left, top-left; side i runs from screen[i] to screen[i+1], so 0 is top, 1 right, 2
   * bottom, 3 left.
   */
  public Vertex[] screen = new Vertex[5];
  /**
   * Index in region of each side's starting corner; every insertion on a side shifts all later
   * entries by one.
   */
  public int[] regSidePtr = new int[5];
  public ImageIcon image = new ImageIcon(this.getClass().getResource("smiley.gif"));

  /**
   * Scratch buffers for iconPosition, kept sorted and without duplicates by insertXCoord and
   * insertYCoord.
   */
  public int[] xCoords = new int[500];
  public int[] yCoords = new int[500];
  public int xSize = 0, ySize = 0;

	/**
	 * Subtracted from mouse y before any point is stored.
	 */
	public int shift;

  @Override
  public void mouseDragged(MouseEvent event) {
		mouseXold=mouseX;
		mouseYold=mouseY;
    mouseX = event.getX();
    mouseY = event.getY();
		int dx=mouseX-mouseXold;
		int dy=mouseY-mouseYold;
		if(!polyDrawing) {
      // With a finished rectangle a drag moves it: both corners shift by the delta, since width
      // and height are corner coordinates, and the clip is redone live.
      if (regionReady) {
        reg.x += dx;
        reg.y += dy;
        reg.width += dx;
        reg.height += dy;
				if (polyReady) doClipping();
				repaint();
      } else {
        // Sizing the new rectangle: the drag point becomes the opposite corner, e.g. press at
        // (10,20) and drag to (60,80) with shift 0 gives corners (10,20) and (60,80).
        reg.width = mouseX;
        reg.height = mouseY-shift;
				repaint();
			}
    }
  }

	@Override
  public void mouseClicked(MouseEvent event) {/*Empty*/}

	@Override
	public void mousePressed(MouseEvent event) {
		if (event.getButton()==MouseEvent.BUTTON1) {
			mouseX=event.getX();
			mouseY=event.getY();
			if(polyDrawing) {
				// A left click after a polygon was closed starts a fresh list, so the closed one
				// stays intact inside polys.
				if(polyReady && poly.size()>0) {
					poly=new LinkedList<Vertex>();
					polyReady=false;
				}
				poly.add(new Vertex(mouseX, mouseY-shift));
				repaint();
			} else if(regionDrawing) {
        Clipping.message.setText("Drag the mouse to set clipping rectangle");
				// The rectangle starts as a zero-size box at the press point and is sized by
				// dragging.
				reg=new Rectangle(mouseX, mouseY-shift, 0, 0);
			}
		} else if (event.getButton()==MouseEvent.BUTTON3) {
			if(polyDrawing && poly.size()>0) {
				polyReady=true;
				// Closing appends a new Vertex at the first vertex's coordinates rather than the
				// same object.
				poly.add(new Vertex(poly.getFirst().x, poly.getFirst().y));
				int area=0;
				// Shoelace sum, twice the signed area; for (0,0),(10,0),(10,10),(0,10),(0,0) the
				// terms are 0,100,100,0, giving 200.
				for(int k=0; k<poly.size()-1; k++) {
					area+=poly.get(k).x*poly.get(k+1).y-poly.get(k+1).x*poly.get(k).y;
				}
				if((polys.size()==0 && area<0) || (polys.size()>0 && area>0)) {
					int size = poly.size();
					// Reverses by swapping coordinates in place; with size 5, indexes 0 and 4
					// swap, 1 and 3 swap, and 2 stays, so the first and closing vertex stay equal.
					for(int k=0; k<size/2; k++) {
						int x = poly.get(k).x;
						poly.get(k).x = poly.get(size-1-k).x;
						poly.get(size-1-k).x = x;
						int y = poly.get(k).y;
						poly.get(k).y = poly.get(size-1-k).y;
						poly.get(size-1-k).y = y;
					}
				}
				polys.add(poly);
				Clipping.holeB.setEnabled(true);
			}
			if(regionReady) {
        Clipping.message.setText("Drag the clipping rectangle to reposition the image(s)");
			} else if(regionDrawing) {
        Clipping.message.setText("Drag the mouse to set clipping rectangle");
			}
			repaint();
		}
	}

  @Override
  public void mouseMoved(MouseEvent event) {
    mouseX = event.getX();
    mouseY = event.getY();
  }

  @Override
  public void mouseReleased(MouseEvent event) {
    if (regionDrawing) {
      regionReady = true;
      regionDrawing = false;
      Clipping.message.setText("Drag the clipping rectangle to reposition the image(s)");
    }
    // The release following the closing right click ends polygon drawing, and the next press
    // starts a rectangle unless one exists already.
    if(polyReady && polyDrawing) {
			polyDrawing = false;
			if(!regionReady) regionDrawing = true;
      Clipping.message.setText("Click and drag the mouse to set up clipping rectangle");
		}
    if (polyReady && regionReady) {
			doClipping();
      repaint();
    }
	}

  @Override
  public void mouseEntered(MouseEvent event) {/*Empty*/}

  @Override
  public void mouseExited(MouseEvent event) {/*Empty*/}

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    // Pieces are painted first so the outlines and rectangle drawn later stay visible; holes paint
    // white over their magenta outline.
    if(areas!=null) {
      for(int i1=0;i1<areas.size();i1++) {
        ArrayList<LinkedList<Vertex>> a = areas.get(i1);
      for(int i2=0;i2<a.size();i2++) {
        int size = a.get(i2).size();
      int[] x = new int[size];
      int[] y = new int[size];
      for(int i=0;i<size;i++) {
        x[i]=a.get(i2).get(i).x;
        y[i]=a.get(i2).get(i).y;
      }
				if(i2==0) {
					g.setColor(Color.magenta);
				} else {
					g.setColor(Color.white);
				}
      g.fillPolygon(new Polygon(x,y,size));
      g.setColor(Color.black);
      for(int k=0;k<size-1;k++)
        g.drawString(k+"",x[k]+6,y[k]+6);
    }
    // iconPositions runs parallel to areas, one icon per piece.
    if(iconPositions.size()>0)
      image.paintIcon(this, g, iconPositions.get(i1).x, iconPositions.get(i1).y);
    }
    }
    LinkedList<Vertex> poly2 = null;

    //polygon drawing
    if(polygons.size()<=0) {
    // Before any clipping the closed polygons are drawn plus one extra pass for the polygon still
    // in progress.
    for(int i1=0;i1<polys.size()+1;i1++) {
      g.setColor(Color.blue);
      if(polys.size()>i1 && polys.get(i1).size()>0) {
        poly2=polys.get(i1);
      } else if(poly!=null) {
        poly2=poly;
      }
      if(poly2==null) {
        break;
      }
      int size = poly2.size();
      if(size>0) {
        // The first vertex gets its own marker; green squares mark vertices flagged as crossings.
        g.fillRect(poly2.get(0).x-1, poly2.get(0).y-1, 3, 3);
        if(poly2.get(0).intersect) {
          g.setColor(Color.green);
        g.fillRect(poly2.get(0).x-2, poly2.get(0).y-2, 5, 5);
        g.setColor(Color.blue);
        }
      }
      for(int k=0;k<size-1;k++) {
	Vertex v1 = poly2.get(k);
	Vertex v2 = poly2.get(k+1);
	g.drawLine(v1.x, v1.y, v2.x, v2.y);

        if(v1.intersect) {
          g.setColor(Color.green);
        g.fillRect(v1.x-2, v1.y-2, 5, 5);
        g.setColor(Color.blue);
        } else {
        g.fillRect(v1.x-1, v1.y-1, 3, 3);
        }

        g.drawString(k+"",v1.x-6,v1.y-6);
      }
      // An open polygon's last vertex has no outgoing edge, so the edge loop never marked it.
      if(poly2==poly && !polyReady && size>0) {
	Vertex v = poly2.get(size-1);

        g.fillRect(v.x-1, v.y-1, 3, 3);
        g.drawString(size-1+"",v.x-6,v.y-6);
      }
    }
    } else {
      // After clipping, the copies with inserted crossings are drawn instead, so crossing vertices
      // show in green.
      g.setColor(Color.blue);
      for(int i=0;i<polygons.size();i++) {
	poly2=polygons.get(i);

      for(int k=0;k<poly2.size()-1;k++) {
	      Vertex v1 = poly2.get(k);
	      Vertex v2 = poly2.get(k+1);
	      g.drawLine(v1.x, v1.y, v2.x, v2.y);

        if(v1.intersect) {
          g.setColor(Color.green);
        g.fillRect(v1.x-2, v1.y-2, 5, 5);
        g.setColor(Color.blue);
        } else {
        g.fillRect(v1.x-1, v1.y-1, 3, 3);
        }

        g.drawString(k+"",v1.x-6,v1.y-6);
      }
    }
    }

    //region drawing
    g.setColor(Color.red);
    // Once clipped, the rectangle is drawn from region with crossings circled; before that, from
    // reg, whose width and height serve as the far corner.
    if(region.size()>0) {
      for(int k=0;k<region.size()-1;k++) {
        Vertex v1 = region.get(k), v2 = region.get(k+1);
        g.drawLine(v1.x, v1.y, v2.x, v2.y);
	g.drawString(k+"",v1.x+6,v1.y-6);

	if(v1.intersect) {
	g.drawOval(v1.x-3, v1.y-3, 6, 6);
	}
      }
    } else {
      g.drawLine(reg.x, reg.y, reg.width, reg.y);
      g.drawLine(reg.width, reg.y, reg.width, reg.height);
      g.drawLine(reg.width, reg.height, reg.x, reg.height);
      g.drawLine(reg.x, reg.height, reg.x, reg.y);
    }
  }

  /**
   * Rebuilds the rectangle ring, intersects every polygon with it and traces the clipped areas.
   * Called only once a polygon is closed, because polygons.get(0) is read unconditionally.
   */
  public void doClipping() {
    // Normalising the corners lets the rectangle be dragged out in any direction.
    int xmin = Math.min(reg.x,reg.width);
    int ymin = Math.min(reg.y,reg.height);
    int xmax = Math.max(reg.x,reg.width);
    int ymax = Math.max(reg.y,reg.height);
    region.clear();

    region.add(new Vertex(xmin,ymin));
    region.add(new Vertex(xmax,ymin));
    region.add(new Vertex(xmax,ymax));
    region.add(new Vertex(xmin,ymax));
    region.add(new Vertex(xmin,ymin));
    // screen keeps the plain corners even after region grows, and the side pointers restart at 0
    // to 4.
    for(int i=0;i<screen.length;i++) {
      screen[i] = region.get(i);
      regSidePtr[i] = i;
    }
    areas.clear();
    polygons.clear();
    // Each polygon adds its crossings to the one shared region list.
    for(int i=0;i<polys.size();i++) computeIntersections(i);

    // The closing corner is marked with alpha -1, the value clipPoly treats as already used, so
    // tracing never starts there.
    region.get(region.size()-1).alpha = -1;
    int side = 1;

    LinkedList<Vertex> poly2 = polygons.get(0);
    boolean status;
    // status is the flag given to the first crossing met along region; true means walking forward
    // enters the polygons. A corner that is itself a crossing takes the opposite of its partner's
    // flag.
    if(region.get(0).intersect) {
      status = !region.get(0).neighbor.status;
    } else {
      status = !region.get(0).isInside(polygons);
      boolean predicate = !(onScreenBorder(polygons.get(0).get(0)));
      // When the first polygon starts on the border, its first vertex does not settle the case; if
      // the corner counts as inside and a crossing next to that start leads outside the rectangle,
      // the flag is forced to true.
      if(!predicate && polygons.get(0).get(0).intersect)
        predicate = inScreen(polygons.get(0).get(1));
      if(!predicate && !status &&
      ((poly2.get(1).intersect &&
      !inScreen(poly2.get(2))) ||
      (poly2.get(poly2.size()-2).intersect &&
      !inScreen(poly2.get(poly2.size()-3))))) status = true;
    }

    // Flags alternate along region: with status true, crossings A, B, C, D get true, false, true,
    // false.
    for(int i=0;i<region.size();i++) {
      Vertex v = region.get(i);
      if(v.intersect) {
      	v.status = status;
      	status = !status;
      }
    }

    clipPoly();
  }

  public void computeIntersections(int index) {
    LinkedList<Vertex> v = polys.get(index);
    LinkedList<Vertex> v2 = new LinkedList<Vertex>();

    int length = v.size();
    // Flags on the shared Vertex objects are reset because a previous clip may have set them.
    for(int i=0;i<length;i++) {
      v.get(i).alpha = 0;
      v.get(i).intersect = false;

      v2.add(v.get(i));
    }

		int step;
    // step counts the positions from vertex i to the next original vertex, growing with each
    // insertion so inserted crossings are skipped and in[1] stays the original edge end.
    for(int i=0;i<v2.size()-1;i+=step) {
      step = 1;
      Vertex[] in = new Vertex[2];
      in[0] = v2.get(i);
      in[1] = v2.get(i+1);

      // For i = 0 the previous vertex is at size-2, because the last entry repeats the first.
      Vertex prev = (i>0)?v2.get(i-1):v2.get(v2.size()-2);
      for(int side=0;side<4;side++) {
      Vertex out1 = null;
      Vertex out2 = null;
      // For sides 0 and 2 the position along the side is measured in x, for sides 1 and 3 in y.
      boolean vertical = (side==0 || side==2);
			boolean crossing = false;
      Vertex[] reg = new Vertex[2];
      reg[0] = screen[side];
      reg[1] = screen[side+1];

      // The vertex sits on the side's starting corner; it counts as a crossing only if exactly one
      // of prev and in[1] lies in the quadrant the rectangle fills from that corner (below-right
      // for the top-left corner, and so on clockwise).
      if(in[0].x==reg[0].x && in[0].y==reg[0].y) {
        switch(side) {
          case 0: //TOP
            crossing = ((reg[0].x<=prev.x && reg[0].y<=prev.y && (reg[0].x>in[1].x || reg[0].y>in[1].y))
              || (reg[0].x<=in[1].x && reg[0].y<=in[1].y && (reg[0].x>prev.x || reg[0].y>prev.y)));
            break;
          case 1: //RIGHT
            crossing = (reg[0].x>=prev.x && reg[0].y<=prev.y && (reg[0].x<in[1].x || reg[0].y>in[1].y))
              || (reg[0].x>=in[1].x && reg[0].y<=in[1].y && (reg[0].x<prev.x || reg[0].y>prev.y));
            break;
          case 2: //BOTTOM
            crossing = (reg[0].x>=prev.x && reg[0].y>=prev.y && (reg[0].x<in[1].x || reg[0].y<in[1].y))
              || (reg[0].x>=in[1].x && reg[0].y>=in[1].y && (reg[0].x<prev.x || reg[0].y<prev.y));
            break;
          case 3: //LEFT
            crossing = (reg[0].x<=prev.x && reg[0].y>=prev.y && (reg[0].x>in[1].x || reg[0].y<in[1].y))
              || (reg[0].x<=in[1].x && reg[0].y>=in[1].y && (reg[0].x>prev.x || reg[0].y<prev.y));
            break;
        }
        // The vertex and the existing corner become partners with alpha 0, so neither list needs
        // an insertion.
        if(crossing) {
          out1 = in[0];
          out1.alpha = 0;
          out2 = region.get(regSidePtr[side]);
          out2.alpha = 0;
        }
      } else if(in[0].onSegment(reg[0],reg[1])) {
        switch(side) {
          case 0: //TOP
            crossing = (prev.y<reg[0].y && reg[0].y<=in[1].y)
              || (prev.y>=reg[0].y && reg[0].y>in[1].y);
            break;
          case 1: //RIGHT
            crossing = (prev.x<=reg[0].x && reg[0].x<in[1].x)
              || (prev.x>reg[0].x && reg[0].x>=in[1].x);
            break;
          case 2: //BOTTOM
            crossing = (prev.y<=reg[0].y && reg[0].y<in[1].y)
              || (prev.y>reg[0].y && reg[0].y>=in[1].y);
            break;
          case 3: //LEFT
            crossing = (prev.x<reg[0].x && reg[0].x<=in[1].x)
              || (prev.x>=reg[0].x && reg[0].x>in[1].x);
            break;
        }
        if(crossing) {
          out1 = in[0];
          out1.alpha = 0;
          out2 = in[0].clone();
          if(vertical) {
            out2.alpha = Math.abs((out2.x-reg[0].x)*1./(reg[1].x-reg[0].x));
          } else {
            out2.alpha = Math.abs((out2.y-reg[0].y)*1./(reg[1].y-reg[0].y));
          }
        }
      } else if(reg[0].onSegment(in[0],in[1])) {
        switch(side) {
          case 0: //TOP
            crossing = (reg[0].x<=in[0].x && reg[0].y<=in[0].y && (reg[0].x>in[1].x || reg[0].y>in[1].y))
              || (reg[0].x<=in[1].x && reg[0].y<=in[1].y && (reg[0].x>in[0].x || reg[0].y>in[0].y));
            break;
          case 1: //RIGHT
            crossing = (reg[0].x>=in[0].x && reg[0].y<=in[0].y && (reg[0].x<in[1].x || reg[0].y>in[1].y))
              || (reg[0].x>=in[1].x && reg[0].y<=in[1].y && (reg[0].x<in[0].x || reg[0].y>in[0].y));
            break;
          case 2: //BOTTOM
            crossing = (reg[0].x>=in[0].x && reg[0].y>=in[0].y && (reg[0].x<in[1].x || reg[0].y<in[1].y))
              || (reg[0].x>=in[1].x && reg[0].y>=in[1].y && (reg[0].x<in[0].x || reg[0].y<in[0].y));
            break;
          case 3: //LEFT
            crossing = (reg[0].x<=in[0].x && reg[0].y>=in[0].y && (reg[0].x>in[1].x || reg[0].y<in[1].y))
              || (reg[0].x<=in[1].x && reg[0].y>=in[1].y && (reg[0].x>in[0].x || reg[0].y<in[0].y));
            break;
        }
        if(crossing) {
          out1 = reg[0].clone();
          int dx = in[1].x-in[0].x, dy=in[1].y-in[0].y;
          if(Math.abs(dx)>Math.abs(dy))
            out1.alpha = Math.abs((reg[0].x-in[0].x)*1./dx);
          else out1.alpha = Math.abs((reg[0].y-in[0].y)*1./dy);

          out2 = region.get(regSidePtr[side]);
          out2.alpha = 0;
        }
      } else if(Line2D.linesIntersect(in[0].x,in[0].y,in[1].x,in[1].y,reg[0].x,reg[0].y,reg[1].x,reg[1].y)) {
        // Touches at reg[1] or in[1] are left to the pass where that point starts the next side or
        // edge.
        if(!reg[1].onClosedSegment(in[0],in[1]) && !in[1].onClosedSegment(reg[0],reg[1])) {
          // Sides 1 and 3 are vertical lines at the corner's x; y comes from the edge fraction. A
          // rounded y landing on a corner is nudged one pixel toward the middle of the side, so a
          // proper crossing never coincides with a corner.
          if(!vertical && in[0].x!=in[1].x) {
            out1 = reg[0].clone();
            out1.alpha = Math.abs((reg[0].x-in[0].x)*1./(in[1].x-in[0].x));
            out1.y = in[0].y+(int)Math.round(out1.alpha*(in[1].y-in[0].y));
            if(out1.y==reg[0].y) out1.y += (2-side);
            if(out1.y==reg[1].y) out1.y += (side-2);
          } else if(vertical && in[0].y!=in[1].y) {
            out1 = reg[0].clone();
            out1.alpha = Math.abs((reg[0].y-in[0].y)*1./(in[1].y-in[0].y));
            out1.x = in[0].x+(int)Math.round(out1.alpha*(in[1].x-in[0].x));
            if(out1.x==reg[0].x) out1.x += (1-side);
            if(out1.x==reg[1].x) out1.x += (side-1);
          }
          if(out1!=null) {
            out2 = out1.clone();
            // The region copy's alpha is its fraction along the side, e.g. x = 200 on a top side
            // from 100 to 300 gives 0.5.
            out2.alpha = Math.abs((vertical)?((out2.x-reg[0].x)*1./(reg[1].x-reg[0].x)):((out2.y-reg[0].y)*1./(reg[1].y-reg[0].y)));
          }
        }
      }
      if(out1!=null && out2!=null) {
        //ordered insert (ascensive sort)
        int k;
        // Inserted among the vertices between in[0] and in[1] by ascending alpha, so several
        // crossings on one edge stay in order along it.
        if(out1!=in[0]) {
          for(k=i;k<i+step && out1.alpha>=v2.get(k).alpha;k++);
          v2.add(k, out1);
          step++;
        }
        // Inserted only within this side's stretch of region, by alpha; later side pointers then
        // shift, e.g. a first crossing placed at index 2 on side 1 turns {0,1,2,3,4} into
        // {0,1,3,4,5}.
        if(out2!=region.get(regSidePtr[side])) {
          for(k=regSidePtr[side];k<regSidePtr[side+1] && out2.alpha>=region.get(k).alpha;k++);
          region.add(k, out2);
          for(k=side+1;k<regSidePtr.length;k++) regSidePtr[k]++;
        }
        // Region crossings also point to the polygon copy, which clipPoly uses to switch onto the
        // right polygon, holes included.
        out1.intersect = true;
        out2.intersect = true;
        out1.neighbor = out2;
        out2.neighbor = out1;
        out2.polygon = v2;
        out1.polygon = v2;
        // When in[0] lies on the side and the side's corner lies on the edge, the corner is also
        // added to the polygon as a second crossing paired with the region's own corner.
        if(in[0].onSegment(reg[0],reg[1]) && reg[0].onSegment(in[0],in[1])) {
          out2 = reg[0].clone();
          if(vertical) out2.alpha = Math.abs((reg[0].x-in[0].x)*1./(in[1].x-in[0].x));
          else out2.alpha = Math.abs((reg[0].y-in[0].y)*1./(in[1].y-in[0].y));
          out1 = reg[0];
          out1.alpha = 0;
          for(k=i;k<i+step && out2.alpha>=v2.get(k).alpha;k++);
          v2.add(k, out2);
          step++;
          out2.intersect = true;
          out1.intersect = true;
          out2.neighbor = out1;
          out1.neighbor = out2;
          out1.polygon = v2;
          out2.polygon = v2;
        }
      }
    }
    }
    //compute points status on the approaching polygon

    boolean status = !inScreen(v2.get(0));
    if(onScreenBorder(v2.get(0))) {
      int j;
      for(j=0;!v2.get(j).intersect && j<v2.size()-1;j++);
      if(j>=v2.size()-1) status = false;
      else status = inScreen(v2.get(j+1));
    }
    for(int i=0; i<v2.size(); i++) {
      Vertex out = v2.get(i);
      if(out.intersect) {
        out.status = status;
        status = !status;
      }
    }
    // Marks the closing entry the same way as region's closing corner.
    v2.get(v2.size()-1).alpha = -1;
    polygons.add(v2);
  }

  public void clipPoly() {
    LinkedList<Vertex> polygon = null;
    ArrayList<LinkedList<Vertex>> areaRings;
		Vertex v1, v2;
    int r, p;
    // r is the first region crossing not yet used; traced vertices get alpha -1, and -0.5
    // separates that mark from fractions in 0 to 1.
    for(r=0; r<region.size() && !(region.get(r).intersect && region.get(r).alpha>=-.5); r++);
    while(r<region.size()) {
      v1 = region.get(r);
      polygon = v1.neighbor.polygon;
      v2 = v1.neighbor;
      areaRings = new ArrayList<LinkedList<Vertex>>();

      LinkedList<Vertex> ring = new LinkedList<Vertex>();
      // A ring starts at the partner on the polygon, walks its list until the next crossing, jumps
      // to that crossing's partner on the other list, and repeats until it returns to the starting
      // coordinates.
      ring.add(v2);
			do {
        // True walks forward, false backward, so each walk stays inside the other shape.
        if(v2.status) {
          do {
            p = polygon.indexOf(v2);
            // Forward wraps from size-2 to 0, skipping the closing duplicate; with size 6, p = 4
            // steps to 0.
            v2 = polygon.get((p<polygon.size()-2)?p+1:0);
            ring.add(v2);

						// Both partners are marked used, so the region scan will not start a
						// second ring from this crossing.
						v2.alpha = -1;
            if(v2.intersect) v2.neighbor.alpha = -1;
          } while(!v2.intersect);
        } else {
					do {
						p = polygon.indexOf(v2);
						v2 = polygon.get((p>0)?p-1:polygon.size()-2);
            ring.add(v2);

						v2.alpha = -1;
            if(v2.intersect) v2.neighbor.alpha = -1;
					} while(!v2.intersect);
				}
        v2 = v2.neighbor;

				// After region the next list is the crossing's own polygon, which can be a hole
				// ring.
				polygon = (polygon==region) ? v2.polygon : region;
      } while(v2.x!=ring.get(0).x || v2.y!=ring.get(0).y);
      areaRings.add(ring);
      areas.add(areaRings);
      for(; r<region.size() && !(region.get(r).intersect && region.get(r).alpha>=-.5); r++);
    }
    // No crossings at all: a first polygon starting strictly inside the rectangle is kept whole,
    // or a rectangle corner inside the polygons keeps the whole rectangle; otherwise nothing is
    // painted.
    if(areas.size()==0) {
      if(inScreen(polygons.get(0).get(0)) && !onScreenBorder(polygons.get(0).get(0))) {
        areas.add(new ArrayList<LinkedList<Vertex>>(polygons.subList(0, 1)));
			} else if(region.get(0).isInside(polygons)) {
				ArrayList<LinkedList<Vertex>> a = new ArrayList<LinkedList<Vertex>>();
				a.add(region);
				areas.add(a);
			}
		}
    for(int arr=0;arr<areas.size();arr++) {
      ArrayList<LinkedList<Vertex>> a = areas.get(arr);
      // Polygons with no crossing are added as holes to each piece they lie in; crossed ones
      // already took part in tracing.
      for(int hole=1;hole<polygons.size();hole++) {
        LinkedList<Vertex> l = polygons.get(hole);
        boolean crossed = false;
        for(int i=0;i<l.size();i++) {
          if(l.get(i).intersect) {
            crossed=true;
            break;
          }
        }
        if(crossed) continue;
        // A ring whose first vertex lies on the top or left side is added without the containment
        // test.
        if(l.get(0).y==screen[0].y && (screen[0].x<=l.get(0).x) &&
        (l.get(0).x<=screen[2].x) || (l.get(0).x==screen[0].x && screen[0].y<=l.get(0).y &&
        l.get(0).y<=screen[2].y)) {
          a.add(l);
          continue;
        }
        // Tested against every ring already in the piece, holes included.
        if(l.get(0).isInside(a)) a.add(l);
      }
    }

    iconPositions.clear();
    for(int arr=0;arr<areas.size();arr++) {
      iconPositions.add(iconPosition(arr));
    }
  }
  public Vertex iconPosition(int arr) {
    ArrayList<LinkedList<Vertex>> a = areas.get(arr);
    // Centroid of the outline from shoelace terms: for the square (0,0),(10,0),(10,10),(0,10) area
    // is 200, xint is 3000, and 3000/600 gives x = 5.
    int xint = 0, yint = 0, area = 0;
		LinkedList<Vertex> poly = a.get(0);
    int size = poly.size();
		for(int k=0; k<size-1; k++) {
      Vertex p1 = poly.get(k), p2 = poly.get(k+1);
      int qi = p1.x*p2.y-p2.x*p1.y; //xi*y(i+1)-x(i+1)*yi
      area += qi;
      xint += (p1.x+p2.x)*qi;
      yint += (p1.y+p2.y)*qi;
    }
    area*=3;
    Vertex center = new Vertex((int)Math.round(xint*1./area), (int)Math.round(yint*1./area));

    // centroid lies outside the area: use the middle of the widest span through it
    if(!center.isInside(a)) {
      int minGap=0;
      int x=center.x,y=center.y;
      xSize=0;
      ySize=0;
      for(int i=0;i<a.size();i++) {
      for(int k=1;k<a.get(i).size();k++) {
        Vertex first = a.get(i).get(k-1);
        Vertex second = a.get(i).get(k);
        // Every edge crossing the horizontal line through the centroid adds an x, and a horizontal
        // edge on it adds both ends; the vertical line fills yCoords the same way.
        if(first.y<=y && y<=second.y || first.y>=y && y>=second.y) {

          if(first.y==second.y) {
            insertXCoord(first.x);
            insertXCoord(second.x);
          } else {
						insertXCoord((int)Math.round((y-first.y)*(second.x-first.x)*1./(second.y-first.y)+first.x));
          }
          }
        if(first.x<=x && x<=second.x || first.x>=x && x>=second.x) {
            if(first.x==second.x) {
            insertYCoord(first.y);
            insertYCoord(second.y);
          } else {
						insertYCoord((int)Math.round((x-first.x)*(second.y-first.y)*1./(second.x-first.x)+first.y));
          }
          }
      }
          }
      // Sorted crossings pair into spans (0,1), (2,3) and so on; minGap holds the widest so far
      // across both directions, e.g. {20,60,90,200} gives spans 40 and 110 and x = 145.
      if(xSize>1) {
		    for(int k=0;k<xSize;k+=2) {
          int l=xCoords[k],r=xCoords[k+1];
          if(minGap<r-l) {
            minGap=r-l;
            center.x=(r+l)/2;
            center.y=y;
          }
        }
        }
      if(ySize>1) {
        for(int k=0;k<ySize;k+=2) {
          int l=yCoords[k],r=yCoords[k+1];
          if(minGap<r-l) {
            minGap=r-l;
            center.x=x;
            center.y=(r+l)/2;
          }
        }
            }
    }

    // Turns the chosen point into the icon's top-left corner so the icon is centred on it.
    center.x-=image.getIconWidth()/2;
    center.y-=image.getIconHeight()/2;
    return center;
  }

  /**
   * Closed rectangle test against the top-left and bottom-right corners.
   */
  public boolean inScreen(Vertex o) {
    return ((screen[0].x<=o.x && o.x<=screen[2].x &&
    screen[0].y<=o.y && o.y<=screen[2].y));
  }
  /**
   * True when the point lies within the range on one axis and exactly on a side on the other.
   */
  public boolean onScreenBorder(Vertex o) {
    return ((screen[0].x<=o.x && o.x<=screen[2].x &&
    (screen[0].y==o.y || screen[2].y==o.y)) || (screen[0].y<=o.y && o.y<=screen[2].y &&
    ((screen[0].x==o.x || screen[2].x==o.x))));
  }

	/**
	 * Sorted insert that ignores duplicates: inserting 20 into {10,30} stops at k = 1, shifts 30
	 * right and gives {10,20,30}.
	 */
	public void insertXCoord(int n) {
    int k;
    for(k=0;k<xSize && n>=xCoords[k];k++) {
      if(n==xCoords[k]) return;
    }
    for(int i=xSize-1;i>=k;i--) xCoords[i+1]=xCoords[i];
    xCoords[k] = n;
    xSize++;
  }
  public void insertYCoord(int n) {
    int k;
    for(k=0;k<ySize && n>=yCoords[k];k++) {
      if(n==yCoords[k]) return;
    }
    for(int i=ySize-1;i>=k;i--) yCoords[i+1]=yCoords[i];
    yCoords[k] = n;
    ySize++;
  }
}
