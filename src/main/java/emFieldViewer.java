/* Stands in for the applet host (a browser's Java plug-in or appletviewer), which current Java
   lacks: shows emField in a window, serves the command line's NAME=VALUE arguments as its
   <param>s, calls init() and start(), and stop() when the window is closed. */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class emFieldViewer {
  public static void main(String[] args) { open(new emField(), args); }

  static Frame open(final emField applet, String[] args) {
    final Map<String, String> param= new HashMap<>();
    for (String a : args) {
      int i= a.indexOf('=');
      // An argument with no '=', or starting with one, is skipped; a repeated NAME keeps its last
      // value.
      if (i > 0) param.put(a.substring(0, i), a.substring(i+1));
    }
    // The stub must be set before init() so that getParameter answers there.
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String name) { return param.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    Frame frame= new Frame("emField");
    applet.setPreferredSize(new Dimension(800, 600));   // the scene and, on top, the control panel
    frame.add(applet);
    frame.pack();
    frame.setVisible(true);
    applet.init();
    // Lays out the controls that init() added to the already shown frame.
    frame.validate();
    applet.start();
    // Closing the window ends the whole JVM after stop().
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { applet.stop(); System.exit(0); }
    });
    return frame;
  }
}
