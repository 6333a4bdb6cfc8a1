/*
 * Checks AppCanvas on an 8-by-6 grid, which holds 4800 drawn samples and is set up before each
 * test. Samples go in through input_data and are read back from the static wave arrays. paint
 * draws into an 800 by 600 off-screen image whose pixel colours are then compared.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that recording and drawing rest on: the buffer wrap, resizing and the gain.
 */
public class AppCanvasTest {
	AppCanvas canvas = new AppCanvas();

	@Before
	public void defaultSize() {
		canvas.set_graph_size(8, 6);
		canvas.initialize();
	}

	BufferedImage paint() {
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		canvas.paint(g);
		g.dispose();
		return image;
	}

	@Test
	public void inputWrapsAfterTheDrawnSamples() {
		// Each call fills one slot and returns the next write point, so the 4800th call wraps to
		// 0.
		for (int i = 1; i < 4800; i++)
			assertEquals(i, canvas.input_data(i, -i));
		assertEquals(0, canvas.input_data(4800, -4800));
		canvas.input_data(7, -7);
		assertEquals(7, AppCanvas.r_waveData[0], 0);
		assertEquals(-7, AppCanvas.l_waveData[0], 0);
		// The extra slot at index 4800 is left at 0.
		assertEquals(0, AppCanvas.r_waveData[4800], 0);
	}

	@Test
	public void resizingStartsAgainOnlyWhenTheSizeChanges() {
		canvas.input_data(7, -7);
		canvas.set_graph_size(8, 6);
		assertEquals(7, AppCanvas.r_waveData[0], 0);
		canvas.set_graph_size(5, 2);
		// 5 by 2 gives 1000 drawn samples plus one extra slot.
		assertEquals(1001, canvas.data_length);
		assertEquals(0, AppCanvas.r_waveData[0], 0);
		assertEquals(0, canvas.write_point);
		for (int i = 1; i < 1000; i++)
			canvas.input_data(i, -i);
		assertEquals(0, canvas.input_data(1000, -1000));
	}

	@Test
	public void paintPlacesTracesByTheFixedGainOrThePeakToPeak() {
		Arrays.fill(AppCanvas.r_waveData, 100);
		Arrays.fill(AppCanvas.l_waveData, -300);
		canvas.send_size(800, 600);
		// Strips of 100 pixels; the last one is centred on 550.
		canvas.set_agc(false, 10);
		BufferedImage image = paint();
		// At gain 10, right 100 lies 10 pixels below 550 and left -300 lies 30 above it.
		assertEquals(Color.blue.getRGB(), image.getRGB(5, 560));
		assertEquals(Color.red.getRGB(), image.getRGB(5, 520));
		assertEquals(Color.black.getRGB(), image.getRGB(799, 350));
		// The previous paint's peak-to-peak, 400, fills one strip: gain 4.
		canvas.set_agc(true, 10);
		// 100 / 4 = 25 pixels below 550.
		assertEquals(Color.blue.getRGB(), paint().getRGB(5, 575));
	}
}
