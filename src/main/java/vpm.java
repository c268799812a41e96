/*
 * Shows MapCanvas and runs a worker thread that repeatedly reloads tiles, renders, sleeps 10 ms
 * and polls keys until destroyApp sets the volatile destroyed flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Rendereli a MapCanvas-t
 */
public class vpm extends MIDlet implements Runnable {
	
	private MapCanvas canvas;
	private Display display;
	private boolean started = false;
	private boolean paused = false;
	private volatile boolean destroyed = false;
	private Thread worker;
	
	public vpm() {
		this.display = Display.getDisplay(this);
		this.canvas = new MapCanvas(this);
		this.worker = new Thread(this);
	}

	public final void startApp() {
		this.display.setCurrent(this.canvas);
		// startApp can run again after a pause, and a Thread can be started only once.
		if (!this.started) {
			this.worker.start();
			this.started = true;
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		this.destroyed = true;
		this.canvas.releaseTiles();
		this.notifyDestroyed();
	}
	
	public final void run() {
		while (!this.destroyed) {
			
			if (!this.paused) {
				this.canvas.reloadTiles();
			}
			
			if (!this.paused) {
				this.canvas.render();
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}

			if (!this.paused) {
				this.canvas.handleKeys();
			}
		}
	}
}
