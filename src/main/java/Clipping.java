/*
 * Builds a window with a button bar on top, a drawing panel in the centre and a status line below,
 * and sends the frame's mouse events to that panel. Each button press resets the panel's flags and
 * lists to begin entering a polygon, a hole or a clipping rectangle, then repaints. start stores
 * in the panel's shift the height above the panel: the frame's top inset plus the button bar.
 * message and holeB are public static fields.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Clipping extends JFrame implements ActionListener {
	private JButton polyB, regionB;
	public static JLabel message;
	public static JButton holeB;
	private JPanel controlPanel, statusPanel;
	private ClippingTest drawPanel;
	
	public static void main(String[] args) {
		Clipping frame = new Clipping();
		// start runs only after the constructor has made the frame visible, so the control panel
		// has been laid out and has a real height.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// A window manager may correct the frame's insets after it is shown, which lays the content
		// out anew, so shift is then measured again.
		frame.getContentPane().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				frame.start();
			}
		});
		frame.start();
	} //end main
	
	//ctor, sets up GUI
	public Clipping() {
		Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = scrnSize.width, height = scrnSize.height;
		// Three quarters of the screen, offset by an eighth, centres the frame; a 1920x1080 screen
		// gives 1440x810 at (240,135).
		setSize(3*width/4, 3*height/4);
		setLocation(width/8, height/8);
		setTitle("Clipping polygons");
		
		polyB = new JButton("Set Polygon");
		holeB = new JButton("Add Hole");
		// Disabled here and again by Set Polygon; nothing in this class enables it.
		holeB.setEnabled(false);
		regionB = new JButton("Set Clipping Region");
		controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 50, 0));
		controlPanel.setBackground(Color.orange);
		controlPanel.add(polyB);
		controlPanel.add(holeB);
		controlPanel.add(regionB);
		
		statusPanel = new JPanel();
		statusPanel.setLayout(new FlowLayout());
		statusPanel.setBackground(Color.orange);
		message = new JLabel("Enter a poly point with left mouse button, close it with the rigt one", JLabel.CENTER);
		statusPanel.add(message);
		
		drawPanel = new ClippingTest();
		// The panel starts in polygon entry mode, with no polygon or region finished.
		drawPanel.polyReady = false;
		drawPanel.polyDrawing = true;
		drawPanel.regionReady = false;
		drawPanel.regionDrawing = false;
		
		drawPanel.reg = new Rectangle();
		drawPanel.setBackground(new Color(255,255,204));
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(controlPanel, BorderLayout.NORTH);
		contentPane.add(drawPanel, BorderLayout.CENTER);
		contentPane.add(statusPanel, BorderLayout.SOUTH);
		// The listeners sit on the frame, so event coordinates include the title bar and button
		// bar that shift measures.
		this.addMouseMotionListener( drawPanel);
		this.addMouseListener(drawPanel);
		polyB.addActionListener(this);
		holeB.addActionListener(this);
		regionB.addActionListener(this);
		setVisible(true);
		drawPanel.repaint();
		
	} //end ctor
	
	public void start() {
		drawPanel.shift = getInsets().top + controlPanel.getHeight();
	} //end start
	
	//reacts to button press
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == polyB) {
			message.setText("Enter a poly point with left mouse button, close it with the right one");
			drawPanel.polyReady = false;
			// Unlike the hole branch, this clears polys, dropping every ring entered so far; a
			// hole keeps them and starts one more ring.
			drawPanel.polys.clear();
			drawPanel.poly = new LinkedList<Vertex>();
			drawPanel.polyDrawing = true;
			drawPanel.regionDrawing = false;
			drawPanel.polygons.clear();
			drawPanel.region.clear();
			drawPanel.areas.clear();
			holeB.setEnabled(false);
		} else if (e.getSource() == holeB) {
			message.setText("Enter a hole point with left mouse button, close it with the right one");
			drawPanel.polyReady = false;
			drawPanel.poly = new LinkedList<Vertex>();
			drawPanel.polyDrawing = true;
			drawPanel.regionDrawing = false;
			drawPanel.polygons.clear();
			drawPanel.region.clear();
			drawPanel.areas.clear();
		} else if (e.getSource() == regionB) {
			message.setText("Click and drag the mouse to enter the clipping rectangle");
			drawPanel.regionReady = false;
			// The existing rectangle is zeroed in place rather than replaced.
			drawPanel.reg.x = drawPanel.reg.y = drawPanel.reg.width = drawPanel.reg.height = 0;
			drawPanel.polyDrawing = false;
			drawPanel.regionDrawing = true;
			drawPanel.region.clear();
			drawPanel.polygons.clear();
			drawPanel.areas.clear();
		}
		
		// Every branch ends here, so the panel redraws with its cleared state.
		drawPanel.repaint();
		
	} //end actionPerformed
	
} //end class Clipping
