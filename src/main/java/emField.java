/*
 * Simulates a charged particle moving through uniform electric and magnetic fields, shown in a 3D
 * view that can be rotated; charge integrates the motion and Matrix3D projects points to the
 * screen. A background image holds the axes, panels, field arrows and the trace the particle
 * leaves. Each step copies that image into a foreground image, adds the particle and its arrows,
 * and update copies the result below the control strip. The Start button launches a thread that
 * calls advanced with the elapsed real time. While the simulation is stopped, mouse handlers move
 * the origin, drag the E vector or drag the initial velocity; rotating the view works at any time.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class emField extends Applet implements Runnable {
  private static final double xmax= 200, xmin= -200;
  private static final double ymax= 100, ymin= -150;
  private static final double zmax= 450, zmin= -200;
  private static int Xid= 0, Yid= 4, Zid= 8;
  /**
   * Drift velocity components are divided by Vscale before projection, so with 0.2 the Vd arrow is
   * five times the drift speed.
   */
  private static double Vscale= 0.2;         //set velocity arrow scale
  private static double arrowAngle= Math.PI/12;  //15 degrees in radians
  /**
   * Height of the control strip: the drawing area is this much shorter, update draws the image
   * this far down, and mouse y values are shifted up by it.
   */
  int yOffset= 40;
  //text bar position & text
  TextField mouseP,  Exfield, Eyfield, Ezfield, Bfield, QMfield; 
  /**
   * time is simulated seconds shown on screen; ts collects the time since the last once-per-second
   * position printout.
   */
  double time= 0, ts= 0;
  boolean running= false;
  Matrix3D mat, tmat;     //projection matrix
  /**
   * Consecutive x,y,z triples, so vertex i fills slots 3i to 3i+2; the first four are the X, Y, Z
   * and -Z axis tips, and setPXY picks panel corners by slot, e.g. slot 36 is vertex 12
   * (xmin,0,zmin).
   */
  double[] vert=          //axis positions
  { xmax,0,0, 0,ymax,0, 0,0,zmax
   ,0,0,zmin, 0,ymax,zmax, xmax,0,zmax
   ,xmax,ymax,0, 0,ymax,zmin, xmax,0,zmin
   ,xmin,0,0, xmin,ymax,0, xmin,0,zmax
   ,xmin,0,zmin, xmax,ymin,0, xmin,ymin,0
   ,0,ymin,zmax, 0,ymin,zmin, 0,ymin,0};
  int nvert= vert.length/3;      //# of vertex in vert
  /**
   * Slots 3i and 3i+1 are used as the screen x and y offsets of vertex i from the origin (xc,yc).
   */
  int[] tvert = new int[nvert*3];   //3D vertex xyz translated by mat
  int[] xyvert= new int[6];
  charge q;  //charge object
  /**
   * Both refer to the charge's own arrays, returned directly by VAvalue and Evalue, so writing
   * E[i] changes the field the integrator uses.
   */
  double[] VA, E;
  String rts;
  /**
   * init can replace any label with an applet parameter named after its default text; action finds
   * buttons by comparing against these same entries.
   */
  String[] STR = {"Reset", "Start", "Time", "Ex", "Ey", "Ez", "B", "qm",};
	Color bgColor= new Color(200, 223, 208);
  private boolean keepMem= false;  //memory trajectory flag
  private double[] XYZsav;      //trajectory memory
  private int traceX[], traceY[];
  private int Nmax= 1000;       //max NO. of memory point
  private int Nmax2= 3*Nmax;    //size of trajectory memory
  /**
   * Counts stored doubles, not points; Nsav/3 is the point count.
   */
  private int Nsav= 0;          //next data position
  Dimension area, offDimension;
  Image bgImage, fgImage;
  Graphics gb, gf;
  FontMetrics f;
  int xc, yc;              // x center position and y 
  int stringX= 5, stringHeight; // y=bottom of 1st string
  Color[] color={Color.red, Color.blue, Color.yellow};
  String[] label={"X","Y","Z","-Z"};            //axis labels
  double scale;
  int[] PX= new int[5], PY= new int[5];
  Color[] panelC={Color.lightGray,Color.yellow,Color.yellow,Color.yellow}; 
  int xE, yE;
  /**
   * A projected x of 500 gives an E arrow offset of 100 pixels.
   */
  private double Escale= 0.2;      //set E field's scale
  Thread animThread;
  long startTime= 0, lastTime;
  long delay= 50;
  long delta;
  private int xx, yy;
  /**
   * A click hits the origin or the E tip when its squared distance is under size22=36, i.e. within
   * 6 pixels.
   */
  private int size= 3, size2= 2*size, Ascale= 3;
  private int size22= size2*size2;
  private double[] XV;                     // Charge position
  private int[] Zxy= new int[2];           // screen position of the charge projected on the Z-X plane
  /**
   * Counts down 3,2,1,0, so only every fourth step is stored.
   */
  private int SaveD=3;    //Saving period for keep the trajectory
  boolean moving= false, rightClick= false, dragE= false;
  private int prevx, prevy;                // mouse previous position
  /**
   * 0 means no plane is chosen; 1, 2 or 3 picks the plane left when axis zeroAxis-1 is excluded: 1
   * is Y-Z, 2 is Z-X, 3 is X-Y.
   */
  private int zeroAxis= 0;
  double[] Vini= new double[3];
  private int sign= 1;
  public void init() {
    for(int i=0; i<STR.length; i++)
      if ((rts=getParameter(STR[i]))!=null) STR[i]= new String(rts);
    mat= new Matrix3D(); tmat= new Matrix3D();
    setBackground(bgColor);   
    Container panel = new Panel();
    panel.add(new Label(STR[3]));
    panel.add(Exfield= new TextField("500.", 3));
    panel.add(new Label(STR[4]));
    panel.add(Eyfield= new TextField("0.", 3));
    panel.add(new Label(STR[5]));
    panel.add(Ezfield= new TextField("0.", 3));
    panel.add(new Label(STR[6]));
    panel.add(Bfield= new TextField("50.", 3));
    panel.add(new Label(STR[7]));
    panel.add(QMfield= new TextField("0.01", 3));
    panel.add(new Button(STR[1]));	//Start Button
    panel.add(new Button(STR[0]));	//Reset button
    panel.add(new Checkbox(""));
    add("North",panel);
    // The default texts give qm 0.01, E (500,0,0) and B 50.
    q= new charge(textDvalue(QMfield), textDvalue(Exfield),
                                       textDvalue(Eyfield), 
                                       textDvalue(Ezfield),
                                       textDvalue(Bfield));
    VA=q.VAvalue(); E= q.Evalue();
    area = size();
    // Shrinks the area so the images fit under the control strip; offDimension refers to the same
    // Dimension object.
    area.height = area.height-yOffset;
    offDimension= area;
    bgImage= createImage(area.width,area.height);
    gb= bgImage.getGraphics();
    fgImage= createImage(area.width, area.height);
    gf= fgImage.getGraphics();
    f= gb.getFontMetrics();
    stringHeight= f.getHeight();
    // reset draws the first frame, so it must come after the images and font metrics exist.
    reset();
  }
  public boolean action(Event evt, Object arg) {
    if( evt.target instanceof Button) {
      String s= (String)arg;
      // Start re-reads every field, and clear wipes any previous trace from the background.
      if( s.equals(STR[1])){
      	running= true; 
      	E[0]= textDvalue(Exfield); E[1]= textDvalue(Eyfield);
      	E[2]= textDvalue(Ezfield);
      	q.setB(textDvalue(Bfield));
      	q.setQM(textDvalue(QMfield)); 
      	clear();
        running= true;
        // start creates a thread only when none exists, so pressing Start again adds no thread.
        start();
      } else if( s.equals(STR[0])) {
        stop();
        reset();
      }
    }

    // Enter in a field updates only that value; any field other than Ex, Ey, Ez and B is read as
    // the qm field.
    if(evt.target instanceof TextField) {
      String s= (String)arg;
      if (evt.target == Exfield) {
        E[0] = textDvalue(Exfield);
      } else if (evt.target == Eyfield) {
        E[1]= textDvalue(Eyfield);
      } else if (evt.target == Ezfield) {
        E[2]= textDvalue(Ezfield);
      } else if (evt.target == Bfield) {
        q.setB(textDvalue(Bfield));
      } else  q.setQM(textDvalue(QMfield));
      clear();
      repaint();
     }
    if( evt.target instanceof Checkbox) {
      // The buffers are allocated on the first toggle and kept; unchecking only stops new points
      // from being saved.
      keepMem= (Boolean)arg;
      if(XYZsav == null){
        XYZsav =new double[Nmax2];
      	traceX= new int[Nmax]; traceY= new int[Nmax];
      }
    }
    return true;
  }
  public void reset() {
	  xc= area.width/2; yc= area.height/2;
    mat.unit(); mat.yrot(-30); mat.xrot(-20);
    // Restores the default view and centre, which discards rotations made by dragging, and empties
    // the trace and clock.
    resetVelocity(); Nsav= 0;
    time= 0;
  }

  void resetVelocity() {
    for(int i=0; i<3; i++) Vini[i]= 0;
    q.resetXV(); clear(); repaint();
  }

  /**
   * Text that does not parse, an empty field included, is replaced by "0" and read as 0.
   */
  double textDvalue(TextField f) {
    double v= 0;
    try{ v= Double.valueOf(f.getText()).doubleValue();}
    catch(NumberFormatException e) {f.setText("0"); v= 0;}
    return v;
  }

  /**
   * Builds a closed five-point outline whose last point repeats the first; case 3 extends the
   * chosen plane down to ymin, as Y-Z through vertices 15, 16, 7, 4 or, when zeroAxis is 3, as X-Y
   * through vertices 9, 0, 13, 14.
   */
  void setPXY(int[] tvert, int axis) {           //set panel corner points
           //panel(axis) 0 Z-X, 1 X-Y, 2 Y-Z and 3 the -Y extension
    switch(axis) {
      case 0:     	//Z-X panel, Y=0, gray
        PX[0]= xc+tvert[36]; PY[0]= yc-tvert[37];
        PX[1]= xc+tvert[24]; PY[1]= yc-tvert[25];
        PX[2]= xc+tvert[15]; PY[2]= yc-tvert[16];
        PX[3]= xc+tvert[33]; PY[3]= yc-tvert[34];
        break;
      case 1:     	//X-Y panel, Z=0, yellow
        PX[0]= xc+tvert[27]; PY[0]= yc-tvert[28];
        PX[1]= xc+tvert[0]; PY[1]= yc-tvert[1];
        PX[2]= xc+tvert[18]; PY[2]= yc-tvert[19];
        PX[3]= xc+tvert[30]; PY[3]= yc-tvert[31];
        break;
      case 2:     	 //Y-Z panel, X=0, outline only
        PX[0]= xc+tvert[9]; PY[0]= yc-tvert[10];
        PX[1]= xc+tvert[6]; PY[1]= yc-tvert[7];
        PX[2]= xc+tvert[12]; PY[2]= yc-tvert[13];
        PX[3]= xc+tvert[21]; PY[3]= yc-tvert[22];
        break;
      case 3:     //-Y extension, outline only
        if(zeroAxis != 3) {  //Y-Z panel down to ymin
          PX[0]= xc+tvert[45]; PY[0]= yc-tvert[46];
          PX[1]= xc+tvert[48]; PY[1]= yc-tvert[49];
          PX[2]= xc+tvert[21]; PY[2]= yc-tvert[22];
          PX[3]= xc+tvert[12]; PY[3]= yc-tvert[13];
        }else{     // X-Y panel down to ymin
          PX[0]= xc+tvert[27]; PY[0]= yc-tvert[28];
          PX[1]= xc+tvert[0]; PY[1]= yc-tvert[1];
          PX[2]= xc+tvert[39]; PY[2]= yc-tvert[40];
          PX[3]= xc+tvert[42]; PY[3]= yc-tvert[43];
        }
        break;
     }
    PX[4]= PX[0]; PY[4]= PY[0];
  }
  void drawPanel() {
    int nPanel= 3;
    // The ymin extension is added only for the Y-Z (1) or X-Y (3) selection; only the first two
    // panels are filled.
    if(zeroAxis==3 || zeroAxis==1) nPanel++;
    for(int i=0; i<nPanel; i++) {
      setPXY(tvert, i);
      if(i<2) {
        gb.setColor(panelC[i]); gb.fillPolygon(PX, PY,5);
      }
      gb.setColor(Color.black); gb.drawPolygon(PX, PY, 5);
    }
  }  
  void drawAxis() {
    // setPXY and the axis loop read tvert, so it is projected first.
    mat.transform(vert, tvert, nvert);
    drawPanel();
    Color clr;
    // With a selection, the two axes that span the plane turn green, while the excluded axis and
    // -Z stay black.
    if(zeroAxis<=0 && !dragE) clr= Color.black; else clr= Color.green;
    for(int i=0; i<4; i++){ //Draw X/Y/Z/-Z axes
      if(clr == Color.black || (i!=zeroAxis-1 && i<=2))
                        gb.setColor(clr); else gb.setColor(Color.black);
      drawArrow(gb, xc, yc, xx= xc+tvert[3*i], yy= yc-tvert[3*i+1], 10.);
      gb.setColor(Color.black);
      gb.drawString(label[i], xx+stringX, yy);
    }
    if(zeroAxis == 3 || zeroAxis ==1) 
      gb.drawLine(xc, yc, xc+tvert[51], yc-tvert[52]);
  	double b= q.Bvalue();
    // B lies along +Y, so its arrow is the projected Y axis scaled by B/ymax: B=50 draws half the
    // Y axis, and B=0 draws nothing.
    if((scale= b/vert[4]) != 0.) {       //B field arrow
      gb.setColor(color[1]);
      drawArrow(gb, xc, yc, xx= xc+(int) (scale*tvert[3]),
   		                  yy= yc-(int) (scale*tvert[4]));
      gb.drawString("B", xx+stringX, yy);
      // While E is dragged, PX/PY trace a parallelogram: origin, B tip, B tip plus E, E tip, then
      // back to the origin.
      if(dragE) {
        PX[0]= xc; PY[0]= yc; PX[1]=xx; PY[1]=yy;
        PX[4]= PX[0]; PY[4]= PY[0];
      }
    }
    mat.transform(E,xyvert);
    gb.setColor(color[0]);                //E Field arrow
    xE= (int) (Escale*xyvert[0]);  yE= (int) (Escale*xyvert[1]);
    if(xE*xE + yE*yE > 0) {
      drawArrow(gb, xc, yc, xx=xc+xE, yy=yc-yE);
      gb.drawString("E", xx+stringX, yy);
      if(dragE) {
        PX[2]= PX[1]+xE; PY[2]= PY[1] - yE;
        PX[3]= xx; PY[3]= yy;
        if(zeroAxis ==2) {
          gb.setColor(Color.yellow);
          gb.fillPolygon(PX, PY, 5);
        }
        gb.setColor(Color.black); gb.drawPolygon(PX, PY,5);
      }
    }
    // The E×B drift for a field along Y is (-Ez/B, 0, Ex/B), whatever qm is; Ex=500 and B=50 give
    // (0,0,10), drawn as (0,0,50).
    if(b!= 0.){              //draw drift velocity
      mat.transform(-E[2]/b/Vscale,0.,E[0]/b/Vscale, xyvert);
      gb.setColor(Color.black);
      drawArrow(gb, xc, yc, xx=xc+xyvert[0], yy=yc-xyvert[1]);
      gb.drawString("Vd", xx, yy-stringHeight/2);
    }
    repaint();
  }


  public void start() {
    if(running) {
      if (animThread == null) {
        animThread = new Thread(this);
        startTime= System.currentTimeMillis();
        lastTime= startTime;
        animThread.start();
      }
    }
  }

  public void stop() {
    running= false;
    animThread = null;
  }

  public void run() {
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

    while (Thread.currentThread() == animThread) {
      // delta is the real milliseconds since the last pass, so simulated time keeps pace with wall
      // time even when passes run late.
      delta= System.currentTimeMillis() - lastTime;
      if(running) advanced(delta/1000.);
      // Each pass targets a fixed 50 ms cadence, sleeping until that mark or not at all when
      // behind.
      startTime += delay;
      // lastTime advances even while paused, so resuming does not jump by the paused interval.
      lastTime += delta;
  
      try {
        Thread.sleep(Math.max(0, startTime-System.currentTimeMillis()));
      }
      catch (InterruptedException e) {
        break;
      }
    }
  }
  String d2String(double d) {
    // Truncates toward zero to two decimals: 3.14159 gives 3.14 and -2.567 gives -2.56.
    String str= String.valueOf((float) ((int)(100.*d)/100.));
    if(str.indexOf(".") == -1) str+= ".0";
    return str;
  }
  void advanced(double deltaT) {                 //advanced
 		time += deltaT;
  	// XV becomes the charge's state array returned by q.advanced.
  	mat.transform(XV= q.advanced(deltaT), xyvert);
    // Stores every fourth position until Nmax2 doubles, i.e. 1000 points, are used.
    if(keepMem) {                // hold track every 4 steps
      if(SaveD == 0 && Nsav < Nmax2) {
        XYZsav[Nsav++]= XV[0];
        XYZsav[Nsav++]= XV[1];
        XYZsav[Nsav++]= XV[2];
        SaveD= 3;
      } else  SaveD--;
    }
    gb.setColor(Color.green);
    // A zero-length line plots one pixel on the background, which builds the lasting trace; xx,yy
    // keep the particle's screen position.
    gb.drawLine(xx=xc+xyvert[0], yy=yc-xyvert[1], xx, yy);
    // Projects (X,0,Z), the particle's shadow on the Y=0 panel.
    mat.transform(XV[0], 0., XV[2], Zxy);
  	ts += deltaT;
  	// Once per simulated second, prints the position and leaves a yellow line on the background
  	// from the particle to its shadow.
  	if(ts> 1.) {
  	  ts-= 1;
      gb.clearRect(stringX, 3, 160, stringHeight);
  	  gb.setColor(Color.black);
  	  gb.drawString("X=("+d2String(XV[0])+", "+d2String(XV[1])+", "
  	                                          +d2String(XV[2])+")", stringX, stringHeight);
  	  gb.setColor(Color.yellow);
      gb.drawLine(xx, yy, xc+Zxy[0], yc-Zxy[1]);
  	} 
  	repaint();
    // A particle projected outside the area goes back to the origin with its velocity kept and
    // stops advancing; the thread keeps looping.
    if(xx<0 || xx>area.width|| yy<0 || yy > area.height) {
	  q.resetX(); running= false;
  	}
    if(running) {
      // The foreground is rebuilt from the background each step, so the particle and its arrows
      // leave no smear.
      gf.drawImage(bgImage, 0, 0, this);
  	  gf.setColor(Color.cyan); 
  	  gf.fillOval(xx-size,yy-size,size2,size2);

      // VA follows the layout set in derivs, velocity in slots 0-2 and acceleration in 3-5;
      // acceleration is drawn Ascale times larger.
      mat.transform(q.VAvalue(),xyvert, 2);
      gf.setColor(Color.red);
      drawArrow(gf, xx, yy, xx+xyvert[0], yy-xyvert[1]);
      gf.setColor(Color.blue);
      drawArrow(gf, xx, yy, xx+Ascale*xyvert[3], yy-Ascale*xyvert[4]);
      gf.setColor(Color.green);
      // Arguments run left to right, so the line goes from particle to shadow and xx,yy then hold
      // the shadow, which gets a lasting black dot.
      gf.drawLine(xx, yy, xx=xc+Zxy[0], yy=yc-Zxy[1]);
      gb.setColor(Color.black); gb.drawLine(xx, yy, xx, yy);
    }
    gf.setColor(Color.black);
      gf.drawString(STR[2]+d2String(time), xc, 15);
  }
  public boolean mouseDown(Event evt, int x, int y) {
    // During animation any press toggles the pause; mouseUp toggles it back for a right press, so
    // rotating pauses only while the button is held.
    if (animThread != null) running= !running;
    else if( (y-=yOffset) < 0) return true;     //out of area, do nothing
    // Old AWT events report the right mouse button as META_MASK.
    if (evt.modifiers == Event.META_MASK) {      //rotate the system
  	rightClick = true; prevx= x; prevy= y; zeroAxis= 0;
  	} else {                    //change system position by a click
  	  if(animThread != null) return true;
  	  // Converts to coordinates relative to the origin with y pointing up; d is the squared
  	  // distance from the origin.
  	  double d= (x-= xc)*x +(y= yc-y)*y;
  	  if(d < size22) {            //change system position
      moving= true;  zeroAxis= 0;
	} else {                    //choose the plane for dragging
	  // The plane test below still runs after an E hit and picks the plane in which E moves.
	  if((x-xE)*(x-xE) + (y-yE)*(y-yE) < size22) {
        dragE= true;              //drag E vector
      }
      // Signs of the cross products with the projected Z, Y and X axes find which sector around
      // the origin holds the click.
      if(tvert[6]*y<tvert[7]*x) {
        if(tvert[3]*y<tvert[4]*x) {
          zeroAxis= 3;
        }else   zeroAxis= 1;
      } else if(tvert[0]*y<tvert[1]*x) {
      	zeroAxis= 2;
      }else   zeroAxis= 3;
    }
  }
  if(zeroAxis != 0 && animThread != null) {
    if(dragE) dragEfield(x, y);
    else dragVelocity(x, y);
  }
  return true;
  }
  void dragEfield(int x, int y) {
    // invert writes straight into the charge's E; the fields are refreshed so that a later Start,
    // which re-reads them, keeps the dragged value.
    mat.invert(x, y, E, 1./Escale, zeroAxis);
    Exfield.setText(d2String(E[0]));
    Eyfield.setText(d2String(E[1]));
    Ezfield.setText(d2String(E[2]));
    clear();
  }
  void dragVelocity(int x, int y) {
    // VA serves as scratch: its first three slots get the new velocity, resetXV restarts the
    // charge at the origin with it, and Vini keeps it for the Vi readout.
    mat.invert(x, y, VA, Vscale, zeroAxis);
    q.resetXV(VA);
    Vini[0]= VA[0]; Vini[1]= VA[1]; Vini[2]= VA[2];
    clear(); gb.setColor(Color.red);
    drawArrow(gb, xc, yc, x+xc, yc-y);
    gb.drawString("V", x+xc+stringX, yc-y);
  }

  // Draw a Lined Arrow
  void drawArrow(Graphics g1, int x0, int y0, int x1, int y1) {
    drawArrow(g1, x0, y0, x1, y1, 0.);
  }
  /**
   * Heads are drawn at ±15 degrees, by default 20% of the shaft, and only when over 2 pixels; a
   * 50-pixel shaft gets a 10-pixel head. atan loses the quadrant, so sign flips the head for
   * leftward or vertical shafts.
   */
  void drawArrow(Graphics g1, int x0, int y0, int x1, int y1, double l) {
    g1.drawLine(x0, y0, x1, y1);
    double r=Math.atan((double) (y0-y1)/(x1-x0)) + arrowAngle;
    if(l== 0.)
      l= Math.sqrt((x1-x0)*(x1-x0)+(y1-y0)*(y1-y0))*0.2;
    if(l> 2) {
      if(x1 == x0) sign= y1>y0 ? -1: 1;
      else if(x1 > x0) sign= 1; else sign= -1;
      g1.drawLine(x1, y1, x1-sign*(int) (l*Math.cos(r)), y1+sign*(int) (l*Math.sin(r)));
      r -= 2.*arrowAngle;
      g1.drawLine(x1, y1, x1-sign*(int) (l*Math.cos(r)), y1+sign*(int)(l*Math.sin(r)));
    }
  }

  public boolean mouseDrag(Event evt, int x, int y) {
    if (animThread != null && !rightClick) return true;   
	if( (y-=yOffset) < 0) return true;
	if(moving) {
      xc= x;  yc= y;
      clear(); refresh();
    } else if(rightClick){
      tmat.unit(); //dy, dx
      // A drag of 100 pixels on a 400-wide area gives 0.5 rad, about 28.6 degrees; each event's
      // small rotation is multiplied into mat.
      tmat.xrot(Math.toDegrees(2.0*(prevy-y)/area.width));
      tmat.yrot(Math.toDegrees(2.0*(x-prevx)/area.height));
      prevx = x; prevy = y;
      mat.mult(tmat);
      clear(); refresh();
    } else if(dragE) {
      dragEfield( x-xc, yc-y);	
    } else if(zeroAxis> 0) {  //change velocity
      dragVelocity(x-xc, yc-y);	
    }
    return true;
  }
  private void refresh() {
    if(keepMem && Nsav>0) {
      // Redraws the saved trace with the current view after clear has wiped the background.
      mat.transform(xc, yc, XYZsav, traceX, traceY, Nsav/3);
      gb.setColor(Color.green);
      gb.drawPolygon(traceX, traceY, Nsav/3);
      mat.transform2(xc, yc, XYZsav, traceX, traceY, Nsav/3);
      gb.setColor(Color.black);
      gb.drawPolygon(traceX, traceY, Nsav/3);
      gf.drawImage(bgImage, 0, 0, this);
    }
  }
  public boolean mouseUp(Event evt, int x, int y) {
    if (animThread != null) {
      // A left release leaves the pause set by mouseDown; a right release toggles it back.
      if(!rightClick) return true;
      running= !running; 	
    } else {
      if( (y-=yOffset) < 0) return true;
      // Ends a stopped drag, clearing the plane selection so the axes turn black again.
      if(zeroAxis !=0 ||  dragE) {
        dragE= false; zeroAxis= 0; clear();
      }
    } 
    moving= false; rightClick= false;
    return true;	
  }
  void clear() {
    // The whole background is rebuilt, so all trace points drawn on it are lost.
    gb.clearRect(0, 0, area.width, area.height);
    drawAxis();
    gb.setColor(Color.black);
    gb.drawRect(0,0,area.width-1,area.height-1);
    gb.setColor(Color.red); 
    gb.fillOval(xc-size,yc-size,size2,size2); 
    gb.setColor(Color.black);
    gb.drawString("Xi=(0, 0, 0)", stringX, stringHeight);
    gb.drawString("Vi=("+d2String(Vini[0])+", "+d2String(Vini[1])+", "
                        +d2String(Vini[2])+")", stringX, 2*stringHeight);
    // 20π/(qm·B) is cut to an int and divided by 10: qm=0.01 and B=50 give 125.66, so 12.5 s.
    gb.drawString("T="+d2String(q.period())+"s", stringX, 3*stringHeight);
    mat.transform(Vini[0], Vini[1], Vini[2], xyvert);
    gb.setColor(Color.red);
    drawArrow(gb, xc, yc, xc+xyvert[0], yc - xyvert[1]);
    gf.drawImage(bgImage, 0, 0, this);
  }
  public void paint(Graphics g) {
    update(g);
  }
  public void update(Graphics g) {
    // Skips the default clearing and only copies the finished foreground below the control strip.
    g.drawImage(fgImage, 0, yOffset, this);
  }
}
