import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The low-pass filter at 8000 Hz: a steady level passes unchanged, a 3500 Hz tone is removed,
 * and each channel's filter keeps delays of its own.
 */
public class iirTest {

	@Test
	public void passesSteadyLevelsAndStopsHighTones() {
		iir right = new iir(), left = new iir();
		double level = 0, peak = 0;
		for (int n = 0; n < 800; n++) {
			level = right.calc(1000);
			double tone = left.calc(1000 * Math.sin(2 * Math.PI * 3500 * n / 8000));
			if (n > 400)
				peak = Math.max(peak, Math.abs(tone));
		}
		assertEquals(1000, level, 0.1);
		assertTrue(peak < 5);
	}
}
