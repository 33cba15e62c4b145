import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import world2d.WorldRectangle2d;
import world2d.WorldView2d;

/**
 * A world2d example: a window and a viewport, the graph of y = 4 sin(2x) clipped to the window, a
 * clipped line, and a disc filled with scan lines inside a fill clip, written to world2d.png.
 */
public class World2dExample {
  public static void main(String[] args) throws Exception {
    BufferedImage image = new BufferedImage(440, 340, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = image.createGraphics();
    g2.setColor(Color.white);
    g2.fillRect(0, 0, 440, 340);

    WorldView2d view = new WorldView2d();
    view.setViewport(20, 20, 400, 300, false);
    view.setWindow(-4, 3, 8, 6, true);          // left, top, width, height in world units
    g2.setColor(Color.gray);
    g2.draw(view.getViewport());

    // the disc x*x + y*y <= 4, one scan line a screen row, clipped to x <= 1
    g2.setColor(new Color(170, 200, 255));
    view.setFillClip(new WorldRectangle2d(-4, -3, 1, 3));
    for (int row = 20; row <= 320; row++) {
      double y = view.screenToWorld(new Point2D.Double(0, row)).getY();
      if (y * y <= 4)
        view.drawScanLine(g2, -Math.sqrt(4 - y * y), y, Math.sqrt(4 - y * y), null);
    }

    // the graph, fed to functionClip segment by segment
    g2.setColor(Color.blue);
    GeneralPath path = new GeneralPath();
    Point2D p1 = new Point2D.Double(-5, 4 * Math.sin(-10));
    for (double x = -5; x <= 5; x += 0.02) {
      Point2D p2 = new Point2D.Double(x, 4 * Math.sin(2 * x));
      view.functionClip(g2, path, p1, p2);
      p1 = p2;
    }
    g2.draw(path);

    g2.setColor(Color.red);
    view.drawLine(g2, -6, -4, 6, 2);              // clipped at the window's edges

    File file = new File("world2d.png");
    ImageIO.write(image, "png", file);
    System.out.println(file.getAbsolutePath());
  }
}
