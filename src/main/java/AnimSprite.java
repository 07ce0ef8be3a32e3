import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image strip whose frames stand left to right, all of one size. */
public class AnimSprite {
	Image image;
	int frameCount;
	int frameWidth;
	int frameHeight;

	public AnimSprite(String path, int frames, int width, int height) {
		image = BaseCanvas.loadImage(path);
		frameCount = frames;
		frameWidth = width;
		frameHeight = height;
	}

	/** Draws frame i centred at (x, y). An index outside the strip draws nothing. */
	public void drawFrame(int i, Graphics g, int x, int y) {
		if (i < 0 || i >= frameCount || image == null)
			return;
		g.drawRegion(image, i * frameWidth, 0, frameWidth, frameHeight, 0,
				x - frameWidth / 2, y - frameHeight / 2, 20);
	}
}
