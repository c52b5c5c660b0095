// Stand-in for a browser's applet host (Java 17 has no appletviewer): a Frame that holds one
// Game, with a plain AppletStub and AppletContext. Not part of the game.
package rensatia;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Usage: java -cp target/classes stubs/rensatia/AppletViewer.java [name=value ...]. The arguments
 * are the applet's parameters; codebase=URL, as in an applet tag, moves the code base away from the
 * document base, the folder that holds the compiled classes and resources.
 */
@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {

  private final Map<String, String> parameters = new HashMap<>();
  private final Frame frame = new Frame("rensatia");
  private final Applet applet;
  private final URL documentBase;
  private final URL codeBase;

  public static void main(String[] args) throws Exception {
    open(new Game(), args);
  }

  /** Shows the window, then calls init() and start() and gives the applet the keyboard focus. */
  public static AppletViewer open(Applet applet, String... args) throws Exception {
    AppletViewer viewer = new AppletViewer(applet, args);
    viewer.frame.setVisible(true);
    applet.init();
    applet.start();
    applet.requestFocus();
    return viewer;
  }

  AppletViewer(Applet applet, String[] args) throws Exception {
    this.applet = applet;
    for (String arg : args) {
      int eq = arg.indexOf('=');
      parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
    }
    documentBase = Game.class.getProtectionDomain().getCodeSource().getLocation();
    codeBase = new URL(documentBase, parameters.getOrDefault("codebase", "."));
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(512, 362));
    frame.add(applet);
    frame.pack();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
        System.exit(0);
      }
    });
  }

  /** What closing the window does, short of ending the process. */
  public void close() {
    applet.stop();
    applet.destroy();
    frame.dispose();
  }

  // AppletStub

  public boolean isActive() {
    return frame.isVisible();
  }

  public URL getDocumentBase() {
    return documentBase;
  }

  public URL getCodeBase() {
    return codeBase;
  }

  public String getParameter(String name) {
    return parameters.get(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
    applet.setPreferredSize(new Dimension(width, height));
    frame.pack();
  }

  // AppletContext: images through the AWT Toolkit, the rest inert

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public AudioClip getAudioClip(URL url) {
    return null;
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration<Applet> getApplets() {
    return Collections.emptyEnumeration();
  }

  public void showDocument(URL url) {
  }

  public void showDocument(URL url, String target) {
  }

  public void showStatus(String status) {
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator<String> getStreamKeys() {
    return Collections.emptyIterator();
  }
}
