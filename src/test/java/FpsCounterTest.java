import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * FpsCounter reports the frames counted in each wall-clock second once the next second begins.
 */
public class FpsCounterTest {

	@Test
	public void countsTheFramesOfEachSecond() throws InterruptedException {
		// Starting before mid-second keeps the five frames in one second.
		while (System.currentTimeMillis() % 1000 > 500)
			Thread.sleep(1);
		FpsCounter counter = new FpsCounter();
		counter.countFrame();
		for (int i = 0; i < 4; i++)
			counter.countFrame();
		assertEquals("Fps:1", counter.getFpsText());
		// The first frame of the next second publishes five.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		counter.countFrame();
		assertEquals(5, FpsCounter.fps);
		assertEquals("Fps:5", counter.getFpsText());
	}
}
