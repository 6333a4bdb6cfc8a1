import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the program as main() does, with two stand-in microphones that hold steady levels, right
 * on the first entry and left on the second, and works it through its controls.
 */
public class GraphicsDemoTest {
	static final short RIGHT = 1000, LEFT = -2000;
	static Robot robot;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("mic", wav("right.wav", RIGHT) + "," + wav("left.wav", LEFT));
		// The program prints in busy loops.
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		startProgram();
		record(1);
		robot = new Robot();
	}

	/** Starts the program as main() does and waits for its waveform window. */
	static void startProgram() throws Exception {
		Thread program = new Thread(() -> GraphicsDemo.main(new String[0]));
		program.setDaemon(true);
		program.start();
		waitFor(() -> GraphicsDemo.frame != null && GraphicsDemo.frame.isShowing());
	}

	/** Chooses the first entry for right and the given one for left, and presses Start. */
	static void record(int left) throws Exception {
		GraphicsDemo.r_device_list.select(0);
		GraphicsDemo.l_device_list.select(left);
		press("Start");
		waitFor(() -> GraphicsDemo.canvas.write_point > 200);
	}

	static String wav(String name, short level) throws Exception {
		ByteBuffer samples = ByteBuffer.allocate(16000).order(ByteOrder.LITTLE_ENDIAN);
		while (samples.hasRemaining())
			samples.putShort(level);
		File file = new File("target", name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples.array()),
				new AudioFormat(8000, 16, 1, true, false), 8000), AudioFileFormat.Type.WAVE, file);
		return file.getPath();
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 1000)
				fail("timed out");
			Thread.sleep(10);
		}
	}

	static void press(String label) throws Exception {
		for (Frame f : Frame.getFrames())
			if (f instanceof GraphicsDemo)
				for (Component c : f.getComponents())
					if (c instanceof Button && ((Button) c).getLabel().equals(label))
						EventQueue.invokeAndWait(() -> c.dispatchEvent(new ActionEvent(c,
								ActionEvent.ACTION_PERFORMED, ((Button) c).getActionCommand())));
	}

	static void click() throws Exception {
		AppCanvas c = GraphicsDemo.canvas;
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
				0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	/** The lowest row of the waveform on screen that holds the colour, or -1. */
	static int lowest(Color colour) {
		BufferedImage image = robot.createScreenCapture(new Rectangle(
				GraphicsDemo.canvas.getLocationOnScreen(), GraphicsDemo.canvas.getSize()));
		for (int y = image.getHeight() - 1; y >= 0; y--)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == colour.getRGB())
					return y;
		return -1;
	}

	@Test
	public void bothListsShowEveryMicrophone() {
		for (List list : new List[] { GraphicsDemo.r_device_list, GraphicsDemo.l_device_list }) {
			assertEquals(2, list.getItemCount());
			assertTrue(list.getItem(0).contains("[right.wav]"));
			assertTrue(list.getItem(1).contains("[left.wav]"));
		}
	}

	@Test
	public void startRecordsAndDrawsBothChannels() throws Exception {
		waitFor(() -> GraphicsDemo.canvas.write_point > 100);
		int at = GraphicsDemo.canvas.write_point - 50;
		assertEquals(RIGHT, AppCanvas.r_waveData[at], 5);
		assertEquals(LEFT, AppCanvas.l_waveData[at], 5);
		waitFor(() -> lowest(Color.blue) >= 0 && lowest(Color.red) >= 0);
	}

	@Test
	public void autoGainOffTakesTheGainFieldAndOnFollowsThePeaks() throws Exception {
		// The last strip's right trace lies RIGHT / gain below its centre, once the strip is filled.
		int h = GraphicsDemo.canvas.h, lines = AppCanvas.lines_max;
		double centre = h / 2.0 / lines + h / (double) lines * (lines - 1);
		// A cleared field is passed over until it holds a number.
		GraphicsDemo.gain_field.setText("");
		GraphicsDemo.agc_checkbox.setState(false);
		Thread.sleep(300);
		GraphicsDemo.gain_field.setText("100");
		waitFor(() -> lowest(Color.blue) == (int) (centre + RIGHT / 100.0));
		GraphicsDemo.agc_checkbox.setState(true);
		double peaks = (RIGHT - LEFT) / (double) (h / lines);
		waitFor(() -> lowest(Color.blue) == (int) (centre + RIGHT / peaks));
	}

	@Test
	public void changeResizesTheStripsAndStartsTheBufferAgain() throws Exception {
		double[] before = AppCanvas.r_waveData;
		GraphicsDemo.width_field.setText("10");
		GraphicsDemo.height_field.setText("7");
		press("change");
		assertEquals(10, AppCanvas.col_max);
		assertEquals(7, AppCanvas.lines_max);
		assertEquals(7001, GraphicsDemo.canvas.data_length);
		assertNotSame(before, AppCanvas.r_waveData);
		assertEquals(0, AppCanvas.r_waveData[7000 - 1], 0);
	}

	@Test
	public void leftClickPausesAndResumes() throws Exception {
		click();
		Thread.sleep(100);
		int paused = GraphicsDemo.canvas.write_point;
		Thread.sleep(300);
		assertEquals(paused, GraphicsDemo.canvas.write_point);
		click();
		waitFor(() -> GraphicsDemo.canvas.write_point != paused);
	}

	@Test
	public void closingTheWaveformWindowEndsTheProgram() throws Exception {
		assertEquals(0, runAlone());
	}

	@Test
	public void leftOnTheSameEntryAsRightStaysSilent() throws Exception {
		assertEquals(0, runAlone(System.getProperty("mic")));
	}

	/** Starts main below in a JVM of its own and returns its exit status. */
	static int runAlone(String... args) throws Exception {
		ArrayList<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home")
				+ "/bin/java", "-cp", System.getProperty("java.class.path"), "GraphicsDemoTest"));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("still running");
		}
		return p.exitValue();
	}

	/**
	 * The program alone, for runAlone. Given the mic paths, Start records with right and left on
	 * the first entry, and it exits 3 unless right recorded and left stayed 0.0. Then it closes
	 * the waveform window.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			System.setProperty("mic", args[0]);
		startProgram();
		if (args.length > 0) {
			record(0);
			if (AppCanvas.r_waveData[150] == 0 || Arrays.stream(AppCanvas.l_waveData).anyMatch(v -> v != 0))
				System.exit(3);
		}
		EventQueue.invokeLater(() -> GraphicsDemo.frame.dispatchEvent(
				new WindowEvent(GraphicsDemo.frame, WindowEvent.WINDOW_CLOSING)));
	}
}
