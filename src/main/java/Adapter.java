import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the waveform window ends the program.
 */
class Adapter extends WindowAdapter {

	@Override
	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}
