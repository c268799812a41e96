/**
 * Counts calls to countFrame and, whenever the wall-clock second changes, publishes that count in
 * the static fps field and as the text "Fps:" followed by the number.
 */
public final class FpsCounter 
{
	public static int fps=10;//fps-ek megjelenítése
	private int frameCount;
	private String fpsText;
	private long lastSecond;
 
    public FpsCounter() {
		FpsCounter.fps = 10;
        this.frameCount = 0;
    }
 
    public final void countFrame() {
    	frameCount++;
    	long second = System.currentTimeMillis() / 1000;
    	if ( second != lastSecond ) {
    		fps = frameCount;
    		frameCount = 0;
    		fpsText = "Fps:"+fps ;
    		// Start measuring again
    		lastSecond = second;
    	}
    }
 
    public final String getFpsText() {
    	return fpsText;
    }
}
