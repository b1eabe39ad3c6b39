/*
 * Tests that drive the window opened by Clipping.main and check the panel's fields (poly, polys,
 * areas, reg, iconPositions) after each step. Synthetic mouse events and button clicks run on the
 * event thread through invokeAndWait, so the listeners finish before any assertion reads state.
 * The static clip helper skips the window: it fills a fresh ClippingTest and calls doClipping
 * directly. The text helpers turn rings and areas into strings so that whole results compare in
 * one assertion.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The five jobs through the window that Clipping.main opens, with mouse events dispatched to the
 * frame as its listeners get them, and the clipping rules through ClippingTest.doClipping.
 */
class ClippingJobsTest {
	/**
	 * Set by open and disposed after each test.
	 */
	private Clipping frame;
	private ClippingTest panel;

	@AfterEach
	void close() {
		// Stays null in the tests that call clip alone, since JUnit makes a new instance for each
		// test by default.
		if (frame != null) frame.dispose();
	}

	private void open() throws Exception {
		Clipping.main(new String[0]);
		// Frames from earlier tests are disposed and no longer showing, so only the new window
		// matches.
		for (Frame f : Frame.getFrames())
			if (f instanceof Clipping && f.isShowing()) frame = (Clipping) f;
		// Relies on the content pane order: index 0 is the button bar, index 1 is the drawing
		// panel.
		panel = (ClippingTest) frame.getContentPane().getComponent(1);
	}

	private AbstractButton button(String text) {
		// Casts every child of the button bar to AbstractButton and matches on the exact label.
		for (Component c : ((JPanel) frame.getContentPane().getComponent(0)).getComponents())
			if (((AbstractButton) c).getText().equals(text)) return (AbstractButton) c;
		throw new AssertionError(text);
	}

	private void click(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(text).doClick());
	}

	/** Dispatches a mouse event to the frame at the frame point of panel point (x, y). */
	private void mouse(int id, int button, int x, int y) throws Exception {
		// The event's source is the frame, so panel coordinates must be shifted by the panel's
		// offset inside the frame.
		Point p = SwingUtilities.convertPoint(panel, x, y, frame);
		// A release carries no down mask because the button is already up. A right press gets
		// BUTTON3_DOWN_MASK, and every other event gets BUTTON1_DOWN_MASK.
		int mask = id == MouseEvent.MOUSE_RELEASED ? 0
				: button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		// Drag events report NOBUTTON, as AWT does, and the held button shows only in the mask.
		// The click count is 1 and the event is never a popup trigger.
		MouseEvent e = new MouseEvent(frame, id, System.currentTimeMillis(), mask, p.x, p.y, 1, false,
				id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button);
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(e));
	}

	/** Left presses at each point, then a right press that closes the ring. */
	private void ring(int... xy) throws Exception {
		// xy holds x,y pairs, so an odd length throws at xy[i + 1].
		for (int i = 0; i < xy.length; i += 2) {
			mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, xy[i], xy[i + 1]);
			mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, xy[i], xy[i + 1]);
		}
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, xy[0], xy[1]);
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, xy[0], xy[1]);
	}

	private void drag(int x1, int y1, int x2, int y2) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, x1, y1);
		// Adds one intermediate step at the midpoint. For (200,200) to (400,400), that step is at
		// (300,300).
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, (x1 + x2) / 2, (y1 + y2) / 2);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, x2, y2);
	}

	/** A closed ring as the frame stores it, the first vertex repeated at the end. */
	private static LinkedList<Vertex> points(int... xy) {
		LinkedList<Vertex> ring = new LinkedList<Vertex>();
		// i reaches xy.length, and the modulo wraps that last step back to indices 0 and 1. For
		// example, points(1,2,3,4) gives (1,2) (3,4) (1,2).
		for (int i = 0; i <= xy.length; i += 2) ring.add(new Vertex(xy[i % xy.length], xy[(i + 1) % xy.length]));
		return ring;
	}

	private static String text(List<Vertex> ring) {
		StringBuilder s = new StringBuilder();
		for (Vertex v : ring) s.append(" (").append(v.x).append(',').append(v.y).append(')');
		// trim drops the leading space of the first vertex.
		return s.toString().trim();
	}

	private static String text(ArrayList<ArrayList<LinkedList<Vertex>>> areas) {
		List<String> rings = new ArrayList<String>();
		for (ArrayList<LinkedList<Vertex>> area : areas) {
			List<String> a = new ArrayList<String>();
			for (LinkedList<Vertex> ring : area) a.add(text(ring));
			rings.add(a.toString());
		}
		return rings.toString();
	}

	/** Clips the rings to the rectangle with corners (x1, y1) and (x2, y2), as a release does. */
	private static ClippingTest clip(int x1, int y1, int x2, int y2, LinkedList<Vertex>... rings) {
		ClippingTest clipping = new ClippingTest();
		for (LinkedList<Vertex> ring : rings) clipping.polys.add(ring);
		clipping.reg = new Rectangle(x1, y1, x2, y2);
		clipping.doClipping();
		return clipping;
	}

	@Test
	void startOpensTheWindowWithItsButtons() throws Exception {
		open();
		assertTrue(frame.isShowing());
		assertEquals("Clipping polygons", frame.getTitle());
		assertTrue(button("Set Polygon").isEnabled());
		assertFalse(button("Add Hole").isEnabled());
		assertTrue(button("Set Clipping Region").isEnabled());
	}

	@Test
	void setPolygonStoresClicksAndClosesTheRingClockwise() throws Exception {
		open();
		int[] xy = {100, 100, 100, 300, 300, 300, 300, 100};
		for (int i = 0; i < xy.length; i += 2) {
			mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, xy[i], xy[i + 1]);
			// Each left press appends its point at once, before any release.
			assertEquals(xy[i] + "," + xy[i + 1], panel.poly.getLast().x + "," + panel.poly.getLast().y);
		}
		assertFalse(Clipping.holeB.isEnabled());
		// A right press at (0,0), away from every clicked point, still closes the ring.
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 0, 0);
		// The clicks went down and then right, but the stored ring runs right and then down,
		// starting at the first click and repeating it at the end.
		assertEquals("(100,100) (300,100) (300,300) (100,300) (100,100)", text(panel.polys.get(0)));
		assertTrue(Clipping.holeB.isEnabled());
	}

	@Test
	void setClippingRegionFillsThePartInsideTheRectangle() throws Exception {
		open();
		ring(100, 100, 300, 100, 300, 300, 100, 300);
		// Dragging from (200,200) to (400,400) overlaps the 100..300 square only in x and y
		// 200..300.
		drag(200, 200, 400, 400);
		assertEquals("[[(300,200) (300,300) (200,300) (200,200) (300,200)]]", text(panel.areas));
		assertEquals(1, panel.iconPositions.size());
	}

	@Test
	void addHoleKeepsTheHoleOutOfTheFill() throws Exception {
		open();
		ring(100, 100, 500, 100, 500, 500, 100, 500);
		click("Add Hole");
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 250, 250);
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 250, 250);
		assertEquals(1, panel.polys.size());
		ring(200, 200, 300, 200, 300, 300, 200, 300);
		// The hole was entered in the same order as the outer ring, but it is stored with the
		// opposite winding.
		assertEquals("(200,200) (200,300) (300,300) (300,200) (200,200)", text(panel.polys.get(1)));
		click("Set Clipping Region");
		// The rectangle x 250..600, y 50..450 cuts the square to x 250..500, y 100..450. The
		// hole's right half touches the cut edge, so it becomes a notch in a single ring.
		drag(250, 50, 600, 450);
		assertEquals("[[(500,450) (500,100) (250,100) (250,200) (300,200) (300,300) (250,300) (250,450) (500,450)]]",
				text(panel.areas));
	}

	@Test
	void draggingTheRectangleMovesItAndClipsAgain() throws Exception {
		open();
		ring(100, 100, 300, 100, 300, 300, 100, 300);
		drag(200, 200, 400, 400);
		// A press inside the rectangle and a drag by (-50,+50) move it from (200,200,400,400) to
		// (150,250,350,450).
		drag(300, 300, 250, 350);
		assertEquals(new Rectangle(150, 250, 350, 450), panel.reg);
		assertEquals("[[(300,250) (300,300) (150,300) (150,250) (300,250)]]", text(panel.areas));
	}

	@Test
	void draggingBeforeAnyPolygonMovesTheRectangleAndClipsOnceOneIsClosed() throws Exception {
		open();
		click("Set Clipping Region");
		drag(200, 200, 400, 400);
		drag(300, 300, 350, 250);
		assertEquals(new Rectangle(250, 150, 450, 350), panel.reg);
		assertTrue(panel.areas.isEmpty());
		click("Set Polygon");
		ring(100, 100, 300, 100, 300, 300, 100, 300);
		// Closing a ring clips at once against the rectangle already in place, which overlaps the
		// square in x 250..300, y 150..300.
		assertEquals("[[(300,150) (300,300) (250,300) (250,150) (300,150)]]", text(panel.areas));
		drag(300, 200, 250, 250);
		assertEquals("[[(300,200) (300,300) (200,300) (200,200) (300,200)]]", text(panel.areas));
	}

	@Test
	void firstVertexInsideTheRectangleLeavingIt() {
		ClippingTest clipping = clip(200, 200, 400, 400, points(300, 300, 300, 600, 100, 600, 100, 100, 600, 100));
		// The edge from (600,100) back to (300,300) meets x=400 at y=233.3, which is stored as
		// 233.
		assertEquals("[[(400,233) (300,300) (300,400) (200,400) (200,200) (400,200) (400,233)]]", text(clipping.areas));
	}

	@Test
	void vertexOnTheBottomRightCorner() {
		ClippingTest clipping = clip(250, 300, 400, 400, points(300, 150, 600, 150, 400, 400, 300, 400));
		// (400,400) is the rectangle's far corner, and it appears once in the result.
		assertEquals("[[(300,300) (300,400) (400,400) (400,300) (300,300)]]", text(clipping.areas));
	}

	@Test
	void rectangleCornerLevelWithTheFirstVertexOfARing() {
		ClippingTest clipping = clip(100, 300, 200, 500, points(300, 300, 250, 100, 350, 100));
		// The whole triangle lies at x 250 and beyond, right of the rectangle's x 100..200, so no
		// area results.
		assertEquals("[]", text(clipping.areas));
	}

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void holeInsideTheRectangleStaysOneHoleOfOneArea() {
		ClippingTest clipping = clip(50, 50, 600, 600, points(100, 100, 500, 100, 500, 500, 100, 500),
				points(200, 200, 200, 300, 300, 300, 300, 200));
		// The rectangle holds both rings whole, so they come out unchanged as one area with one
		// hole.
		assertEquals("[[(100,100) (500,100) (500,500) (100,500) (100,100), "
				+ "(200,200) (200,300) (300,300) (300,200) (200,200)]]", text(clipping.areas));
		assertEquals(1, clipping.iconPositions.size());
	}
}
